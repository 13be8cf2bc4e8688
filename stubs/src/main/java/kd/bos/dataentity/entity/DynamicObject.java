/*
 * Stand-in for the host platform's data record: values by property name, typed by its
 * DynamicObjectType. Dotted paths enter referenced records; a record of a bare type keeps any name.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Each record fills every declared property when built: entries get an empty row collection, and
 * other fields get their converted default, so an amount with no default starts at zero and a text
 * field at null.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            values.put(prop.getName(), prop.getItemType() != null
                    ? new DynamicObjectCollection(prop.getItemType()) : prop.convert(prop.getDefaultValue()));
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /**
     * Whether the name is a field of this record: declared by its type, or held by a bare record.
     */
    public boolean hasField(String name) {
        return type.isBare() ? values.containsKey(name) : type.getProperty(name) != null;
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (!type.isBare()) {
                throw new IllegalArgumentException("no field " + path + " in " + type.getName());
            }
            return null;
        }
        // Otherwise the first segment is read and the rest resolved on it; a null or non-record
        // reference gives null.
        Object ref = get(path.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(path.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        DynamicProperty prop = type.getProperty(name);
        if (prop == null && !type.isBare()) {
            throw new IllegalArgumentException("no field " + name + " in " + type.getName());
        }
        values.put(name, prop == null ? value : prop.convert(value));
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String path) {
        return (String) DynamicProperty.convert("text", null, get(path));
    }

    public BigDecimal getBigDecimal(String path) {
        return (BigDecimal) DynamicProperty.convert("amount", null, get(path));
    }

    public int getInt(String path) {
        return (Integer) DynamicProperty.convert("integer", null, get(path));
    }

    public long getLong(String path) {
        return (Long) DynamicProperty.convert("long", null, get(path));
    }

    public boolean getBoolean(String path) {
        return (Boolean) DynamicProperty.convert("boolean", null, get(path));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    /**
     * A bare record gets an empty collection the first time one is asked for.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object rows = get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection(new DynamicObjectType(name));
            values.put(name, rows);
        }
        return (DynamicObjectCollection) rows;
    }
}
