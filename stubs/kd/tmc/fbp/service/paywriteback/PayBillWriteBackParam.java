// Stand-in for the Kingdee TMC framework: what the pay bill hands to a write-back service on one of its operations.
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;

public class PayBillWriteBackParam {

    /** save, submit, pay, delete, chargeback, renote */
    private final String operation;

    private final PayBillInfo payBill;

    public PayBillWriteBackParam(String operation, PayBillInfo payBill) {
        this.operation = operation;
        this.payBill = payBill;
    }

    public String getOperation() {
        return operation;
    }

    public PayBillInfo getPayBill() {
        return payBill;
    }

    public static class PayBillInfo {

        private final Long payBillId;

        private final Long sourceBillId;

        private final Long currencyId;

        private final BigDecimal amount;

        /** 付款申请单是否走银企付款 */
        private final boolean beBankPay;

        public PayBillInfo(Long payBillId, Long sourceBillId, Long currencyId, BigDecimal amount, boolean beBankPay) {
            this.payBillId = payBillId;
            this.sourceBillId = sourceBillId;
            this.currencyId = currencyId;
            this.amount = amount;
            this.beBankPay = beBankPay;
        }

        public Long getPayBillId() {
            return payBillId;
        }

        public Long getSourceBillId() {
            return sourceBillId;
        }

        public Long getCurrencyId() {
            return currencyId;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public boolean isBeBankPay() {
            return beBankPay;
        }
    }
}
