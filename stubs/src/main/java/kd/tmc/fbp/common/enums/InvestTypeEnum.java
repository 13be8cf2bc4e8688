/*
 * Replacement for the treasury base library's investment types: fixed-term and notice deposits.
 */
package kd.tmc.fbp.common.enums;

public enum InvestTypeEnum {
    FIXED("fixed"), NOTICE("notice");

    private final String value;

    InvestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isFixed(String value) {
        return FIXED.value.equals(value);
    }

    public static boolean isNotice(String value) {
        return NOTICE.value.equals(value);
    }
}
