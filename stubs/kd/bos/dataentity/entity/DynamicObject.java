// Stand-in for the Kingdee platform: a bill as a sorted map of fields, only the members this project calls.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class DynamicObject {

    private final String entityName;

    private final Map<String, Object> fields = new TreeMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** 取字段值，带点的名称（如 currency.id）取下级对象的字段 */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return fields.get(name);
        }
        DynamicObject child = getDynamicObject(name.substring(0, dot));
        return child == null ? null : child.get(name.substring(dot + 1));
    }

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        String value = getString(name);
        return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
    }

    public BigDecimal getBigDecimal(String name) {
        String value = getString(name);
        return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** 深拷贝，下级对象一并拷贝 */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        fields.forEach((name, value) ->
                copy.set(name, value instanceof DynamicObject ? ((DynamicObject) value).copy() : value));
        return copy;
    }

    @Override
    public String toString() {
        return entityName + fields;
    }
}
