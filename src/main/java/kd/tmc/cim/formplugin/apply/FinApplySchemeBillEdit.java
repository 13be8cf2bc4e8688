/*
 * Drives the entry form for financial subscription schemes, where each s_entry row is one scheme
 * and its detail fields sit in the first row of a child card entry under that row. propertyChanged
 * sends each edited field to a handler that keeps start date, expiry, term, interest date, amount,
 * copies and IOPV consistent, then usually recomputes the planned amount through RedeemBillHelper.
 * Some card values are mirrored to the parent row by syncCardInfo. beforeF7Select narrows the
 * pickers hooked up in registerListener, and afterAddRow gives every new scheme an id and a
 * code-rule number. All card access goes through the currently active s_entry row.
 */
package kd.tmc.cim.formplugin.apply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.cim.common.enums.BonusWayEnum;
import kd.tmc.cim.common.enums.RedeemWayEnum;
import kd.tmc.cim.common.helper.FinSubscribeHelper;
import kd.tmc.cim.common.helper.RedeemBillHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.ModelAgent;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 理财申购方案录入
 */
public class FinApplySchemeBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {


    /**
     * All four pickers share this plugin as their listener, and beforeF7Select tells them apart by
     * property name.
     */
    @Override
    public void registerListener(EventObject e) {
        //注册
        BasedataEdit productFactoryEdit = this.getControl("c_productfactory");
        productFactoryEdit.addBeforeF7SelectListener(this);

        BasedataEdit accountEdit = this.getControl("c_finaccountf7");
        accountEdit.addBeforeF7SelectListener(this);

        BasedataEdit settleAccount = this.getControl("c_settleaccount");
        settleAccount.addBeforeF7SelectListener(this);

        // c_finaccount gets a click listener, not an F7 listener: click opens the header picker
        // finaccountf7, and finAcctChgEvt later copies that pick into the card.
        this.addClickListeners("c_finaccount");

        // 注册产品
        BasedataEdit productEdit = this.getControl("c_product");
        productEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        // Handlers read and write the card of the active s_entry row, so an edit always affects
        // the scheme whose card is selected.
        switch (propName) {
            // Order matters: copies or IOPV are rebalanced from the new amount, then the planned
            // amount is rebuilt and mirrored, and only then is c_amount itself copied to the
            // parent row.
            case "c_amount":
                calByFinAmount();
                //计划收益信息随之变化
                callPlanAmount();
                syncCardInfo(propName);
                break;
            // finOrgInfoChgEvt may clear c_product when it does not fit the new institution,
            // before the institution is mirrored to s_finorginfo.
            case "c_finorginfo":
                finOrgInfoChgEvt();
                syncCardInfo(propName);
                break;
            // These fields drive no calculation and are only mirrored to the s_ field with the
            // same suffix.
            case "c_productno":
            case "c_name":
            case "c_planamount":
                syncCardInfo(propName);
                break;
            case "c_redeemway": //按理财份额赎回 、 按金额赎回
                redeemWayChgEvt();
                break;
            case "c_expiredate": //理财到期日
                expireDateChgEvt();
                break;
            case "c_valuedate": //理财开始日
                // The value before the edit is passed so the handler can put it back when the new
                // start date falls after the expiry date.
                valueDateChgEvt((Date) args.getChangeSet()[0].getOldValue());
                break;
            case "c_term": //期限
                // The old term is restored if the new text fails TermHelper's format check.
                termChgEvt((String) args.getChangeSet()[0].getOldValue());
                break;
            case "c_buycopies":  //购买份数
                calByFinCopies();
                break;
            case "c_iopv":   //iopv
                calByFinIopv();
                break;
            case "c_productfactory":
                productFactoryChgEvt();
                break;
            case "c_planrevenue":
            case "c_basis":
                callPlanAmount();
                break;
            case "c_intdate": //起息日
                intDateChgEvt((Date) args.getChangeSet()[0].getOldValue());
                break;
            // finaccountf7 is the header-level picker without the c_ prefix, not a card field.
            case "finaccountf7":   //理财账户值改变后，同步设置卡片信息账户值
                finAcctChgEvt();
                break;
            // Typing an account number by hand drops the account picked earlier, so the text and
            // the picked id cannot point at different accounts.
            case "c_finaccount":
                setCardEntryValue("c_finaccountf7", null);
                break;
            case "currency":  //币种
                handleCurrencyChgEvt();
                break;
            case "c_product":
                productChgEvt();
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals(key, "c_finaccount")) {
            BasedataEdit finAccountF7 = this.getControl("finaccountf7");
            finAccountF7.click();
        }
    }

    /**
     * Each new scheme row receives a generated id and, when an org is set, a number from the org's
     * code rule for cim_finscheme.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        //新增行时生成方案号
        int currRowIndex = e.getRowDataEntities()[0].getRowIndex();
        // A negative index means no real row was added, so nothing is generated.
        if (currRowIndex < 0) {
            return;
        }
        CardEntry cardEntry = getControl("s_entry");
        // The new card is selected first so that the active-row index read below refers to the row
        // just added.
        cardEntry.selectCard(currRowIndex);//当前卡片行
        if (!CollectionUtils.isEmpty(getModel().getDataEntity(true).getDynamicObjectCollection("s_entry"))) {
            // The same id is written to s_schemeid and c_schemeid and set on a blank cim_finscheme
            // object. That object is used only as input to the code-rule call.
            long schemeId = DB.genLongId("cim_finscheme");
            int rowIndex = getModel().getEntryCurrentRowIndex("s_entry");//当前活跃entry行index
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "s_schemeid", schemeId, rowIndex);
            setCardEntryValue("c_schemeid", schemeId);
            DynamicObject finScheme = TmcDataServiceHelper.newDynamicObject("cim_finscheme");
            finScheme.set("id", schemeId);
            //方案号按组织的编码规则生成
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            // With no org the row keeps its id but gets no number and no s_currency.
            if (EmptyUtil.isEmpty(org)) {
                return;
            }
            String orgId = org.getString("id");
            String finSchemeBillNo = CodeRuleServiceHelper.getNumber("cim_finscheme", finScheme, orgId);
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "s_number", finSchemeBillNo, rowIndex);
            // s_currency takes the header currency at creation time; handleCurrencyChgEvt later
            // updates it only when inquiry is true.
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "s_currency", getModel().getValue("currency"), rowIndex);
            setCardEntryValue("c_number", finSchemeBillNo);
        }

    }

    /**
     * Copies a card field to the parent row by replacing c_ with s_, for example c_planamount to
     * s_planamount. It reads row 0 of c_entry, so the card must already have a row. None of the s_
     * names has a case in propertyChanged, so the write does not start another handler.
     */
    public void syncCardInfo(String propName) {
        int rowIndex = getModel().getEntryCurrentRowIndex("s_entry");
        DynamicObject cardEntry = getModel().getEntryRowEntity("s_entry", rowIndex);//主卡
        Object value = cardEntry.getDynamicObjectCollection("c_entry").get(0).get(propName);
        getModel().setValue(propName.replace("c_", "s_"), value, rowIndex);
    }


    /**
     * 功能描述: F7选择前过滤，产品及理财账户基于币种过滤
     *
     * @param event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Each branch adds filters to the list that the picker will show, or cancels the event so
        // the picker does not open.
        String propName = event.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();

        // Settlement accounts are limited to the bank accounts that TmcAccountHelper allows for
        // the header org.
        if (StringUtils.equals("c_settleaccount", propName)) { //交易账户
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            qFilters.add(TmcAccountHelper.getAccountBankFilterByOrg(org.getLong("id")));
        } else if ("c_productfactory".equals(propName)) {

            // A product factory can only be picked once an investment variety is set on the card.
            // Cancelling here keeps the picker from opening.
            if (EmptyUtil.isEmpty(getCardEntryValue("c_investvarieties"))) {
                event.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("“投资品种”值不能为空。", "FinApplySchemeBillEdit_0", "tmc-cim-formplugin"));
                return;
            }
            DynamicObject investVarieties = (DynamicObject) getCardEntryValue("c_investvarieties");
            DynamicObject product = (DynamicObject) getCardEntryValue("c_product");
            // The current product may still be empty here; the helper builds its filter from the
            // variety and the product as they are.
            FinSubscribeHelper.addFilterToInvestModel(qFilters, investVarieties, product);

        } else if ("c_product".equals(propName)) {   // 产品基于币种过滤
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if (EmptyUtil.isEmpty(currency)) {
                event.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先选择币种。", "FinApplySchemeBillEdit_4", "tmc-cim-formplugin"));
                return;
            }
            // Only products whose currency id equals the header currency are offered.
            qFilters.add(new QFilter("currency", "=", currency.getPkValue()));
        } else if ("c_finaccountf7".equals(propName)) {
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if (EmptyUtil.isEmpty(currency)) {
                event.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先选择币种。", "FinApplySchemeBillEdit_4", "tmc-cim-formplugin"));
                return;
            }
            // 委托账户
            DynamicObject org = (DynamicObject) this.getModel().getValue("org");
            // Accounts are filtered by org and by a multi-select currency list: the
            // currency.fbasedataid.id condition keeps accounts whose currencies include the header
            // currency.
            qFilters.add(TmcAccountHelper.getAccountBankFilterByOrg(org.getLong("id")));
            // 币种
            qFilters.add(new QFilter("currency.fbasedataid.id", "=", currency.getPkValue()));
        }

    }


    /**
     * Derives the term text from start and expiry dates through DateUtils.getDiff_ymd. It leaves
     * the term untouched if either date is missing.
     */
    private void calcTerm() {
        Date startdate = (Date) this.getCardEntryValue("c_valuedate");
        Date expiredate = (Date) this.getCardEntryValue("c_expiredate");
        if (null == startdate || null == expiredate) {
            return;
        }
        String term = DateUtils.getDiff_ymd(startdate, expiredate);
        this.setCardEntryValue("c_term", term);
    }


    /**
     * 功能描述: 检查理财到期日，必须大于等于理财开始日
     *
     * @return : Boolean true-表示正常场景，false-表示异常场景
     */
    private boolean checkExpireDate() {
        // Equal dates pass because Date.after is strict. When expiry is earlier than start, the
        // expiry is cleared rather than restored, so callers see false and skip the term
        // calculation.
        Date expireDate = (Date) this.getCardEntryValue("c_expiredate");
        Date valueDate = (Date) this.getCardEntryValue("c_valuedate");
        if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isNoEmpty(valueDate) && valueDate.after(expireDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("理财到期日必须大于等于理财开始日。", "FinApplySchemeBillEdit_1", "tmc-cim-formplugin"));
            this.setCardEntryValue("c_expiredate", null);
            return false;
        }
        return true;
    }


    /**
     * Returns whether TermHelper accepts the term format; a rejected term is replaced by the value
     * it had before the edit.
     */
    private boolean checkTermIsRight(String oldValue) {
        String term = (String) this.getCardEntryValue("c_term");
        boolean rightFormat = TermHelper.isRightFormat(this.getModel(), this.getView(), term);
        if (!rightFormat) {
            this.setCardEntryValue("c_term", oldValue);
        }
        return rightFormat;
    }

    /**
     * Expiry is start date plus term via TermHelper.getDateByTerm. When either input is missing,
     * the card expiry and also the header expiredate are cleared; only this clearing path touches
     * the header field.
     */
    private void calExpireDate() {
        Date startdate = (Date) this.getCardEntryValue("c_valuedate");
        String termStr = (String) this.getCardEntryValue("c_term");
        if ((null == startdate) || EmptyUtil.isEmpty(termStr)) {
            this.setCardEntryValue("c_expiredate", null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", null);
            return;
        }
        this.setCardEntryValue("c_expiredate", TermHelper.getDateByTerm(termStr, startdate));

    }

    /**
     * In copies mode the amount is IOPV times copies, for example 1.05 × 1000 = 1050.00, and it is
     * mirrored to s_amount. The planned amount is recomputed in either mode.
     */
    private void calFinAmount() {
        String redeemWay = (String) this.getCardEntryValue("c_redeemway");
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay)) {
            BigDecimal buyCopies = (BigDecimal) getCardEntryValue("c_buycopies");
            BigDecimal iopv = (BigDecimal) this.getCardEntryValue("c_iopv");
            BigDecimal amount = iopv.multiply(buyCopies);
            this.setCardEntryValue("c_amount", amount);
            this.syncCardInfo("c_amount");
        }
        this.callPlanAmount();
    }


    /**
     * The term is recomputed only when the expiry survived the check; otherwise the expiry was
     * just cleared.
     */
    private void expireDateChgEvt() {
        //理财到期日不可小于理财开始日
        if (checkExpireDate()) {
            calcTerm();
        }

        Date expireDate = (Date) this.getCardEntryValue("c_expiredate");

        //收益方式为 按赎回金额兑付时，起息日需小于等于到期日
        if (StringUtils.equals(RedeemWayEnum.amount_redeem.getValue(), (String) this.getCardEntryValue("c_redeemway"))) {
            Date intDate = (Date) this.getCardEntryValue("c_intdate"); //起息日
            if (!EmptyUtil.isAnyoneEmpty(intDate, expireDate) && intDate.after(expireDate)) {
                this.setCardEntryValue("c_intdate", this.getCardEntryValue("c_valuedate"));
            }
        }
        callPlanAmount();
    }

    /**
     * Nothing happens when the start date was cleared. A start date after the expiry is rolled
     * back to the old value, and that restored value is what the interest-date check below
     * compares against.
     */
    private void valueDateChgEvt(Date oldValue) {
        Date valueDate = (Date) this.getCardEntryValue("c_valuedate");
        if (EmptyUtil.isEmpty(valueDate)) {
            return;
        }
        Date expiredate = (Date) this.getCardEntryValue("c_expiredate");

        if (EmptyUtil.isNoEmpty(expiredate) && expiredate.before(valueDate)) {

            valueDate = oldValue;
            this.getView().showErrorNotification(ResManager.loadKDString("理财开始日不能大于理财到期日。", "FinApplySchemeBillEdit_3", "tmc-cim-formplugin"));
            this.setCardEntryValue("c_valuedate", valueDate);
        }

        //收益方式为 按赎回金额兑付时，起息日需大于等于开始日
        if (StringUtils.equals(RedeemWayEnum.amount_redeem.getValue(), (String) this.getCardEntryValue("c_redeemway"))) {
            Date intDate = (Date) this.getCardEntryValue("c_intdate"); //起息日
            // In amount mode an empty interest date, or one before the new start, is set to the
            // start date. Example: start moved from the 1st to the 5th with interest date the 3rd
            // gives interest date the 5th.
            if (EmptyUtil.isEmpty(intDate) || (EmptyUtil.isNoEmpty(valueDate) && intDate.before(valueDate))) { //valueDate 默认赋值给intDate
                this.setCardEntryValue("c_intdate", valueDate);
            }
        }

        calcTerm();
        callPlanAmount();
    }


    /**
     * Takes the day-count basis from the product factory, falling back to Actual_360 when the
     * factory has none, and recomputes the planned amount with it.
     */
    private void productFactoryChgEvt() {
        DynamicObject productFactory = (DynamicObject) this.getCardEntryValue("c_productfactory");
        if (EmptyUtil.isEmpty(productFactory)) {
            return;
        }
        String basis = EmptyUtil.isNoEmpty(productFactory.getString("basis")) ? productFactory.getString("basis") : BasisEnum.Actual_360.getValue();
        this.setCardEntryValue("c_basis", basis);
        this.callPlanAmount();
        //获得收益分配方式
        String profitType = productFactory.getString("profittype");
        //映射
        String redeemWay = StringUtils.equals(profitType, "cash") ? RedeemWayEnum.amount_redeem.getValue() : RedeemWayEnum.copies_redeem.getValue();
        //赎回权益继承于产品
        Integer parentRowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        // Written with getModel().setValue rather than setCardEntryValue, so the c_redeemway case
        // in propertyChanged handles it like a user edit and redeemWayChgEvt runs.
        this.getModel().setValue("c_redeemway", redeemWay, 0, parentRowIndex);
    }


    /**
     * Expiry is recalculated before the planned amount because callPlanAmount reads c_expiredate.
     */
    private void termChgEvt(String oldValue) {
        if (!this.checkTermIsRight(oldValue)) {
            return;
        }
        this.calExpireDate();
        this.callPlanAmount();
    }

    /**
     * Packs the card fields that RedeemBillHelper.calPlanAmount reads into a new cim_finapply
     * object wrapped in ModelAgent. That object is built only as input and is not stored here. The
     * result goes to c_planamount and is mirrored to s_planamount.
     */
    private void callPlanAmount() {
        DynamicObject callObject = TmcDataServiceHelper.newDynamicObject("cim_finapply");
        callObject.set("amount", this.getCardEntryValue("c_amount"));
        callObject.set("planrevenue", this.getCardEntryValue("c_planrevenue"));
        callObject.set("valuedate", this.getCardEntryValue("c_valuedate"));
        callObject.set("redeemway", this.getCardEntryValue("c_redeemway"));
        callObject.set("expiredate", this.getCardEntryValue("c_expiredate"));
        callObject.set("basis", this.getCardEntryValue("c_basis"));
        callObject.set("intdate", this.getCardEntryValue("c_intdate"));
        callObject.set("productfactory", this.getCardEntryValue("c_productfactory"));
        BigDecimal planAmount = RedeemBillHelper.calPlanAmount(new ModelAgent(callObject));
        this.setCardEntryValue("c_planamount", planAmount);
        this.syncCardInfo("c_planamount");
    }


    //获取当前卡片entry指定字段数据
    private Object getCardEntryValue(String propName) {
        // Every card field is kept in row 0 of the child entry under the active s_entry row.
        Integer parentRowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        return this.getModel().getValue(propName, 0, parentRowIndex);
    }

    //设置当前卡片entry指定字段数据
    private void setCardEntryValue(String propName, Object value) {
        // Writes row 0 of the active card through TmcViewInputHelper.setValWithoutPropChgEvt,
        // unlike the direct getModel().setValue calls elsewhere in this class.
        Integer parentRowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, value, 0, parentRowIndex);
    }


    /**
     * Runs only when inquiry is true, and then walks every scheme row, not only the active one.
     * With the header currency cleared, products and accounts are left as they are.
     */
    private void handleCurrencyChgEvt() {
        boolean isInquiry = (boolean) this.getModel().getValue("inquiry");
        if (isInquiry) {
            // 1.币种的切换影响产品币种过滤
            // 2.币种的切换影响账户币种过滤
            int rowCount = this.getModel().getEntryRowCount("s_entry");
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            // 币种发生变化时，清空产品字段
            for (int i = 0; i < rowCount; i++) {
                // 将币种赋值到字段里面去
                this.getModel().setValue("s_currency", this.getModel().getValue("currency"), i);

                DynamicObject product = (DynamicObject) this.getModel().getValue("c_product", 0, i);
                if (EmptyUtil.isNoEmpty(currency)) {
                    // 判断币种变化后，现有产品池的币种是否能够对应的上
                    if (EmptyUtil.isNoEmpty(product)) {
                        DynamicObject productCurrency = product.getDynamicObject("currency");
                        // A product whose own currency id differs from the new header currency is
                        // cleared from that row's card.
                        if (!productCurrency.getPkValue().equals(currency.getPkValue())) {
                            this.getModel().setValue("c_product", null, 0, i);
                        }
                    }
                }

                // 判断理财账户
                DynamicObject finAccount = (DynamicObject) this.getModel().getValue("c_finaccountf7", 0, i);
                if (EmptyUtil.isNoEmpty(finAccount) && EmptyUtil.isNoEmpty(currency)) {
                    DynamicObjectCollection bankCurr = finAccount.getDynamicObjectCollection("currency");
                    // Collects the currency ids from the account's multi-select currency list,
                    // whose entries hold the currency in fbasedataid.
                    Set<Object> bankCurrSet = bankCurr.stream().map(v -> v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toSet());
                    if (!bankCurrSet.contains(currency.getPkValue())) {
                        // Both the account number text and the picked account are cleared together
                        // so they stay consistent.
                        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "c_finaccount", null, 0, i);
                        this.getModel().setValue("c_finaccountf7", null, 0, i);
                    }

                }

            }

        }
    }

    /**
     * 功能描述:产品改变事件，检查收益分配方式与产品工厂是否适配
     */
    private void productChgEvt() {
        // FinSubscribeHelper.validateProfitType decides whether the product and the factory fit; a
        // factory that does not fit is cleared, and the product is kept.
        DynamicObject product = (DynamicObject) this.getCardEntryValue("c_product");
        DynamicObject productFactory = (DynamicObject) this.getCardEntryValue("c_productfactory");
        boolean isFit = FinSubscribeHelper.validateProfitType(product, productFactory);
        if (!isFit) {
            this.setCardEntryValue("c_productfactory", null);
        }
    }

    /**
     * 功能描述: 理财机构信息改变事件
     */
    private void finOrgInfoChgEvt() {
        // A product that does not fit the new institution is cleared, and the institution is kept.
        DynamicObject finOrgInfo = (DynamicObject) this.getCardEntryValue("c_finorginfo");
        DynamicObject product = (DynamicObject) this.getCardEntryValue("c_product");
        boolean isFit = FinSubscribeHelper.validateFinOrgInfo(product, finOrgInfo);
        if (!isFit) {
            this.setCardEntryValue("c_product", null);
        }
    }

    /**
     * The interest date must lie between start and expiry, inclusive. Example: start the 1st,
     * expiry the 30th, new value the 31st is rolled back. The expiry check uses the value left
     * after the start check.
     */
    private void intDateChgEvt(Date oldValue) {
        Date intDate = (Date) this.getCardEntryValue("c_intdate");
        if (EmptyUtil.isEmpty(intDate)) {
            return;
        }
        Date valueDate = (Date) this.getCardEntryValue("c_valuedate");
        if (EmptyUtil.isNoEmpty(valueDate) && intDate.before(valueDate)) {
            intDate = oldValue;
            this.getView().showErrorNotification(
                    ResManager.loadKDString("起息日不能小于理财开始日。",
                            "FinSchemeInfoEdit_0", "tmc-cim-formplugin"));
            this.setCardEntryValue("c_intdate", intDate);
        }
        Date expireDate = (Date) this.getCardEntryValue("c_expiredate");
        if (!EmptyUtil.isAnyoneEmpty(intDate, expireDate) && intDate.after(expireDate)) {
            intDate = oldValue;
            this.getView().showErrorNotification(
                    ResManager.loadKDString("起息日不能大于理财到期日。",
                            "FinSchemeInfoEdit_4", "tmc-cim-formplugin"));
            this.setCardEntryValue("c_intdate", intDate);
        }
    }

    /**
     * 功能描述: 收益方式改变事件：
     * 按理财份额兑付时：赎回权益为按份赎回，收益权益为按份收益
     * 按理财金额兑付时：赎回权益为按额赎回，收益权益为按额收益
     */
    private void redeemWayChgEvt() {
        calFinAmount();
        String redeemWay = (String) this.getCardEntryValue("c_redeemway");
        // Amount mode pairs with amount bonus and zeroes copies and IOPV. Copies mode pairs with
        // copies bonus and clears revenue project and interest date.
        if (StringUtils.equals(redeemWay, RedeemWayEnum.amount_redeem.getValue())) {
            this.setCardEntryValue("c_bonusway", BonusWayEnum.amount_bonus.getValue());
            this.setCardEntryValue("c_buycopies", 0);
            this.setCardEntryValue("c_iopv", 0);
        } else {
            this.setCardEntryValue("c_bonusway", BonusWayEnum.copies_bonus.getValue());
            this.setCardEntryValue("c_revenueproject", null); // 默认值
            this.setCardEntryValue("c_intdate", null); // 默认值
        }
    }

    /**
     * Only in inquiry mode: copies the picked header account's id, number and bank into the card.
     * It then resets the model's data-changed flag and empties finaccountf7, so the header field
     * only serves as a picker.
     */
    private void finAcctChgEvt() {
        boolean isInquiry = (boolean) this.getModel().getValue("inquiry");
        if (isInquiry) {
            DynamicObject finAcct = (DynamicObject) this.getModel().getValue("finaccountf7");
            if (EmptyUtil.isNoEmpty(finAcct)) {
                this.setCardEntryValue("c_finaccountf7", finAcct.getPkValue());
                this.setCardEntryValue("c_finaccount", finAcct.getString("number"));
                this.setCardEntryValue("c_finorginfo", finAcct.getDynamicObject("bank"));
            }
            this.getModel().setDataChanged(false);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "finaccountf7", null);
        }
    }

    /**
     * Only copies mode keeps amount, copies and IOPV linked. When copies are known, IOPV is
     * derived from them and the new amount; only when copies are empty are copies derived from
     * IOPV.
     */
    private void calByFinAmount() {
        int rowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        String redeemWay = (String) this.getModel().getValue("c_redeemway", 0, rowIndex);
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay)) { // 按份赎回的情况下，需要对理财份数、IOPV进行处理
            BigDecimal amount = (BigDecimal) this.getModel().getValue("c_amount", 0, rowIndex);
            BigDecimal buyCopies = (BigDecimal) this.getModel().getValue("c_buycopies", 0, rowIndex);
            BigDecimal iopv = (BigDecimal) this.getModel().getValue("c_iopv", 0, rowIndex);
            if (!EmptyUtil.isAnyoneEmpty(amount, buyCopies)) { // 表示可以计算iopv了，理财份额、理财金额不为0
                // Ten decimal places with HALF_UP, for example 1050 / 1000 = 1.0500000000.
                iopv = amount.divide(buyCopies, 10, RoundingMode.HALF_UP);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "c_iopv", iopv, 0, rowIndex);
            } else if (!EmptyUtil.isAnyoneEmpty(amount, iopv)) { // 表示可以计算理财份额了，理财金额、IOPV不为0
                buyCopies = amount.divide(iopv, 10, RoundingMode.HALF_UP);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "c_buycopies", buyCopies, 0, rowIndex);
            }
        }
    }

    /**
     * 功能描述: 理财份额改变事件
     */
    private void calByFinCopies() {
        // When the amount is known it stays fixed and IOPV follows the new copies. Otherwise the
        // amount is built from IOPV and copies, for example 2 × 500 = 1000.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        String redeemWay = (String) this.getModel().getValue("c_redeemway", 0, rowIndex);
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay)) { // 按份赎回的情况下，需要对理财份数、IOPV进行处理
            BigDecimal amount = (BigDecimal) this.getModel().getValue("c_amount", 0, rowIndex);
            BigDecimal buyCopies = (BigDecimal) this.getModel().getValue("c_buycopies", 0, rowIndex);
            BigDecimal iopv = (BigDecimal) this.getModel().getValue("c_iopv", 0, rowIndex);
            if (!EmptyUtil.isAnyoneEmpty(amount, buyCopies)) { // 表示可以计算iopv了，理财份额、理财金额不为0
                iopv = amount.divide(buyCopies, 10, RoundingMode.HALF_UP);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "c_iopv", iopv, 0, rowIndex);
            } else if (!EmptyUtil.isAnyoneEmpty(buyCopies, iopv)) { // 表示可以计算理财金额了，理财份额、IOPV不为0
                amount = iopv.multiply(buyCopies);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "c_amount", amount, 0, rowIndex);
                // calFinAmount recomputes the same product, mirrors it to s_amount and rebuilds
                // the planned amount; the IOPV branch above does neither.
                this.calFinAmount();
            }
        }
    }

    //理财iopv改变事件
    private void calByFinIopv() {
        // When the amount is known the copies follow the new IOPV, for example 1000 / 1.25 =
        // 800.0000000000. Otherwise the amount is built from IOPV and copies, and only that branch
        // refreshes the planned amount through calFinAmount.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("s_entry");
        String redeemWay = (String) this.getModel().getValue("c_redeemway", 0, rowIndex);
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay)) { // 按份赎回的情况下，需要对理财份数、IOPV进行处理
            BigDecimal amount = (BigDecimal) this.getModel().getValue("c_amount", 0, rowIndex);
            BigDecimal buyCopies = (BigDecimal) this.getModel().getValue("c_buycopies", 0, rowIndex);
            BigDecimal iopv = (BigDecimal) this.getModel().getValue("c_iopv", 0, rowIndex);
            if (!EmptyUtil.isAnyoneEmpty(amount, iopv)) { // 表示可以计算理财份数了，理财金额、IOPV不为0
                buyCopies = amount.divide(iopv, 10, RoundingMode.HALF_UP);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "c_buycopies", buyCopies, 0, rowIndex);
            } else if (!EmptyUtil.isAnyoneEmpty(buyCopies, iopv)) { // 表示可以计算理财金额了，理财份额、IOPV不为0
                amount = iopv.multiply(buyCopies);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "c_amount", amount, 0, rowIndex);
                this.calFinAmount();
            }
        }
    }

}
