/*
 * Stand-in for the host platform's basedata control. click() opens its lookup: a list of the
 * referenced entity that the listeners may filter or cancel before the view shows it.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public BasedataEdit(DynamicProperty property, IFormView view) {
        super(property, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public void click() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(getProperty().getRefEntity());
        parameter.setAppId(getView().getFormShowParameter().getAppId());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(getProperty(), parameter);
        for (BeforeF7SelectListener listener : f7Listeners) {
            listener.beforeF7Select(event);
        }
        if (!event.isCancel()) {
            getView().showForm(parameter);
        }
    }
}
