/*
 * Gives the inherited expiry-warning logic what it needs to query deposit bills: the entity, the
 * fields to load, the field holding the expiry date, and a filter. The filter keeps audited bills
 * in the listed business states, traded offline or confirmed by the bank, within the main
 * organizations the user may see in the current app.
 */
package kd.tmc.cim.formplugin.home;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.tmc.cim.common.enums.FinServiceStatusEnum;
import kd.tmc.cim.common.enums.TradeChannelEnum;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class CimDepositExpireWarnPlugin extends AbstractExpireWarnPlugin{
    private final static String SELECT_FIELD = "org,billno,finorginfo,amount,intdate,expiredate,currency,id";
    public static final String ENTITY_NAME = "cim_deposit";

    @Override
    public String getExpireDateFieldName() {
        return "expiredate";
    }

    @Override
    public String getSelectedField() {
        return SELECT_FIELD;
    }

    @Override
    public String getEntityName() {
        return ENTITY_NAME;
    }

    @Override
    public QFilter getCustomFilter() {
        // Only audited bills pass, and only if bizstatus is one of four values: subscribing,
        // subscribed, partly subscribed or being pledged.
        QFilter filterStatus = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("bizstatus", "in", Arrays.asList(FinServiceStatusEnum.subscribe_ing.getValue(), FinServiceStatusEnum.subscribe_done.getValue(), FinServiceStatusEnum.subscribe_part.getValue(), FinServiceStatusEnum.pledge_ing.getValue())));
        // A bill on any channel other than online passes this clause. An online bill passes only
        // when bebankstatus equals the TS value.
        filterStatus.and(new QFilter("tradechannel", "!=", TradeChannelEnum.ONLINE.getValue()).or(new QFilter("tradechannel", "=", TradeChannelEnum.ONLINE.getValue()).and("bebankstatus", "=", BeBillStatusEnum.TS.getValue())));
        // The authorization filter uses the app the form was opened from, so the same plugin can
        // scope organizations per app.
        String appId = getView().getFormShowParameter().getAppId();
        QFilter authMainOrgFilter = TmcOrgDataHelper.getAuthMainOrgFilter(appId, ENTITY_NAME);
        filterStatus.and(authMainOrgFilter);
        return filterStatus;
    }
}
