/*
 * Stand-in for the host platform's amount control.
 */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;

public class AmountEdit extends FieldEdit {

    public AmountEdit(DynamicProperty property, IFormView view) {
        super(property, view);
    }
}
