/*
 * Service states of a subscription or deposit: subscribing, subscribed, partly subscribed, pledged.
 */
package kd.tmc.cim.common.enums;

public enum FinServiceStatusEnum {
    subscribe_ing, subscribe_done, subscribe_part, pledge_ing;

    public String getValue() {
        return name();
    }
}
