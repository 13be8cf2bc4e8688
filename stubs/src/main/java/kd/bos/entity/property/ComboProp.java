/*
 * Stand-in for the host platform's combo property: a property with its items.
 */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String defaultValue, String caption, boolean mustInput, String entry,
                     List<ValueMapItem> comboItems) {
        super(name, "combo", null, defaultValue, caption, mustInput, entry, null);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
