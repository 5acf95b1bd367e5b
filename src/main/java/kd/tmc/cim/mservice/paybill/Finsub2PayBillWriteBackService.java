/*
 * Keeps a financial subscription bill (cim_finsubscribe) in step with the payment request bill
 * pushed from it. getSourceBill loads the bill with the fields in selectProps. Each validate hook
 * runs the base check, then the subscription rules, then the online pay-type check. Save and
 * submit record the payment bill id, lock its amount and set ispushpay to true. Delete, chargeback
 * and renote clear the id, zero the lock and set ispushpay to false, each in one update through
 * updateBizBill.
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

public class Finsub2PayBillWriteBackService extends AbstractPayBillWriteBackService {

    /**
     * Fields loaded for the subscription. paybill, lockpayamt and ispushpay are listed because
     * updateBizBill writes them, and currency and amount because the getters read them; the rest
     * reach the verify helper only through the loaded object.
     */
    private static final String selectProps = "id,"
                                            + "billno,"
                                            + "currency,"
                                            + "paybill,"
                                            + "lockpayamt,"
                                            + "amount,"
                                            + "tradechannel,"
                                            + "isinit,"
                                            + "isrenewal,"
                                            + "eassrcid,"
                                            + "bebankstatus,"
                                            + "ispushpay,"
                                            + "billstatus,"
                                            + "finservicestatus";

    /**
     * 保存单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doSaveExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // For example, a payment bill of 50,000 sets paybill to its id, lockpayamt to 50,000 and
        // ispushpay to true.
        updateBizBill(sourceBill, param.getPayBill().getPayBillId(), param.getPayBill().getAmount(), true);
    }

    /**
     * 提交单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doSubmitExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Submit repeats the write done at save, so the lock follows the payment amount at submit
        // time.
        updateBizBill(sourceBill, param.getPayBill().getPayBillId(), param.getPayBill().getAmount(), true);
    }

    /**
     * 删除单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doDeleteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Null, zero and false undo all three fields that save and submit set.
        updateBizBill(sourceBill, null, BigDecimal.ZERO, false);
    }

    /**
     * 撤回单据事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doChargebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Chargeback resets the bill the same way as delete.
        updateBizBill(sourceBill, null, BigDecimal.ZERO, false);
    }

    /**
     * 重新下达事件
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // Renote resets the bill the same way as delete.
        updateBizBill(sourceBill, null, BigDecimal.ZERO, false);
    }

    /**
     * 保存单据事件校验
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        // The base check runs first; an exception from any step stops the later ones.
        super.doSaveValidateExecute(param, sourceBill);
        validateBizCore(sourceBill);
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
        validateBizCore(sourceBill);
        BizBill2PayBillWriteBackHelper.checkPayTypeWhenOnline(param, sourceBill);
    }

    /**
     * 付款申请单整单审批完成
     * @param param 单据信息
     * @param sourceBill 业务单据
     */
    @Override
    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        super.doPayValidateExecute(param, sourceBill);
        // The same three checks run again when the payment bill is fully approved.
        validateBizCore(sourceBill);
        BizBill2PayBillWriteBackHelper.checkPayTypeWhenOnline(param, sourceBill);
    }

    /**
     * 根据付款申请单获取业务单据
     * @param payBillInfo 单据信息
     * @return 业务单据
     */
    @Override
    protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {
        // Loads by the payment bill's source id; only the selectProps fields are filled.
        return TmcDataServiceHelper.loadSingle("cim_finsubscribe",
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
        // Yields 0L when the bill or its currency is null, instead of throwing.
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
        // A null amount becomes zero; a null sourceBill would still throw on the getBigDecimal
        // call.
        return Optional.ofNullable(sourceBill.getBigDecimal("amount"))
                .orElse(BigDecimal.ZERO);
    }

    /**
     * 更新单据状态
     * @param sourceBill 业务单据
     * @param payBillId 付款申请单Id
     * @param lockPayAmt 释放或冻结的付款金额
     */
    private void updateBizBill(DynamicObject sourceBill, Long payBillId, BigDecimal lockPayAmt, boolean isPushPay) {
        // All three fields are set before one update, so the link, the lock and the pushed flag
        // are saved together.
        sourceBill.set("paybill", payBillId);
        sourceBill.set("lockpayamt", lockPayAmt);
        // isPushPay is true only on the save and submit paths, which are also the only paths that
        // pass a payment bill id.
        sourceBill.set("ispushpay", isPushPay);
        this.DBTxBizUpdate(sourceBill);
    }

    /**
     * 业务校验
     * @param sourceBill 业务单据
     */
    private void validateBizCore(DynamicObject sourceBill) {
        // Only the bill is passed in, so these checks do not receive the payment bill amount; an
        // empty message means the bill passes.
        String msg = PushPayBillVerifyHelper.verifyFinsubBill(sourceBill);
        if (EmptyUtil.isNoEmpty(msg)) {
            // Aborts the payment bill action with the helper's message.
            throw new KDBizException(msg);
        }
    }
}
