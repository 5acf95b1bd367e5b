/*
 * Writes receipt bill events back onto a period revenue bill (cim_dptrevenue). recbillno gets the
 * receipt bill number on save and submit and is cleared on delete. The amount to be received is
 * actpreinstamt. Before save and submit, the base checks run and then validateBizCore. For a
 * redeem-revenue bill, validateBizCore first checks whether its source release bill has
 * accepttransfer set, then passes that result to the revenue-bill rules.
 */
package kd.tmc.cim.mservice.recwriteback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cim.common.enums.RevenueSortEnum;
import kd.tmc.cim.common.helper.PushRecBillVerifyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/**
 * @Description: 期间收益单回写实现类
 **/
public class DptRevenueRecBillWriteBackService extends AbstractRecBillWriteBackService {
    /*
     * 源单查询字段
     */
    private static final String SELECT_PROP = "id,billno,billstatus,currency.id,actpreinstamt,recbillno," +
            "recaccount,isinit,ishistorybuild,combineinst,revenuesort,srcreleaseid";

    /**
     * 回写单据
     *
     * @param param 业务参数
     * @param sourceBill 源单对象
     */
    @Override
    protected void doSaveExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSaveExecute(param, sourceBill);
        // recbillno becomes the number of the receipt bill that collects this revenue.
        sourceBill.set("recbillno", param.getRecBill().getRecBillNo());
        DBTxBizUpdate(sourceBill);

    }

    @Override
    protected void doSubmitExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doSubmitExecute(param, sourceBill);
        // This class's doSaveExecute also calls the base save handler, so a submit runs both base
        // handlers before writing recbillno.
        doSaveExecute(param, sourceBill);
    }

    @Override
    protected void doDeleteExecute(RecBillWriteBackParam param, DynamicObject sourceBill) {
        super.doDeleteExecute(param, sourceBill);
        // Clearing recbillno unlinks the deleted receipt bill.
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

    @Override
    protected DynamicObject getSourceBill(RecBillWriteBackParam param) {

        return TmcDataServiceHelper.loadSingle(
                param.getRecBill().getSourceBillId(), "cim_dptrevenue", SELECT_PROP
        );
    }

    @Override
    protected Long getSourceBillCurrencyId(RecBillWriteBackParam param, DynamicObject sourceBill) {
        return sourceBill.getLong("currency.id");
    }

    @Override
    protected BigDecimal getSourceBillRecAmount(RecBillWriteBackParam param, DynamicObject sourceBill) {
        // The amount is actpreinstamt alone; combineinst is loaded but does not change the amount
        // here.
        return sourceBill.getBigDecimal("actpreinstamt");
    }

    /**校验业务逻辑**/
    private void validateBizCore(DynamicObject sourceBill){
        // Stays empty unless the lookup below finds a match, and is passed to the helper either
        // way, so the helper never receives null.
        Set<Long> releaseSet = new HashSet<>(8);

        // 赎回收益：收集来源到期单中已受让的单据
        if (RevenueSortEnum.redeem_revenue.getValue().equals(sourceBill.getString("revenuesort"))
                && EmptyUtil.isNoEmpty(sourceBill.getLong("srcreleaseid"))){
            // Reached only for redeem revenue with a source release id; other revenue sorts skip
            // the lookup and keep the empty set.
            long srcReleaseId = sourceBill.getLong("srcreleaseid");
            QFilter qFilter = new QFilter("id","=", srcReleaseId);
            // The filter matches on both id and accepttransfer, so the release is returned only if
            // it was transferred, and the set ends up holding that one id or nothing.
            qFilter.and(new QFilter("accepttransfer", "=", Boolean.TRUE));
            DynamicObject[] releaseBills = TmcDataServiceHelper.load("cim_release", "id",
                    new QFilter[]{qFilter}, "", -1);
            // A source release without accepttransfer returns no rows and leaves the empty set in
            // place.
            if(EmptyUtil.isNoEmpty(releaseBills)) {
                releaseSet = Arrays.stream(releaseBills)
                        .map(r -> r.getLong("id"))
                        .collect(Collectors.toSet());
            }
        }

        // The helper gets the set of transferred release ids; an empty message means the bill
        // passes.
        String msg = PushRecBillVerifyHelper.verifyDptRevenueBill(sourceBill, "", releaseSet);
        if (EmptyUtil.isNoEmpty(msg)) {
            throw new KDBizException(msg);
        }
    }

}
