/*
 * Stand-in for the host platform's form view. It keeps what a person would see (notifications,
 * visible and enabled keys, the forms shown and the records a lookup lists) and offers a user's
 * actions: edit a field, add an entry row, click a control or a hyperlink, invoke an operation.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class FormView implements IFormView {

    public final List<String> tips = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    /** The records that the last lookup shown lists. */
    public List<DynamicObject> lookup;
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormShowParameter parameter;
    private final AbstractFormDataModel model;

    public FormView(FormShowParameter parameter, MainEntityType type, DynamicObject data) {
        this.parameter = parameter;
        this.model = new AbstractFormDataModel(type, data, plugins);
        for (DynamicProperty prop : type.getFields().values()) {
            controls.put(prop.getName(), createControl(prop));
        }
        for (String key : type.getButtons()) {
            controls.put(key, new Control(key, this));
        }
    }

    private Control createControl(DynamicProperty prop) {
        switch (prop.getType()) {
            case "basedata":
                return new BasedataEdit(prop, this);
            case "amount":
                return new AmountEdit(prop, this);
            case "date":
                return new DateEdit(prop, this);
            case "combo":
                return new ComboEdit((ComboProp) prop, this);
            case "text":
                return new TextEdit(prop, this);
            case "cardentry":
                return new CardEntry(prop.getName(), this);
            default:
                return new FieldEdit(prop, this);
        }
    }

    public void putControl(Control control) {
        controls.put(control.getKey(), control);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    /**
     * A value typed into a field: the plug-ins may refuse it before it reaches the model.
     */
    public void edit(String key, Object value) {
        BeforeFieldPostBackEvent event = new BeforeFieldPostBackEvent(key);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeFieldPostBack(event);
        }
        if (!event.isCancel()) {
            model.setValue(key, value);
        }
    }

    public int addRow(String entry) {
        return model.createNewEntryRow(entry);
    }

    /**
     * A click on a control: its click listeners hear it, and a basedata control opens its lookup.
     */
    public void click(String key) {
        Control control = controls.get(key);
        for (AbstractFormPlugin listener : control.getClickListeners()) {
            listener.click(new EventObject(control));
        }
        if (control instanceof BasedataEdit) {
            ((BasedataEdit) control).click();
        }
    }

    public void clickHyperlink(String key) {
        for (HyperLinkClickListener listener : ((TextEdit) controls.get(key)).getHyperClickListeners()) {
            listener.hyperLinkClick(new HyperLinkClickEvent(key));
        }
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    /**
     * Each updateView overload does nothing in this stub, unlike the platform's form view, where
     * it sends the control's current model value to the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateView(String key, int row, int parentRow) {
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    @Override
    public void setEnable(Boolean isEnabled, String... keys) {
        for (String key : keys) {
            enabled.put(key, isEnabled);
        }
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
        if (shown instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) shown;
            lookup = Store.find(list.getBillFormId(), list.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
        }
    }

    /**
     * Runs an operation declared in the metadata: a save stores the bill, a submit stores it as
     * submitted. A plug-in that cancels it before makes it fail.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        String type = model.getDataEntityType().getOperations().get(operateKey);
        if (type == null) {
            throw new IllegalArgumentException("no operation " + operateKey);
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(operateKey));
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return new OperationResult(false);
        }
        if ("submit".equals(type)) {
            model.getDataEntity().set("billstatus", BillStatusEnum.SUBMIT.getValue());
        }
        Store.save(model.getDataEntity());
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operateKey);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return new OperationResult(true);
    }
}
