/*
 * After a deposit bill is converted into payment bills, adds an extra payment row for transfer
 * revenue when the source deposit was accepted by transfer. Each generated payment bill is matched
 * back to its deposit through sourcebillid. The deposit is reloaded with only the two fields the
 * rule needs. A new entry row is then appended that copies the source links from the first row.
 */
package kd.tmc.cim.formplugin.convert;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

@SuppressWarnings("all")
public class DepositDeal2PayBillConvertPlugin extends AbstractConvertPlugIn
{
    /**
     *功能描述:转单后事件
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e)
    {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // One conversion can yield several payment bills, so every target bill of the target main
        // type is handled.
        ExtendedDataEntity[] entries = entitySet.FindByEntityKey(this.getTgtMainType().getName());
        //存在一次生成多个目标单的情况
        for (ExtendedDataEntity entity:entries)
        {
            DynamicObject payBill =entity.getDataEntity();
            long billId = payBill.getLong("sourcebillid");
            QFilter qFilter = new QFilter("id","=",billId);
            DynamicObject depositBill = TmcDataServiceHelper.loadSingle("cim_deposit","accepttransfer,transferrevenue",qFilter.toArray());
            //如果是受让且受让收益大于零，追加受让收益行
            if (depositBill.getBoolean("accepttransfer"))
            {
                BigDecimal transferRevenue = depositBill.getBigDecimal("transferrevenue");
                // Only a strictly positive revenue adds a row; zero or negative revenue leaves the
                // bill as converted, e.g. 0.00 adds nothing while 150.00 adds a row of 150.00.
                if (transferRevenue.compareTo(BigDecimal.ZERO) >0)
                {
                    DynamicObjectCollection paymentEntries = payBill.getDynamicObjectCollection("entry");
                    // Without an existing row there is no source link to copy, so no revenue row
                    // is added.
                    if (EmptyUtil.isNoEmpty(paymentEntries))
                    {
                        //新增行沿用首行的源单信息
                        DynamicObject firstLine = paymentEntries.get(0);
                        DynamicObject revenueLine = paymentEntries.addNew();
                        revenueLine.set("seq",paymentEntries.size());
                        revenueLine.set("e_payableamt",transferRevenue);
                        revenueLine.set("e_actamt",transferRevenue);
                        revenueLine.set("e_sourcebillid",firstLine.get("e_sourcebillid"));
                        revenueLine.set("e_sourcebillentryid",firstLine.get("e_sourcebillentryid"));
                        revenueLine.set("e_remark",ResManager.loadKDString("受让收益",
                                "DepositDeal2PayBillConvertPlugin_0","tmc-cim-formplugin"));
                    }

                }
            }
        }
    }
}
