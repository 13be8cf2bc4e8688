/*
 * Stand-in for the host platform's date control with its earliest selectable date.
 */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;

public class DateEdit extends FieldEdit {

    private Date minDate;

    public DateEdit(DynamicProperty property, IFormView view) {
        super(property, view);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
