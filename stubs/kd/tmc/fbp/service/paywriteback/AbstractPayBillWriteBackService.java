// Stand-in for the Kingdee TMC framework: the base of the services that the pay bill calls on its operations.
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public abstract class AbstractPayBillWriteBackService {

    /** 付款申请单的操作调用：取源单，校验后回写 */
    public void writeBack(PayBillWriteBackParam param) {
        DynamicObject sourceBill = getSourceBill(param.getPayBill());
        if (sourceBill == null) {
            throw new KDBizException(String.format("源单%s不存在。", param.getPayBill().getSourceBillId()));
        }
        switch (param.getOperation()) {
            case "save":
                doSaveValidateExecute(param, sourceBill);
                doSaveExecute(param, sourceBill);
                break;
            case "submit":
                doSubmitValidateExecute(param, sourceBill);
                doSubmitExecute(param, sourceBill);
                break;
            case "pay":
                doPayValidateExecute(param, sourceBill);
                break;
            case "delete":
                doDeleteExecute(param, sourceBill);
                break;
            case "chargeback":
                doChargebackExecute(param, sourceBill);
                break;
            case "renote":
                doRenoteExecute(param, sourceBill);
                break;
            default:
                throw new KDBizException("不支持的操作：" + param.getOperation());
        }
    }

    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param.getPayBill(), sourceBill);
    }

    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param.getPayBill(), sourceBill);
    }

    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param.getPayBill(), sourceBill);
    }

    /** 币种须与源单一致，金额不得大于源单可付金额 */
    private void validate(PayBillWriteBackParam.PayBillInfo payBill, DynamicObject sourceBill) {
        if (!getSourceBillCurrencyId(sourceBill).equals(payBill.getCurrencyId())) {
            throw new KDBizException("付款申请单的币种与源单不一致。");
        }
        if (payBill.getAmount().compareTo(getSourceBillPayAmount(sourceBill)) > 0) {
            throw new KDBizException("付款申请单的金额大于源单可付金额。");
        }
    }

    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        TmcDataServiceHelper.save(sourceBill);
    }

    protected abstract void doSaveExecute(PayBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract void doSubmitExecute(PayBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract void doDeleteExecute(PayBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract void doChargebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract void doRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo);

    protected abstract Long getSourceBillCurrencyId(DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillPayAmount(DynamicObject sourceBill);
}
