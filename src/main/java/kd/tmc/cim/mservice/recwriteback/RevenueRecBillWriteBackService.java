/*
 * Links revenue bills (entity cim_revenue) to the receipt bills pushed from them, by hooking the
 * base write-back class's save, submit, delete and validation steps. Save and submit write the
 * receipt bill number onto the source bill and set ispushrec to true, while delete clears both.
 * Save and submit validation run PushRecBillVerifyHelper.verifyRevenueBill on the source bill and
 * abort when it returns a message.
 */
package kd.tmc.cim.mservice.recwriteback;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.cim.common.helper.PushRecBillVerifyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

public class RevenueRecBillWriteBackService extends AbstractRecBillWriteBackService {
    /**
     * Fields loaded for the source bill; currency.id and amount feed the currency and amount
     * getters, and recbillno and ispushrec are the fields written back.
     */
    private static final String SELECT_PROP  = "id,billno,billstatus,currency.id,amount,recbillno,ispushrec,revenuesort,combineinst,isinit,redeemid";

    @Override
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveExecute(param, sourceBill);
        sourceBill.set("recbillno", param.getRecBill().getRecBillNo());
        sourceBill.set("ispushrec", Boolean.TRUE);
        DBTxBizUpdate(sourceBill);
    }

    @Override
    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitExecute(param, sourceBill);
        // Submit runs the base submit step and then this class's whole save step, so the base save
        // step also runs and the receipt number and flag are set on submit as well.
        doSaveExecute(param, sourceBill);
    }

    @Override
    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doDeleteExecute(param, sourceBill);
        // Undoes the link made on save, so the revenue bill no longer shows a pushed receipt.
        sourceBill.set("recbillno", null);
        sourceBill.set("ispushrec", Boolean.FALSE);
        DBTxBizUpdate(sourceBill);
    }

    @Override
    protected void doSaveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveValidateExecute(param, sourceBill);
        validateBizCore(sourceBill);
    }

    @Override
    protected void doSubmitValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitValidateExecute(param, sourceBill);
        validateBizCore(sourceBill);
    }

    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {
        return TmcDataServiceHelper.loadSingle(param.getRecBill().getSourceBillId(), "cim_revenue", SELECT_PROP);
    }

    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getLong("currency.id");
    }

    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getBigDecimal("amount");
    }

    private void validateBizCore(DynamicObject sourceBill) {
        String msg = PushRecBillVerifyHelper.verifyRevenueBill(sourceBill);
        // A non-empty message stops the write-back with a business exception carrying that text;
        // an empty result lets it go on.
        if (EmptyUtil.isNoEmpty(msg)) {
            throw new KDBizException(msg);
        }
    }
}
