/*
 * Signs of a floating rate's points against its reference rate.
 */
package kd.tmc.cim.common.enums;

public enum RateSignEnum {
    ADD("add");

    private final String value;

    RateSignEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
