// Stand-in for the Kingdee TMC framework: the base of the services that the receipt bill calls on its operations.
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public abstract class AbstractRecBillWriteBackService {

    /** 收款单的操作调用：取源单，校验后回写 */
    public void writeBack(RecBillWriteBackParam param) {
        DynamicObject sourceBill = getSourceBill(param);
        if (sourceBill == null) {
            throw new KDBizException(String.format("源单%s不存在。", param.getRecBill().getSourceBillId()));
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
            case "delete":
                doDeleteExecute(param, sourceBill);
                break;
            default:
                throw new KDBizException("不支持的操作：" + param.getOperation());
        }
    }

    protected void doSaveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param, sourceBill);
    }

    protected void doSubmitValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        validate(param, sourceBill);
    }

    /** 币种须与源单一致，金额不得大于源单应收金额 */
    private void validate(RecBillWriteBackParam param, DynamicObject sourceBill) {
        if (!getSourceBillCurrencyId(param, sourceBill).equals(param.getRecBill().getCurrencyId())) {
            throw new KDBizException("收款单的币种与源单不一致。");
        }
        if (param.getRecBill().getAmount().compareTo(getSourceBillRecAmount(param, sourceBill)) > 0) {
            throw new KDBizException("收款单的金额大于源单应收金额。");
        }
    }

    /** 回写钩子，由子类经 super 调用 */
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        TmcDataServiceHelper.save(sourceBill);
    }

    protected abstract DynamicObject getSourceBill(RecBillWriteBackParam param);

    protected abstract Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill);
}
