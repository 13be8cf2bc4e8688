/*
 * Completes redemption bills generated from pre-redemption applications. For each target bill it
 * reloads the source application through sourcebillid and follows it to the linked subscription.
 * It then fills the remaining copies or amount, the receiving account, the estimated revenue, the
 * redemption count and the renewal amount. The steps are ordered so that realrevenue is settled by
 * the redeem-way branches before setRenewalAmount reads it.
 */
package kd.tmc.cim.formplugin.convert;

import java.math.BigDecimal;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.cim.common.enums.RedeemWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

@SuppressWarnings("all")
public class FinApplyBill2RedeemBillConvertPlugin extends AbstractConvertPlugIn
{
    /**
     * 功能描述：构造查询参数
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e)
    {
        // Adds the source id to the fields the conversion queries from the source bill.
        e.addSrcField("id");
    }

    /**
     * 功能描述：字段映射之后，对目标单进一步处理
     */
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e)
    {
        //获取目标单数据包
        String descEntity = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(descEntity);
        for(ExtendedDataEntity dataEntity : billDataEntitys)
        {
            //获取目标单主表对象
            DynamicObject redeemBill = dataEntity.getDataEntity();
            //获取源单id
            Long srcId = (Long)redeemBill.get("sourcebillid");
            //加载源单
            DynamicObject finApply = TmcDataServiceHelper.loadSingle(srcId, getSrcMainType().getName());
            //获取预赎回对应的理财认购单
            DynamicObject finSubscribe = finApply.getDynamicObject("finsubscribe");
            //设置理财认购
            redeemBill.set("finbillno", finSubscribe);
            //根据赎回方式决定取值来源（份数/金额）
            String redeemWay = finApply.getString("redeemway");
            // Copies redemption subtracts the requested copies from the subscription's surplus,
            // e.g. 100 surplus minus 30 redeemed gives 70; any other way subtracts amounts
            // instead.
            if(RedeemWayEnum.copies_redeem.getValue().equals(redeemWay))
            {
                int copies = finApply.getInt("redemptioncopies");
                int surplusCopies = finSubscribe.getInt("surpluscopies");
                //设置剩余份数
                redeemBill.set("surpluscopies", surplusCopies - copies);
                // A missing subscription unit value counts as zero, so revenue becomes the whole
                // redeemed amount. Example: amount 1050, unit value 1.00 and copies 1000 give 1050
                // − 1000 = 50.
                BigDecimal srcIopv = Optional
                        .ofNullable(finSubscribe.getBigDecimal("iopv"))
                        .orElse(BigDecimal.ZERO);
                BigDecimal revenueAmt = redeemBill
                        .getBigDecimal("amount")
                        .subtract(srcIopv.multiply(redeemBill.getBigDecimal("copies")));
                redeemBill.set("realrevenue", revenueAmt);
            }
            else
            {
                BigDecimal amount = finApply.getBigDecimal("redemptionamount");
                BigDecimal surplusAmount = finSubscribe.getBigDecimal("surplusamount");
                redeemBill.set("surplusamount", surplusAmount.subtract(amount));
            }

            //根据结算账号来源重新取值
            DynamicObject settleAccount = finSubscribe.getDynamicObject("settleaccount");
            //如果为空则取认购单的理财账号
            if(EmptyUtil.isEmpty(settleAccount))
            {
                redeemBill.set("recaccount", finSubscribe.getString("finaccount"));
                redeemBill.set("recaccountf7", finSubscribe.getDynamicObject("finaccountf7"));
            }
            else
            {
                //取结算账号
                redeemBill.set("recaccount", finSubscribe.getString("settleaccount.bankaccountnumber"));
                redeemBill.set("recaccountf7", finSubscribe.getDynamicObject("settleaccount"));
            }
            //金额赎回且计划收益不为零时，设置暂估收益
            if(RedeemWayEnum.isAmountRedeem(redeemWay))
            {
               // A non-zero planned amount becomes the estimated realrevenue and sets both revenue
               // flags; a zero planned amount leaves them unchanged.
               if(finApply.getBigDecimal("planamount").compareTo(BigDecimal.ZERO) != 0)
               {
                   redeemBill.set("isrevenue", true);
                   redeemBill.set("ispushrev", true);
                   // 设置暂估收益
                   redeemBill.set("realrevenue", finApply.get("planamount"));
               }
            }
            // 设置赎回次数
            QFilter qFilter = new QFilter("finbillno", "=", finSubscribe.getPkValue());
            // Reads only the most recently created redemption of the same subscription. Its count
            // plus one becomes this bill's count, e.g. a last count of 2 gives 3; with no earlier
            // redemption the default of 1 stays.
            DynamicObjectCollection lastRedeem = QueryServiceHelper.query(CimEntityEnum.cim_redeem.getValue(),
                                                                          "redeemdate,count", qFilter.toArray(),
                                                                          "createtime desc", 1);
            redeemBill.set("count", 1);
            if(!lastRedeem.isEmpty())
            {
                redeemBill.set("lastredeemdate", lastRedeem.get(0).getDate("redeemdate"));
                redeemBill.set("count", lastRedeem.get(0).getInt("count") + 1);
            }
            // Runs last because it reads realrevenue, which the branches above may have set.
            setRenewalAmount(redeemBill, finSubscribe);
        }
    }

    /**
     * The renewal amount is zero unless the bill renews. A renewing bill takes the subscription
     * amount, plus realrevenue when capital rolls over, e.g. 10000 plus 300 revenue gives 10300.
     */
    private void setRenewalAmount(DynamicObject redeemBill, DynamicObject finSubscribe)
    {
        boolean isRenewal = redeemBill.getBoolean("isrenewal");
        BigDecimal renewalAmount = BigDecimal.ZERO;
        if(isRenewal)
        {
            boolean isRollCapital = redeemBill.getBoolean("isrollcapital");
            renewalAmount = finSubscribe.getBigDecimal("amount");
            if(isRollCapital)
            {
                BigDecimal realRevenue = redeemBill.getBigDecimal("realrevenue");
                renewalAmount = renewalAmount.add(realRevenue);
            }
        }
        redeemBill.set("renewalamount", renewalAmount);
    }

}
