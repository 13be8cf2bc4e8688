/*
 * Stand-in for the host platform's bill list control: its entity and the records it shows.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final MainEntityType entityType;
    private List<DynamicObject> records = new ArrayList<>();

    public BillList(String key, IFormView view, MainEntityType entityType) {
        super(key, view);
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public List<DynamicObject> getRecords() {
        return records;
    }

    public void setRecords(List<DynamicObject> records) {
        this.records = records;
    }
}
