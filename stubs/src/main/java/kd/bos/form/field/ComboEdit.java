/*
 * Stand-in for the host platform's combo control: the options it offers, at first its property's items.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems = new ArrayList<>();

    public ComboEdit(ComboProp property, IFormView view) {
        super(property, view);
        for (ValueMapItem item : property.getComboItems()) {
            comboItems.add(new ComboItem(item.getName(), item.getValue()));
        }
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }
}
