/*
 * Writes receipt bill events back onto a redeem bill (cim_redeem). getSourceBill loads the bill
 * with SELECT_PROP, and the getters give its currency and the amount to be received, which depends
 * on redeemway and combineinst. Save and submit record the receipt bill number and set ispushrec
 * to true. Delete clears the number and sets ispushrec to false. The save and submit validation
 * hooks run the base checks and then the redeem rules.
 */
package kd.tmc.cim.mservice.recwriteback;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.cim.common.enums.RedeemWayEnum;
import kd.tmc.cim.common.helper.PushRecBillVerifyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

public class RedeemRecBillWriteBackService extends AbstractRecBillWriteBackService {

    /**
     * 源单查询字段
     */
    private static final String SELECT_PROP = "id,billno,billstatus,currency.id,redeemway,amount," +
            "realrevenue,combineinst,recbillno,ispushrec,isrenewal,isinit,tradechannel,bebankstatus";


    @Override
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveExecute(param, sourceBill);
        sourceBill.set("recbillno", param.getRecBill().getRecBillNo());
        // ispushrec and recbillno are set together and saved in one update; delete reverses both.
        sourceBill.set("ispushrec", Boolean.TRUE);
        DBTxBizUpdate(sourceBill);
    }

    @Override
    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitExecute(param, sourceBill);
        // This class's doSaveExecute also calls the base save handler, so a submit runs both base
        // handlers before writing recbillno and ispushrec.
        doSaveExecute(param, sourceBill);
    }

    @Override
    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doDeleteExecute(param, sourceBill);
        sourceBill.set("recbillno", null);
        // Resets the pushed flag so the bill no longer shows a linked receipt bill.
        sourceBill.set("ispushrec", Boolean.FALSE);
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

    @Override
    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {

        // Only the SELECT_PROP fields are loaded, including redeemway and combineinst, which the
        // amount getter reads.
        return  TmcDataServiceHelper.loadSingle(
                param.getRecBill().getSourceBillId(), "cim_redeem", SELECT_PROP);
    }

    @Override
    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {

        return sourceBill.getLong("currency.id");
    }

    @Override
    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        String redeemWay = sourceBill.getString("redeemway");
        // Revenue is added only for an amount redeem with combineinst set; every other case
        // returns amount alone.
        if(RedeemWayEnum.isAmountRedeem(redeemWay)){
            if(sourceBill.getBoolean("combineinst")){
                // For example, amount 300,000 and realrevenue 4,500 give 304,500 for an amount
                // redeem with combineinst; any other redeem way gives 300,000.
                return  sourceBill.getBigDecimal("amount").add(sourceBill.getBigDecimal("realrevenue"));
            }
        }
        return sourceBill.getBigDecimal("amount");
    }

    /**校验业务逻辑**/
    private void validateBizCore(DynamicObject sourceBill){
        // An empty message means the redeem bill passes; any text is thrown as a business
        // exception.
        String msg = PushRecBillVerifyHelper.verifyRedeemBill(sourceBill);
        if (EmptyUtil.isNoEmpty(msg)) {
            throw new KDBizException(msg);
        }
    }
}
