/*
 * Stand-in for what the host platform does around the plug-ins: opening forms, bills and cards
 * from their metadata, opening bill lists, running conversions by their rules, and the orgs
 * granted to each user in an app.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class Host {

    private static final Map<String, List<Long>> GRANTS = new HashMap<>();

    public static void grant(long userId, String appId, Long... orgIds) {
        GRANTS.put(userId + "/" + appId, Arrays.asList(orgIds));
    }

    public static List<Long> grantedOrgs(long userId, String appId) {
        return GRANTS.getOrDefault(userId + "/" + appId, Collections.emptyList());
    }

    /**
     * Opens a form, bill or card: new data with defaults, or the stored bill for another status;
     * then its plug-ins hear registerListener, afterCreateNewData (new data only) and afterBindData.
     */
    public static FormView showForm(FormShowParameter parameter) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        boolean isNew = parameter.getStatus() == OperationStatus.ADDNEW;
        DynamicObject data = isNew ? new DynamicObject(type)
                : Store.load(type.getName(), ((BillShowParameter) parameter).getPkId());
        FormView view = new FormView(parameter, type, data);
        for (String className : type.getPlugins()) {
            view.addPlugin(create(className));
        }
        EventObject event = new EventObject(view);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.registerListener(event);
        }
        if (isNew) {
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.afterCreateNewData(event);
            }
        }
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.afterBindData(event);
        }
        return view;
    }

    /**
     * Opens the list of an entity: its list plug-ins set the filters, and the list control
     * "billlistap" shows the stored records that pass them and the main-org filter.
     */
    public static FormView showList(ListShowParameter parameter) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(parameter.getBillFormId());
        FormView view = new FormView(parameter, type, new DynamicObject(type));
        BillList list = new BillList("billlistap", view, type);
        view.putControl(list);
        SetFilterEvent event = new SetFilterEvent(parameter.getListFilterParameter().getQFilters());
        for (String className : type.getListPlugins()) {
            AbstractListPlugin plugin = create(className);
            view.addPlugin(plugin);
            plugin.setFilter(event);
        }
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        if (event.getMainOrgQFilter() != null) {
            filters.add(event.getMainOrgQFilter());
        }
        list.setRecords(Store.find(type.getName(), filters.toArray(new QFilter[0])));
        return view;
    }

    /**
     * Pushes stored source bills to new target bills by the rule botp/[source]-[target].xml: one
     * target per source bill with sourcebillid and sourcebilltype, the rule's fields mapped (a
     * target field in an entry fills one row), and the rule's plug-ins told of each step.
     */
    public static List<DynamicObject> convert(String source, String target, Object... sourcePks) {
        Element rule = EntityMetadataCache.readXml("/botp/" + source + "-" + target + ".xml");
        MainEntityType srcType = EntityMetadataCache.getDataEntityType(source);
        MainEntityType tgtType = EntityMetadataCache.getDataEntityType(target);
        List<AbstractConvertPlugIn> plugins = new ArrayList<>();
        for (String className : EntityMetadataCache.list(rule, "plugins")) {
            AbstractConvertPlugIn plugin = create(className);
            plugin.setMainTypes(srcType, tgtType);
            plugins.add(plugin);
        }
        AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs();
        plugins.forEach(p -> p.afterBuildQueryParemeter(query));
        List<Element> maps = EntityMetadataCache.children(rule, "map");
        Set<String> srcFields = new LinkedHashSet<>();
        maps.forEach(m -> srcFields.add(m.getAttribute("source")));
        srcFields.addAll(query.getSrcFields());

        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : sourcePks) {
            DynamicObject bill = Store.load(source, pk);
            DynamicObject targetBill = new DynamicObject(tgtType);
            targetBill.set("sourcebillid", bill.getPkValue());
            targetBill.set("sourcebilltype", source);
            Map<String, DynamicObject> entryRows = new HashMap<>();
            for (Element map : maps) {
                String field = map.getAttribute("target");
                String entry = tgtType.getFields().get(field).getEntry();
                DynamicObject into = entry == null ? targetBill
                        : entryRows.computeIfAbsent(entry, k -> targetBill.getDynamicObjectCollection(k).addNew());
                into.set(field, bill.get(map.getAttribute("source")));
            }
            ExtendedDataEntity extended = new ExtendedDataEntity(targetBill);
            extended.setValue("ConvertSource", Collections.singletonList(Store.project(bill, String.join(",", srcFields))));
            targets.add(target, extended);
            result.add(targetBill);
        }
        Map<String, DynamicProperty> fldProperties = new HashMap<>();
        srcFields.forEach(f -> fldProperties.put(f, srcType.getFields().get(f)));
        plugins.forEach(p -> p.afterFieldMapping(new AfterFieldMappingEventArgs(targets, fldProperties)));
        plugins.forEach(p -> p.afterConvert(new AfterConvertEventArgs(targets)));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot create plug-in " + className, ex);
        }
    }
}
