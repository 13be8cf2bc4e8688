/*
 * Stand-in for the host platform's text control, which may show its value as a hyperlink.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickListener;

public class TextEdit extends FieldEdit {

    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public TextEdit(DynamicProperty property, IFormView view) {
        super(property, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }
}
