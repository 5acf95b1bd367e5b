// Stand-in for the Kingdee platform: a query condition; "=" is the only comparison used, values compare as text.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** 单据是否满足本条件及所有并列条件 */
    public boolean test(DynamicObject bill) {
        return String.valueOf(bill.get(property)).equals(String.valueOf(value))
                && ands.stream().allMatch(filter -> filter.test(bill));
    }
}
