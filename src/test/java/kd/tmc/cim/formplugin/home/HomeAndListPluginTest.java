/*
 * Tests the status modification form, the two expiry cards and the bill-list org filter, each
 * opened through the host from its metadata.
 */
package kd.tmc.cim.formplugin.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * Each test stores bills in Store, opens a form or list through Host with its metadata, and checks
 * the model data, control captions or records that the plugins produce.
 */
public class HomeAndListPluginTest {

    /**
     * Midnight of the current day in the system zone, so stored and asserted dates compare equal.
     */
    private final Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    private DynamicObject org;
    private DynamicObject other;
    private DynamicObject cny;
    private DynamicObject bank;

    @Before
    public void setUp() {
        // Store is emptied first, so cards and lists show only this test's bills.
        Store.clear();
        RequestContext.get().setCurrUserId(1L);
        cny = Store.create("bd_currency", "number", "CNY");
        org = Store.create("bos_org", "number", "HQ");
        other = Store.create("bos_org", "number", "BR");
        bank = Store.create("bd_finorginfo", "name", "Bank A");
        // User 1 is granted the cim app for HQ only. BR stays ungranted, so tests can check that
        // its bills are excluded.
        Host.grant(1L, "cim", org.getLong("id"));
    }

    /**
     * Opens a form in ADDNEW status. params are key/value pairs passed as custom parameters, such
     * as selectedId and entityName.
     */
    private FormView open(String formId, Object... params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId("cim");
        parameter.setStatus(OperationStatus.ADDNEW);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return Host.showForm(parameter);
    }

    /**
     * The control must be a FieldEdit, otherwise the cast throws.
     */
    private String caption(FormView view, String key) {
        return ((FieldEdit) view.getControl(key)).getCaption().toString();
    }

    /**
     * By default a bill is in org HQ, has billstatus C, is offline, has amount 100 + days and
     * expires `days` after today. The bill number is "B" + days, so card contents and order can be
     * checked by number. Extra key/value pairs override the defaults.
     */
    private DynamicObject bill(String entity, int days, Object... more) {
        DynamicObject bill = Store.create(entity, "org", org, "billno", "B" + days, "billstatus", "C",
                "tradechannel", "offline", "finorginfo", bank, "currency", cny, "amount", 100 + days,
                "expiredate", DateUtils.getNextDay(today, days));
        for (int i = 0; i < more.length; i += 2) {
            bill.set((String) more[i], more[i + 1]);
        }
        return bill;
    }

    /**
     * Opens a card form and returns its entry rows' bill numbers in display order.
     */
    private List<Object> card(String formId) {
        List<Object> billnos = new ArrayList<>();
        for (DynamicObject row : open(formId).getModel().getEntryEntity("entryentity")) {
            billnos.add(row.get("billno"));
        }
        return billnos;
    }

    /**
     * Opens the cim_finsubscribe list. appId, the botp_draw call source and an extra QFilter can
     * each be null, so tests can leave any of them out.
     */
    private List<DynamicObject> list(String appId, Object source, QFilter filter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("cim_finsubscribe");
        parameter.setAppId(appId);
        parameter.setCustomParam("bos_call_source_type", source);
        if (filter != null) {
            parameter.getListFilterParameter().getQFilters().add(filter);
        }
        return ((BillList) Host.showList(parameter).getControl("billlistap")).getRecords();
    }

    @Test
    public void statusFormIsFilledFromReleaseBill() {
        // Release bill values the status form should copy.
        DynamicObject release = Store.create("cim_release", "org", org, "billno", "REL-1", "finorginfo", bank,
                "currency", cny, "amount", 20000, "submittime", today);
        // selectedId and entityName tell the form which bill to load and from which entity.
        FormView view = open("cim_modifystatus", "selectedId", release.getPkValue(), "entityName", "cim_release");
        DynamicObject data = view.getModel().getDataEntity();
        assertEquals("REL-1", data.get("billno"));
        assertEquals(org, data.get("org"));
        assertEquals(bank, data.get("finorginfo"));
        assertEquals(cny, data.get("currency"));
        assertEquals(0, new BigDecimal(20000).compareTo(data.getBigDecimal("amount")));
        assertEquals(today, data.get("submittime"));
        // id and name on the form keep the source bill's pk and entity name.
        assertEquals(release.getPkValue(), data.get("id"));
        assertEquals("cim_release", data.get("name"));
        assertEquals("解活单据号", caption(view, "billno"));
        assertEquals("解活金额", caption(view, "amount"));
        // submittime must be entered for a release bill.
        assertTrue(((FieldEdit) view.getControl("submittime")).isMustInput());
    }

    @Test
    public void statusFormLabelsFollowEntity() {
        // For a deposit application the form's amount comes from releaseamount.
        DynamicObject apply = Store.create("cim_deposit_apply", "currency", cny, "releaseamount", 300);
        FormView view = open("cim_modifystatus", "selectedId", apply.getPkValue(), "entityName", "cim_deposit_apply");
        assertEquals(0, new BigDecimal(300).compareTo(view.getModel().getDataEntity().getBigDecimal("amount")));
        assertEquals("解活申请单号", caption(view, "billno"));
        assertEquals("解活金额", caption(view, "amount"));
        // Unlike the release bill, submittime is optional here.
        assertFalse(((FieldEdit) view.getControl("submittime")).isMustInput());
        DynamicObject notice = Store.create("cim_noticerelease", "currency", cny);
        view = open("cim_modifystatus", "selectedId", notice.getPkValue(), "entityName", "cim_noticerelease");
        assertEquals("解活单据号", caption(view, "billno"));
        // A deposit gets neither release caption, so the captions stay the plain English ones.
        DynamicObject deposit = bill("cim_deposit", 0);
        view = open("cim_modifystatus", "selectedId", deposit.getPkValue(), "entityName", "cim_deposit");
        assertEquals("Bill No.", caption(view, "billno"));
        assertEquals("Amount", caption(view, "amount"));
    }

    // Earliest first, with the card's fields
    @Test
    public void depositCardListsBillsAboutToExpire() {
        // Two bills are included. B10 is offline with subscribe_done. B0 is online but has
        // pledge_ing and bebankstatus TS.
        bill("cim_deposit", 10, "bizstatus", "subscribe_done", "intdate", today);
        bill("cim_deposit", 0, "bizstatus", "pledge_ing", "tradechannel", "online", "bebankstatus", "TS");
        List<DynamicObject> rows = open("cim_depositexpirewarn").getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        // Earliest expiry comes first, so B0 is listed before B10.
        assertEquals("B0", rows.get(0).get("billno"));
        DynamicObject row = rows.get(1);
        assertEquals(org, row.get("org"));
        assertEquals(cny, row.get("currency"));
        // Amount of the 10-day bill: 100 + 10 = 110.
        assertEquals(0, new BigDecimal(110).compareTo(row.getBigDecimal("amount")));
        assertEquals(today, row.get("intdate"));
        assertEquals(DateUtils.getNextDay(today, 10), row.get("expiredate"));
    }

    @Test
    public void depositCardLeavesOutOtherBills() {
        // Included are subscribe_ing, subscribe_part and subscribe_done at exactly 30 days.
        // Excluded are redeem_done, billstatus B, online, the other org, already expired (-1) and
        // 31 days.
        bill("cim_deposit", 1, "bizstatus", "subscribe_ing");
        bill("cim_deposit", 2, "bizstatus", "subscribe_part");
        bill("cim_deposit", 3, "bizstatus", "redeem_done");
        bill("cim_deposit", 4, "bizstatus", "subscribe_done", "billstatus", "B");
        bill("cim_deposit", 5, "bizstatus", "subscribe_done", "tradechannel", "online");
        bill("cim_deposit", 6, "bizstatus", "subscribe_done", "org", other);
        bill("cim_deposit", -1, "bizstatus", "subscribe_done");
        bill("cim_deposit", 30, "bizstatus", "subscribe_done");
        bill("cim_deposit", 31, "bizstatus", "subscribe_done");
        // The asserted list shows the window runs up to 30 days after today.
        assertEquals(asList("B1", "B2", "B30"), card("cim_depositexpirewarn"));
    }

    @Test
    public void subscriptionCardListsBillsAboutToExpire() {
        // The subscription card reads finservicestatus and shows valuedate instead of intdate.
        bill("cim_finsubscribe", 5, "finservicestatus", "subscribe_done", "valuedate", today);
        DynamicObject row = open("cim_finsubexpirewarn").getModel().getEntryRowEntity("entryentity", 0);
        assertEquals("B5", row.get("billno"));
        assertEquals(today, row.get("valuedate"));
    }

    @Test
    public void subscriptionCardLeavesOutOtherBills() {
        // Only B2, which is online but pledge_ing, remains. subscribe_ing is dropped here, unlike
        // on the deposit card. billstatus A, the other org and 31 days are also excluded.
        bill("cim_finsubscribe", 1, "finservicestatus", "subscribe_ing");
        bill("cim_finsubscribe", 2, "finservicestatus", "pledge_ing", "tradechannel", "online");
        bill("cim_finsubscribe", 3, "finservicestatus", "subscribe_part", "billstatus", "A");
        bill("cim_finsubscribe", 4, "finservicestatus", "subscribe_part", "org", other);
        bill("cim_finsubscribe", 31, "finservicestatus", "subscribe_part");
        assertEquals(asList("B2"), card("cim_finsubexpirewarn"));
    }

    @Test
    public void drawListShowsOnlyGrantedOrgs() {
        // With app cim and the botp_draw source, the list keeps only bills from granted orgs.
        DynamicObject mine = bill("cim_finsubscribe", 1);
        bill("cim_finsubscribe", 2, "org", other);
        assertEquals(asList(mine), list("cim", "botp_draw", null));
    }

    @Test
    public void listWithoutDrawOrAppIdOrWithOrgFilterIsLeftAlone() {
        bill("cim_finsubscribe", 1);
        DynamicObject others = bill("cim_finsubscribe", 2, "org", other);
        // With no appId, or with no botp_draw source, both orgs' bills are listed.
        assertEquals(2, list(null, "botp_draw", null).size());
        assertEquals(2, list("cim", null, null).size());
        // When an org.id filter is already present it stands alone, so the ungranted BR bill is
        // returned.
        assertEquals(asList(others), list("cim", "botp_draw", new QFilter("org.id", "=", other.getPkValue())));
    }
}
