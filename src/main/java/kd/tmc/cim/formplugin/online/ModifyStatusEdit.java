/*
 * Fills a new status-modification form from one existing bill chosen by the caller, which passes
 * selectedId and entityName as custom parameters. After new data is created, it relabels billno
 * and amount for release-type entities and loads the chosen bill. It then copies the bill's
 * number, organization, institution, currency, amount, submit time, id and entity type name into
 * the model. It also registers btnok for click events.
 */
package kd.tmc.cim.formplugin.online;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

public class ModifyStatusEdit extends AbstractBillPlugIn {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = showParameter.getCustomParams();
		Object selectedId = customParams.get("selectedId");
		String entityName = (String)customParams.get("entityName");
		// Both release entities get the same captions, and any other entity keeps the form's
		// default labels.
		if (StringUtils.equals(entityName, "cim_release") || StringUtils.equals(entityName, "cim_noticerelease")) {
			((TextEdit)this.getControl("billno")).setCaption(new LocaleString(ResManager.loadKDString("解活单据号", "ModifyStatusEdit_0", "tmc-cim-formplugin")));
			((AmountEdit)this.getControl("amount")).setCaption(new LocaleString(ResManager.loadKDString("解活金额", "ModifyStatusEdit_1", "tmc-cim-formplugin")));
		}else if(StringUtils.equals(entityName, "cim_deposit_apply")){
		    ((TextEdit)this.getControl("billno")).setCaption(new LocaleString(ResManager.loadKDString("解活申请单号", "ModifyStatusEdit_3", "tmc-cim-formplugin")));
            ((AmountEdit)this.getControl("amount")).setCaption(new LocaleString(ResManager.loadKDString("解活金额", "ModifyStatusEdit_1", "tmc-cim-formplugin")));

            // The submittime must-input registration, with false, applies to deposit applications
            // only.
            TmcViewInputHelper.registerMustInput(this.getView(), false,
                "submittime");
        }
		DynamicObject selectObj;
        // Deposit applications keep their amount in releaseamount, so a different field list is
        // loaded for them.
        if(StringUtils.equals(entityName, "cim_deposit_apply")){
            selectObj = TmcDataServiceHelper.loadSingle(entityName, "billno,org,finorginfo,currency,releaseamount,submittime,bebankstatus", new QFilter("id", "=", selectedId).toArray());
        }else{
            selectObj = TmcDataServiceHelper.loadSingle(entityName, "billno,org,finorginfo,currency,amount,submittime,bebankstatus", new QFilter("id", "=", selectedId).toArray());
        }
        IDataModel model = this.getModel();
		this.getModel().setValue("billno", selectObj.getString("billno"));
		model.setValue("org", selectObj.getDynamicObject("org"));
		model.setValue("finorginfo", selectObj.getDynamicObject("finorginfo"));
		// Currency is set by its primary key, while org and finorginfo are set as whole objects. A
		// bill with no currency would throw here.
		model.setValue("currency", selectObj.getDynamicObject("currency").getPkValue());
		BigDecimal amount;
		// The branch must match the one at the load, because each entity loads only its own amount
		// field.
		if(StringUtils.equals(entityName, "cim_deposit_apply")){
		    amount = selectObj.getBigDecimal("releaseamount");
        }else {
		    amount = selectObj.getBigDecimal("amount");
        }
		model.setValue("amount", amount);
		model.setValue("submittime", selectObj.getDate("submittime"));
		// id keeps the caller's selectedId, and name takes the loaded entity type's name, so the
		// form keeps which bill and entity it came from.
		model.setValue("id", selectedId);
		model.setValue("name", selectObj.getDynamicObjectType().getName());

	}
}
