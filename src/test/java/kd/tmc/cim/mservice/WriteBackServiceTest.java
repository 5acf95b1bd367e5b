/*
 * For each pay and receipt service, checks what one operation writes onto the stored source bill
 * and what the undoing operation, delete or chargeback, puts back. Bills are saved with Bills.save
 * and read back with stored, so each assertion sees the bill as saved, not the object the service
 * held. Each test uses its own ids so that its bills do not meet another test's.
 */
package kd.tmc.cim.mservice;

import static kd.tmc.cim.Bills.pay;
import static kd.tmc.cim.Bills.rec;
import static kd.tmc.cim.Bills.save;
import static kd.tmc.cim.Bills.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cim.mservice.paybill.Deposit2PayBillWriteBackService;
import kd.tmc.cim.mservice.paybill.Finsub2PayBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.DepositReleaseRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.DptRevenueRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.NoticeReleaseRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.RedeemRecBillWriteBackService;
import kd.tmc.cim.mservice.recwriteback.RevenueRecBillWriteBackService;
import org.junit.Test;

/** One job each: the link that each service writes back onto its source bill. */
public class WriteBackServiceTest {

    @Test
    public void depositSaveLinksPayBillAndDeleteReleasesIt() {
        save("cim_deposit", 101, "amount", "500");
        assertEquals("ok", pay(new Deposit2PayBillWriteBackService(), "save", 101, "500"));
        // The expected text lists the fields in name order. Save adds lockpayamt 500, the pay
        // bill's amount, and paybill 9001.
        assertEquals("cim_deposit{amount=500, billno=B101, billstatus=C, currency=currency{id=1}, id=101, "
                + "lockpayamt=500, paybill=9001}", stored("cim_deposit", 101).toString());
        assertEquals("ok", pay(new Deposit2PayBillWriteBackService(), "delete", 101, "500"));
        // Delete keeps every other field, sets lockpayamt back to 0 and clears paybill to null.
        assertEquals("cim_deposit{amount=500, billno=B101, billstatus=C, currency=currency{id=1}, id=101, "
                + "lockpayamt=0, paybill=null}", stored("cim_deposit", 101).toString());
    }

    @Test
    public void finsubSubmitMarksPushedPayAndChargebackClearsIt() {
        save("cim_finsubscribe", 201, "amount", "800");
        // Submit on a finsub sets paybill, lockpayamt and the ispushpay flag.
        assertEquals("ok", pay(new Finsub2PayBillWriteBackService(), "submit", 201, "800"));
        DynamicObject bill = stored("cim_finsubscribe", 201);
        assertEquals(9001L, bill.getLong("paybill"));
        assertEquals("800", bill.getString("lockpayamt"));
        assertEquals(true, bill.getBoolean("ispushpay"));
        // Chargeback clears the link, zeroes lockpayamt and sets ispushpay to false.
        assertEquals("ok", pay(new Finsub2PayBillWriteBackService(), "chargeback", 201, "800"));
        bill = stored("cim_finsubscribe", 201);
        assertNull(bill.get("paybill"));
        assertEquals("0", bill.getString("lockpayamt"));
        assertEquals(false, bill.getBoolean("ispushpay"));
    }

    @Test
    public void releaseWithCombinedInterestReceivesAmountPlusRevenue() {
        save("cim_release", 301, "amount", "1000", "realrevenue", "50", "combineinst", true);
        // 1050 is amount 1000 plus realrevenue 50, accepted because combineinst is true.
        assertEquals("ok", rec(new DepositReleaseRecBillWriteBackService(), "save", 301, "1050"));
        assertEquals("SK-301", stored("cim_release", 301).getString("recbillno"));
        // Delete removes the receipt number from the release.
        assertEquals("ok", rec(new DepositReleaseRecBillWriteBackService(), "delete", 301, "1050"));
        assertNull(stored("cim_release", 301).get("recbillno"));
    }

    @Test
    public void noticeReleaseSaveLinksRecBill() {
        save("cim_noticerelease", 401, "amount", "1000");
        assertEquals("ok", rec(new NoticeReleaseRecBillWriteBackService(), "save", 401, "1000"));
        assertEquals("SK-401", stored("cim_noticerelease", 401).getString("recbillno"));
    }

    @Test
    public void redeemRevenueIsRefusedOnlyWhenItsReleaseWasTransferred() {
        save("cim_release", 511, "accepttransfer", true);
        save("cim_release", 512, "accepttransfer", false);
        // Both revenues are redeem_revenue. Only 501's release, 511, was accepted by transfer.
        save("cim_dptrevenue", 501, "actpreinstamt", "30", "revenuesort", "redeem_revenue", "srcreleaseid", 511L);
        save("cim_dptrevenue", 502, "actpreinstamt", "30", "revenuesort", "redeem_revenue", "srcreleaseid", 512L);
        assertEquals("单据B501的来源到期单为受让存单，不能收款。",
                rec(new DptRevenueRecBillWriteBackService(), "save", 501, "30"));
        // A refused save leaves recbillno unset.
        assertNull(stored("cim_dptrevenue", 501).get("recbillno"));
        // Submit also links the receipt bill: SK-502.
        assertEquals("ok", rec(new DptRevenueRecBillWriteBackService(), "submit", 502, "30"));
        assertEquals("SK-502", stored("cim_dptrevenue", 502).getString("recbillno"));
    }

    @Test
    public void onlyAnAmountRedeemReceivesItsRevenueWithIt() {
        save("cim_redeem", 601, "redeemway", "amount", "amount", "1000", "realrevenue", "50", "combineinst", true);
        // Same amounts and the same combineinst as 601, but redeemway copies. The receivable stays
        // 1000, so 1050 is refused.
        save("cim_redeem", 602, "redeemway", "copies", "amount", "1000", "realrevenue", "50", "combineinst", true);
        assertEquals("ok", rec(new RedeemRecBillWriteBackService(), "save", 601, "1050"));
        assertEquals("SK-601", stored("cim_redeem", 601).getString("recbillno"));
        assertEquals("收款单的金额大于源单应收金额。", rec(new RedeemRecBillWriteBackService(), "save", 602, "1050"));
    }

    @Test
    public void revenueSaveMarksPushedRecAndDeleteClearsIt() {
        // A revenue bill gets both recbillno and an ispushrec flag on save.
        save("cim_revenue", 701, "amount", "80");
        assertEquals("ok", rec(new RevenueRecBillWriteBackService(), "save", 701, "80"));
        assertEquals("SK-701", stored("cim_revenue", 701).getString("recbillno"));
        assertEquals(true, stored("cim_revenue", 701).getBoolean("ispushrec"));
        // Delete clears recbillno and sets ispushrec back to false.
        assertEquals("ok", rec(new RevenueRecBillWriteBackService(), "delete", 701, "80"));
        DynamicObject bill = stored("cim_revenue", 701);
        assertNull(bill.get("recbillno"));
        assertEquals(false, bill.getBoolean("ispushrec"));
    }
}
