/*
 * Gives the inherited expiry-warning logic the financial subscription entity, its fields (with
 * valuedate where deposits use intdate), the expiry date field, and a filter. The filter keeps
 * audited bills in three service states within the user's authorized main organizations.
 */
package kd.tmc.cim.formplugin.home;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.tmc.cim.common.enums.FinServiceStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class CimFinsubExpireWarnPlugin extends AbstractExpireWarnPlugin{
    private final static String SELECT_FIELD = "org,billno,finorginfo,amount,valuedate,expiredate,currency,id";
    public static final String ENTITY_NAME = "cim_finsubscribe";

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
        // This filter differs from the deposit one: the status field is finservicestatus, the
        // subscribing state is left out, and there is no trade-channel or bank-status clause.
        QFilter filterStatus = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("finservicestatus", "in", Arrays.asList(FinServiceStatusEnum.subscribe_done.getValue(), FinServiceStatusEnum.subscribe_part.getValue(), FinServiceStatusEnum.pledge_ing.getValue())));
        // The app id from the show parameter scopes which main organizations count as authorized.
        String appId = getView().getFormShowParameter().getAppId();
        QFilter authMainOrgFilter = TmcOrgDataHelper.getAuthMainOrgFilter(appId, ENTITY_NAME);
        filterStatus.and(authMainOrgFilter);
        return filterStatus;
    }
}
