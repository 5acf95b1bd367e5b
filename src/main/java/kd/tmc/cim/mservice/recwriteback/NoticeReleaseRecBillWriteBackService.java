/*
 * Writes receipt bill events back onto a notice deposit release bill (cim_noticerelease).
 * getSourceBill loads the bill with SELECT_PROP, and the getters give its currency and the amount
 * to be received. The save and submit validation hooks add the release rules after the base
 * checks. Save and submit store the receipt bill number in recbillno, and delete clears it; each
 * does this after the base handler runs.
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

/**
 * @Description: 通知存款到期单回写实现类
 **/
public class NoticeReleaseRecBillWriteBackService extends AbstractRecBillWriteBackService {
    /*
      源单查询字段
     */
    private final static String SELECT_PROP = "id,billno,billstatus,currency.id,amount,recbillno," +
            "realrevenue,combineinst,isinit,tradechannel,bebankstatus";

    @Override
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveExecute(param, sourceBill);
        // Records which receipt bill collects this release: recbillno becomes the receipt bill's
        // number.
        sourceBill.set("recbillno", param.getRecBill().getRecBillNo());
        DBTxBizUpdate(sourceBill);
    }

    @Override
    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitExecute(param, sourceBill);
        // This class's doSaveExecute also calls the base save handler, so a submit runs both base
        // handlers and then writes recbillno.
        doSaveExecute(param, sourceBill);
    }

    @Override
    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doDeleteExecute(param, sourceBill);
        // Clearing recbillno unlinks the deleted receipt bill from the release.
        sourceBill.set("recbillno", null);
        DBTxBizUpdate(sourceBill);
    }

    /**
     * 保存单据前校验
     * @param param 参数
     * @param sourceBill 源单对象
     */
    @Override
    protected void doSaveValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveValidateExecute(param, sourceBill);
        validateBizCore(sourceBill);
    }

    /**
     * 提交单据前校验
     * @param param 参数
     * @param sourceBill 源单对象
     */
    @Override
    protected void doSubmitValidateExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitValidateExecute(param, sourceBill);
        validateBizCore(sourceBill);
    }

    /**
     * 获取源单信息
     * @param param 单据信息
     * @return 源单对象
     */
    @Override
    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {
        // Only the SELECT_PROP fields are loaded; currency.id is listed so the currency getter can
        // read it directly.
        return TmcDataServiceHelper.loadSingle(
                param.getRecBill().getSourceBillId(), "cim_noticerelease", SELECT_PROP);
    }

    @Override
    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getLong("currency.id");
    }

    @Override
    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        BigDecimal amount = sourceBill.getBigDecimal("amount");
        if (sourceBill.getBoolean("combineinst")) {
            // With combineinst set, realrevenue is added. For example, amount 200,000 plus
            // realrevenue 3,000 gives 203,000; without combineinst the result is 200,000.
            amount = amount.add(sourceBill.getBigDecimal("realrevenue"));
        }
        return amount;
    }

    /**校验业务逻辑**/
    private void validateBizCore(DynamicObject sourceBill){
        // Uses the same release rules as the deposit release service; an empty message means the
        // bill passes.
        String msg = PushRecBillVerifyHelper.verifyReleaseBill(sourceBill, "");
        if (EmptyUtil.isNoEmpty(msg)) {
            throw new KDBizException(msg);
        }
    }
}
