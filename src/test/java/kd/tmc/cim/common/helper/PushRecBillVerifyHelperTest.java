/*
 * Drives each receipt service through Bills and asserts the refusal message each push-to-receipt
 * rule gives. It also checks that a deposit revenue not sorted as redeem_revenue is not refused
 * because its release was transferred.
 */
package kd.tmc.cim.common.helper;

import static kd.tmc.cim.Bills.rec;
import static kd.tmc.cim.Bills.save;
import static org.junit.Assert.assertEquals;

import kd.tmc.cim.mservice.recwriteback.DepositReleaseRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.DptRevenueRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.RedeemRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.RevenueRecBillWriteBackService;
import org.junit.Test;

/** The rules that a bill must meet before a receipt bill is pushed from it, through the receipt services. */
public class PushRecBillVerifyHelperTest {

    @Test
    public void billBreakingARuleIsRefused() {
        // Status "A" is not "C", so the bill counts as unaudited.
        save("cim_release", 1201, "amount", "100", "billstatus", "A");
        // Online with no bebankstatus at all is still not "success", so it is refused.
        save("cim_redeem", 1202, "amount", "100", "tradechannel", "online");
        save("cim_dptrevenue", 1203, "actpreinstamt", "10", "ishistorybuild", true);
        save("cim_dptrevenue", 1204, "actpreinstamt", "10", "combineinst", true);
        save("cim_revenue", 1205, "amount", "10", "combineinst", true);
        assertEquals("单据B1201未审核，不能收款。", rec(new DepositReleaseRecBillWriteBackService(), "save", 1201, "100"));
        assertEquals("单据B1202为线上交易，银企交易未成功，不能收款。",
                rec(new RedeemRecBillWriteBackService(), "submit", 1202, "100"));
        assertEquals("单据B1203为历史数据生成，不能收款。", rec(new DptRevenueRecBillWriteBackService(), "save", 1203, "10"));
        // Same entity as 1203, but the combined-interest rule fires and names the release bill.
        assertEquals("单据B1204已随到期单合并收息，不能收款。", rec(new DptRevenueRecBillWriteBackService(), "save", 1204, "10"));
        assertEquals("单据B1205已随赎回单合并收息，不能收款。", rec(new RevenueRecBillWriteBackService(), "save", 1205, "10"));
    }

    @Test
    public void revenueOtherThanRedeemDoesNotLookUpItsRelease() {
        // The release is transferred, yet revenue 1212 passes: the test expects the release lookup
        // only for the redeem_revenue sort, and this revenue is dpt_revenue.
        save("cim_release", 1211, "accepttransfer", true);
        save("cim_dptrevenue", 1212, "actpreinstamt", "10", "revenuesort", "dpt_revenue", "srcreleaseid", 1211L);
        assertEquals("ok", rec(new DptRevenueRecBillWriteBackService(), "save", 1212, "10"));
    }
}
