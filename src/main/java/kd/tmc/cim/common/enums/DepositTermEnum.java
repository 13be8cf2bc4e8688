/*
 * Deadline codes of online deposits; each is a term that DepositHelper.calEndDate adds.
 */
package kd.tmc.cim.common.enums;

public enum DepositTermEnum {
    SIXMONTH("6m");

    private final String value;

    DepositTermEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
