/*
 * Replacement for the treasury base library's org permissions: the orgs granted to a user in an
 * app, as the host's grant data holds them.
 */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class TmcOrgDataHelper {

    public static QFilter getAuthMainOrgFilter(String appId, String entity) {
        return mainOrgFilter(appId, entity);
    }

    public static QFilter getOtherBillAuthMainOrgFilter(String appId, String billEntity, String otherEntity) {
        return mainOrgFilter(appId, otherEntity);
    }

    public static List<Long> getNewAuthorizedBankOrgIdList(long userId, String appId, String entity, String permItem) {
        return Host.grantedOrgs(userId, appId);
    }

    /**
     * The entity's main org (org when it has none) among the orgs granted to the current user.
     */
    private static QFilter mainOrgFilter(String appId, String entity) {
        String mainOrg = EntityMetadataCache.getDataEntityType(entity).getMainOrg();
        return new QFilter((mainOrg == null ? "org" : mainOrg) + ".id", "in",
                Host.grantedOrgs(RequestContext.get().getCurrUserId(), appId));
    }
}
