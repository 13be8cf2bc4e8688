/*
 * Stand-in for the host platform's database: records by entity and primary key, in memory.
 * Saving assigns an id and a createtime when none is set; loading returns the stored record.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class Store {

    private static final Map<String, Map<Long, DynamicObject>> RECORDS = new HashMap<>();
    private static long lastCreateTime;

    public static void clear() {
        RECORDS.clear();
    }

    public static DynamicObject save(DynamicObject record) {
        String entity = record.getDynamicObjectType().getName();
        if (record.getLong("id") == 0) {
            record.set("id", DB.genLongId(entity));
        }
        boolean bare = record.getDynamicObjectType().isBare();
        if ((bare || record.hasField("createtime")) && record.get("createtime") == null) {
            // Strictly increasing, so that "createtime desc" tells apart bills saved in one millisecond.
            lastCreateTime = Math.max(System.currentTimeMillis(), lastCreateTime + 1);
            record.set("createtime", new Date(lastCreateTime));
        }
        records(entity).put(record.getLong("id"), record);
        return record;
    }

    /**
     * Stores a new record of the entity holding the given names and values.
     */
    public static DynamicObject create(String entity, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return save(record);
    }

    public static DynamicObject load(String entity, Object pk) {
        return records(entity).get(Long.valueOf(pk.toString()));
    }

    /**
     * The stored records of the entity that pass every filter.
     */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : records(entity).values()) {
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass = pass && filter.test(record);
            }
            if (pass) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Rows holding only the selected fields, a basedata value as its primary key, in the order
     * "field [asc|desc]"; top -1 keeps all.
     */
    public static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = find(entity, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> QFilter.compareValues(a.get(order[0]), b.get(order[0]));
            found.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity));
        for (DynamicObject record : found) {
            if (top >= 0 && rows.size() >= top) {
                break;
            }
            rows.add(project(record, fields));
        }
        return rows;
    }

    public static DynamicObject project(DynamicObject record, String fields) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(record.getDynamicObjectType().getName()));
        for (String field : fields.split(",")) {
            Object value = record.get(field.trim());
            row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return row;
    }

    private static Map<Long, DynamicObject> records(String entity) {
        return RECORDS.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }
}
