/*
 * Base of the home cards that list bills about to expire. When the card opens it queries the
 * entity's selected fields with the card's own filter, for bills expiring from today through the
 * next 30 days, earliest first, and shows them in the card's entry, one column per field.
 */
package kd.tmc.cim.formplugin.home;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

public abstract class AbstractExpireWarnPlugin extends AbstractFormPlugin {

    private static final String ENTRY_NAME = "entryentity";
    private static final int WARN_DAYS = 30;

    public abstract String getExpireDateFieldName();

    public abstract String getSelectedField();

    public abstract String getEntityName();

    public abstract QFilter getCustomFilter();

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
        String expireDateField = getExpireDateFieldName();
        QFilter[] filters = new QFilter[]{getCustomFilter(), new QFilter(expireDateField, ">=", today),
                new QFilter(expireDateField, "<", DateUtils.getNextDay(today, WARN_DAYS + 1))};
        String[] fields = getSelectedField().split(",");
        TableValueSetter values = new TableValueSetter();
        for (String field : fields) {
            values.addField(field);
        }
        for (DynamicObject bill : QueryServiceHelper.query(getEntityName(), getSelectedField(), filters,
                expireDateField + " asc", -1)) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                row[i] = bill.get(fields[i]);
            }
            values.addRow(row);
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        model.deleteEntryData(ENTRY_NAME);
        model.batchCreateNewEntryRow(ENTRY_NAME, values);
        getView().updateView(ENTRY_NAME);
    }
}
