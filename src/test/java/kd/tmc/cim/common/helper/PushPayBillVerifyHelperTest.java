/*
 * Drives the deposit and finsub pay services through Bills. It asserts the refusal message each
 * push-to-pay rule gives, one bill per rule, and the passes for an online deposit whose bank trade
 * succeeded and for a transferred deposit within its transfer amount.
 */
package kd.tmc.cim.common.helper;

import static kd.tmc.cim.Bills.pay;
import static kd.tmc.cim.Bills.save;
import static kd.tmc.cim.Bills.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kd.tmc.cim.mservice.paybill.Deposit2PayBillWriteBackService;
import kd.tmc.cim.mservice.paybill.Finsub2PayBillWriteBackService;
import org.junit.Test;

/** The rules that a bill must meet before a pay bill is pushed from it, through the pay services. */
public class PushPayBillVerifyHelperTest {

    /**
     * JUnit creates a new test instance per test method, so this service is not shared across
     * tests.
     */
    private final Deposit2PayBillWriteBackService deposit = new Deposit2PayBillWriteBackService();

    @Test
    public void depositBreakingARuleIsRefusedAndLeftAsItWas() {
        // Bill 1101 breaks two rules, unaudited and initial, to show that only the first is
        // reported. 1102 breaks only the initial-bill rule.
        save("cim_deposit", 1101, "amount", "100", "billstatus", "B", "isinit", true);
        save("cim_deposit", 1102, "amount", "100", "isinit", true);
        save("cim_deposit", 1103, "amount", "100", "eassrcid", "EAS-1");
        save("cim_deposit", 1104, "amount", "100", "isredepositgenerate", true);
        save("cim_deposit", 1105, "amount", "100");
        save("cim_deposit", 1106, "amount", "100", "tradechannel", "online", "bebankstatus", "fail");
        // Save, submit and pay all run the validation, so each operation receives the same
        // refusal.
        assertEquals("单据B1101未审核，不能付款。", pay(deposit, "save", 1101, "100"));
        assertEquals("单据B1102为期初单据，不能付款。", pay(deposit, "submit", 1102, "100"));
        assertEquals("单据B1103来源于EAS，不能付款。", pay(deposit, "pay", 1103, "100"));
        assertEquals("单据B1104由续存生成，不能付款。", pay(deposit, "save", 1104, "100"));
        // Amount "0" has signum 0, so it fails the greater-than-zero rule even though the bill
        // itself passes every other rule.
        assertEquals("单据B1105的付款金额须大于零，不能付款。", pay(deposit, "save", 1105, "0"));
        assertEquals("单据B1106为线上交易，银企交易未成功，不能付款。", pay(deposit, "save", 1106, "100"));
        // A refused save writes no paybill link onto the source bill.
        assertNull(stored("cim_deposit", 1106).get("paybill"));
    }

    @Test
    public void onlineDepositWhoseBankTradeSucceededPasses() {
        save("cim_deposit", 1111, "amount", "100", "tradechannel", "online", "bebankstatus", "success");
        assertEquals("ok", pay(deposit, "save", 1111, "100"));
    }

    @Test
    public void transferredDepositPaysItsTransferAmount() {
        // Expected payable amount is transferamount 60, not amount 100. So 80 is refused by the
        // amount check, and 60 passes.
        save("cim_deposit", 1121, "amount", "100", "accepttransfer", true, "transferamount", "60");
        assertEquals("付款申请单的金额大于源单可付金额。", pay(deposit, "save", 1121, "80"));
        assertEquals("ok", pay(deposit, "save", 1121, "60"));
    }

    @Test
    public void renewedFinsubIsRefused() {
        save("cim_finsubscribe", 1131, "amount", "100", "isrenewal", true);
        assertEquals("单据B1131为续作单据，不能付款。", pay(new Finsub2PayBillWriteBackService(), "save", 1131, "100"));
    }
}
