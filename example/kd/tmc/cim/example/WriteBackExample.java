// The host's part: plays the pay bill or the receipt bill that calls a write-back service on its operations.
package kd.tmc.cim.example;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;
import kd.tmc.fbp.service.recwriteback.AbstractRecBillWriteBackService;
import kd.tmc.fbp.service.recwriteback.RecBillWriteBackParam;

/**
 * 用法：java kd.tmc.cim.example.WriteBackExample FILE
 * FILE 为属性文件：service、operations、bill.* 为付款申请单或收款单，其余 &lt;实体&gt;.&lt;id&gt;.&lt;字段&gt; 为先存入库的单据。
 * 按顺序执行每个操作，打印“操作: ok”或异常信息，再打印库中的源单。
 */
public class WriteBackExample {

    /**
     * Needs the properties file path as args[0]. Keys with fewer than three dot-separated parts,
     * such as service, operations and bill.amount, are skipped when bills are built.
     */
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        // Read as UTF-8 through a Reader. Properties.load on a raw stream would decode as
        // ISO-8859-1 and garble Chinese values.
        try (Reader in = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        String sourceBillId = props.getProperty("bill.sourceBillId");
        String sourceEntity = null;
        Map<String, DynamicObject> bills = new TreeMap<>();
        // Sorted keys, together with the TreeMap, fix the order in which bills are built and
        // saved.
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            // Limit 3 keeps any further dots in the field part. For example,
            // cim_deposit.101.currency.id gives cim_deposit, 101 and currency.id.
            String[] parts = key.split("\\.", 3);
            if (parts.length < 3) {
                continue;
            }
            DynamicObject bill = bills.get(parts[0] + "." + parts[1]);
            if (bill == null) {
                bill = new DynamicObject(parts[0]);
                // The id is kept as the text taken from the key.
                bill.set("id", parts[1]);
                bills.put(parts[0] + "." + parts[1], bill);
            }
            // The first entity, in key order, whose id equals bill.sourceBillId. If none matches,
            // this stays null.
            if (sourceEntity == null && parts[1].equals(sourceBillId)) {
                sourceEntity = parts[0];
            }
            // Only one level of nesting: a.b.c becomes child a with field b.c.
            String[] field = parts[2].split("\\.", 2);
            if (field.length == 2) {
                DynamicObject child = bill.getDynamicObject(field[0]);
                if (child == null) {
                    child = new DynamicObject(field[0]);
                    bill.set(field[0], child);
                }
                child.set(field[1], props.getProperty(key));
            } else {
                bill.set(parts[2], props.getProperty(key));
            }
        }
        // All bills are stored before the service runs, so it can load its source bill.
        bills.values().forEach(TmcDataServiceHelper::save);

        // The service class needs a no-argument constructor.
        Object service = Class.forName(props.getProperty("service")).getDeclaredConstructor().newInstance();
        // These are parsed once, before any operation. A missing key throws here, and nothing
        // runs.
        Long sourceId = Long.valueOf(sourceBillId);
        Long currencyId = Long.valueOf(props.getProperty("bill.currencyId"));
        BigDecimal amount = new BigDecimal(props.getProperty("bill.amount"));
        for (String operation : props.getProperty("operations").split(",")) {
            operation = operation.trim();
            try {
                // Any service that is not a pay service is cast to the receipt service.
                if (service instanceof AbstractPayBillWriteBackService) {
                    ((AbstractPayBillWriteBackService) service).writeBack(new PayBillWriteBackParam(operation,
                            new PayBillWriteBackParam.PayBillInfo(Long.valueOf(props.getProperty("bill.payBillId")),
                                    sourceId, currencyId, amount,
                                    Boolean.parseBoolean(props.getProperty("bill.beBankPay")))));
                } else {
                    ((AbstractRecBillWriteBackService) service).writeBack(new RecBillWriteBackParam(operation,
                            new RecBillWriteBackParam.RecBillInfo(props.getProperty("bill.recBillNo"),
                                    sourceId, currencyId, amount)));
                }
                System.out.println(operation + ": ok");
            } catch (KDBizException e) {
                System.out.println(operation + ": " + e.getMessage());
            }
            // Printed after every operation, refused or not, to show what was written back.
            System.out.println(TmcDataServiceHelper.loadSingle(sourceId, sourceEntity, "*"));
        }
    }
}
