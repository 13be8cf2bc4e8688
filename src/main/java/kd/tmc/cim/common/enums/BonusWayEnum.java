/*
 * Ways a financial product pays its revenue: by amount or by copies.
 */
package kd.tmc.cim.common.enums;

public enum BonusWayEnum {
    amount_bonus, copies_bonus;

    public String getValue() {
        return name();
    }
}
