/*
 * Drives an edit form whose card entry s_entry holds one deposit scheme per card, with that card's
 * details kept at row 0 of its nested c_entry. propertyChanged sends each edited c_ field to a
 * handler that recalculates related dates and terms, fills fields from a chosen product or scheme,
 * switches rate fields, or copies values up to the matching s_ field of the card row. Every read
 * and write goes through getCardEntryValue and setCardEntryValue, so the card selected at the time
 * of the call decides which scheme is touched. Writes made through setCardEntryValue go through
 * setValWithoutPropChgEvt, while getModel().setValue calls run propertyChanged again.
 * beforeF7Select narrows four lookups by organisation, by schemes already chosen, by institution
 * and by currency.
 */
package kd.tmc.cim.formplugin.apply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.DepositTermEnum;
import kd.tmc.cim.common.enums.RateSignEnum;
import kd.tmc.cim.common.enums.TradeChannelEnum;
import kd.tmc.cim.common.helper.DepositHelper;
import kd.tmc.cim.common.util.StringUtils;
import kd.tmc.fbp.common.enums.CashTypeEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.helper.SystemStatusCtrolHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class DepositApplySchemeBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Registers this plugin on exactly these four basedata fields, so beforeF7Select is reached
     * only for their lookups.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit depositScheme = this.getControl("c_depositscheme");
        depositScheme.addBeforeF7SelectListener(this);
        BasedataEdit org = this.getControl("c_org");
        org.addBeforeF7SelectListener(this);
        BasedataEdit investVarieties = this.getControl("c_investvarieties");
        investVarieties.addBeforeF7SelectListener(this);
        BasedataEdit referenceRate = this.getControl("c_referencerate");
        referenceRate.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        switch (propName) {
            case "c_expiredate":
                expireDateChgEvt();
                break;
            case "c_term":
                // The old value from the first change set entry is passed on so an invalid term
                // can be put back.
                termChgEvt((String)args.getChangeSet()[0].getOldValue());
                break;
            case "c_intdate":
                // The old value is passed so an interest start date later than the expiry date can
                // be reverted.
                intDateChgEvt((Date)args.getChangeSet()[0].getOldValue());
                break;
            case "c_amount":
            case "c_interestrate":
                syncCardInfo(propName);
                break;
            // Only the displayed row 0 control of these fields is refreshed here; the s_ copy is
            // written by syncCardInfo.
            case  "c_finorginfo":
                syncCardInfo(propName);
                updateCardEntryView(propName);
                break;
            case  "c_investvarieties":
                // Order matters: the s_ copy and view are refreshed first, then product values may
                // overwrite fields, then visibility and the interest type options are rebuilt for
                // the new variety.
                syncCardInfo(propName);
                updateCardEntryView(propName);
                investVarietiesChgEvt();
                setViewRule();
                initInterestTypeComb();
                break;
            case  "c_org":
                updateCardEntryView(propName);
                break;
            case  "c_currency":
                handleCurrencyChgEvt(args);
                break;
            case "c_tradechannel":
                tradeChannelChgEvt(false);
                break;
            case "c_deadline":
                // Recalculates expiry with the trade channel now on the card, so online and
                // offline schemes use different term sources.
                calExpireDate((String) getCardEntryValue("c_tradechannel"));
                break;
            case "c_interesttype":
                interestTypeChgEvt();
                break;
            case "c_depositscheme":
                depositSchemeNoChgEvt();
                break;
            case "c_rangemin": case "c_rangemax":
                // Either bound changing resets the rate to the midpoint, only once both bounds are
                // filled.
                setDefaultRate();
                break;
            default:
                break;
        }
    }

    /**
     * Currency is mirrored to s_currency on the current row directly, then a reference rate in
     * another currency is cleared, matching the currency filter that setReferenceRateFilter puts
     * on that lookup.
     */
    private void handleCurrencyChgEvt(PropertyChangedArgs args){
        updateCardEntryView("c_currency");
        int rowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        this.getModel().setValue("s_currency", args.getChangeSet()[0].getNewValue(), rowIndex);

        DynamicObject currency = (DynamicObject) getCardEntryValue("c_currency");
        DynamicObject referenceRate = (DynamicObject) getCardEntryValue("c_referencerate");
        // Compares primary ids, so a rate whose currency id equals the card currency id is kept.
        if(EmptyUtil.isNoEmpty(currency) && EmptyUtil.isNoEmpty(referenceRate) && referenceRate.getDynamicObject("currency").getLong("id") != currency.getLong("id")){
            setCardEntryValue("c_referencerate", null);
        }
    }

    /**
     * 投资品种改变事件
     */
    private void investVarietiesChgEvt(){
        // Only varieties flagged isproduct are filled; the product is found by sharing the
        // variety's number, the same link setInvestVarietiesFilter uses in reverse.
        DynamicObject investVarieties= (DynamicObject) getCardEntryValue("c_investvarieties");
        boolean isProduct = EmptyUtil.isNoEmpty(investVarieties) && investVarieties.getBoolean("isproduct");
        //是产品
        if(isProduct){
            String number = investVarieties.getString("number");
            DynamicObject product = TmcDataServiceHelper.loadSingleFromCache("ifm_ldproduct",
                    "center,currency,ratetype,productprice,referrate,ratesignbp,ratefloatpoints", new QFilter[]{new QFilter("number", "=", number)});
            if(EmptyUtil.isNoEmpty(product)){
                setCardEntryValue("c_finorginfo", product.getDynamicObject("center"));
                setCardEntryValue("c_currency", product.getDynamicObject("currency"));
                Integer parentRowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
                // Interest type is set through the model so interestTypeChgEvt runs; if it is
                // FLOAT it clears the rate and sets the sign to add, if FIXED it clears sign,
                // reference rate and float points, and the lines below then rewrite all of them
                // from the product, so the product's values win.
                getModel().setValue("c_interesttype", product.getString("ratetype"), 0, parentRowIndex);
                setCardEntryValue("c_interestrate", product.getBigDecimal("productprice"));
                setCardEntryValue("c_referencerate", product.getDynamicObject("referrate"));
                setCardEntryValue("c_ratesign", product.getString("ratesignbp"));
                setCardEntryValue("c_ratefloatpoint", product.getBigDecimal("ratefloatpoints"));
               // Setting the channel through the model runs tradeChannelChgEvt(false); as the
               // value is offline, only the must-input rules change.
               getModel().setValue("c_tradechannel", TradeChannelEnum.OFFLINE.getValue(), 0, parentRowIndex);
                // Institution, currency and rate were written without a change event, so their s_
                // copies have to be pushed here.
                syncCardInfo("c_finorginfo");
                syncCardInfo("c_currency");
                syncCardInfo("c_interestrate");
            }
        }
    }

    /**
     * 存款方案切换事件
     */
    private void depositSchemeNoChgEvt(){
        // A cleared scheme gets a newly generated id, so the card stops carrying the previous
        // scheme's id.
        Integer rowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        DynamicObject depositScheme = (DynamicObject) getModel().getValue("c_depositscheme", 0, rowIndex);
        if(EmptyUtil.isEmpty(depositScheme)){
            // 重置存款方案id
            setCardEntryValue("c_schemeid", DB.genLongId("cim_depositscheme"));
            getView().updateView("c_depositscheme", 0, rowIndex);
            return;
        }
        DynamicObject schemeEntry = getModel().getEntryRowEntity("s_entry", rowIndex);
        // Fields are copied by name: each c_ property takes the scheme's property with the prefix
        // removed, so c_amount gets amount, c_schemeid gets the scheme id, and properties starting
        // with c_depositscheme, the selected field itself, are skipped.
        DynamicObject currentScheme = schemeEntry.getDynamicObjectCollection("c_entry").get(0);

        DataEntityPropertyCollection properties = currentScheme.getDynamicObjectType().getProperties();
        for (IDataEntityProperty prop : properties) {
            String propName = prop.getName();
            if (propName.startsWith("c_")) {
                if(StringUtils.equals("c_schemeid", propName)){
                    currentScheme.set(propName, depositScheme.getLong("id"));
                } else if(!propName.startsWith("c_depositscheme")){
                    currentScheme.set(propName, depositScheme.get(propName.replace("c_", "")));
                }
            }
        }

        // The copied currency is replaced by one loaded by its primary key with the bd_currency
        // entity type.
        DynamicObject currencyDo = currentScheme.getDynamicObject("c_currency");
        if(EmptyUtil.isNoEmpty(currencyDo)){
            currencyDo = TmcDataServiceHelper.loadSingle(currencyDo.getPkValue(), MetadataServiceHelper.getDataEntityType("bd_currency"));
            currentScheme.set("c_currency", currencyDo);
        }

        // The values above were set on the entity object, not through the model, so no change
        // events ran; the four syncs and the updateView loop below push them to the s_ fields and
        // the screen.
        getModel().setDataChanged(false);
        syncCardInfo("c_finorginfo");
        syncCardInfo("c_investvarieties");
        syncCardInfo("c_amount");
        syncCardInfo("c_interestrate");
        for (IDataEntityProperty prop : properties) {
            String propName = prop.getName();
            if (propName.startsWith("c_") && !"c_schemeid".equals(propName) && !propName.startsWith("c_depositscheme")) {
                getView().updateView(propName, 0, rowIndex);
            }
        }
        // Reselects the card so later calls that read the current row index still aim at this
        // scheme.
        CardEntry cardEntry = this.getControl("s_entry");
        cardEntry.selectCard(rowIndex);
    }

    /**
     * 利率类型切换事件
     */
    private void interestTypeChgEvt(){
        // FLOAT empties the fixed rate and defaults the sign to add; FIXED empties the float-only
        // fields; any other type such as RANGE leaves values alone, and the reference rate is made
        // mandatory only for FLOAT.
        String interestType = (String) getCardEntryValue("c_interesttype");
        //浮动利率
        if(InterestTypeEnum.FLOAT.getValue().equals(interestType)){
            setCardEntryValue("c_interestrate", null);
            setCardEntryValue("c_ratesign", RateSignEnum.ADD.getValue());
        } else if(InterestTypeEnum.FIXED.getValue().equals(interestType)) {
            setCardEntryValue("c_ratesign", null);
            setCardEntryValue("c_referencerate", null);
            setCardEntryValue("c_ratefloatpoint", null);
        }
        TmcViewInputHelper.registerMustInput(this.getView(), InterestTypeEnum.FLOAT.getValue().equals(interestType), "c_referencerate");
    }

    /**
     * 根据不同的场景，设置相应的界面规则
     */
    private void setViewRule(){
        // Renewal on expiry is shown and required only for fixed-term types and notice days only
        // for notice types; with no variety chosen, the current rules stay as they are.
        DynamicObject investVarieties = (DynamicObject) getCardEntryValue("c_investvarieties");
        if(EmptyUtil.isEmpty(investVarieties)){
            return;
        }
        String investType=investVarieties.getString("investtype");
        //定期类
        boolean isShow= InvestTypeEnum.isFixed(investType);
        this.getView().setVisible(isShow, "c_expireredeposit");
        TmcViewInputHelper.registerMustInput(getView(), isShow, "c_expireredeposit");
        isShow=InvestTypeEnum.isNotice(investType);
        this.getView().setVisible(isShow, "c_prenoticeday");
        TmcViewInputHelper.registerMustInput(getView(), isShow, "c_prenoticeday");
    }

    private void initInterestTypeComb(){
        // Options change only when the header inquiry flag is set; structured cash types also get
        // RANGE, others only fixed and float.
        boolean inquiry = (boolean) this.getModel().getValue("inquiry");
        DynamicObject investVarieties = (DynamicObject) getCardEntryValue("c_investvarieties");
        if(inquiry && EmptyUtil.isNoEmpty(investVarieties)){
            String investType = investVarieties.getString("investtype");
            List<String> comboItemValues;
            if(EmptyUtil.equals(CashTypeEnum.STRUCT.getValue(), investType)){
                comboItemValues = Arrays.asList(InterestTypeEnum.FIXED.getValue(),InterestTypeEnum.FLOAT.getValue(), InterestTypeEnum.RANGE.getValue());
            } else {
                comboItemValues = Arrays.asList(InterestTypeEnum.FIXED.getValue(),InterestTypeEnum.FLOAT.getValue());
            }
            List<ComboItem> comboItems = this.getEntryComboItems(comboItemValues);
            if(EmptyUtil.isNoEmpty(comboItems)){
                ((ComboEdit)this.getView().getControl("c_interesttype")).setComboItems(comboItems);
            }
        }
    }

    /**
     * Option labels are taken from the header property interesttype, not the card field, keeping
     * metadata order and dropping values not asked for; returns null when that property is absent,
     * and an empty list leaves the control's options as they were.
     */
    private List<ComboItem> getEntryComboItems(List<String> comboItemValues){
        DataEntityPropertyCollection properties = getModel().getDataEntity().getDynamicObjectType().getProperties();
        Optional<IDataEntityProperty> optional = properties.stream().filter(v->v.getName().equals("interesttype")).findFirst();
        if(!optional.isPresent()){
            return null;
        }
        ComboProp comboProp =  (ComboProp) optional.get();
        List<ValueMapItem> valueMapItems = comboProp.getComboItems();
        List<ComboItem> comboItems = new ArrayList<>(8);
        for (ValueMapItem valueMapItem : valueMapItems) {
            String value = valueMapItem.getValue();
            if(comboItemValues.contains(value)){
                comboItems.add(new ComboItem(valueMapItem.getName(),value));
            }
        }
        return comboItems;
    }

    /**
     * 交易途径切换事件
     */
    private void tradeChannelChgEvt(boolean isInit){
        // With isInit false, as in the call shown, the reset runs on any switch to online; isInit
        // true skips it outside ADDNEW status.
        String tradeChannel = (String) getCardEntryValue("c_tradechannel");
        boolean isOnline = StringUtils.equals(tradeChannel, TradeChannelEnum.ONLINE.getValue());

        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        OperationStatus opStatus = billShowParameter.getStatus();
        boolean isAddNew = opStatus == OperationStatus.ADDNEW;
        if((isAddNew || !isInit) && isOnline){
            // Online schemes use the deadline code instead of a free term: term is cleared, the
            // deadline defaults to six months, and interest is forced to fixed through the model,
            // which runs interestTypeChgEvt.
            setCardEntryValue("c_term", null);
            setCardEntryValue("c_deadline", DepositTermEnum.SIXMONTH.getValue());
            Integer parentRowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
            getModel().setValue("c_interesttype", InterestTypeEnum.FIXED.getValue(), 0, parentRowIndex);
        }
        // Interest start and expiry dates are always required; the deadline only online.
        TmcViewInputHelper.registerMustInput(getView(), true, "c_intdate", "c_expiredate");
        //线上
        TmcViewInputHelper.registerMustInput(getView(), isOnline, "c_deadline");
    }

    /**
     * 计算到期日
     */
    private void calExpireDate(String tradeChannel){
        // Offline uses the free-form term with TermHelper; any other channel, null included, uses
        // the deadline code with DepositHelper. Missing input leaves the current expiry untouched,
        // unlike the no-argument overload, which clears it.
        Date intDate = (Date) getCardEntryValue("c_intdate");
        Date expireDate;
        if(StringUtils.equals(TradeChannelEnum.OFFLINE.getValue(), tradeChannel)){
            String term = (String) getCardEntryValue("c_term");
            if(EmptyUtil.isAnyoneEmpty(intDate, term)){
                return;
            }
            expireDate = TermHelper.getDateByBaseDate4ymd(term, intDate);
        } else {
            String deadLine = (String) getCardEntryValue("c_deadline");
            if(EmptyUtil.isAnyoneEmpty(intDate, deadLine)){
                return;
            }
            expireDate = DepositHelper.calEndDate(intDate, deadLine);
        }
        setCardEntryValue("c_expiredate", expireDate);
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        int currRowIndex = e.getRowDataEntities()[0].getRowIndex();
        if(currRowIndex < 0){
            return;
        }
        CardEntry cardEntry = this.getControl("s_entry");
        cardEntry.selectCard(currRowIndex);
        if(!CollectionUtils.isEmpty(getModel().getDataEntity(true).getDynamicObjectCollection("s_entry"))){
            // Each new card gets its own generated scheme id; organisation and its standard
            // currency are defaulted from the header applyorg only when the card has no
            // organisation yet.
            setCardEntryValue("c_schemeid", DB.genLongId("cim_depositscheme"));
            DynamicObject applyOrg = (DynamicObject) this.getModel().getValue("applyorg");
            DynamicObject org = (DynamicObject) getCardEntryValue("c_org");
            if(EmptyUtil.isNoEmpty(applyOrg) && EmptyUtil.isEmpty(org)){
                setCardEntryValue("c_org", applyOrg);
                setCardEntryValue("c_currency", SystemStatusCtrolHelper.getStandardCurrency(applyOrg.getLong("id")));
            }
            setViewRule();
        }
    }

    /**
     * 将卡片分录中的信息同步到单据分录对应的s_字段
     * @param propName c_字段
     */
    public void syncCardInfo(String propName) {
        int rowIndex = getModel().getEntryCurrentRowIndex("s_entry");
        DynamicObject cardEntry = getModel().getEntryRowEntity("s_entry", rowIndex);
        // 当前行或其卡片分录为空时不同步
        if(EmptyUtil.isEmpty(cardEntry) || CollectionUtils.isEmpty(cardEntry.getDynamicObjectCollection("c_entry"))){
            return;
        }
        Object value = cardEntry.getDynamicObjectCollection("c_entry").get(0).get(propName);
        getModel().setValue(propName.replace("c_", "s_"), value, rowIndex);
    }

    public void beforeF7Select(BeforeF7SelectEvent event) {
        String propName = event.getProperty().getName();
        switch (propName){
            // Both filters go into the same filter list, so a scheme has to pass the organisation
            // rule and not be already chosen.
            case "c_depositscheme":
                setDepositSchemeOrgFilter(event);
                setDepositSchemeFilter(event);
                break;
            case "c_org":
                setOrgFilter(event);
                break;
            case "c_investvarieties":
                setInvestVarietiesFilter(event);
                break;
            case "c_referencerate":
                setReferenceRateFilter(event);
                break;
            default:
                break;
        }
    }

    /**
     * 设置存款方案过滤条件
     * @param event 事件参数
     */
    private void setDepositSchemeFilter(BeforeF7SelectEvent event) {
        // Collects the numbers of schemes chosen on every card, the current one included, and
        // excludes them, so one scheme cannot sit on two cards; e.g. cards holding schemes A and B
        // give number not in [A, B]. No filter is added when none are chosen.
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("s_entry");
        if(CollectionUtils.isEmpty(collection)){
            return;
        }

        List<String> numberList = new ArrayList<>();
        for (DynamicObject cardEntry : collection) {
            Object value =  cardEntry.getDynamicObjectCollection("c_entry").get(0).get("c_depositscheme");
            if(value != null){
                numberList.add(((DynamicObject)value).getString("number"));
            }
        }
        if(CollectionUtils.isEmpty(numberList)){
            return;
        }
        QFilter qFilter = new QFilter("number", "not in", numberList);
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 设置存款方案的业务单元过滤
     *
     * @param event 事件参数
     */
    private void setDepositSchemeOrgFilter(BeforeF7SelectEvent event) {
        String appId = this.getView().getFormShowParameter().getAppId();
        // A null result from the helper means no organisation restriction is added.
        QFilter mainOrgFilter = TmcOrgDataHelper.getOtherBillAuthMainOrgFilter(appId, this.getModel().getDataEntityType().getName(), "cim_depositscheme");
        if (mainOrgFilter != null) {
            ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(mainOrgFilter);
        }
    }

    /**
     * 设置银行组织F7参数
     */
    private void setOrgFilter(BeforeF7SelectEvent e){
        String appId = this.getView().getFormShowParameter().getAppId();
        // Limits choices to bank organisations the current user is authorised for in this app and
        // bill type; a null list leaves the lookup unfiltered and multi-select untouched.
        List<Long> orgIdCollection = TmcOrgDataHelper.getNewAuthorizedBankOrgIdList(RequestContext.get().getCurrUserId(), appId,this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        if(null == orgIdCollection){
            return;
        }
        QFilter qFilter = new QFilter("id", "in", orgIdCollection.toArray());
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.setMultiSelect(false);
        showParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     *  设置投资品种过滤条件
     */
    private void setInvestVarietiesFilter(BeforeF7SelectEvent e) {
        DynamicObject finOrg = (DynamicObject) getCardEntryValue("c_finorginfo");
        if(EmptyUtil.isEmpty(finOrg)){
            // Without a deposit institution the lookup is cancelled with a message.
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择“存款机构”。", "DepositApplyEdit_6",
                    "tmc-cim-formplugin"));
            e.setCancel(true);
            return;
        }
        // Only settlement-centre institutions narrow the list: their products are loaded by center
        // and matched to varieties by number; for other institutions no filter is added.
        boolean settleCenterBill = isSettleCenterBill();
        if(settleCenterBill) {
            ListShowParameter f7ShowParam= (ListShowParameter)e.getFormShowParameter();
            f7ShowParam.setCaption(ResManager.loadKDString("结算中心存款产品", "DepositApplyEdit_7",
                "tmc-cim-formplugin"));
            Map<Object, DynamicObject> productMap = TmcDataServiceHelper.loadFromCache("ifm_ldproduct",
                "number",
                new QFilter[] {new QFilter("center", "=", finOrg.getPkValue())});
            if (EmptyUtil.isEmpty(productMap) || productMap.size() == 0) {
                f7ShowParam.getListFilterParameter().getQFilters().add(new QFilter("id", "=", 0L));
            }
            List<String> numberList = productMap.values().stream().map(r -> r.getString("number")).collect(Collectors.toList());
            List<Object> investIds=QueryServiceHelper.queryPrimaryKeys("cim_investvarieties",  new QFilter[] { new QFilter("number", "in", numberList)}, null, -1);

            if(EmptyUtil.isNoEmpty(investIds)) {
                f7ShowParam.getListFilterParameter().getQFilters().add(new QFilter("id", "in", investIds));
            }
        }
    }

    /**
     * 设置参考利率过滤
     * @param event 事件参数
     */
    private void setReferenceRateFilter(BeforeF7SelectEvent event){
        // The lookup is cancelled until a currency is chosen; then only rates of that currency are
        // listed.
        DynamicObject currency = (DynamicObject) getCardEntryValue("c_currency");
        if(EmptyUtil.isEmpty(currency)){
            event.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“存款币种”。", "DepositApplyEdit_11",
                    "tmc-cim-formplugin"));
            return;
        }
        QFilter qFilter = new QFilter("currency", "=", currency.getPkValue());
        ListShowParameter f7ShowParam= (ListShowParameter)event.getFormShowParameter();
        f7ShowParam.getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 结算中心单据判断
     */
    private boolean isSettleCenterBill(){
        Integer rowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        // Reads row 0 of c_entry under the current card; false when that row or its institution is
        // empty, otherwise the institution is reloaded from cache and its finorgtype type compared
        // with the clearing-house value.
        DynamicObject currentScheme = this.getModel().getEntryRowEntity("c_entry", 0, rowIndex);
        if(EmptyUtil.isEmpty(currentScheme)){
            return false;
        }
        DynamicObject finOrgInfo = currentScheme.getDynamicObject("c_finorginfo");
        if(EmptyUtil.isEmpty(finOrgInfo)){
            return false;
        }
        finOrgInfo = TmcDataServiceHelper.loadSingleFromCache(finOrgInfo.getPkValue(), "bd_finorginfo");
        return StringUtils.equals(finOrgInfo.getDynamicObject("finorgtype").getString("type"), FinOrgTypeEnum.CLEARINGHOUSE.getValue());
    }

    /**
     * 计算期限
     */
    private void calcTerm(){
        // Derives the term string from the span between the two dates; does nothing if either is
        // missing.
        Date startDate = (Date) getCardEntryValue("c_intdate");
        Date expireDate = (Date) getCardEntryValue("c_expiredate");
        if(null == startDate || null == expireDate){
            return;
        }
        String term = DateUtils.getDiff_ymd(startDate,expireDate);
        setCardEntryValue("c_term", term);
    }

    private boolean checkExpireDate(){
        Date expireDate = (Date) getCardEntryValue("c_expiredate");
        Date intDate = (Date) getCardEntryValue("c_intdate");
        // Equal dates pass because Date.after is strict; on failure the expiry is cleared and
        // false is returned so no term is derived.
        if(EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isNoEmpty(intDate) && intDate.after(expireDate)){
            getView().showTipNotification(ResManager.loadKDString("存款到期日必须大于存款起息日。", "DepositApplySchemeBillEdit_0",
                    "tmc-cim-formplugin"));
            setCardEntryValue("c_expiredate", null);
            return false;
        }
        return true;
    }

    /**
     * 期限输入正确性检查
     */
    private boolean checkTermIsRight(String oldValue){
        String term = (String) getCardEntryValue("c_term");
        // A badly formatted term is replaced by the old value and false stops the expiry
        // recalculation.
        boolean rightFormat = TermHelper.isRightFormat(this.getModel(), this.getView(), term);
        if(!rightFormat){
            setCardEntryValue("c_term", oldValue);
        }
        return rightFormat;
    }

    /**
     * 计算日期
     */
    private void calExpireDate() {
        // Missing start date or term clears the expiry, so a stale date never stays beside an
        // empty term.
        Date startDate = (Date) getCardEntryValue("c_intdate");
        String termStr = (String) getCardEntryValue("c_term");
        if(null == startDate || EmptyUtil.isEmpty(termStr)){
            setCardEntryValue("c_expiredate", null);
            return;
        }
        setCardEntryValue("c_expiredate", TermHelper.getDateByTerm(termStr,startDate));
    }

    /**
     * 存款到期日改变事件
     */
    private void expireDateChgEvt() {
        //校验到期日
        if(checkExpireDate()){
            //计算期限
            calcTerm();
        }
    }

    /**
     * 期限改变事件
     * @param oldValue 旧值
     */
    private void termChgEvt(String oldValue){
        // 检查期值输入格式正确性
        if(checkTermIsRight(oldValue)){
            //计算到期日
            calExpireDate();
        }
    }

    private void updateCardEntryView(String propName){
        // Refreshes the field's control at row 0 of the card entry.
        this.getView().updateView(propName, 0);
    }

    private Object getCardEntryValue(String propName){
        // All card fields live at row 0 of c_entry under the current s_entry row; every handler
        // reads through here.
        Integer parentRowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        return this.getModel().getValue(propName, 0, parentRowIndex);
    }

    private void setCardEntryValue(String propName, Object value){
        Integer parentRowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        // Writes through setValWithoutPropChgEvt instead of getModel().setValue, which would run
        // propertyChanged again.
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, value, 0, parentRowIndex);
    }

    private void intDateChgEvt(Date oldValue){
        // A cleared start date needs no check; a date after the expiry is reverted to the old
        // value, which may itself be null.
        Date intDate = (Date) getCardEntryValue("c_intdate");
        if(EmptyUtil.isEmpty(intDate)){
            return;
        }
        Date expireDate = (Date) getCardEntryValue("c_expiredate");
        if(EmptyUtil.isNoEmpty(expireDate) && intDate.after(expireDate)){
            intDate = oldValue;
            this.getView().showErrorNotification(ResManager.loadKDString("起息日不能大于存款到期日。", "DepositApplySchemeBillEdit_1",
                    "tmc-cim-formplugin"));
            setCardEntryValue("c_intdate", intDate);
        }
    }

    private void setDefaultRate(){
        // Sets the rate to the midpoint; halving a BigDecimal always ends, e.g. (2.10 + 3.50) / 2
        // = 2.80. Writing through the model runs the c_interestrate handler, which copies it to
        // s_interestrate.
        BigDecimal rangeMin = (BigDecimal) this.getModel().getValue("c_rangemin");
        BigDecimal rangeMax = (BigDecimal) this.getModel().getValue("c_rangemax");
        if(EmptyUtil.isAnyoneEmpty(rangeMin, rangeMax)){
            return;
        }
        BigDecimal halfValue = (rangeMin.add(rangeMax)).divide(new BigDecimal("2"));
        this.getModel().setValue("c_interestrate", halfValue);
    }
}
