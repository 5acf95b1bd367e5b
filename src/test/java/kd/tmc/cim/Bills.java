/*
 * Test helper that writes source bills to the store and drives a write-back service with a fixed
 * pay bill or receipt bill. It turns a refusal into its message so that tests can compare plain
 * strings. Saved bills are audited, numbered B<id> and in currency 1, the same currency the pay
 * and receipt bills carry, so the currency check passes unless a test overrides currency.
 */
package kd.tmc.cim;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/** Saves source bills and runs a service as the pay bill or the receipt bill does. */
public class Bills {

    /** An audited bill B<id> in currency 1, with the given field, value pairs, saved to the store. */
    public static void save(String entity, long id, Object... fieldValues) {
        DynamicObject bill = new DynamicObject(entity);
        DynamicObject currency = new DynamicObject("currency");
        currency.set("id", 1L);
        bill.set("id", id);
        bill.set("billno", "B" + id);
        bill.set("billstatus", "C");
        bill.set("currency", currency);
        // Pairs are applied after the defaults, so "billstatus", "B" replaces C, as test bill 1101
        // does. The array must hold an even count, with each name a String.
        for (int i = 0; i < fieldValues.length; i += 2) {
            bill.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        TmcDataServiceHelper.save(bill);
    }

    public static DynamicObject stored(String entity, long id) {
        return TmcDataServiceHelper.loadSingle(id, entity, "*");
    }

    /** "ok", or the refusal's message */
    public static String pay(AbstractPayBillWriteBackService service, String operation, long sourceBillId,
                             String amount) {
        // The pay bill id is always 9001 and bank pay is false, which is why the tests expect
        // paybill=9001 and never hit the online bank-pay check.
        PayBillWriteBackParam.PayBillInfo payBill =
                new PayBillWriteBackParam.PayBillInfo(9001L, sourceBillId, 1L, new BigDecimal(amount), false);
        return outcome(() -> service.writeBack(new PayBillWriteBackParam(operation, payBill)));
    }

    /** as pay */
    public static String rec(AbstractRecBillWriteBackService service, String operation, long sourceBillId,
                             String amount) {
        // The receipt number is SK- followed by the source id, so bill 301 expects recbillno
        // SK-301.
        RecBillWriteBackParam.RecBillInfo recBill =
                new RecBillWriteBackParam.RecBillInfo("SK-" + sourceBillId, sourceBillId, 1L, new BigDecimal(amount));
        return outcome(() -> service.writeBack(new RecBillWriteBackParam(operation, recBill)));
    }

    /**
     * Only KDBizException becomes a message. Any other exception propagates and fails the test.
     */
    private static String outcome(Runnable writeBack) {
        try {
            writeBack.run();
            return "ok";
        } catch (KDBizException e) {
            return e.getMessage();
        }
    }
}
