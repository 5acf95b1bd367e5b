// Stand-in for the Kingdee TMC framework: the database, held in memory by entity name and id.
// Whole bills are loaded (select properties and order are not applied); loads and saves copy the bill.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TmcDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(entityName, selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] bills = load(entityName, selectProperties, filters, "", 1);
        return bills.length == 0 ? null : bills[0];
    }

    /** top 为 -1 时取全部 */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
                                       String orderBy, int top) {
        return STORE.getOrDefault(entityName, Collections.emptyMap()).values().stream()
                .filter(bill -> Arrays.stream(filters).allMatch(filter -> filter.test(bill)))
                .limit(top < 0 ? Long.MAX_VALUE : top)
                .map(DynamicObject::copy)
                .toArray(DynamicObject[]::new);
    }

    public static void save(DynamicObject bill) {
        STORE.computeIfAbsent(bill.getEntityName(), name -> new LinkedHashMap<>())
                .put(String.valueOf(bill.get("id")), bill.copy());
    }
}
