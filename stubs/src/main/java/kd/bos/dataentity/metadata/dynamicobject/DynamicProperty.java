/*
 * Stand-in for the host platform's typed property: name, field type (text, combo, amount, integer,
 * long, boolean, date, basedata, entry), referenced entity, default, caption, and for an entry its
 * row type and the entry it sits in. Values set on a record are converted to the field type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.Store;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String type;
    private final String refEntity;
    private final Object defaultValue;
    private final String caption;
    private final boolean mustInput;
    private final String entry;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String type, String refEntity, String defaultValue, String caption,
                           boolean mustInput, String entry, DynamicObjectType itemType) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
        this.defaultValue = defaultValue;
        this.caption = caption;
        this.mustInput = mustInput;
        this.entry = entry;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    /**
     * The entry holding this property, null for a header field.
     */
    public String getEntry() {
        return entry;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public Object getValue(DynamicObject row) {
        return row.get(name);
    }

    public Object convert(Object value) {
        return convert(type, refEntity, value);
    }

    /**
     * Converts a value to a field type: numbers and booleans read null as zero and false, numbers
     * and text are parsed, and a basedata value given as a primary key is loaded from the store.
     */
    public static Object convert(String type, String refEntity, Object value) {
        switch (type) {
            case "amount":
                return value == null ? BigDecimal.ZERO
                        : value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "integer":
                return value == null ? 0
                        : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
            case "long":
                return value == null ? 0L
                        : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
            case "boolean":
                return value == null ? Boolean.FALSE
                        : value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            case "text":
            case "combo":
                return value == null ? null : value.toString();
            case "basedata":
                return value == null || value instanceof DynamicObject ? value : Store.load(refEntity, value);
            default:
                return value;
        }
    }
}
