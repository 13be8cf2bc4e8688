/*
 * Stand-in for the host platform's form data model. setValue converts the value, marks the data
 * changed and, outside beginInit/endInit, tells each plug-in of a real change. A new row of an
 * entry with a sub-entry gets one sub-entry row; a sub-entry's current row is 0.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.datamodel.events.RowDataEntity;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

public class AbstractFormDataModel implements IDataModel {

    private final MainEntityType type;
    private final DynamicObject data;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type, DynamicObject data, List<AbstractFormPlugin> plugins) {
        this.type = type;
        this.data = data;
        this.plugins = plugins;
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }

    public void batchCreateNewEntryRow(String entry, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        for (Object[] line : values.getRows()) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < line.length; i++) {
                row.set(values.getFields().get(i), line[i]);
            }
        }
        dataChanged = true;
    }

    private DynamicProperty field(String name) {
        DynamicProperty prop = type.getFields().get(name);
        if (prop == null) {
            throw new IllegalArgumentException("no field " + name + " in " + type.getName());
        }
        return prop;
    }

    private int current(String entry) {
        return entry == null ? -1 : currentRows.getOrDefault(entry, 0);
    }

    private String parent(String entry) {
        return entry == null ? null : field(entry).getEntry();
    }

    private DynamicObject row(String entry, int row, int parentRow) {
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = collection(entry, parentRow);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    private DynamicObjectCollection collection(String entry, int parentRow) {
        String parent = parent(entry);
        DynamicObject owner = parent == null ? data : row(parent, parentRow, current(parent(parent)));
        return owner == null ? new DynamicObjectCollection(field(entry).getItemType()) : owner.getDynamicObjectCollection(entry);
    }

    @Override
    public Object getValue(String name) {
        String entry = field(name).getEntry();
        return getValue(name, current(entry), current(parent(entry)));
    }

    @Override
    public Object getValue(String name, int row) {
        return getValue(name, row, current(parent(field(name).getEntry())));
    }

    @Override
    public Object getValue(String name, int row, int parentRow) {
        DynamicObject target = row(field(name).getEntry(), row, parentRow);
        return target == null ? null : target.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        String entry = field(name).getEntry();
        setValue(name, value, current(entry), current(parent(entry)));
    }

    @Override
    public void setValue(String name, Object value, int row) {
        setValue(name, value, row, current(parent(field(name).getEntry())));
    }

    @Override
    public void setValue(String name, Object value, int row, int parentRow) {
        DynamicProperty prop = field(name);
        DynamicObject target = row(prop.getEntry(), row, parentRow);
        Object oldValue = target.get(name);
        target.set(name, value);
        Object newValue = target.get(name);
        dataChanged = true;
        if (initDepth == 0 && QFilter.compareValues(oldValue, newValue) != 0) {
            PropertyChangedArgs args = new PropertyChangedArgs(prop,
                    new ChangeData[]{new ChangeData(oldValue, newValue)});
            for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return current(entry);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return row(entry, row, current(parent(entry)));
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row, int parentRow) {
        return row(entry, row, parentRow);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return collection(entry, current(parent(entry)));
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        DynamicObject row = rows.addNew();
        for (IDataEntityProperty sub : field(entry).getItemType().getProperties()) {
            if (((DynamicProperty) sub).getItemType() != null) {
                row.getDynamicObjectCollection(sub.getName()).addNew();
            }
        }
        int index = rows.size() - 1;
        currentRows.put(entry, index);
        dataChanged = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(new RowDataEntity[]{new RowDataEntity(index)});
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.afterAddRow(args);
        }
        return index;
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        dataChanged = true;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The flag is ignored here and the same data object, with its entries, comes back either way,
     * whereas the platform uses the flag to decide whether entry data is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
