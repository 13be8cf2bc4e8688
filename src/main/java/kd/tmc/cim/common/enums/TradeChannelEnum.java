/*
 * Channels a bill is traded through.
 */
package kd.tmc.cim.common.enums;

public enum TradeChannelEnum {
    ONLINE("online"), OFFLINE("offline");

    private final String value;

    TradeChannelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
