// Stand-in for the Kingdee TMC framework: emptiness of a value.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;

public class EmptyUtil {

    /** null、空白文本、Long 0、空数组为空 */
    public static boolean isNoEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof String) {
            return !((String) obj).trim().isEmpty();
        }
        if (obj instanceof Long) {
            return (Long) obj != 0L;
        }
        return !obj.getClass().isArray() || Array.getLength(obj) > 0;
    }
}
