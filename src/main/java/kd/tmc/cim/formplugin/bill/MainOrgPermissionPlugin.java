/*
 * Narrows a bill list to the business units the current application may access, unless the list
 * query already filters on the org id. setFilter first scans the incoming filters. It then reads
 * the entity's main-org field from metadata and the form's custom show parameters. Only when the
 * entity has no main org, or the list was opened for a push-down draw, does it build the
 * authorized-org filter from the app id and install it as the main-org filter.
 */
package kd.tmc.cim.formplugin.bill;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class MainOrgPermissionPlugin extends AbstractListPlugin
{

    @Override
    public void setFilter(SetFilterEvent e)
    {
        super.setFilter(e);
        List<QFilter> filters = e.getQFilters();
        for(QFilter filter : filters)
        {
            // Any filter the caller already set on org.id takes precedence, so the plugin leaves
            // the query untouched rather than adding a second org restriction.
            if(filter.getProperty().equals(getPrimaryOrgId()))
                return;
        }
        String mainOrg = EntityMetadataCache.getDataEntityType(getDataEntityName()).getMainOrg();
        //实体没有主组织字段或者是从下推选单入口进来时，使用应用所拥有的业务单元过滤数据
        Map param = getView().getFormShowParameter().getCustomParams();
        if(EmptyUtil.isEmpty(mainOrg) || (param.containsKey("bos_call_source_type") && "botp_draw".equals(param.get("bos_call_source_type"))))
        {
            QFilter filter = initFilterForAuthorizedOrg();
            // A null filter means no app id was available, and then this plugin adds no
            // restriction to the list.
            if(filter != null)
            {
                e.setMainOrgQFilter(filter);
            }
        }
    }


    /**
     * 功能描述: 使用应用所拥有的业务单元过滤数据，没有应用id时不过滤
     */
    private QFilter initFilterForAuthorizedOrg()
    {
        String appId = getView().getFormShowParameter().getAppId();
        if(EmptyUtil.isNoEmpty(appId))
        {
            return TmcOrgDataHelper.getAuthMainOrgFilter(appId, getDataEntityName());
        }
        else
        {
            return null;
        }
    }

    private String getDataEntityName()
    {
        // The entity name comes from the list control bound to billlistap, so this plugin depends
        // on that control being on the form.
        BillList billList = getControl("billlistap");
        return billList.getEntityType().getName();
    }

    private String getPrimaryOrgId()
    {
        return "org.id";
    }

    /**
     * 功能描述: 获取权限项ID，未指定时使用默认权限项
     */
    private String getPermissionItem()
    {
        String permItem = getView().getFormShowParameter().getPermissionItemId();
        if(EmptyUtil.isEmpty(permItem))
        {
            permItem = "47150e89000000ac";
        }
        return permItem;
    }

}
