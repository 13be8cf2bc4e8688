/*
 * Replacement for the treasury base library's day-count bases; the number is the days of a year.
 */
package kd.tmc.fbp.common.enums;

public enum BasisEnum {
    Actual_360("Actual_360");

    private final String value;

    BasisEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
