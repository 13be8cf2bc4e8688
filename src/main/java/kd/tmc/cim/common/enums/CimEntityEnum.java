/*
 * Entities of the cash-investment module that its plug-ins load.
 */
package kd.tmc.cim.common.enums;

public enum CimEntityEnum {
    cim_redeem, cim_finsubscribe, cim_revenue;

    public String getValue() {
        return name();
    }
}
