/*
 * Ways to redeem a financial product: by copies or by amount.
 */
package kd.tmc.cim.common.enums;

public enum RedeemWayEnum {
    copies_redeem, amount_redeem;

    public String getValue() {
        return name();
    }

    public static boolean isAmountRedeem(String value) {
        return amount_redeem.name().equals(value);
    }
}
