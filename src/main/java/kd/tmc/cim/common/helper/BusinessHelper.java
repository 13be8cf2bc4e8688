/*
 * Business look-ups shared by the redemption plug-ins.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BusinessHelper {

    /**
     * The unit value of the subscription's latest valuation dated on or before the date (any date
     * when the date is null); without one, the subscription's own unit value.
     */
    public static BigDecimal getLatestValuation(Date redeemDate, Object finSubscribeId) {
        QFilter filter = new QFilter("finsubscribe", "=", finSubscribeId);
        if (redeemDate != null) {
            filter.and("valuationdate", "<=", redeemDate);
        }
        DynamicObjectCollection valuations = QueryServiceHelper.query("cim_valuation", "iopv", filter.toArray(),
                "valuationdate desc", 1);
        if (!valuations.isEmpty()) {
            return valuations.get(0).getBigDecimal("iopv");
        }
        return TmcDataServiceHelper.loadSingle(finSubscribeId, CimEntityEnum.cim_finsubscribe.getValue()).getBigDecimal("iopv");
    }
}
