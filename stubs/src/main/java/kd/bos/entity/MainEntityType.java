/*
 * Stand-in for the host platform's entity metadata: the record type of a bill, form or basedata,
 * with its main org field, plug-ins, list plug-ins, operations, and every field by name.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    private final String mainOrg;
    private final List<String> plugins;
    private final List<String> listPlugins;
    private final Map<String, String> operations = new HashMap<>();
    private final Map<String, DynamicProperty> fields = new HashMap<>();
    private final List<String> buttons = new ArrayList<>();

    public MainEntityType(String name, String mainOrg, List<String> plugins, List<String> listPlugins) {
        super(name);
        this.mainOrg = mainOrg;
        this.plugins = plugins;
        this.listPlugins = listPlugins;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getListPlugins() {
        return listPlugins;
    }

    /**
     * Operation key to its type, save or submit.
     */
    public Map<String, String> getOperations() {
        return operations;
    }

    /**
     * Header, entry and sub-entry fields by name.
     */
    public Map<String, DynamicProperty> getFields() {
        return fields;
    }

    /**
     * Keys of the form's buttons, which hold no data.
     */
    public List<String> getButtons() {
        return buttons;
    }
}
