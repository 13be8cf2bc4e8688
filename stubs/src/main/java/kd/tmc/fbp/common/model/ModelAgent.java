/*
 * Replacement for the treasury base library's model agent: reads a record's values by name.
 */
package kd.tmc.fbp.common.model;

import kd.bos.dataentity.entity.DynamicObject;

public class ModelAgent {

    private final DynamicObject data;

    public ModelAgent(DynamicObject data) {
        this.data = data;
    }

    public Object getValue(String name) {
        return data.get(name);
    }
}
