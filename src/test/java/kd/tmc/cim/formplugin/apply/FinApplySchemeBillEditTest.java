/*
 * Tests FinApplySchemeBillEdit through the host: a cim_finapply bill opened from its metadata,
 * scheme cards added to s_entry, card fields edited, lookups clicked.
 */
package kd.tmc.cim.formplugin.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;

/**
 * The bill is opened in setUp with header org HQ and currency CNY but no card. Each test calls
 * addRow before editing card fields.
 */
public class FinApplySchemeBillEditTest {

    private DynamicObject cny;
    private DynamicObject usd;
    private DynamicObject org;
    private DynamicObject bankA;
    /**
     * acctCny and acctUsd are HQ's accounts at bankA. A third CNY account belongs to the ungranted
     * org SUB, so a lookup listing two accounts or one shows the org and currency filters at work.
     */
    private DynamicObject acctCny;
    private DynamicObject acctUsd;
    private FormView view;

    @Before
    public void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
        cny = Store.create("bd_currency", "number", "CNY");
        usd = Store.create("bd_currency", "number", "USD");
        org = Store.create("bos_org", "number", "HQ", "currency", cny);
        // Only HQ is granted for cim to user 1.
        Host.grant(1L, "cim", org.getLong("id"));
        bankA = Store.create("bd_finorginfo", "name", "Bank A");
        acctCny = account(org, cny);
        acctUsd = account(org, usd);
        account(Store.create("bos_org", "number", "SUB"), cny);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("cim_finapply");
        parameter.setAppId("cim");
        parameter.setStatus(OperationStatus.ADDNEW);
        view = Host.showForm(parameter);
        // edit is used for the header values, so the plug-in reacts to them as to a user's change.
        view.edit("org", org);
        view.edit("currency", cny);
    }

    /**
     * Creates a bankA account for the company, with one fbasedataid entry per currency argument.
     * The number is "AC-" plus the company id, so both HQ accounts share one number.
     */
    private DynamicObject account(DynamicObject company, DynamicObject... currencies) {
        DynamicObject acct = Store.create("bd_accountbanks", "number", "AC-" + company.getLong("id"),
                "company", company, "bank", bankA);
        for (DynamicObject currency : currencies) {
            acct.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        }
        return acct;
    }

    /**
     * Reads with no row index, so it returns the value on the current card.
     */
    private Object card(String field) {
        return view.getModel().getValue(field);
    }

    /**
     * compareTo ignores scale, and the field name is passed as the failure message.
     */
    private void assertDec(String expected, String field) {
        assertEquals(field, 0, new BigDecimal(expected).compareTo((BigDecimal) card(field)));
    }

    /**
     * Midnight in the system zone, the zone RedeemBillHelper.daysBetween converts with, so day
     * counts come out whole.
     */
    private static Date d(String text) {
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * lookup is reset to null before the click, so a cancelled lookup reads as null and not as an
     * earlier list.
     */
    private List<DynamicObject> lookup(String key) {
        view.lookup = null;
        view.click(key);
        return view.lookup;
    }

    @Test
    public void newCardGetsIdNumberAndCurrency() {
        // A new card's s_ and c_ fields share one id and one generated number prefixed
        // CIM_FINSCHEME, and the card takes the header currency.
        view.addRow("s_entry");
        long id = (Long) card("s_schemeid");
        assertNotEquals(0L, id);
        assertEquals(id, card("c_schemeid"));
        assertTrue(((String) card("s_number")).startsWith("CIM_FINSCHEME"));
        assertEquals(card("s_number"), card("c_number"));
        assertEquals(cny, card("s_currency"));
    }

    @Test
    public void newCardWithoutOrgGetsOnlyAnId() {
        // org is cleared with setValue rather than edit. Without an org, each card still gets a
        // distinct id but neither a number nor a currency.
        view.getModel().setValue("org", null);
        view.addRow("s_entry");
        Object first = card("s_schemeid");
        view.addRow("s_entry");
        assertNotEquals(first, card("s_schemeid"));
        assertNull(card("s_number"));
        assertNull(card("s_currency"));
    }

    @Test
    public void copiesWayAmountGivesIopvAndPlannedAmount() {
        view.addRow("s_entry");
        view.edit("c_redeemway", "copies_redeem");
        view.edit("c_valuedate", d("2024-01-01"));
        view.edit("c_expiredate", d("2024-12-26"));
        view.edit("c_planrevenue", new BigDecimal("3.6"));
        view.edit("c_basis", "Actual_360");
        view.edit("c_buycopies", 1000);
        // 1050 over 1000 copies gives iopv 1.05, checked at scale 10. With no interest date, the
        // start date is used, and 2024-01-01 to 2024-12-26 is 360 days in leap 2024. So the plan
        // is 1050 x 3.6 x 360 / (100 x 360) = 37.80.
        view.edit("c_amount", 1050);
        assertEquals(new BigDecimal("1.0500000000"), card("c_iopv"));
        assertDec("37.80", "c_planamount");
        assertDec("37.80", "s_planamount");
        assertDec("1050", "s_amount");
    }

    @Test
    public void copiesWayRebalancesFromTheTwoKnownValues() {
        view.addRow("s_entry");
        view.edit("c_redeemway", "copies_redeem");
        view.edit("c_iopv", new BigDecimal("1.25"));
        // With iopv and copies known, amount = 1.25 x 800 = 1000. Changing iopv keeps the amount
        // and recomputes copies: 1000 / 1.6 = 625. With copies zeroed, a new amount gives 2000 /
        // 1.6 = 1250.
        view.edit("c_buycopies", 800);
        assertDec("1000", "c_amount");
        assertDec("1000", "s_amount");
        view.edit("c_iopv", new BigDecimal("1.6"));
        assertDec("625", "c_buycopies");
        view.edit("c_buycopies", 0);
        view.edit("c_amount", 2000);
        assertDec("1250", "c_buycopies");
    }

    @Test
    public void amountWayLeavesCopiesAloneAndRateOrBasisRecomputePlan() {
        view.addRow("s_entry");
        view.edit("c_redeemway", "amount_redeem");
        view.edit("c_valuedate", d("2024-01-01"));
        view.edit("c_expiredate", d("2024-12-26"));
        view.edit("c_basis", "Actual_360");
        // In amount mode, an amount leaves copies at 0.
        view.edit("c_amount", 36000);
        assertDec("0", "c_buycopies");
        // 36000 x 3.6 x 360 / 36000 = 1296.00. With Actual_365 it is 46656000 / 36500 =
        // 1278.2465..., rounded half-up to 1278.25.
        view.edit("c_planrevenue", new BigDecimal("3.6"));
        assertDec("1296.00", "c_planamount");
        view.edit("c_basis", "Actual_365");
        assertDec("1278.25", "c_planamount");
    }

    @Test
    public void datesAndTermFollowEachOther() {
        view.addRow("s_entry");
        view.edit("c_valuedate", d("2024-01-01"));
        // An expiry before the start date is cleared, with a tip.
        view.edit("c_expiredate", d("2023-12-01"));
        assertNull(card("c_expiredate"));
        assertEquals(Arrays.asList("理财到期日必须大于等于理财开始日。"), view.tips);
        // 2024-01-01 plus six months is 2024-07-01, and 15 more days reach 2024-07-16, so the term
        // is "6m15d". The term "1y" then gives 2025-01-01.
        view.edit("c_expiredate", d("2024-07-16"));
        assertEquals("6m15d", card("c_term"));
        view.edit("c_term", "1y");
        assertEquals(d("2025-01-01"), card("c_expiredate"));
    }

    @Test
    public void badTermGoesBackAndMissingTermClearsBothExpiries() {
        view.addRow("s_entry");
        // The header expiry is set first so the test can show that clearing the term empties it
        // too.
        view.edit("expiredate", d("2025-01-01"));
        view.edit("c_valuedate", d("2024-01-01"));
        view.edit("c_term", "1y");
        // An unparseable term goes back to "1y" with one tip and leaves the expiry at 2025-01-01.
        view.edit("c_term", "twelve months");
        assertEquals("1y", card("c_term"));
        assertEquals(1, view.tips.size());
        assertEquals(d("2025-01-01"), card("c_expiredate"));
        // Clearing the term clears the card expiry and the header expiredate.
        view.edit("c_term", null);
        assertNull(card("c_expiredate"));
        assertNull(view.getModel().getValue("expiredate"));
    }

    @Test
    public void startOrInterestDateOutsideTheSpanGoesBack() {
        view.addRow("s_entry");
        view.edit("c_valuedate", d("2024-01-01"));
        view.edit("c_expiredate", d("2024-06-30"));
        // A start date after the expiry goes back to 2024-01-01, with an error.
        view.edit("c_valuedate", d("2024-07-10"));
        assertEquals(d("2024-01-01"), card("c_valuedate"));
        // An interest date before the start date goes back to its previous value: null the first
        // time, 2024-03-01 the second. One after the expiry goes back as well. Each rejection adds
        // one error, four in the order asserted.
        view.edit("c_intdate", d("2023-12-01"));
        assertNull(card("c_intdate"));
        view.edit("c_intdate", d("2024-03-01"));
        view.edit("c_intdate", d("2023-12-01"));
        assertEquals(d("2024-03-01"), card("c_intdate"));
        view.edit("c_intdate", d("2024-08-01"));
        assertEquals(d("2024-03-01"), card("c_intdate"));
        assertEquals(Arrays.asList("理财开始日不能大于理财到期日。", "起息日不能小于理财开始日。",
                "起息日不能小于理财开始日。", "起息日不能大于理财到期日。"), view.errors);
    }

    @Test
    public void amountWayInterestDateFollowsStartDate() {
        view.addRow("s_entry");
        view.edit("c_redeemway", "amount_redeem");
        // In amount mode, the interest date follows the start date, here 2024-01-01.
        view.edit("c_valuedate", d("2024-01-01"));
        assertEquals(d("2024-01-01"), card("c_intdate"));
        view.edit("c_intdate", d("2024-01-20"));
        // An expiry before the interest date 2024-01-20 resets the interest date to the start date
        // 2024-01-01.
        view.edit("c_expiredate", d("2024-01-15"));
        assertEquals(d("2024-01-01"), card("c_intdate"));
        view.edit("c_intdate", d("2024-01-05"));
        // Moving the start date past the interest date 2024-01-05 pulls it along to 2024-01-10.
        // The term becomes "5d", from 2024-01-10 to 2024-01-15.
        view.edit("c_valuedate", d("2024-01-10"));
        assertEquals(d("2024-01-10"), card("c_intdate"));
        assertEquals("5d", card("c_term"));
        // On a second card the interest date is set before any start date. A start date of
        // 2024-01-20, after the expiry, is then cleared to null, its previous value, and the
        // interest date stays.
        view.addRow("s_entry");
        view.edit("c_redeemway", "amount_redeem");
        view.edit("c_expiredate", d("2024-01-15"));
        view.edit("c_intdate", d("2024-01-10"));
        view.edit("c_valuedate", d("2024-01-20"));
        assertNull(card("c_valuedate"));
        assertEquals(d("2024-01-10"), card("c_intdate"));
    }

    @Test
    public void redeemWaySetsBonusAndFactorySetsBasisAndWay() {
        view.addRow("s_entry");
        view.edit("c_redeemway", "copies_redeem");
        view.edit("c_revenueproject", Store.create("cim_revenueproject"));
        view.edit("c_intdate", d("2024-01-05"));
        view.edit("c_iopv", new BigDecimal("1.25"));
        view.edit("c_buycopies", 800);
        // Switching to amount mode sets the bonus way to amount_bonus and zeroes copies and iopv.
        // Switching back to copies sets copies_bonus and clears the revenue project and interest
        // date.
        view.edit("c_redeemway", "amount_redeem");
        assertEquals("amount_bonus", card("c_bonusway"));
        assertDec("0", "c_buycopies");
        assertDec("0", "c_iopv");
        view.edit("c_redeemway", "copies_redeem");
        assertEquals("copies_bonus", card("c_bonusway"));
        assertNull(card("c_revenueproject"));
        assertNull(card("c_intdate"));
        // A cash factory brings its basis Actual_365 and amount redemption. A reinvest factory
        // with no basis leaves Actual_360, not the previous Actual_365, and copies redemption.
        view.edit("c_productfactory", Store.create("cim_productfactory", "profittype", "cash", "basis", "Actual_365"));
        assertEquals("Actual_365", card("c_basis"));
        assertEquals("amount_redeem", card("c_redeemway"));
        view.edit("c_productfactory", Store.create("cim_productfactory", "profittype", "reinvest"));
        assertEquals("Actual_360", card("c_basis"));
        assertEquals("copies_redeem", card("c_redeemway"));
    }

    @Test
    public void unfitFactoryOrProductIsCleared() {
        DynamicObject bankB = Store.create("bd_finorginfo", "name", "Bank B");
        DynamicObject cash = Store.create("cim_productfactory", "profittype", "cash");
        view.addRow("s_entry");
        view.edit("c_productfactory", cash);
        // A cash product under a cash factory keeps the factory. A reinvest product clears it, the
        // same profit-type rule as FinSubscribeHelper.validateProfitType.
        view.edit("c_product", Store.create("cim_finproduct", "profittype", "cash", "finorginfo", bankA));
        assertEquals(cash, card("c_productfactory"));
        view.edit("c_product", Store.create("cim_finproduct", "profittype", "reinvest", "finorginfo", bankA));
        assertNull(card("c_productfactory"));
        // Choosing bankB clears the bankA product, which validateFinOrgInfo would reject, and the
        // summary takes bankB.
        view.edit("c_finorginfo", bankB);
        assertNull(card("c_product"));
        assertEquals(bankB, card("s_finorginfo"));
    }

    @Test
    public void accountPickedOnHeaderGoesToCard() {
        view.addRow("s_entry");
        // The account-number lookup lists all three accounts in the store, SUB's included.
        assertEquals(3, lookup("c_finaccount").size());
        // With inquiry off, the USD account chosen on the header reaches no card.
        view.edit("finaccountf7", acctUsd);
        assertNull(card("c_finaccountf7"));
        view.edit("inquiry", true);
        // With inquiry on, the CNY account is copied to the card as reference, number and
        // institution bankA. The header field is then emptied for the next pick.
        view.edit("finaccountf7", acctCny);
        assertEquals(acctCny, card("c_finaccountf7"));
        assertEquals(acctCny.get("number"), card("c_finaccount"));
        assertEquals(bankA, card("c_finorginfo"));
        assertNull(view.getModel().getValue("finaccountf7"));
        // Typing an account number by hand drops the picked account reference.
        view.edit("c_finaccount", "6222-9");
        assertNull(card("c_finaccountf7"));
    }

    @Test
    public void currencyChangeWithInquiryUpdatesEveryCard() {
        DynamicObject both = account(org, cny, usd);
        view.addRow("s_entry");
        // With inquiry off, a header currency change leaves the card at CNY.
        view.edit("currency", usd);
        assertEquals(cny, card("s_currency"));
        view.edit("currency", cny);
        view.edit("inquiry", true);
        DynamicObject usdProduct = Store.create("cim_finproduct", "currency", usd);
        view.edit("c_product", usdProduct);
        view.edit("finaccountf7", acctCny);
        view.addRow("s_entry");
        view.edit("c_product", Store.create("cim_finproduct", "currency", cny));
        view.edit("finaccountf7", both);
        // With inquiry on, USD reaches every card's summary. On the first card, read by explicit
        // indexes, the USD product stays while the CNY-only account and its number are cleared. On
        // the current card, the CNY product is cleared and the two-currency account stays.
        view.edit("currency", usd);
        assertEquals(usd, view.getModel().getValue("s_currency", 0));
        assertEquals(usd, card("s_currency"));
        assertEquals(usdProduct, view.getModel().getValue("c_product", 0, 0));
        assertNull(view.getModel().getValue("c_finaccountf7", 0, 0));
        assertNull(view.getModel().getValue("c_finaccount", 0, 0));
        assertNull(card("c_product"));
        assertEquals(both, card("c_finaccountf7"));
    }

    @Test
    public void lookupsListOrgAccountsCurrencyProductsAndVarietyFactories() {
        DynamicObject product = Store.create("cim_finproduct", "currency", cny, "profittype", "reinvest");
        Store.create("cim_finproduct", "currency", usd);
        DynamicObject variety = Store.create("cim_investvarieties");
        DynamicObject cash = Store.create("cim_productfactory", "investvarieties", variety, "profittype", "cash");
        DynamicObject reinvest = Store.create("cim_productfactory", "investvarieties", variety, "profittype", "reinvest");
        Store.create("cim_productfactory", "investvarieties", Store.create("cim_investvarieties"));
        view.addRow("s_entry");
        // Settlement accounts are HQ's in any currency. The finance account lookup also needs the
        // header currency CNY, and products are limited to CNY.
        assertEquals(Arrays.asList(acctCny, acctUsd), lookup("c_settleaccount"));
        assertEquals(Arrays.asList(acctCny), lookup("c_finaccountf7"));
        assertEquals(Arrays.asList(product), lookup("c_product"));
        // Factories are first narrowed to the variety, then to the chosen product's profit type
        // reinvest, as FinSubscribeHelper.addFilterToInvestModel builds them.
        view.edit("c_investvarieties", variety);
        assertEquals(Arrays.asList(cash, reinvest), lookup("c_productfactory"));
        view.edit("c_product", product);
        assertEquals(Arrays.asList(reinvest), lookup("c_productfactory"));
    }

    @Test
    public void lookupsWithoutCurrencyOrVarietyAreCancelled() {
        // Without a header currency, the account and product lookups are each cancelled with a
        // currency tip. Without a variety, the factory lookup is cancelled with its own tip.
        view.getModel().setValue("currency", null);
        view.addRow("s_entry");
        assertNull(lookup("c_finaccountf7"));
        assertNull(lookup("c_product"));
        assertNull(lookup("c_productfactory"));
        assertEquals(Arrays.asList("请先选择币种。", "请先选择币种。", "“投资品种”值不能为空。"), view.tips);
    }
}
