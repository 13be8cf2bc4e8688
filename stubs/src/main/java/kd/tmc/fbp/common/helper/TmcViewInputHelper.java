/*
 * Replacement for the treasury base library's input helper: must-input marks and checks, and
 * values set without change events or without marking the data changed.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {

    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        for (String key : keys) {
            ((FieldEdit) view.getControl(key)).setMustInput(mustInput);
        }
    }

    /**
     * Whether every key has a value; the empty ones are named in a tip.
     */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean isAll, String... keys) {
        List<String> empty = new ArrayList<>();
        for (String key : keys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                String caption = String.valueOf(((FieldEdit) view.getControl(key)).getCaption());
                empty.add("null".equals(caption) ? key : caption);
            }
        }
        if (!empty.isEmpty()) {
            view.showTipNotification("Please fill in: " + String.join(", ", empty) + ".");
        }
        return empty.isEmpty();
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        AbstractFormDataModel formModel = (AbstractFormDataModel) model;
        formModel.beginInit();
        model.setValue(key, value);
        formModel.endInit();
        view.updateView(key);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value, int row, int parentRow) {
        AbstractFormDataModel formModel = (AbstractFormDataModel) model;
        formModel.beginInit();
        model.setValue(key, value, row, parentRow);
        formModel.endInit();
        view.updateView(key, row, parentRow);
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        boolean changed = model.getDataChanged();
        model.setValue(key, value);
        model.setDataChanged(changed);
    }

    public static void setValWithoutDataChanged(IDataModel model, String key, Object value, int row) {
        boolean changed = model.getDataChanged();
        model.setValue(key, value, row);
        model.setDataChanged(changed);
    }
}
