/*
 * Tests of RedeemBillEdit on the redemption bill form cim_redeem, opened through the host: picking a
 * subscription or an application, amount and copy checks, dates, the revenue plan, renewal, the
 * application lookup and hyperlink, and save and submit.
 */
package kd.tmc.cim.formplugin.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;

/**
 * Each test opens cim_redeem through Host, edits fields through the view so change handlers run,
 * and then checks model values, control state, tips, lookups or forms it opened.
 */
public class RedeemBillEditTest {

    private DynamicObject org;
    private DynamicObject account;
    private DynamicObject sub;
    private DynamicObject apply;

    @Before
    public void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
        org = Store.create("bos_org", "number", "HQ");
        Host.grant(1L, "cim", org.getLong("id"));
        account = Store.create("bd_accountbanks", "bankaccountnumber", "6222-01");
        // Subscription state: 100000 remaining, 90000 copies, interest from Jan 1 to Jun 30 2024
        // at 3.60 on an Actual_360 basis, principal redeposit and a settlement account.
        sub = Store.create("cim_finsubscribe", "billno", "SUB-1", "tradechannel", "online",
                "securitiesaccno", "SA-9", "surplusamount", 100000, "surpluscopies", 90000,
                "intdate", day(1, 1), "expiredate", day(6, 30), "planrevenue", new BigDecimal("3.60"),
                "basis", "Actual_360", "iopv", 1, "expireredeposit", "principal", "settleaccount", account);
        // Valuations on Feb 20 (1.02) and Mar 5 (1.08), so the picked iopv depends on the
        // redemption date.
        Store.create("cim_valuation", "finsubscribe", sub, "valuationdate", day(2, 20), "iopv", new BigDecimal("1.02"));
        Store.create("cim_valuation", "finsubscribe", sub, "valuationdate", day(3, 5), "iopv", new BigDecimal("1.08"));
        // Application for 40000 and 50 copies at 1.05 on Mar 1. It is the only HQ application
        // without a redemption.
        apply = Store.create("cim_finapply", "org", org, "billno", "APPLY-1", "finsubscribe", sub,
                "redemptiondate", day(3, 1), "redemptionamount", 40000,
                "redemptioncopies", 50, "redemptioniopv", new BigDecimal("1.05"));
    }

    /**
     * Fixed 2024 dates at local midnight, so results do not depend on the current day.
     */
    private static Date day(int month, int dayOfMonth) {
        return Date.from(LocalDate.of(2024, month, dayOfMonth).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** A new bill, or the stored one in edit status. */
    private static FormView open(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("cim_redeem");
        parameter.setAppId("cim");
        parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        parameter.setPkId(pk);
        return Host.showForm(parameter);
    }

    /** A new bill with the subscription picked, by amount unless a way is given. */
    private FormView picked(String way) {
        FormView view = open(null);
        if (way != null) {
            view.edit("redeemway", way);
        }
        view.edit("finbillno", sub.getPkValue());
        return view;
    }

    private static Object v(FormView view, String field) {
        return view.getModel().getValue(field);
    }

    private static Object pk(FormView view, String field) {
        // Throws if the field is empty or not a DynamicObject.
        return ((DynamicObject) v(view, field)).getPkValue();
    }

    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    private static boolean tipped(FormView view, String fragment) {
        // Matches a substring in every tip shown so far. Tips build up across edits until cleared.
        return view.tips.stream().anyMatch(t -> t.contains(fragment));
    }

    // a
    @Test
    public void pickSubscriptionFillsDefaults() {
        // Two earlier redemptions. The later one, Feb 10, becomes lastredeemdate.
        Store.create("cim_redeem", "finbillno", sub, "redeemdate", day(2, 1));
        Store.create("cim_redeem", "finbillno", sub, "redeemdate", day(2, 10));
        FormView view = picked(null);
        assertEquals(day(2, 10), v(view, "lastredeemdate"));
        assertEquals("online", v(view, "tradechannel"));
        assertEquals("SA-9", v(view, "securitiesaccno"));
        // The amount defaults to the whole remaining 100000, and principal redeposit turns renewal
        // on.
        assertAmount("100000", v(view, "amount"));
        assertTrue((Boolean) v(view, "isrenewal"));
        assertEquals("6222-01", v(view, "recaccount"));
        assertEquals(account.getPkValue(), pk(view, "recaccountf7"));
    }

    // a: copies way (and e: renewal copies); the financial account without a settlement account
    @Test
    public void copiesWayAndFinAccountFallback() {
        FormView view = picked("copies_redeem");
        // All 90000 copies × 1.08 (the latest valuation, with no redemption date set) = 97200.
        // This value also becomes renewalamount.
        assertAmount("90000", v(view, "copies"));
        assertAmount("1.08", v(view, "iopv"));
        assertAmount("97200", v(view, "amount"));
        assertAmount("97200", v(view, "renewalamount"));

        DynamicObject finAccount = Store.create("bd_accountbanks", "number", "FA-2");
        // No settleaccount and no expireredeposit, so the receiving account falls back to the
        // financial account and renewal stays off.
        DynamicObject plain = Store.create("cim_finsubscribe", "billno", "SUB-2", "surplusamount", 500,
                "finaccount", "FA-2", "finaccountf7", finAccount);
        FormView other = open(null);
        other.edit("finbillno", plain.getPkValue());
        assertEquals("FA-2", v(other, "recaccount"));
        assertEquals(finAccount.getPkValue(), pk(other, "recaccountf7"));
        assertFalse((Boolean) v(other, "isrenewal"));
    }

    // a: a stored bill being edited is not its own last redemption
    @Test
    public void editedBillIsNotItsOwnLastRedemption() {
        Store.create("cim_redeem", "finbillno", sub, "redeemdate", day(2, 10));
        // The stored bill is dated Mar 20, later than Feb 10, so it would become lastredeemdate if
        // it counted itself.
        DynamicObject bill = Store.create("cim_redeem", "finbillno", Store.create("cim_finsubscribe"),
                "redeemdate", day(3, 20));
        FormView view = open(bill.getPkValue());
        view.edit("finbillno", sub.getPkValue());
        assertEquals(day(2, 10), v(view, "lastredeemdate"));
    }

    // b
    @Test
    public void amountCheckedAgainstRemaining() {
        FormView view = picked(null);
        // One over the 100000 remaining: a tip is shown and the amount is reset to 0.
        view.edit("amount", new BigDecimal("100001"));
        assertTrue(tipped(view, "赎回金额不允许超过"));
        assertAmount("0", v(view, "amount"));
        view.edit("amount", new BigDecimal("30000"));
        // 100000 - 30000 = 70000 remaining.
        assertAmount("70000", v(view, "surplusamount"));
    }

    // b: copies alike, and an amount without a product
    @Test
    public void copiesCheckedAndAmountNeedsProduct() {
        FormView view = picked("copies_redeem");
        // One over the 90000 copies is refused in the same way. 1000 copies leaves 89000.
        view.edit("copies", new BigDecimal("90001"));
        assertTrue(tipped(view, "赎回份数不允许超过"));
        assertAmount("0", v(view, "copies"));
        view.edit("copies", new BigDecimal("1000"));
        assertAmount("89000", v(view, "surpluscopies"));

        FormView empty = open(null);
        // With no product picked, an amount is reset to 0 and the tip names the Product No. field.
        // Copies entered in the copies way leave the amount at 0 too.
        empty.edit("amount", new BigDecimal("500"));
        assertAmount("0", v(empty, "amount"));
        assertTrue(tipped(empty, "Product No."));
        empty.edit("redeemway", "copies_redeem");
        empty.edit("copies", new BigDecimal("10"));
        assertAmount("0", v(empty, "amount"));
    }

    // c
    @Test
    public void redeemDateSetsValuationExpiryAndLimits() {
        FormView view = open(null);
        // A redemption date without a product is refused and cleared.
        view.edit("redeemdate", day(3, 1));
        assertTrue(tipped(view, "请先选择“产品编号”。"));
        assertEquals(null, v(view, "redeemdate"));

        Store.create("cim_redeem", "finbillno", sub, "redeemdate", day(2, 10));
        view.edit("finbillno", sub.getPkValue());
        // A redeempattern of 3 days moves the expiry to Mar 1 + 3 = Mar 4.
        view.edit("redeempattern", 3);
        view.edit("redeemdate", day(3, 1));
        // Feb 20 is the latest valuation not after Mar 1, so the Mar 5 value of 1.08 is not used.
        assertAmount("1.02", v(view, "iopv"));
        assertEquals(day(3, 4), v(view, "expiredate"));
        // The expiry cannot be before the redemption date, and the redemption date cannot be
        // before the last redemption on Feb 10.
        assertEquals(day(3, 1), ((DateEdit) view.getControl("expiredate")).getMinDate());
        assertEquals(day(2, 10), ((DateEdit) view.getControl("redeemdate")).getMinDate());
    }

    // d: 30000 x 3.60% x 60 days (Jan 1 to Mar 1, 2024) / 360 = 180
    @Test
    public void revenueBuildsPlan() {
        FormView view = picked(null);
        view.edit("amount", new BigDecimal("30000"));
        view.edit("redeemdate", day(3, 1));
        view.edit("isrevenue", true);
        assertAmount("180", v(view, "revenueamount"));
        assertAmount("180", v(view, "realrevenue"));
        assertEquals(1, view.getModel().getEntryEntity("entrys").size());
        DynamicObject row = view.getModel().getEntryRowEntity("entrys", 0);
        // A single plan row starts at the interest date. Its 360 convert days come from the
        // Actual_360 basis, and realrevenue follows revenueamount.
        assertEquals(day(1, 1), row.getDate("startdate"));
        assertEquals(60, row.getInt("days"));
        assertAmount("30000", row.get("finamount"));
        assertAmount("3.60", row.get("eplanrevenue"));
        assertEquals(360, row.getInt("convertdays"));
        assertAmount("180", row.get("erevenueamount"));
    }

    // d: the whole remaining amount is reckoned on the subscription's own remaining amount
    // (100000 x 3.60% x 60 / 360 = 600); clearing the date switches revenue off and clears the plan
    @Test
    public void wholeAmountRevenueAndMissingDate() {
        FormView view = picked(null);
        view.edit("redeemdate", day(3, 1));
        view.edit("isrevenue", true);
        assertAmount("600", v(view, "revenueamount"));
        // Clearing the date also resets revenueamount to 0 and empties the plan.
        view.edit("redeemdate", null);
        assertFalse((Boolean) v(view, "isrevenue"));
        assertAmount("0", v(view, "revenueamount"));
        assertEquals(0, view.getModel().getEntryEntity("entrys").size());
    }

    // d: a date before the last revenue end gives no plan; only a draft shows the tip
    @Test
    public void dateBeforeLastRevenueEndTipsOnDraft() {
        // The last revenue end, Mar 10, is after the Mar 1 redemption date.
        sub.set("endinstdate", day(3, 10));
        FormView view = picked(null);
        view.edit("redeemdate", day(3, 1));
        view.edit("isrevenue", true);
        // The tip gives the last revenue date in yyyy-MM-dd form.
        assertTrue(tipped(view, "上次收益日2024-03-10"));
        assertEquals(0, view.getModel().getEntryEntity("entrys").size());
        assertAmount("0", v(view, "realrevenue"));
        assertFalse((Boolean) v(view, "combineinst"));

        // Marks the bill as no longer a draft. Tips are cleared so only the next edit's tips are
        // checked.
        view.getModel().setValue("billstatus", "B");
        view.tips.clear();
        view.edit("redeemdate", day(3, 2));
        assertTrue(view.tips.isEmpty());
    }

    // d: negative realised revenue turns combineinst on for amount redemptions only
    @Test
    public void negativeRevenueCombinesInterest() {
        FormView view = picked(null);
        view.edit("realrevenue", new BigDecimal("-50"));
        assertTrue((Boolean) v(view, "combineinst"));
        FormView copies = picked("copies_redeem");
        copies.edit("realrevenue", new BigDecimal("-50"));
        assertFalse((Boolean) v(copies, "combineinst"));
    }

    // e
    @Test
    public void renewalAmountAndRollCapital() {
        FormView view = picked(null);
        // Rolling capital stays disabled until revenue is on.
        assertFalse(view.isEnabled("isrollcapital"));
        view.edit("redeemdate", day(3, 1));
        view.edit("isrevenue", true);
        assertTrue(view.isEnabled("isrollcapital"));
        assertAmount("100000", v(view, "renewalamount"));
        view.edit("isrollcapital", true);
        // Rolled revenue is added to the renewal: 100000 + 600 = 100600.
        assertAmount("100600", v(view, "renewalamount"));
        view.edit("isrevenue", false);
        // Turning revenue off clears isrollcapital and disables it again.
        assertFalse((Boolean) v(view, "isrollcapital"));
        assertFalse(view.isEnabled("isrollcapital"));
    }

    // e: renewal goes back off without a product or without the subscription's expiry date
    @Test
    public void renewalRefusedWithoutProductOrExpiry() {
        FormView view = open(null);
        view.edit("isrenewal", true);
        assertFalse((Boolean) v(view, "isrenewal"));
        assertTrue(tipped(view, "Product No."));

        // This subscription has no expiredate, which is what triggers the second refusal.
        DynamicObject open = Store.create("cim_finsubscribe", "surplusamount", 800);
        view.edit("finbillno", open.getPkValue());
        view.edit("isrenewal", true);
        assertFalse((Boolean) v(view, "isrenewal"));
        assertTrue(tipped(view, "到期日为空"));
    }

    // f
    @Test
    public void pickApplicationCopiesValues() {
        FormView view = open(null);
        // Picking the application fills the product, date and amounts from it.
        view.edit("redeemapply", apply.getPkValue());
        assertEquals(sub.getPkValue(), pk(view, "finbillno"));
        assertEquals(day(3, 1), v(view, "redeemdate"));
        assertAmount("40000", v(view, "amount"));
        // 100000 remaining on the subscription minus the application's 40000 gives 60000. iopv
        // comes from the application (1.05), not from a valuation.
        assertAmount("60000", v(view, "surplusamount"));
        assertAmount("50", v(view, "copies"));
        assertAmount("1.05", v(view, "iopv"));
        // Renewal stays off even though the subscription has principal redeposit.
        assertFalse((Boolean) v(view, "isrenewal"));
    }

    // f: the lookup needs an org, then lists that org's applications no redemption uses
    @Test
    public void applyLookupListsUnusedOfOrg() {
        // linked is used through redeemapply and pushed through sourcebilltype/sourcebillid. The
        // third application is in another org. All three should be left out.
        DynamicObject linked = Store.create("cim_finapply", "org", org);
        DynamicObject pushed = Store.create("cim_finapply", "org", org);
        Store.create("cim_finapply", "org", Store.create("bos_org"));
        Store.create("cim_redeem", "redeemapply", linked);
        Store.create("cim_redeem", "sourcebilltype", "cim_finapply", "sourcebillid", pushed.getPkValue());

        FormView view = open(null);
        view.click("redeemapply");
        // Without an org the click only shows a tip and opens no form.
        assertTrue(tipped(view, "请先选择赎回组织。"));
        assertTrue(view.shownForms.isEmpty());

        view.edit("org", org.getPkValue());
        view.click("redeemapply");
        assertEquals(1, view.lookup.size());
        assertEquals(apply.getPkValue(), view.lookup.get(0).getPkValue());
    }

    // g
    @Test
    public void submitSavesUnsavedRevenueBillFirst() {
        FormView view = picked(null);
        view.edit("redeemdate", day(3, 1));
        view.edit("isrevenue", true);
        // Submitting an unsaved bill with revenue saves it first. It gets a number with the
        // CIM_REDEEM- prefix, ispushrev is set, and its one plan row is kept.
        view.invokeOperation("submit");
        DynamicObject bill = view.getModel().getDataEntity();
        assertTrue(bill.getString("billno").startsWith("CIM_REDEEM-"));
        assertEquals("B", bill.getString("billstatus"));
        assertTrue(bill.getBoolean("ispushrev"));
        assertEquals(1, view.getModel().getEntryEntity("entrys").size());
    }

    // g: save sets ispushrev from the plan rows; submit without revenue goes straight through
    @Test
    public void saveFlagsPlanAndPlainSubmitGoesThrough() {
        FormView view = picked(null);
        view.edit("redeemdate", day(3, 1));
        view.edit("isrevenue", true);
        // Saving with plan rows sets ispushrev.
        assertTrue(view.invokeOperation("save").isSuccess());
        assertTrue((Boolean) v(view, "ispushrev"));

        FormView plain = picked(null);
        assertTrue(plain.invokeOperation("submit").isSuccess());
        assertFalse((Boolean) v(plain, "ispushrev"));
        // Without revenue, submit does not save first, so the bill number stays empty while
        // billstatus becomes B.
        assertEquals(null, v(plain, "billno"));
        assertEquals("B", v(plain, "billstatus"));
    }

    // g: a submitted bill loads its plan from its revenue bill
    @Test
    public void submittedBillLoadsPlanFromRevenueBill() {
        DynamicObject bill = Store.create("cim_redeem", "billstatus", "B", "isrevenue", true);
        // A revenue bill whose redeemid is this bill's id + 1. Its 1 must not be loaded, which
        // shows the plan is matched on redeemid.
        Store.create("cim_revenue", "redeemid", 1L + bill.getLong("id"), "revenueamount", 1);
        DynamicObject revenue = Store.create("cim_revenue", "redeemid", bill.getPkValue(), "revenueamount", 175);
        revenue.getDynamicObjectCollection("entrys").addNew().set("erevenueamount", 175);
        FormView view = open(bill.getPkValue());
        assertAmount("175", v(view, "revenueamount"));
        assertEquals(1, view.getModel().getEntryEntity("entrys").size());
        assertAmount("175", view.getModel().getEntryRowEntity("entrys", 0).get("erevenueamount"));
    }

    // h
    @Test
    public void applyBillNoOpensLinkedApplication() {
        FormView view = open(null);
        // Link the application first, so the hyperlink uses that link.
        view.edit("redeemapply", apply.getPkValue());
        view.clickHyperlink("applybillno");
        BillShowParameter shown = (BillShowParameter) view.shownForms.get(0);
        assertEquals("cim_finapply", shown.getFormId());
        assertEquals(apply.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        // The application opens read-only in a new main tab.
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }

    // h: without a link the typed number is looked up; an unknown number opens nothing
    @Test
    public void applyBillNoFallsBackToTypedNumber() {
        FormView view = open(null);
        // An unknown typed number opens no form.
        view.edit("applybillno", "NO-SUCH");
        view.clickHyperlink("applybillno");
        assertTrue(view.shownForms.isEmpty());
        // A known number is found by billno and opens that application.
        view.edit("applybillno", "APPLY-1");
        view.clickHyperlink("applybillno");
        assertEquals(apply.getPkValue(), ((BillShowParameter) view.shownForms.get(0)).getPkId());
    }
}
