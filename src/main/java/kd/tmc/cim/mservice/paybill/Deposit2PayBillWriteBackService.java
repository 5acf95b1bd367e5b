/*
 * Keeps a deposit bill (cim_deposit) in step with the payment request bill pushed from it.
 * getSourceBill loads the deposit by the payment bill's source id with the fields in selectProps,
 * and the currency and amount getters read that object. Each validate hook runs the base check,
 * then the deposit rules against the payment amount, then the online pay-type check, and stops at
 * the first exception. Save and submit link the payment bill and lock its amount on the deposit.
 * Delete, chargeback and renote unlink it and reset the lock to zero, all through updateBizBill.
 */
package kd.tmc.cim.mservice.paybill;

import java.math.BigDecimal;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cim.common.helper.PushPayBillVerifyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.inst.helper.BizBill2PayBillWriteBackHelper;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

public class Deposit2PayBillWriteBackService extends AbstractPayBillWriteBackService {

    /**
     * Fields loaded for the deposit. paybill and lockpayamt are listed because updateBizBill
     * writes them, and currency, amount, accepttransfer and transferamount because the getters
     * below read them; the other fields are not read in this class and reach the verify helper
     * only through the loaded object.
     */
    private static final String selectProps = "id,"
                                            + "billno,"
                                            + "currency,"
                                            + "paybill,"
                                            + "lockpayamt,"
                                            + "amount,"
                                            + "accepttransfer,"
                                            + "transferamount,"
                                            + "tradechannel,"
                                            + "investvarieties,"
                                            + "isredepositgenerate,"
                                            + "isinit,"
                                            + "eassrcid,"
                                            + "bebankstatus,"
                                            + "billstatus,"
                                            + "bizstatus";

    /**
     * 保存单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doSaveExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Links the deposit to the payment bill and locks its amount. For example, a payment bill
        // of 10,000 sets paybill to its id and lockpayamt to 10,000.
        updateBizBill(sourceBill, param.getPayBill().getPayBillId(), param.getPayBill().getAmount());
    }

    /**
     * 提交单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doSubmitExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Submit writes the same link as save, so lockpayamt takes the amount the payment bill
        // carries at submit time.
        updateBizBill(sourceBill, param.getPayBill().getPayBillId(), param.getPayBill().getAmount());
    }

    /**
     * 删除单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doDeleteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Null and zero remove the link and the locked amount together, so neither field still
        // refers to the deleted payment bill.
        updateBizBill(sourceBill, null, BigDecimal.ZERO);
    }

    /**
     * 撤回单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doChargebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Chargeback unlinks the deposit the same way as delete.
        updateBizBill(sourceBill, null, BigDecimal.ZERO);
    }

    /**
     * 重新下达事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Renote also clears the link and the lock, like delete.
        updateBizBill(sourceBill, null, BigDecimal.ZERO);
    }

    /**
     * 保存单据事件校验
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // The base check runs first; if any step throws, the later checks are skipped.
        super.doSaveValidateExecute(param, sourceBill);
        validateBizCore(param, sourceBill);
        BizBill2PayBillWriteBackHelper.checkPayTypeWhenOnline(param, sourceBill);
    }

    /**
     * 提交单据事件校验
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitValidateExecute(param, sourceBill);
        validateBizCore(param, sourceBill);
        BizBill2PayBillWriteBackHelper.checkPayTypeWhenOnline(param, sourceBill);
    }

    /**
     * 付款申请单整单审批完成校验
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        super.doPayValidateExecute(param, sourceBill);
        // The deposit rules are checked again at payment approval, using the payment bill amount
        // at that point.
        validateBizCore(param, sourceBill);
        BizBill2PayBillWriteBackHelper.checkPayTypeWhenOnline(param, sourceBill);
    }

    /**
     * 根据付款申请单获取业务单据
     * @param payBillInfo 单据信息
     * @return 业务单据
     */
    @Override
    protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {
        // Only the selectProps fields are filled on the returned object.
        return TmcDataServiceHelper.loadSingle("cim_deposit",
                selectProps,
                new QFilter[]{new QFilter("id", "=", payBillInfo.getSourceBillId())});
    }

    /**
     * 获取业务单据的币种Id
     * @param sourceBill 业务单据
     * @return 业务单据的币种Id
     */
    @Override
    protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
        // Returns 0L instead of throwing when the bill or its currency is null.
        return Optional.ofNullable(sourceBill)
                .map(r -> r.getDynamicObject("currency"))
                .map(r -> r.getLong("id"))
                .orElse(0L);
    }

    /**
     * 获取业务单据的付款金额
     * @param sourceBill 业务单据
     * @return 业务单据的付款金额
     */
    @Override
    protected BigDecimal getSourceBillPayAmount(DynamicObject sourceBill) {
        // 转让存单：用 转让金额
        if (sourceBill.getBoolean("accepttransfer")) {
            // With amount 1,000,000, accepttransfer true and transferamount 1,020,000, this
            // returns 1,020,000; with accepttransfer false it returns 1,000,000. Unlike the
            // currency getter, this reads sourceBill directly, so it needs a non-null bill.
            return sourceBill.getBigDecimal("transferamount");
        }
        // 其余：用原始金额
        return sourceBill.getBigDecimal("amount");
    }

    /**
     * 更新业务单据
     * @param sourceBill 业务单据
     * @param payBillId 付款申请单Id
     * @param lockPayAmt 冻结付款金额
     */
    private void updateBizBill(DynamicObject sourceBill, Long payBillId, BigDecimal lockPayAmt) {
        // Both fields are set on the loaded object before a single update, so the link and the
        // lock are saved together; a null payBillId clears the link.
        sourceBill.set("paybill", payBillId);
        sourceBill.set("lockpayamt", lockPayAmt);
        this.DBTxBizUpdate(sourceBill);
    }

    /**
     * 校验单据
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    private void validateBizCore(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // The helper receives the payment bill amount and returns a message; an empty message
        // means the deposit passes.
        String msg = PushPayBillVerifyHelper.verifyDepositBill(sourceBill, param.getPayBill().getAmount(), "");
        if (EmptyUtil.isNoEmpty(msg)) {
            // Throwing aborts the payment bill action with the helper's message.
            throw new KDBizException(msg);
        }
    }
}
