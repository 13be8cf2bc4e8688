/*
 * Tests DepositApplySchemeBillEdit through the host: a cim_deposit_apply bill opened from its
 * metadata, scheme cards added to s_entry and their c_entry fields edited, lookups opened.
 */
package kd.tmc.cim.formplugin.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

/**
 * Each test drives the bill through view.edit, addRow and click, then reads back the card fields,
 * control flags, messages and lookup lists. Tips and errors are kept in separate lists, so each
 * assertion checks the kind of a message as well as its text.
 */
public class DepositApplySchemeBillEditTest {

    /**
     * HQ (CNY) is the only org granted to user 1; BR (USD) is not. bank and center differ only in
     * institution type. product is a fixed variety with isproduct set, and its number FIX-3M is
     * also the number of the centre product.
     */
    private DynamicObject cny, usd, org, other, bank, center, product, lpr;

    @Before
    public void setUp() {
        // Lookups are compared as exact lists, so the store must hold only the records made here
        // and in the test.
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
        cny = Store.create("bd_currency", "number", "CNY");
        usd = Store.create("bd_currency", "number", "USD");
        org = Store.create("bos_org", "number", "HQ", "currency", cny);
        other = Store.create("bos_org", "number", "BR", "currency", usd);
        // Only HQ is granted. This is why BR's scheme is missing from the scheme lookup and why HQ
        // is the only entry in the org lookup.
        Host.grant(1L, "cim", org.getLong("id"));
        bank = Store.create("bd_finorginfo", "finorgtype", Store.create("bd_finorgtype", "type", "bank"));
        center = Store.create("bd_finorginfo", "finorgtype", Store.create("bd_finorgtype", "type", "clearinghouse"));
        product = Store.create("cim_investvarieties", "number", "FIX-3M", "isproduct", true, "investtype", "fixed");
        lpr = Store.create("bd_referencerate", "number", "LPR", "currency", cny);
        // The centre product: a floating price of 1.75 off LPR, with sign "sub" and 10 points. The
        // variety test expects exactly these values on the card.
        Store.create("ifm_ldproduct", "number", "FIX-3M", "center", center, "currency", cny, "ratetype", "float",
                "productprice", new BigDecimal("1.75"), "referrate", lpr, "ratesignbp", "sub", "ratefloatpoints", 10);
    }

    private FormView open() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("cim_deposit_apply");
        parameter.setAppId("cim");
        parameter.setStatus(OperationStatus.ADDNEW);
        FormView view = Host.showForm(parameter);
        // One card row is added so that every test starts with a current s_entry row holding the
        // c_ and s_ fields.
        view.addRow("s_entry");
        return view;
    }

    /**
     * Reads with no row index, so it returns the value of the currently selected card. addRow
     * moves the selection to the new row, as the first test checks with index 1.
     */
    private static Object card(FormView view, String field) {
        return view.getModel().getValue(field);
    }

    /**
     * Required-ness is a property of the field control, so it is read from the view and not from
     * the model.
     */
    private static boolean must(FormView view, String key) {
        return view.<FieldEdit>getControl(key).isMustInput();
    }

    /**
     * Parses to midnight in the default time zone, so dates produced by term arithmetic compare
     * equal under assertEquals.
     */
    private static Date day(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * compareTo ignores scale, so "1.75" matches 1.7500 and "0" matches 0.00.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    /**
     * Lookups are compared by primary key, which checks both order and membership.
     */
    private static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    public void addedCardIsSelectedWithNewSchemeIdAndHeaderOrg() {
        // The first card is added before applyorg is set, so it gets a non-zero scheme id but no
        // org. The second card, added afterwards, becomes current at index 1 with a fresh id, org
        // HQ and HQ's currency CNY.
        FormView view = open();
        long first = (Long) card(view, "c_schemeid");
        assertNull(card(view, "c_org"));
        view.edit("applyorg", org.getPkValue());
        assertEquals(1, view.addRow("s_entry"));
        assertEquals(1, view.getModel().getEntryCurrentRowIndex("s_entry"));
        assertNotEquals(0L, first);
        assertNotEquals(first, card(view, "c_schemeid"));
        assertEquals(org.getPkValue(), ((DynamicObject) card(view, "c_org")).getPkValue());
        assertEquals(cny.getPkValue(), ((DynamicObject) card(view, "c_currency")).getPkValue());
    }

    @Test
    public void productVarietyFillsCardFromCentreProduct() {
        FormView view = open();
        // Inquiry is switched on first. In the next test the notice variety is chosen with inquiry
        // off, and nothing is filled.
        view.edit("inquiry", true);
        // Choosing FIX-3M copies the centre product's institution, currency, float type, rate
        // 1.75, LPR, sign sub and 10 points into the c_ fields. It mirrors institution, currency,
        // rate and variety into the s_ fields and sets the channel to offline.
        view.edit("c_investvarieties", product.getPkValue());
        assertEquals(center.getPkValue(), ((DynamicObject) card(view, "c_finorginfo")).getPkValue());
        assertEquals(cny.getPkValue(), ((DynamicObject) card(view, "c_currency")).getPkValue());
        assertEquals(center.getPkValue(), ((DynamicObject) card(view, "s_finorginfo")).getPkValue());
        assertEquals(cny.getPkValue(), ((DynamicObject) card(view, "s_currency")).getPkValue());
        assertEquals("float", card(view, "c_interesttype"));
        assertAmount("1.75", card(view, "c_interestrate"));
        assertAmount("1.75", card(view, "s_interestrate"));
        assertEquals(lpr.getPkValue(), ((DynamicObject) card(view, "c_referencerate")).getPkValue());
        assertEquals("sub", card(view, "c_ratesign"));
        assertAmount("10", card(view, "c_ratefloatpoint"));
        assertEquals("offline", card(view, "c_tradechannel"));
        assertEquals(product.getPkValue(), ((DynamicObject) card(view, "s_investvarieties")).getPkValue());
        // A fixed variety shows and requires the expiry-redeposit choice and hides the notice
        // days. With the channel offline, the deadline is not required.
        assertTrue(view.isVisible("c_expireredeposit") && must(view, "c_expireredeposit"));
        assertFalse(view.isVisible("c_prenoticeday") || must(view, "c_prenoticeday"));
        assertTrue(must(view, "c_referencerate") && must(view, "c_intdate") && !must(view, "c_deadline"));
        // Options are compared as value/caption pairs. A fixed product variety offers only fixed
        // and floating.
        assertEquals(Arrays.asList("fixed/Fixed rate", "float/Floating rate"), options(view));
    }

    private static List<String> options(FormView view) {
        return view.<ComboEdit>getControl("c_interesttype").getComboItems().stream()
                .map(i -> i.getValue() + "/" + i.getCaption()).collect(Collectors.toList());
    }

    @Test
    public void otherVarietiesSetRulesAndOptionsWithoutFilling() {
        // Neither variety has isproduct set, so these cases show the rules that follow investtype
        // alone.
        DynamicObject notice = Store.create("cim_investvarieties", "number", "N7", "investtype", "notice");
        DynamicObject struct = Store.create("cim_investvarieties", "number", "S1", "investtype", "struct");
        FormView view = open();
        view.edit("c_investvarieties", notice.getPkValue());
        assertNull(card(view, "c_finorginfo"));
        assertNull(card(view, "c_tradechannel"));
        // A notice variety shows and requires the notice days, hides the expiry-redeposit choice
        // and leaves no interest-type options.
        assertTrue(view.isVisible("c_prenoticeday") && must(view, "c_prenoticeday"));
        assertFalse(view.isVisible("c_expireredeposit") || must(view, "c_expireredeposit"));
        assertTrue(options(view).isEmpty());
        view.edit("inquiry", true);
        view.edit("c_investvarieties", struct.getPkValue());
        assertFalse(view.isVisible("c_prenoticeday"));
        // A struct variety also offers a rate range.
        assertEquals(Arrays.asList("fixed/Fixed rate", "float/Floating rate", "range/Rate range"), options(view));
    }

    @Test
    public void savedSchemeIsCopiedIntoCardAndClearingRenewsId() {
        DynamicObject scheme = Store.create("cim_depositscheme", "number", "DS-1", "org", org, "finorginfo", bank,
                "investvarieties", product, "currency", cny, "amount", 50000, "interestrate", 2.5, "term", "3m");
        FormView view = open();
        // Choosing a saved scheme makes its pk the card's scheme id. It copies term, org,
        // currency, institution, variety, amount 50000 and rate 2.5 onto the card and its summary.
        view.edit("c_depositscheme", scheme.getPkValue());
        assertEquals(scheme.getPkValue(), card(view, "c_schemeid"));
        assertEquals("3m", card(view, "c_term"));
        assertEquals(org.getPkValue(), ((DynamicObject) card(view, "c_org")).getPkValue());
        assertEquals("CNY", ((DynamicObject) card(view, "c_currency")).getString("number"));
        assertEquals(bank.getPkValue(), ((DynamicObject) card(view, "s_finorginfo")).getPkValue());
        assertEquals(product.getPkValue(), ((DynamicObject) card(view, "s_investvarieties")).getPkValue());
        assertAmount("50000", card(view, "s_amount"));
        assertAmount("2.5", card(view, "s_interestrate"));
        // Clearing the scheme gives the card a new non-zero id; it does not keep the scheme's pk.
        view.edit("c_depositscheme", null);
        assertNotEquals(scheme.getPkValue(), card(view, "c_schemeid"));
        assertNotEquals(0L, card(view, "c_schemeid"));
    }

    @Test
    public void datesAndTermFollowEachOtherAndOnlineUsesDeadline() throws ParseException {
        FormView view = open();
        view.edit("c_intdate", day("2024-01-10"));
        view.edit("c_expiredate", day("2024-04-10"));
        // 2024-01-10 to 2024-04-10 is exactly three months, so the term is derived as "3m".
        // Setting "1y" then moves the expiry to 2025-01-10.
        assertEquals("3m", card(view, "c_term"));
        view.edit("c_term", "1y");
        assertEquals(day("2025-01-10"), card(view, "c_expiredate"));
        // Online switches to the deadline code: the term is cleared and the deadline defaults to
        // "6m" (DepositTermEnum.SIXMONTH). The rate type becomes fixed, and the deadline and both
        // dates become required.
        view.edit("c_tradechannel", "online");
        assertNull(card(view, "c_term"));
        assertEquals("6m", card(view, "c_deadline"));
        assertEquals("fixed", card(view, "c_interesttype"));
        assertTrue(must(view, "c_deadline") && must(view, "c_intdate") && must(view, "c_expiredate"));
        view.edit("c_deadline", "3m");
        // 2024-01-10 plus the "3m" deadline is 2024-04-10, the same addition
        // DepositHelper.calEndDate makes.
        assertEquals(day("2024-04-10"), card(view, "c_expiredate"));
    }

    @Test
    public void badDatesAndTermsGoBack() throws ParseException {
        FormView view = open();
        view.edit("c_intdate", day("2024-01-10"));
        view.edit("c_term", "3m");
        // An expiry before the interest date is cleared, not put back. The term keeps "3m" and a
        // tip is shown.
        view.edit("c_expiredate", day("2024-01-01"));
        assertNull(card(view, "c_expiredate"));
        assertEquals("3m", card(view, "c_term"));
        assertEquals(Collections.singletonList("存款到期日必须大于存款起息日。"), view.tips);
        // An unparseable term goes back to "3m", the expiry stays empty and a second tip is added.
        view.edit("c_term", "three months");
        assertEquals("3m", card(view, "c_term"));
        assertNull(card(view, "c_expiredate"));
        assertEquals(2, view.tips.size());
        view.edit("c_expiredate", day("2024-02-10"));
        // 2024-03-01 is after the expiry 2024-02-10, so the interest date goes back to 2024-01-10.
        // This is reported as an error, not a tip.
        view.edit("c_intdate", day("2024-03-01"));
        assertEquals(day("2024-01-10"), card(view, "c_intdate"));
        assertEquals(Collections.singletonList("起息日不能大于存款到期日。"), view.errors);
        // Clearing the term also clears the expiry it had set.
        view.edit("c_term", null);
        assertNull(card(view, "c_expiredate"));
    }

    @Test
    public void deadlineChangeUsesDeadlineCodeUnlessOffline() throws ParseException {
        FormView view = open();
        view.edit("c_intdate", day("2024-01-10"));
        view.edit("c_term", "2m");
        // The channel is still empty here, so the deadline "1y" decides the expiry over the term
        // "2m": 2024-01-10 + 1y = 2025-01-10.
        view.edit("c_deadline", "1y");
        assertEquals(day("2025-01-10"), card(view, "c_expiredate"));
        // Offline makes the deadline optional and unused for the expiry. After choosing "6m", the
        // expiry is 2024-01-10 plus the term "2m", which is 2024-03-10.
        view.edit("c_tradechannel", "offline");
        assertFalse(must(view, "c_deadline"));
        view.edit("c_deadline", "6m");
        assertEquals(day("2024-03-10"), card(view, "c_expiredate"));
    }

    @Test
    public void interestTypeAndRangeSetRateFields() {
        FormView view = open();
        view.edit("c_interestrate", new BigDecimal("3.00"));
        // Switching to float zeroes the rate typed under fixed, sets the sign to "add"
        // (RateSignEnum.ADD) and makes a reference rate required.
        view.edit("c_interesttype", "float");
        assertAmount("0", card(view, "c_interestrate"));
        assertEquals("add", card(view, "c_ratesign"));
        assertTrue(must(view, "c_referencerate"));
        // With only the minimum set, the rate stays 0. Once both ends are set it becomes their
        // midpoint, (2.10 + 3.50) / 2 = 2.80, on both card and summary.
        view.edit("c_rangemin", new BigDecimal("2.10"));
        assertAmount("0", card(view, "c_interestrate"));
        view.edit("c_rangemax", new BigDecimal("3.50"));
        assertAmount("2.80", card(view, "c_interestrate"));
        assertAmount("2.80", card(view, "s_interestrate"));
    }

    @Test
    public void fixedTypeAndCurrencyClearFloatFields() {
        FormView view = open();
        view.edit("c_currency", cny.getPkValue());
        view.edit("c_referencerate", lpr.getPkValue());
        view.edit("c_ratefloatpoint", 5);
        view.edit("c_interesttype", "float");
        // Going back to fixed clears sign and reference rate, sets the float points to 0 rather
        // than null, and drops the reference-rate requirement.
        view.edit("c_interesttype", "fixed");
        assertNull(card(view, "c_ratesign"));
        assertNull(card(view, "c_referencerate"));
        assertAmount("0", card(view, "c_ratefloatpoint"));
        assertFalse(must(view, "c_referencerate"));
        view.edit("c_referencerate", lpr.getPkValue());
        // The currency change carries through to the summary and clears the LPR reference rate
        // chosen under CNY.
        view.edit("c_currency", usd.getPkValue());
        assertEquals(usd.getPkValue(), ((DynamicObject) card(view, "s_currency")).getPkValue());
        assertNull(card(view, "c_referencerate"));
    }

    @Test
    public void schemeAndOrgLookupsListGrantedAndUnchosen() {
        DynamicObject ds1 = Store.create("cim_depositscheme", "number", "DS-1", "org", org);
        DynamicObject ds2 = Store.create("cim_depositscheme", "number", "DS-2", "org", org);
        // DS-3 belongs to BR, which user 1 is not granted, so it is never listed.
        Store.create("cim_depositscheme", "number", "DS-3", "org", other);
        FormView view = open();
        view.click("c_depositscheme");
        assertEquals(ids(Arrays.asList(ds1, ds2)), ids(view.lookup));
        view.edit("c_depositscheme", ds1.getPkValue());
        // Once DS-1 is taken by the first card, the second card's lookup leaves it out.
        view.addRow("s_entry");
        view.click("c_depositscheme");
        assertEquals(ids(Collections.singletonList(ds2)), ids(view.lookup));
        view.click("c_org");
        assertEquals(ids(Collections.singletonList(org)), ids(view.lookup));
        // shownForms index 2 is the org lookup, the third list opened after the two scheme
        // lookups, and it is single-select.
        assertFalse(((ListShowParameter) view.shownForms.get(2)).isMultiSelect());
    }

    @Test
    public void varietyAndRateLookupsNeedInstitutionAndCurrency() {
        Store.create("cim_investvarieties", "number", "N7", "investtype", "notice");
        Store.create("bd_referencerate", "number", "SOFR", "currency", usd);
        FormView view = open();
        // With no institution and no currency, both lookups are cancelled and nothing is shown.
        // The missing institution is reported as an error, the missing currency as a tip.
        view.click("c_investvarieties");
        view.click("c_referencerate");
        assertTrue(view.shownForms.isEmpty());
        assertEquals(Collections.singletonList("请先选择“存款机构”。"), view.errors);
        assertEquals(Collections.singletonList("请先选择“存款币种”。"), view.tips);
        view.edit("c_finorginfo", bank.getPkValue());
        view.click("c_investvarieties");
        // With a bank institution, both varieties in the store are listed: FIX-3M and N7.
        assertEquals(2, view.lookup.size());
        view.edit("c_finorginfo", center.getPkValue());
        view.click("c_investvarieties");
        // With the clearing-house institution, only the product variety is listed, under the
        // centre-product caption. shownForms index 1 is that second variety lookup.
        assertEquals(ids(Collections.singletonList(product)), ids(view.lookup));
        assertEquals("结算中心存款产品", ((ListShowParameter) view.shownForms.get(1)).getCaption());
        view.edit("c_currency", cny.getPkValue());
        view.click("c_referencerate");
        // The reference-rate lookup keeps only rates in the card currency: LPR (CNY), not SOFR
        // (USD).
        assertEquals(ids(Collections.singletonList(lpr)), ids(view.lookup));
    }
}
