/*
 * Revenue sorts. getValue returns the constant's name, so redeem_revenue compares directly with
 * stored revenuesort text.
 */
package kd.tmc.cim.common.enums;

/**
 * @Description: 收益类别
 **/
public enum RevenueSortEnum {
    /** 赎回收益 */
    redeem_revenue;

    public String getValue() {
        return name();
    }
}
