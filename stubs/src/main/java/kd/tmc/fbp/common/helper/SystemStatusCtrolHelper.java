/*
 * Replacement for the treasury base library's org settings: an org's standard currency.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class SystemStatusCtrolHelper {

    public static DynamicObject getStandardCurrency(long orgId) {
        return TmcDataServiceHelper.loadSingle(orgId, "bos_org").getDynamicObject("currency");
    }
}
