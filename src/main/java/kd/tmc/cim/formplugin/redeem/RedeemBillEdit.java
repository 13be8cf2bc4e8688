/*
 * Drives the edit form of a wealth-management redemption bill, keeping its fields consistent as
 * the user picks a subscribed product, a redemption application, dates, amounts or copies. Field
 * edits arrive in propertyChanged, which sends each one to private helpers that fill in defaults
 * from the product, check limits, and work out the amount, the valuation, the realised revenue and
 * the renewal figures. Those helpers read and write shared model fields such as redeemway,
 * isrevenue and isrenewal. Because a normal setValue fires propertyChanged again, one edit can
 * cascade through several cases. Before save and submit, the plugin flags whether revenue rows
 * exist, and on submit it saves an unsaved revenue-bearing bill first; after either operation it
 * rebuilds the revenue plan.
 */
package kd.tmc.cim.formplugin.redeem;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.cim.common.enums.ExpireRedepositTypeEnum;
import kd.tmc.cim.common.enums.RedeemWayEnum;
import kd.tmc.cim.common.enums.TradeChannelEnum;
import kd.tmc.cim.common.helper.BusinessHelper;
import kd.tmc.cim.common.helper.RevenueCalcHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 类 cim_redeem 插件
 */
public class RedeemBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Header and entry property paths read from the stored revenue bill in
     * calRevenuePlanInfoNotSave: revenueamount plus the seven entrys columns that are copied one
     * to one into this bill's own entrys grid.
     */
    private static final String[] revenueProps = new String[]{
            "revenueamount", "entrys", "entrys.startdate", "entrys.enddate", "entrys.days", "entrys.finamount",
            "entrys.eplanrevenue", "entrys.convertdays", "entrys.erevenueamount"};

    /**
     * Hooks this plugin to the F7 lookup of redeemapply and to hyperlink clicks on applybillno;
     * the null check lets the form work when its layout has no applybillno control.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit apply = this.getControl("redeemapply");
        apply.addBeforeF7SelectListener(this);
        TextEdit applyBillNoControl = this.getControl("applybillno");
        if (applyBillNoControl != null) {
            applyBillNoControl.addHyperClickListener(this);
        }
    }

    /**
     * Runs once data is bound. Date limits and required flags come first because the later revenue
     * steps read the fields they govern.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置日期范围
        this.setDateRange();
        //设置必录字段
        this.setMustInput();
        //设置续期必录信息
        this.isRenewalSetMustInput();
        //设置续期金额
        String billStatus = (String) this.getModel().getValue("billstatus");
        // Bills past draft status reuse the plan already stored on their revenue bill instead of
        // recomputing it; draft bills recompute the plan and the renewal amount from current
        // values.
        if (!BillStatusEnum.isSave(billStatus)) {
            this.calRevenuePlanInfoNotSave();
        } else {
            this.calRevenuePlanInfo();
            this.setRenewalAmount();
        }
        //设置赎回金额
        this.calAmount();
        // Clears the dirty flag so the values derived on load do not count as user edits when the
        // form closes.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldName = event.getProperty().getName();
        // Only redeemapply gets a custom filter; every other F7 opens unchanged.
        switch (fieldName) {
            case "redeemapply":
                addF7SelectFilter(event);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the linked redemption application read-only in a new main tab when its number is
     * clicked.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String key = event.getFieldName();
        if ("applybillno".equals(key)) {
            Object pkId = getApplyBillPkId();
            // Nothing is opened when neither the linked application nor a bill matching the typed
            // number can be found.
            if (pkId == null)
                return;
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("cim_finapply");
            showParameter.setPkId(pkId);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Blocks a redemption date from being posted until a product is chosen. updateView puts the
     * control back to the model value, so the rejected input does not stay on screen.
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        String field = e.getKey();
        switch (field) {
            case "redeemdate":
                if (EmptyUtil.isEmpty(getModel().getValue("finbillno"))) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择“产品编号”。", "RedeemBillEdit_5", "tmc-cim-formplugin"));
                    this.getView().updateView(field);
                }
                break;
        }
    }

    /**
     * Dispatches each field change. The call order inside a case matters because later helpers
     * read what earlier ones wrote; for example, with copies, calAmount must set amount before
     * calRealRevenue subtracts cost from it.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        switch (propName) {
            case "amount":
                this.checkAmount();
                this.calRealRevenue();
                break;
            case "tradechannel":
            case "redeemway":
                this.setMustInput();
                break;
            case "copies":
                this.checkCopies();
                this.calAmount();
                this.calRealRevenue();
                break;
            case "iopv":
                this.calAmount();
                this.setRenewalCopiesAndIopv();
                break;
            case "redeempattern":
                this.calExpireDate();
                this.setDateRange();
                break;
            // The valuation is refreshed for the new date before the expiry date is derived; the
            // plan and the realised revenue are then recomputed against that date.
            case "redeemdate":
                this.calIopv();
                this.calExpireDate();
                this.setDateRange();
                this.calRevenuePlanInfo();
                this.calRealRevenue();
                break;
            case "finbillno":
                this.finBillNoChgEvt();
                break;
            case "isrevenue":
                this.calRevenuePlanInfo();
                // Turning revenue off clears realrevenue and makes the renewal amount fall back to
                // the plain redemption amount.
                if (!(boolean) this.getModel().getValue("isrevenue")) {
                    this.getModel().setValue("realrevenue", null);
                    this.getModel().setValue("renewalamount", this.getModel().getValue("amount"));
                }
                this.setIsRollCapital();
                this.calRealRevenue();
                break;
            case "isrenewal":
                this.checkCanIsRenewal();
                this.isRenewalSetMustInput();
                this.setRenewalAmount();
                this.setRenewalCopiesAndIopv();
                this.setIsRollCapital();
                break;
            case "isrollcapital":
            case "realrevenue":
                this.setRenewalAmount();
                this.setCombineInstDuringChange();
                break;
            case "renewalcopies":
            case "renewaliopv":
                this.calRenewalAmount();
                break;
            case "redeemapply":
                // Copies the application's product, date, amount, copies and valuation onto the
                // bill. Each setValue fires its own case above, so choosing the product here also
                // runs finBillNoChgEvt.
                DynamicObject redeemApply = (DynamicObject) getModel().getValue("redeemapply");
                if (EmptyUtil.isEmpty(redeemApply))
                    return;
                this.getModel().setValue("finbillno", redeemApply.getLong("finsubscribe.id"));
                this.getModel().setValue("redeemdate", redeemApply.getDate("redemptiondate"));
                this.getModel().setValue("amount", redeemApply.getBigDecimal("redemptionamount"));
                this.getModel().setValue("copies", redeemApply.getBigDecimal("redemptioncopies"));
                this.getModel().setValue("iopv", redeemApply.getBigDecimal("redemptioniopv"));
                String redeemWay = (String) this.getModel().getValue("redeemway");
                // Renewal is switched on only when nothing is left after this redemption. A
                // remaining amount (or copies) of 0 sets isrenewal true; 500 sets it false.
                String prop = RedeemWayEnum.isAmountRedeem(redeemWay) ? "surplusamount" : "surpluscopies";
                BigDecimal surp = (BigDecimal) this.getModel().getValue(prop);
                this.getModel().setValue("isrenewal", surp.compareTo(BigDecimal.ZERO) == 0);
                break;

        }
    }

    /**
     * Locks isrollcapital to false whenever revenue is off and unlocks it only when both revenue
     * and renewal are on. Any other combination leaves its enabled state as it was.
     */
    private void setIsRollCapital() {
        boolean isRevenue = (boolean) this.getModel().getValue("isrevenue");
        if (!isRevenue) {
            // Written without a change event, so the isrollcapital case does not rerun
            // setRenewalAmount and setCombineInstDuringChange here.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "isrollcapital", false);
            this.getView().setEnable(false, "isrollcapital");
        }
        if (isRevenue && (boolean) this.getModel().getValue("isrenewal")) {
            this.getView().setEnable(true, "isrollcapital");
        }
    }

    /**
     * Fills defaults from the newly chosen subscription: the previous redemption date, the trade
     * channel, the securities account, the full remaining amount or copies, the renewal default
     * and the receiving account. Does nothing when the product is cleared.
     */
    private void finBillNoChgEvt() {
        DynamicObject finBillNoF7 = (DynamicObject) this.getModel().getValue("finbillno");
        if (EmptyUtil.isNoEmpty(finBillNoF7)) {
            QFilter qFilter = new QFilter("finbillno", "=", finBillNoF7.getPkValue());
            // When an existing bill is edited, it is left out of the search so its own date is not
            // taken as the previous redemption.
            if (OperationStatus.EDIT.getValue() == this.getView().getFormShowParameter().getStatus().getValue()) {
                qFilter.and("id", "!=", getModel().getValue("id"));
            }
            //获取最近一次的赎回记录
            DynamicObjectCollection lastRedeem = QueryServiceHelper.query(CimEntityEnum.cim_redeem.getValue(),
                    "redeemdate", qFilter.toArray(), "createtime desc", 1);
            if (EmptyUtil.isNoEmpty(lastRedeem)) {
                this.getModel().setValue("lastredeemdate", lastRedeem.get(0).getDate("redeemdate"));
            }
            // Resetting isrevenue fires its case, which clears any revenue plan built for the
            // previous product.
            this.getModel().setValue("isrevenue", Boolean.FALSE);
            this.getModel().setValue("tradechannel", finBillNoF7.getString("tradechannel"));
            this.getModel().setValue("securitiesaccno", finBillNoF7.getString("securitiesaccno"));
            String redeemWay = (String) this.getModel().getValue("redeemway");
            // Amount redemptions default to the whole remaining amount. Copy redemptions default
            // to all remaining copies and fetch the valuation so that calAmount can price them.
            if (RedeemWayEnum.amount_redeem.getValue().equals(redeemWay)) {
                this.getModel().setValue("amount", finBillNoF7.getBigDecimal("surplusamount"));
            } else {
                this.getModel().setValue("copies", finBillNoF7.getBigDecimal("surpluscopies"));
                this.calIopv();
            }
            String expireRedeposit = finBillNoF7.getString("expireredeposit");
            // Products set to redeposit either principal, or principal and interest, at expiry
            // default to renewal. Other settings leave isrenewal unchanged.
            if (ExpireRedepositTypeEnum.PRINCIPALREDEPOSIT.getValue().equals(expireRedeposit)
                    || ExpireRedepositTypeEnum.PRINCIPALINTREDEPOSIT.getValue().equals(expireRedeposit)) {
                this.getModel().setValue("isrenewal", Boolean.TRUE);
            }
            //若理财产品结算账户为空，默认带出理财账户
            DynamicObject settleAccount = finBillNoF7.getDynamicObject("settleaccount");
            if (EmptyUtil.isEmpty(settleAccount)) {
                this.getModel().setValue("recaccount", finBillNoF7.getString("finaccount"));
                this.getModel().setValue("recaccountf7", finBillNoF7.getDynamicObject("finaccountf7"));
            } else {
                this.getModel().setValue("recaccount", finBillNoF7.getString("settleaccount.bankaccountnumber"));
                this.getModel().setValue("recaccountf7", finBillNoF7.getDynamicObject("settleaccount"));
            }
        }
    }

    /**
     * Checks an amount redemption against the product's remaining amount and shows what would be
     * left. Without a product, it flags finbillno as required and resets the amount to zero.
     */
    private void checkAmount() {
        DynamicObject finBillNoF7 = (DynamicObject) this.getModel().getValue("finbillno");
        if (EmptyUtil.isNoEmpty(finBillNoF7)) {
            String redeemWay = (String) this.getModel().getValue("redeemway");
            if (RedeemWayEnum.amount_redeem.getValue().equals(redeemWay)) {
                BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
                BigDecimal surplusAmount = finBillNoF7.getBigDecimal("surplusamount");
                // For example, 1200 against a remaining 1000 is rejected. The amount is set back
                // to 0 without an event, so no further recalculation follows.
                if (amount.compareTo(surplusAmount) > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("赎回金额不允许超过理财剩余金额，请重新输入。", "RedeemBillEdit_0", "tmc-cim-formplugin"));
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "amount", BigDecimal.ZERO);
                    return;
                }
                // surplusamount becomes what remains after this bill: a remaining 1000 less a 300
                // redemption shows 700. It always starts from the product's value, so editing the
                // amount again does not subtract twice.
                this.getModel().setValue("surplusamount", surplusAmount.subtract(amount));
                // The plan is recalculated only for a positive amount; a zero amount keeps
                // whatever plan is present.
                if (BigDecimal.ZERO.compareTo(amount) < 0)
                    this.calRevenuePlanInfo();
            }
        } else {
            TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "finbillno");
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "amount", BigDecimal.ZERO);
        }
    }

    /**
     * Counterpart of checkAmount for copy redemptions: copies above the product's remaining copies
     * are reset to 0 without an event, otherwise surpluscopies shows what would be left.
     */
    private void checkCopies() {
        String redeemWay = (String) this.getModel().getValue("redeemway");
        DynamicObject finBillNoF7 = (DynamicObject) this.getModel().getValue("finbillno");
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay) && EmptyUtil.isNoEmpty(finBillNoF7)) {
            BigDecimal copies = (BigDecimal) this.getModel().getValue("copies");
            BigDecimal surplusCopies = finBillNoF7.getBigDecimal("surpluscopies");
            if (copies.compareTo(surplusCopies) > 0) {
                this.getView().showTipNotification(ResManager.loadKDString("赎回份数不允许超过理财剩余份数，请重新输入。", "RedeemBillEdit_1", "tmc-cim-formplugin"));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "copies", 0);
                return;
            }
            this.getModel().setValue("surpluscopies", surplusCopies.subtract(copies));
        }

    }

    /**
     * Sets required flags by redemption way and trade channel. Amount is required for every amount
     * redemption and for online copy redemptions; for example, an offline copy redemption may
     * leave amount empty.
     */
    private void setMustInput() {
        String tradeChannel = (String) this.getModel().getValue("tradechannel");
        String redeemWay = (String) this.getModel().getValue("redeemway");
        if (RedeemWayEnum.amount_redeem.getValue().equals(redeemWay)) {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "copies", "surpluscopies", "iopv");
            TmcViewInputHelper.registerMustInput(this.getView(), true, "surplusamount");
        }
        // Applies to every redemption way, unlike the blocks around it, which each touch only
        // their own way's fields.
        TmcViewInputHelper.registerMustInput(this.getView(), TradeChannelEnum.ONLINE.getValue().equals(tradeChannel) || !RedeemWayEnum.copies_redeem.getValue().equals(redeemWay), "amount");
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay)) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "copies", "surpluscopies", "iopv");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "surplusamount", "realrevenue");
        }
    }

    /**
     * Stops the redemption date from falling before the previous redemption, and the expiry date
     * from falling before the redemption date. A limit is set only when its source date is filled.
     */
    private void setDateRange() {
        Date lastRedeemDate = (Date) this.getModel().getValue("lastredeemdate");
        if (EmptyUtil.isNoEmpty(lastRedeemDate)) {
            DateEdit redeemDate = this.getControl("redeemdate");
            redeemDate.setMinDate(lastRedeemDate);
        }
        Date redeemDate = (Date) this.getModel().getValue("redeemdate");
        if (EmptyUtil.isNoEmpty(redeemDate)) {
            DateEdit expireDate = this.getControl("expiredate");
            expireDate.setMinDate(redeemDate);
        }
    }

    /**
     * For copy redemptions the amount is copies times valuation, for example 100 × 1.25 = 125.
     * Amount redemptions keep the amount the user typed.
     */
    private void calAmount() {
        String redeemWay = (String) this.getModel().getValue("redeemway");
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay)) {
            BigDecimal buyCopies = (BigDecimal) this.getModel().getValue("copies");
            BigDecimal iopv = (BigDecimal) this.getModel().getValue("iopv");
            BigDecimal amount = iopv.multiply(buyCopies);
            this.getModel().setValue("amount", amount);
        }
    }

    /**
     * Renewal amount is renewal copies times renewal valuation, for example 80 × 1.10 = 88.
     */
    private void calRenewalAmount() {
        BigDecimal renewalCopies = (BigDecimal) this.getModel().getValue("renewalcopies");
        BigDecimal renewalIopv = (BigDecimal) this.getModel().getValue("renewaliopv");
        BigDecimal renewalAmount = renewalIopv.multiply(renewalCopies);
        this.getModel().setValue("renewalamount", renewalAmount);
    }

    /**
     * Passes redeemdate and the redeempattern value to DateUtils.getNextDay to get the expiry
     * date; nothing changes while redeemdate is empty.
     */
    private void calExpireDate() {
        Date redeemDate = (Date) this.getModel().getValue("redeemdate");
        if (EmptyUtil.isNoEmpty(redeemDate)) {
            int redeemPattern = (int) this.getModel().getValue("redeempattern");
            this.getModel().setValue("expiredate", DateUtils.getNextDay(redeemDate, redeemPattern));
        }
    }

    /**
     * Switches renewal back off when no product is chosen, or when the subscription has no expiry
     * date. Switching it off fires the isrenewal case again, which then runs with renewal off.
     */
    private void checkCanIsRenewal() {
        boolean isRenewal = (boolean) this.getModel().getValue("isrenewal");
        if (isRenewal) {
            if (!TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "finbillno")) {
                this.getModel().setValue("isrenewal", Boolean.FALSE);
                return;
            }
            DynamicObject finBillNoF7 = (DynamicObject) this.getModel().getValue("finbillno");
            Date expireDate = finBillNoF7.getDate("expiredate");
            if (EmptyUtil.isEmpty(expireDate)) {
                this.getView().showTipNotification(ResManager.loadKDString("申购单的到期日为空时，不允许打开“理财续期”。", "RedeemBillEdit_3", "tmc-cim-formplugin"));
                this.getModel().setValue("isrenewal", Boolean.FALSE);
            }
        }
    }

    /**
     * With renewal on, amount redemptions require the roll-over choice and the renewal amount,
     * while copy redemptions require renewal copies and valuation; with renewal off, all four
     * become optional.
     */
    private void isRenewalSetMustInput() {
        boolean isRenewal = (boolean) this.getModel().getValue("isrenewal");
        if (isRenewal) {
            String redeemWay = (String) this.getModel().getValue("redeemway");
            if (RedeemWayEnum.amount_redeem.getValue().equals(redeemWay)) {
                TmcViewInputHelper.registerMustInput(this.getView(), true, "isrollcapital", "renewalamount");
            } else {
                TmcViewInputHelper.registerMustInput(this.getView(), true, "renewalcopies", "renewaliopv");
            }
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "isrollcapital", "renewalamount", "renewalcopies", "renewaliopv");
        }
    }

    /**
     * The renewal amount is zero without renewal. Otherwise it is the redemption amount, plus the
     * realised revenue when capital is rolled over: 1000 plus 35 gives 1035, or 1000 when not
     * rolled.
     */
    private void setRenewalAmount() {
        boolean isRenewal = (boolean) this.getModel().getValue("isrenewal");
        BigDecimal renewalAmount = BigDecimal.ZERO;
        if (isRenewal) {
            boolean isRollCapital = (boolean) this.getModel().getValue("isrollcapital");
            renewalAmount = (BigDecimal) this.getModel().getValue("amount");
            if (isRollCapital) {
                BigDecimal realRevenue = (BigDecimal) getModel().getValue("realrevenue");
                renewalAmount = renewalAmount.add(realRevenue);
            }
        }
        this.getModel().setValue("renewalamount", renewalAmount);
    }

    /**
     * For copy redemptions with renewal, the copies and valuation are copied into the renewal
     * fields and their product is stored, for example 100 × 1.20 = 120. Without renewal all three
     * become zero. Amount redemptions are left alone.
     */
    private void setRenewalCopiesAndIopv() {
        String redeemWay = (String) this.getModel().getValue("redeemway");
        if (RedeemWayEnum.copies_redeem.getValue().equals(redeemWay)) {
            boolean isRenewal = (boolean) this.getModel().getValue("isrenewal");
            BigDecimal renewalCopies = BigDecimal.ZERO;
            BigDecimal renewalIopv = BigDecimal.ZERO;
            if (isRenewal) {
                renewalCopies = (BigDecimal) this.getModel().getValue("copies");
                renewalIopv = (BigDecimal) this.getModel().getValue("iopv");
            }
            this.getModel().setValue("renewalcopies", renewalCopies);
            this.getModel().setValue("renewaliopv", renewalIopv);
            this.getModel().setValue("renewalamount", renewalCopies.multiply(renewalIopv));
        }
    }

    /**
     * 添加F7过滤
     */
    private void addF7SelectFilter(BeforeF7SelectEvent event) {
        // Adds to the list's own filters, so the lookup shows only applications of the bill's
        // organisation that no redemption bill references yet.
        List<QFilter> qFilters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        // An organisation is needed for the filter, so the lookup is cancelled until one is
        // chosen.
        if (EmptyUtil.isEmpty(org)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择赎回组织。", "RedeemBillEdit_6", "tmc-cim-formplugin"));
            event.setCancel(true);
            return ;
        }
        QFilter orgFilter = new QFilter("org", "=", org.getPkValue());
        // Finds every redemption bill created from an application or linked to one, across all
        // organisations, reading both ways of referring to it.
        QFilter redeemFilter = new QFilter("sourcebilltype", "=", "cim_finapply");
        redeemFilter.or("redeemapply", ">", 0);
        DynamicObjectCollection redeemBills = QueryServiceHelper.query("cim_redeem", "sourcebillid,redeemapply", new QFilter[]{redeemFilter});
        // An application is treated as used if any redemption names it, either as source bill id
        // or through redeemapply.
        Set<Long> dbApplyIds = new HashSet<>(redeemBills.size());
        for (DynamicObject redeemBill : redeemBills) {
            if (EmptyUtil.isNoEmpty(redeemBill.getLong("sourcebillid"))) {
                dbApplyIds.add(redeemBill.getLong("sourcebillid"));
            }
            if (EmptyUtil.isNoEmpty(redeemBill.getLong("redeemapply"))) {
                dbApplyIds.add(redeemBill.getLong("redeemapply"));
            }
        }
        orgFilter.and(new QFilter("id", "not in", dbApplyIds));
        qFilters.add(orgFilter);
    }

    /**
     * 非暂存状态时从收益单加载收益计划，不计算
     */

    private void calRevenuePlanInfoNotSave() {
        // Rebuilds the entry grid from the revenue bill linked to this redemption, with no
        // calculation. Nothing happens when revenue is off; when no revenue bill is found, the
        // grid is still cleared.
        boolean isRevenue = (boolean) this.getModel().getValue("isrevenue");
        if (isRevenue) {
            this.getModel().deleteEntryData("entrys");
            Long id = (Long) this.getModel().getValue("id");
            QFilter qFilter = new QFilter("redeemid", "=", id);
            DynamicObject revenueBill = TmcDataServiceHelper.loadSingle(CimEntityEnum.cim_revenue.getValue(),
                    String.join(",", revenueProps), qFilter.toArray());
            if (EmptyUtil.isNoEmpty(revenueBill)) {
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "revenueamount",
                        revenueBill.getBigDecimal("revenueamount"));

                //收益计划
                TableValueSetter vs = new TableValueSetter();
                vs.addField("startdate");
                vs.addField("enddate");
                vs.addField("days");
                vs.addField("finamount");
                vs.addField("eplanrevenue");
                vs.addField("convertdays");
                vs.addField("erevenueamount");

                DynamicObjectCollection interestCals = revenueBill.getDynamicObjectCollection("entrys");
                if (EmptyUtil.isNoEmpty(interestCals)) {
                    for (DynamicObject interestCal : interestCals) {
                        vs.addRow(new Object[]{
                                interestCal.getDate("startdate"), interestCal.getDate("enddate"),
                                interestCal.getInt("days"), interestCal.getBigDecimal("finamount"),
                                interestCal.getBigDecimal("eplanrevenue"), interestCal.getInt("convertdays"),
                                interestCal.getBigDecimal("erevenueamount")
                        });
                    }
                }
                // Rows are created between beginInit and endInit, unlike in calRevenuePlanInfo, so
                // that loading stored rows is treated as initialisation rather than as edits.
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.beginInit();
                model.batchCreateNewEntryRow("entrys", vs);
                model.endInit();
                this.getView().updateView("entrys");
            }
        }
    }

    /**
     * 计算收益计划
     */
    private void calRevenuePlanInfo() {
        // Recomputes revenueamount and the entrys plan from the product, redemption date and
        // amount when revenue is on, and clears both when it is off. The dirty flag is reset
        // afterwards, so these derived changes do not count as user edits.
        boolean isRevenue = (boolean) this.getModel().getValue("isrevenue");
        if (isRevenue) {
            // If the product, amount, redemption date or expiry date is missing, revenue is
            // switched off. That setValue fires the isrevenue case, which calls this method again
            // and takes the clearing branch.
            if (!validMustInput()) {
                this.getModel().setValue("isrevenue", Boolean.FALSE);
                return;
            }
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "revenueamount", BigDecimal.ZERO);
            this.getModel().deleteEntryData("entrys");
            DynamicObject finBillNoF7 = (DynamicObject) this.getModel().getValue("finbillno");
            Long finBillId = (Long) finBillNoF7.getPkValue();
            DynamicObject finBill = TmcDataServiceHelper.loadSingle(finBillNoF7.getPkValue(), CimEntityEnum.cim_finsubscribe.getValue());
            Date lastEndIntDate = finBill.getDate("endinstdate");
            Date redeemDate = (Date) this.getModel().getValue("redeemdate");
            // A redemption date before the product's last revenue end date yields no plan, and the
            // old plan is already cleared. Only draft bills show the message, so bills loaded in
            // other statuses stay quiet.
            if (lastEndIntDate != null && redeemDate.before(lastEndIntDate)) {
                // 此处只对暂存状态的数据进行提示
                String billStatus = (String) this.getModel().getValue("billstatus");
                if (!BillStatusEnum.SAVE.getValue().equals(billStatus))
                    return ;
                this.getView().showTipNotification(ResManager.loadKDString("赎回单的赎回日期必须大于当前申购单的上次收益日%s。", "RedeemBillEdit_2", "tmc-cim-formplugin",
                        DateUtils.formatString(lastEndIntDate, "yyyy-MM-dd")));
                return ;
            }
            IntBillInfo intBill = this.getIntBillInfo(finBillId, lastEndIntDate, redeemDate);
            if (intBill != null) {
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "revenueamount", intBill.getAmount());

                //收益计划
                TableValueSetter vs = new TableValueSetter();
                vs.addField("startdate");
                vs.addField("enddate");
                vs.addField("days");
                vs.addField("finamount");
                vs.addField("eplanrevenue");
                vs.addField("convertdays");
                vs.addField("erevenueamount");

                // Each detail becomes one row: principal goes to finamount, rate to eplanrevenue,
                // basis days to convertdays, and the detail amount to erevenueamount.
                for (IntBillDetailInfo detail : intBill.getDetails())
                    vs.addRow(new Object[]{detail.getBeginDate(), detail.getEndDate(), detail.getDays(),
                            detail.getPrinciple(), detail.getRate(), detail.getBasisDay(), detail.getAmount()});

                AbstractFormDataModel model = (AbstractFormDataModel) getModel();
                model.batchCreateNewEntryRow("entrys", vs);
                this.getView().updateView("entrys");
                this.getModel().setDataChanged(false);
            }
        } else {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "revenueamount", BigDecimal.ZERO);
            this.getModel().deleteEntryData("entrys");
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 获取理财收益计算
     */
    private IntBillInfo getIntBillInfo(Long finBillId, Date lastEndIntDate, Date redeemDate) {
        BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
        BigDecimal surplusAmount = (BigDecimal) this.getModel().getValue("surplusamount");
        IntBillInfo intBill;
        if (BigDecimal.ZERO.compareTo(surplusAmount) != 0) {
            intBill = RevenueCalcHelper.callInt(finBillId, redeemDate, amount);
        } else {
            if (EmptyUtil.isNoEmpty(lastEndIntDate)) {
                lastEndIntDate = DateUtils.getNextDay(lastEndIntDate, 1);
            }
            intBill = RevenueCalcHelper.callInt(finBillId, lastEndIntDate, redeemDate);
        }
        return intBill;
    }

    /**
     * Sets iopv to the latest valuation for the product on the redemption date, or to zero without
     * a product. Writing iopv fires its case, which recomputes the amount and the renewal copies
     * and valuation.
     */
    private void calIopv() {
        DynamicObject finBillNoF7 = (DynamicObject) this.getModel().getValue("finbillno");
        BigDecimal latestValuation = BigDecimal.ZERO;
        if (null != finBillNoF7) {
            Long finBillId = (Long) finBillNoF7.getPkValue();
            Date redeemDate = (Date) this.getModel().getValue("redeemdate");
            latestValuation = BusinessHelper.getLatestValuation(redeemDate, finBillId);
        }
        this.getModel().setValue("iopv", latestValuation);
    }

    /**
     * Works out realrevenue from the subscription record loaded fresh by id. Amount redemptions
     * take the calculated revenue, and only when revenue is on. Copy redemptions take the
     * redemption amount less the subscription valuation times the copies: 125 − 1.10 × 100 = 15.
     */
    private void calRealRevenue() {
        String redeemWay = (String) this.getModel().getValue("redeemway");
        DynamicObject finBillNoF7 = (DynamicObject) this.getModel().getValue("finbillno");
        if (EmptyUtil.isEmpty(finBillNoF7)) {
            return;
        }
        Long finBillId = (Long) finBillNoF7.getPkValue();
        DynamicObject finBill = TmcDataServiceHelper.loadSingle(CimEntityEnum.cim_finsubscribe.getValue(), "endinstdate,iopv"
                , new QFilter[]{new QFilter("id", "=", finBillId)});
        if (RedeemWayEnum.amount_redeem.getValue().equals(redeemWay)) {
            boolean isRevenue = (boolean) this.getModel().getValue("isrevenue");
            if (isRevenue) {
                Date lastEndIntDate = finBill.getDate("endinstdate");
                Date redeemDate = (Date) this.getModel().getValue("redeemdate");
                IntBillInfo intBill = this.getIntBillInfo(finBillId, lastEndIntDate, redeemDate);
                if (intBill != null) {
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "realrevenue", intBill.getAmount());
                }
            }
        } else {
            BigDecimal redeemAmount = (BigDecimal) this.getModel().getValue("amount");
            BigDecimal copies = (BigDecimal) this.getModel().getValue("copies");
            BigDecimal iopv = finBill.getBigDecimal("iopv");
            BigDecimal realRevenue = redeemAmount.subtract(iopv.multiply(copies));
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "realrevenue", realRevenue);
        }
    }

    /**
     * Checks the four fields a revenue calculation needs and shows the usual required-field
     * prompts; returns false when any is empty.
     */
    private boolean validMustInput() {
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "finbillno", "amount"
                , "redeemdate", "expiredate");
    }

    /**
     * Before save, records whether a revenue plan exists; submit does the same and may also save
     * first.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        switch (op.getOperateKey()) {
            case "save":
                this.setIsPushRevValue();
                break;
            case "submit":
                this.beforeDoSubmit(args);
                break;
        }
    }

    /**
     * A revenue-bearing bill that is not yet stored cannot be submitted directly. The submit is
     * cancelled, a bill number is taken from the code rule, the beforesubmit operation is run, and
     * if it succeeds submit is invoked again. On that second pass the record exists, so it goes
     * through.
     */
    private void beforeDoSubmit(BeforeDoOperationEventArgs args) {
        this.setIsPushRevValue();
        boolean isRevenue = (boolean) this.getModel().getValue("isrevenue");
        if (isRevenue) {
            Object pkId = this.getModel().getValue("id");
            if (!TmcDataServiceHelper.exists(pkId, CimEntityEnum.cim_redeem.getValue())) {
                //如果未保存需要先进行保存
                args.setCancel(true);
                //获取单据编号
                String newNumber = CodeRuleServiceHelper.getNumber(CimEntityEnum.cim_redeem.getValue(), this.getModel().getDataEntity(), null);
                this.getModel().setValue("billno", newNumber);
                OperationResult invokeSave = this.getView().invokeOperation("beforesubmit");
                if (invokeSave.isSuccess()) {
                    this.getView().invokeOperation("submit");
                }
            }
        }
    }

    /**
     * ispushrev is true exactly when the entrys grid has at least one plan row.
     */
    private void setIsPushRevValue() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entrys");
        if (entryEntity.size() > 0) {
            this.getModel().setValue("ispushrev", Boolean.TRUE);
        } else {
            this.getModel().setValue("ispushrev", Boolean.FALSE);
        }
    }

    /**
     * After a save or submit, the plan is rebuilt so the grid matches the stored values and the
     * dirty flag is reset.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            this.calRevenuePlanInfo();
        }

    }

    /**
     * A negative realised revenue on an amount redemption turns combineinst on. It is never turned
     * off here, so it stays on after the revenue turns positive.
     */
    private void setCombineInstDuringChange() {
        String redeemWay = (String) this.getModel().getValue("redeemway");
        BigDecimal realRevAmt = (BigDecimal) getModel().getValue("realrevenue");
        if (RedeemWayEnum.isAmountRedeem(redeemWay) && realRevAmt.compareTo(BigDecimal.ZERO) < 0) {
            getModel().setValue("combineinst", Boolean.TRUE);
        }
    }

    /**
     * Resolves the application to open: the linked redeemapply record if present, otherwise the
     * cim_finapply bill whose number equals applybillno, otherwise null.
     */
    private Object getApplyBillPkId() {
        DynamicObject redeemApply = (DynamicObject) this.getModel().getValue("redeemapply");
        if (EmptyUtil.isNoEmpty(redeemApply))
            return redeemApply.getPkValue();

        String applyBillNo = (String) this.getModel().getValue("applybillno");
        if (EmptyUtil.isEmpty(applyBillNo))
            return null;

        DynamicObject applyBill = TmcDataServiceHelper.loadSingle("cim_finapply", "id", new QFilter[]{new QFilter("billno", "=", applyBillNo)});
        if (EmptyUtil.isEmpty(applyBill))
            return null;
        return applyBill.getPkValue();
    }
}
