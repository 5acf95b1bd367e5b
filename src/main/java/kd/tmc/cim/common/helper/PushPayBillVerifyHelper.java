/*
 * Decides whether a deposit bill or a finsub bill may have a pay bill pushed from it. Each rule
 * returns either an empty string or a message built from the prefix, bill number, reason and
 * action. first keeps the first non-empty message, so only one message comes back, and argument
 * order decides which. verifyBill, verifyRenewalBill, verifyOnlineBill, rule and first are
 * package-visible so that the receipt helper can reuse them with its own action word.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 业务单据下推付款申请单校验，返回空串表示可付款，否则为第一条不满足的规则的提示
 **/
public class PushPayBillVerifyHelper {

    static final String PAY = "付款";

    /**
     * 定期存款单校验
     * @param bill 存款单
     * @param payAmount 付款金额
     * @param prefix 提示前缀
     * @return 提示信息
     */
    public static String verifyDepositBill(DynamicObject bill, BigDecimal payAmount, String prefix) {
        // All the rules are evaluated before first runs, and order only picks the message. Bill
        // B1101, which is both unaudited and an initial bill, reports only 未审核. A null, zero or
        // negative payAmount breaks the amount rule, so "0" is refused.
        return first(verifyBill(bill, prefix, PAY),
                verifyEasBill(bill, prefix),
                rule(bill.getBoolean("isredepositgenerate"), bill, prefix, "由续存生成", PAY),
                rule(payAmount == null || payAmount.signum() <= 0, bill, prefix, "的付款金额须大于零", PAY),
                verifyOnlineBill(bill, prefix, PAY));
    }

    /**
     * 理财申购单校验
     * @param bill 申购单
     * @return 提示信息
     */
    public static String verifyFinsubBill(DynamicObject bill) {
        return first(verifyBill(bill, "", PAY),
                verifyEasBill(bill, ""),
                verifyRenewalBill(bill, "", PAY),
                verifyOnlineBill(bill, "", PAY));
    }

    /** 所有单据：须已审核，且不是期初单据 */
    static String verifyBill(DynamicObject bill, String prefix, String action) {
        // The status must be exactly "C". A null or any other status, such as "A" or "B", counts
        // as unaudited.
        return first(rule(!"C".equals(bill.getString("billstatus")), bill, prefix, "未审核", action),
                rule(bill.getBoolean("isinit"), bill, prefix, "为期初单据", action));
    }

    /** 续作生成的单据 */
    static String verifyRenewalBill(DynamicObject bill, String prefix, String action) {
        return rule(bill.getBoolean("isrenewal"), bill, prefix, "为续作单据", action);
    }

    /** 线上交易：银企交易须已成功 */
    static String verifyOnlineBill(DynamicObject bill, String prefix, String action) {
        // Only bills whose channel is exactly "online" are checked. For those, a bebankstatus that
        // is null or anything but "success" is refused.
        return rule("online".equals(bill.getString("tradechannel"))
                        && !"success".equals(bill.getString("bebankstatus")),
                bill, prefix, "为线上交易，银企交易未成功", action);
    }

    /** EAS 来源的单据 */
    private static String verifyEasBill(DynamicObject bill, String prefix) {
        // This rule is private and always uses the pay action, because only the pay checks call
        // it.
        return rule(EmptyUtil.isNoEmpty(bill.getString("eassrcid")), bill, prefix, "来源于EAS", PAY);
    }

    /** 不满足规则时的提示，如：单据CK-0001未审核，不能付款。 */
    static String rule(boolean broken, DynamicObject bill, String prefix, String reason, String action) {
        // With an empty prefix, bill B1103 and the reason 来源于EAS, this gives 单据B1103来源于EAS，不能付款。.
        // When the rule holds, it returns "".
        return broken ? String.format("%s单据%s%s，不能%s。", prefix, bill.getString("billno"), reason, action) : "";
    }

    /** 第一条提示 */
    static String first(String... msgs) {
        // Returns "" when every message is empty, which callers read as a pass.
        return Arrays.stream(msgs).filter(EmptyUtil::isNoEmpty).findFirst().orElse("");
    }
}
