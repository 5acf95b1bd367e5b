/*
 * Decides whether a release, deposit revenue, redeem or revenue bill may have a receipt bill
 * pushed from it. It reuses the pay helper's rule pieces with the action 收款, so messages end in
 * 不能收款. As there, an empty string means pass, and otherwise the message of the first broken rule
 * in argument order is returned.
 */
package kd.tmc.cim.common.helper;

import static kd.tmc.cim.common.helper.PushPayBillVerifyHelper.first;
import static kd.tmc.cim.common.helper.PushPayBillVerifyHelper.rule;
import static kd.tmc.cim.common.helper.PushPayBillVerifyHelper.verifyBill;
import static kd.tmc.cim.common.helper.PushPayBillVerifyHelper.verifyOnlineBill;
import static kd.tmc.cim.common.helper.PushPayBillVerifyHelper.verifyRenewalBill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description: 业务单据下推收款单校验，返回空串表示可收款，否则为第一条不满足的规则的提示
 **/
public class PushRecBillVerifyHelper {

    private static final String REC = "收款";

    /**
     * 存款到期单、通知存款到期单校验
     * @param bill 到期单
     * @param prefix 提示前缀
     * @return 提示信息
     */
    public static String verifyReleaseBill(DynamicObject bill, String prefix) {
        return first(verifyBill(bill, prefix, REC), verifyOnlineBill(bill, prefix, REC));
    }

    /**
     * 期间收益单校验
     * @param bill 收益单
     * @param prefix 提示前缀
     * @param releaseSet 来源到期单中已受让的单据
     * @return 提示信息
     */
    public static String verifyDptRevenueBill(DynamicObject bill, String prefix, Set<Long> releaseSet) {
        // releaseSet must not be null. The bill's srcreleaseid is boxed to a Long for the lookup,
        // so the set must hold Long ids of the release bills that were accepted by transfer.
        return first(verifyBill(bill, prefix, REC),
                rule(bill.getBoolean("ishistorybuild"), bill, prefix, "为历史数据生成", REC),
                rule(bill.getBoolean("combineinst"), bill, prefix, "已随到期单合并收息", REC),
                rule(releaseSet.contains(bill.getLong("srcreleaseid")), bill, prefix, "的来源到期单为受让存单", REC));
    }

    /**
     * 赎回单校验
     * @param bill 赎回单
     * @return 提示信息
     */
    public static String verifyRedeemBill(DynamicObject bill) {
        // Redeem bills use no prefix and add the renewal rule on top of the shared audit and
        // online checks.
        return first(verifyBill(bill, "", REC),
                verifyRenewalBill(bill, "", REC),
                verifyOnlineBill(bill, "", REC));
    }

    /**
     * 收益单校验
     * @param bill 收益单
     * @return 提示信息
     */
    public static String verifyRevenueBill(DynamicObject bill) {
        // Unlike the deposit revenue rule, this one names the redeem bill as the bill the interest
        // was combined with.
        return first(verifyBill(bill, "", REC),
                rule(bill.getBoolean("combineinst"), bill, "", "已随赎回单合并收息", REC));
    }
}
