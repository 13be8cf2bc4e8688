/*
 * Tests the three bill conversions through Host.convert with the shipped rules: deposit to
 * payment bill, redemption application to redemption bill, subscription to redemption bill.
 */
package kd.tmc.cim.formplugin.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Each test stores source bills with Store, converts them with Host.convert using the shipped
 * rules, and asserts on the first converted bill. Expected values are worked out from the numbers
 * the tests store.
 */
public class ConvertPluginTest {

    /**
     * Anchor date for every test: expiry, redemption and valuation dates are stored as offsets
     * from it, and the expected expiry is computed from it.
     */
    private final Date day = DateUtils.getNextDay(new Date(), 0);
    private DynamicObject settle;
    private DynamicObject finAccount;

    @Before
    public void setUp() {
        // Store is emptied before each test, so redemption counts and valuation lookups see only
        // the bills this test creates.
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
        // Two accounts with different numbers, so a test can tell whether recaccount came from the
        // settlement account or from the financial account.
        settle = Store.create("bd_accountbanks", "bankaccountnumber", "6222-01");
        // Its number matches the "finaccount" string that sub() stores, so either field can
        // confirm the financial-account fallback.
        finAccount = Store.create("bd_accountbanks", "bankaccountnumber", "FIN-9");
    }

    /**
     * Builds a subscription with amount and remaining amount 100000, 1000 copies at iopv 1,
     * expiring on day, with redeempattern 7. Extra key/value pairs are applied after the defaults
     * and override them. An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private DynamicObject sub(Object... more) {
        DynamicObject sub = Store.create("cim_finsubscribe", "billno", "SUB-1", "amount", 100000,
                "surplusamount", 100000, "surpluscopies", 1000, "iopv", 1, "expiredate", day, "redeempattern", 7,
                "finaccount", "FIN-9", "finaccountf7", finAccount);
        // Steps by two, reading a field name and then its value.
        for (int i = 0; i < more.length; i += 2) {
            sub.set((String) more[i], more[i + 1]);
        }
        return sub;
    }

    /**
     * Converts a single source bill to cim_redeem and returns the first result. The source entity
     * id must be the one the bill was created under.
     */
    private DynamicObject one(String source, DynamicObject bill) {
        return Host.convert(source, "cim_redeem", bill.getPkValue()).get(0);
    }

    private static void assertAmount(String expected, Object actual) {
        // Uses compareTo instead of equals, so "150" also matches 150.00 at another scale. A
        // non-BigDecimal actual value throws ClassCastException.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    @Test
    public void depositAcceptedByTransferGetsRevenueRow() {
        // Both conditions are set: accepttransfer is true and transferrevenue is non-zero.
        DynamicObject deposit = Store.create("cim_deposit", "amount", 50000,
                "accepttransfer", true, "transferrevenue", 150);
        List<DynamicObject> rows = Host.convert("cim_deposit", "cas_paybill", deposit.getPkValue())
                .get(0).getDynamicObjectCollection("entry");
        // The revenue row is added after the deposit's own row, so it is read at index 1.
        assertEquals(2, rows.size());
        DynamicObject row = rows.get(1);
        assertAmount("150", row.get("e_payableamt"));
        assertAmount("150", row.get("e_actamt"));
        assertEquals(deposit.getPkValue(), row.get("e_sourcebillid"));
        // The revenue row has the same source entry id as the first row.
        assertEquals(rows.get(0).get("e_sourcebillentryid"), row.get("e_sourcebillentryid"));
        assertEquals("受让收益", row.get("e_remark"));
    }

    @Test
    public void depositWithoutTransferOrRevenueAddsNoRow() {
        // Each bill lacks one of the two conditions. noTransfer has revenue but no accepttransfer,
        // and zero has accepttransfer but no revenue. Each still converts to a single row.
        DynamicObject noTransfer = Store.create("cim_deposit", "amount", 100, "transferrevenue", 150);
        DynamicObject zero = Store.create("cim_deposit", "amount", 100, "accepttransfer", true);
        // One source id is passed per bill, and each produces its own payment bill.
        for (DynamicObject bill : Host.convert("cim_deposit", "cas_paybill", noTransfer.getPkValue(),
                zero.getPkValue())) {
            assertEquals(1, bill.getDynamicObjectCollection("entry").size());
        }
    }

    // Amount way, settlement account, first redemption, principal renewal
    @Test
    public void applicationByAmountFillsRedemption() {
        // The settlement account is set, so it should be preferred over FIN-9 for the receiving
        // account.
        DynamicObject sub = sub("settleaccount", settle);
        DynamicObject apply = Store.create("cim_finapply", "finsubscribe", sub, "redemptiondate", day,
                "redemptionamount", 40000, "planamount", 120, "isrenewal", true);
        DynamicObject redeem = one("cim_finapply", apply);
        assertEquals(sub, redeem.get("finbillno"));
        // 100000 remaining on the subscription minus the 40000 redeemed leaves 60000.
        assertAmount("60000", redeem.get("surplusamount"));
        assertTrue(redeem.getBoolean("isrevenue") && redeem.getBoolean("ispushrev"));
        // In the amount way, realised revenue is taken directly from the application's planamount
        // of 120.
        assertAmount("120", redeem.get("realrevenue"));
        assertEquals("6222-01", redeem.get("recaccount"));
        assertEquals(settle, redeem.get("recaccountf7"));
        // No earlier redemption exists, so count starts at 1 and lastredeemdate stays empty.
        assertEquals(1, redeem.getInt("count"));
        assertNull(redeem.get("lastredeemdate"));
        // Renewal is on but capital is not rolled, so only the 100000 principal renews.
        assertAmount("100000", redeem.get("renewalamount"));
    }

    // copies way, financial account, count from the latest redemption, rolled capital
    @Test
    public void applicationByCopiesCountsFromLatestRedemption() {
        DynamicObject sub = sub();
        Date last = DateUtils.getNextDay(day, -3);
        // Two earlier redemptions, with counts 1 and 2, dated 9 and 3 days before day. The new
        // bill should take the later one: count 2 + 1 = 3, and its date becomes lastredeemdate.
        Store.create("cim_redeem", "finbillno", sub, "count", 1, "redeemdate", DateUtils.getNextDay(day, -9));
        Store.create("cim_redeem", "finbillno", sub, "count", 2, "redeemdate", last);
        // 300 of the 1000 copies leaves 700. Revenue is 315 minus 300 copies × iopv 1, giving 15.
        // Rolled capital adds that to the principal: 100000 + 15 = 100015.
        DynamicObject apply = Store.create("cim_finapply", "finsubscribe", sub, "redeemway", "copies_redeem",
                "redemptioncopies", 300, "redemptionamount", 315, "planamount", 120,
                "isrenewal", true, "isrollcapital", true);
        DynamicObject redeem = one("cim_finapply", apply);
        assertAmount("700", redeem.get("surpluscopies"));
        assertAmount("15", redeem.get("realrevenue"));
        // No settleaccount is set, so the financial account FIN-9 fills recaccount.
        assertEquals("FIN-9", redeem.get("recaccount"));
        assertEquals(finAccount, redeem.get("recaccountf7"));
        assertEquals(3, redeem.getInt("count"));
        assertEquals(last, redeem.get("lastredeemdate"));
        assertAmount("100015", redeem.get("renewalamount"));
    }

    @Test
    public void applicationWithZeroPlanAndNoRenewalSetsNoRevenue() {
        // Neither planamount nor isrenewal is set. Revenue stays off and renewalamount stays 0
        // even though isrollcapital is true.
        DynamicObject apply = Store.create("cim_finapply", "finsubscribe", sub(), "redemptionamount", 100,
                "isrollcapital", true);
        DynamicObject redeem = one("cim_finapply", apply);
        assertFalse(redeem.getBoolean("isrevenue") || redeem.getBoolean("ispushrev"));
        assertAmount("0", redeem.get("realrevenue"));
        assertAmount("0", redeem.get("renewalamount"));
    }

    // Copies way with the latest valuation on the redemption date, principal redeposit
    @Test
    public void subscriptionByCopiesUsesLatestValuation() {
        // Copies way, with principal-only redeposit and a settlement account.
        DynamicObject sub = sub("redeemway", "copies_redeem", "expireredeposit", "principal", "settleaccount", settle);
        // Valuations are dated 5 and 1 days before day and 1 day after it. The conversion should
        // take 1.05, the latest that is not after day. 1000 copies × 1.05 = 1050, and the gain
        // over iopv 1 on 1000 copies is 50.
        for (Object[] v : new Object[][]{{-5, 1.02}, {-1, 1.05}, {1, 1.10}}) {
            Store.create("cim_valuation", "finsubscribe", sub, "valuationdate",
                    DateUtils.getNextDay(day, (Integer) v[0]), "iopv", v[1]);
        }
        DynamicObject redeem = one("cim_finsubscribe", sub);
        assertEquals(sub, redeem.get("finbillno"));
        assertEquals("6222-01", redeem.get("recaccount"));
        assertEquals(1, redeem.getInt("count"));
        assertAmount("1.05", redeem.get("iopv"));
        assertAmount("1050", redeem.get("amount"));
        assertAmount("50", redeem.get("realrevenue"));
        // Principal redeposit renews without rolling capital. All 1000 copies renew at the new
        // iopv.
        assertTrue(redeem.getBoolean("isrenewal"));
        assertFalse(redeem.getBoolean("isrollcapital"));
        assertAmount("1000", redeem.get("renewalcopies"));
        assertAmount("1.05", redeem.get("renewaliopv"));
        // New expiry is day plus the redeempattern of 7 days.
        assertEquals(DateUtils.getNextDay(day, 7), redeem.get("expiredate"));
    }

    @Test
    public void subscriptionByAmountWithPrincipalAndInterestRedeposit() {
        // Principal-and-interest redeposit turns on both renewal and rolled capital.
        DynamicObject sub = sub("expireredeposit", "principalint");
        // An existing redemption with count 1 makes the converted bill count 2.
        Store.create("cim_redeem", "finbillno", sub, "count", 1, "redeemdate", day);
        DynamicObject redeem = one("cim_finsubscribe", sub);
        assertTrue(redeem.getBoolean("isrenewal") && redeem.getBoolean("isrollcapital"));
        assertTrue(redeem.getBoolean("isrevenue"));
        // In the amount way the amount stays the subscription's 100000 and no renewal copies are
        // set.
        assertAmount("100000", redeem.get("amount"));
        assertAmount("0", redeem.get("renewalcopies"));
        assertEquals(finAccount, redeem.get("recaccountf7"));
        assertEquals(2, redeem.getInt("count"));
    }

    @Test
    public void subscriptionByCopiesWithoutValuationOrRedeposit() {
        // No valuation exists, so the subscription's own iopv 1.01 is used: 1000 × 1.01 = 1010.
        // Without expireredeposit, revenue stays 0 and both flags stay off.
        DynamicObject redeem = one("cim_finsubscribe", sub("redeemway", "copies_redeem", "iopv", 1.01));
        assertAmount("1.01", redeem.get("iopv"));
        assertAmount("1010", redeem.get("amount"));
        assertAmount("0", redeem.get("realrevenue"));
        assertFalse(redeem.getBoolean("isrenewal") || redeem.getBoolean("isrevenue"));
        assertAmount("0", redeem.get("renewalcopies"));
    }
}
