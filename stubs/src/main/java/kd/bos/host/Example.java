/*
 * The example that README starts, standing in for a person at the host platform: it stores a
 * little sample data, grants the current user its org, opens each plug-in's entry point once
 * through the host and prints what each computed.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.tmc.fbp.common.util.DateUtils;

public class Example {

    private static final String APP = "cim";

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1L);
        Date today = DateUtils.getNextDay(new Date(), 0);
        DynamicObject cny = Store.create("bd_currency", "number", "CNY");
        DynamicObject org = Store.create("bos_org", "number", "HQ", "currency", cny);
        DynamicObject bank = Store.create("bd_finorginfo", "name", "Bank A",
                "finorgtype", Store.create("bd_finorgtype", "type", "bank"));
        DynamicObject account = Store.create("bd_accountbanks", "number", "6222-01", "bankaccountnumber", "6222-01",
                "company", org, "bank", bank);
        account.getDynamicObjectCollection("currency").addNew().set("fbasedataid", cny);
        Host.grant(1L, APP, org.getLong("id"));
        DynamicObject sub = Store.create("cim_finsubscribe", "org", org, "billno", "SUB-1", "billstatus", "C",
                "finservicestatus", "subscribe_done", "finorginfo", bank, "currency", cny, "amount", 100000,
                "surplusamount", 100000, "intdate", DateUtils.getNextDay(today, -60), "expiredate",
                DateUtils.getNextDay(today, 20), "planrevenue", new BigDecimal("3.60"), "basis", "Actual_360",
                "iopv", 1, "expireredeposit", "principal", "settleaccount", account, "redeempattern", 1);
        Store.create("cim_valuation", "finsubscribe", sub, "valuationdate", today, "iopv", new BigDecimal("1.02"));
        DynamicObject apply = Store.create("cim_finapply", "org", org, "billno", "APPLY-1", "finsubscribe", sub,
                "redemptiondate", today, "redemptionamount", 40000, "planamount", 120);
        DynamicObject deposit = Store.create("cim_deposit", "org", org, "billno", "DEP-1", "billstatus", "C",
                "bizstatus", "subscribe_done", "tradechannel", "offline", "finorginfo", bank, "currency", cny,
                "amount", 50000, "intdate", DateUtils.getNextDay(today, -90), "expiredate",
                DateUtils.getNextDay(today, 10), "accepttransfer", true, "transferrevenue", 150);
        DynamicObject release = Store.create("cim_release", "org", org, "billno", "REL-1", "currency", cny,
                "amount", 20000, "submittime", today);
        Store.create("cim_investvarieties", "number", "FIX-3M", "isproduct", true, "investtype", "fixed");
        Store.create("ifm_ldproduct", "number", "FIX-3M", "center", bank, "currency", cny, "ratetype", "fixed",
                "productprice", new BigDecimal("1.75"));

        FormView redeem = Host.showForm(bill("cim_redeem"));
        redeem.edit("org", org.getPkValue());
        redeem.edit("finbillno", sub.getPkValue());
        redeem.edit("redeemdate", today);
        redeem.edit("isrevenue", true);
        redeem.invokeOperation("submit");
        DynamicObject redeemBill = redeem.getModel().getDataEntity();
        System.out.println("RedeemBillEdit: " + values(redeemBill, "billno", "billstatus", "amount", "iopv",
                "expiredate", "isrenewal", "renewalamount", "revenueamount", "realrevenue", "ispushrev", "recaccount")
                + " plan rows " + redeemBill.getDynamicObjectCollection("entrys").size());

        FormView finApply = Host.showForm(bill("cim_finapply"));
        finApply.edit("org", org.getPkValue());
        finApply.edit("currency", cny.getPkValue());
        finApply.addRow("s_entry");
        finApply.edit("c_redeemway", "copies_redeem");
        finApply.edit("c_buycopies", 1000);
        finApply.edit("c_amount", 1050);
        System.out.println("FinApplySchemeBillEdit: " + values(finApply.getModel().getEntryRowEntity("s_entry", 0),
                "s_number", "s_amount") + " card " + values(finApply.getModel().getEntryRowEntity("c_entry", 0),
                "c_number", "c_iopv", "c_planamount"));

        FormView depositApply = Host.showForm(bill("cim_deposit_apply"));
        depositApply.edit("applyorg", org.getPkValue());
        depositApply.addRow("s_entry");
        depositApply.edit("c_investvarieties", Store.find("cim_investvarieties", null).get(0).getPkValue());
        System.out.println("DepositApplySchemeBillEdit: card " + values(depositApply.getModel().getEntryRowEntity("c_entry", 0),
                "c_currency.number", "c_finorginfo.name", "c_interesttype", "c_interestrate", "c_tradechannel"));

        FormShowParameter status = bill("cim_modifystatus");
        status.setCustomParam("selectedId", release.getPkValue());
        status.setCustomParam("entityName", "cim_release");
        System.out.println("ModifyStatusEdit: " + values(Host.showForm(status).getModel().getDataEntity(),
                "billno", "amount", "currency.number", "name"));

        for (String card : new String[]{"cim_depositexpirewarn", "cim_finsubexpirewarn"}) {
            FormView cardView = Host.showForm(bill(card));
            System.out.println(card + ": " + cardView.getModel().getEntryEntity("entryentity").size() + " bill(s), first "
                    + values(cardView.getModel().getEntryRowEntity("entryentity", 0), "billno", "expiredate"));
        }

        ListShowParameter list = new ListShowParameter();
        list.setBillFormId("cim_finsubscribe");
        list.setAppId(APP);
        list.setCustomParam("bos_call_source_type", "botp_draw");
        BillList billList = Host.showList(list).getControl("billlistap");
        System.out.println("MainOrgPermissionPlugin: " + billList.getRecords().size() + " subscription(s) listed");

        System.out.println("DepositDeal2PayBillConvertPlugin: payment rows "
                + Host.convert("cim_deposit", "cas_paybill", deposit.getPkValue()).get(0).getDynamicObjectCollection("entry").size());
        List<DynamicObject> fromApply = Host.convert("cim_finapply", "cim_redeem", apply.getPkValue());
        System.out.println("FinApplyBill2RedeemBillConvertPlugin: " + values(fromApply.get(0), "finbillno.billno",
                "amount", "surplusamount", "realrevenue", "count", "recaccount"));
        List<DynamicObject> fromSub = Host.convert("cim_finsubscribe", "cim_redeem", sub.getPkValue());
        System.out.println("FinSubscribeBill2RedeemBillConvertPlugin: " + values(fromSub.get(0), "finbillno.billno",
                "amount", "isrenewal", "count", "lastredeemdate", "expiredate"));
    }

    private static BillShowParameter bill(String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(APP);
        parameter.setStatus(OperationStatus.ADDNEW);
        return parameter;
    }

    private static String values(DynamicObject record, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            Object value = record.get(name);
            text.append(name).append('=').append(value instanceof Date ? DateUtils.formatString((Date) value, "yyyy-MM-dd") : value).append(' ');
        }
        return text.toString().trim();
    }
}
