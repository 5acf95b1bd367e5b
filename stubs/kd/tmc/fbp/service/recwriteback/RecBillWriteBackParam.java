// Stand-in for the Kingdee TMC framework: what the receipt bill hands to a write-back service on one of its operations.
package kd.tmc.fbp.service.recwriteback;

import java.math.BigDecimal;

public class RecBillWriteBackParam {

    /** save, submit, delete */
    private final String operation;

    private final RecBillInfo recBill;

    public RecBillWriteBackParam(String operation, RecBillInfo recBill) {
        this.operation = operation;
        this.recBill = recBill;
    }

    public String getOperation() {
        return operation;
    }

    public RecBillInfo getRecBill() {
        return recBill;
    }

    public static class RecBillInfo {

        private final String recBillNo;

        private final Long sourceBillId;

        private final Long currencyId;

        private final BigDecimal amount;

        public RecBillInfo(String recBillNo, Long sourceBillId, Long currencyId, BigDecimal amount) {
            this.recBillNo = recBillNo;
            this.sourceBillId = sourceBillId;
            this.currencyId = currencyId;
            this.amount = amount;
        }

        public String getRecBillNo() {
            return recBillNo;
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
    }
}
