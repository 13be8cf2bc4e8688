/*
 * Stand-in for the host platform's form data model: fields of the header, its entries and their
 * sub-entries, each entry with a current row.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/**
 * Declares only part of the platform's data model interface, so calls such as deleting a single
 * entry row are not available here.
 */
public interface IDataModel {

    Object getValue(String name);

    Object getValue(String name, int row);

    Object getValue(String name, int row, int parentRow);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    void setValue(String name, Object value, int row, int parentRow);

    int getEntryCurrentRowIndex(String entry);

    void setEntryCurrentRowIndex(String entry, int row);

    DynamicObject getEntryRowEntity(String entry, int row);

    DynamicObject getEntryRowEntity(String entry, int row, int parentRow);

    DynamicObjectCollection getEntryEntity(String entry);

    int getEntryRowCount(String entry);

    int createNewEntryRow(String entry);

    void deleteEntryData(String entry);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    MainEntityType getDataEntityType();

    boolean getDataChanged();

    void setDataChanged(boolean changed);
}
