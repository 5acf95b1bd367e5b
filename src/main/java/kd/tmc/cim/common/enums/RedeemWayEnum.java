/*
 * Redeem ways. isAmountRedeem is true only for the exact text "amount", and false for null or any
 * other text.
 */
package kd.tmc.cim.common.enums;

/**
 * @Description: 赎回方式
 **/
public enum RedeemWayEnum {
    /** 按金额赎回 */
    amount;

    public static boolean isAmountRedeem(String redeemWay) {
        return amount.name().equals(redeemWay);
    }
}
