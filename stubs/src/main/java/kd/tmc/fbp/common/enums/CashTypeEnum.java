/*
 * Replacement for the treasury base library's cash types of an investment variety.
 */
package kd.tmc.fbp.common.enums;

public enum CashTypeEnum {
    STRUCT("struct");

    private final String value;

    CashTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
