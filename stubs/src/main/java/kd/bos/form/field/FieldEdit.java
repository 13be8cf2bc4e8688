/*
 * Stand-in for the host platform's field control: its property, caption and must-input mark.
 */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private final DynamicProperty property;
    private LocaleString caption;
    private boolean mustInput;

    public FieldEdit(DynamicProperty property, IFormView view) {
        super(property.getName(), view);
        this.property = property;
        this.caption = new LocaleString(property.getCaption());
        this.mustInput = property.isMustInput();
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
