/*
 * Completes redemption bills generated directly from financial subscriptions. For each target bill
 * it takes the subscription id from the first converted source row and reloads the subscription.
 * It then sets the linked subscription, the receiving account, the redemption count, the renewal
 * flags, the latest valuation figures and the expiry date. Renewal copies rely on the copies and
 * iopv already set by the valuation step, so the order of steps matters.
 */
package kd.tmc.cim.formplugin.convert;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.cim.common.enums.ExpireRedepositTypeEnum;
import kd.tmc.cim.common.enums.RedeemWayEnum;
import kd.tmc.cim.common.helper.BusinessHelper;
import kd.tmc.cim.common.util.StringUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

@SuppressWarnings("all")
public class FinSubscribeBill2RedeemBillConvertPlugin extends AbstractConvertPlugIn {
	
	/**
	 * 功能描述：构造查询参数
	 */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // Makes sure the source id is loaded, so it can be read back from the source rows during
        // field mapping.
        e.addSrcField("id");
    }

    /**
     * 功能描述：字段映射之后，对目标单进一步处理
     */
    @Override
	public void afterFieldMapping(AfterFieldMappingEventArgs e) {
		//获取目标单数据包
		String descEntity = getTgtMainType().getName();
		ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(descEntity);
		for(ExtendedDataEntity dataEntity : billDataEntitys) {
			//获取目标单主表对象
			DynamicObject redeemBill = dataEntity.getDataEntity();
			//获取源单明细
			@SuppressWarnings("unchecked")
			List<DynamicObject> srcRows = (List<DynamicObject>) dataEntity.getValue("ConvertSource");
			// Only the first source row is read; other rows of the same target bill do not affect
			// which subscription is chosen.
			DynamicObject srcRow = srcRows.get(0);

			//根据字段映射取理财认购单id
			Long srcId = (Long) e.getFldProperties().get("id").getValue(srcRow);
			//获取理财认购
			DynamicObject finSubscribe = TmcDataServiceHelper.loadSingle(srcId, getSrcMainType().getName());
			//将认购单赋值到赎回单
			redeemBill.set("finbillno", finSubscribe);
			//根据结算账号重新赋值收款账号
			DynamicObject settleAccount = finSubscribe.getDynamicObject("settleaccount");
			if(EmptyUtil.isEmpty(settleAccount)) {
				redeemBill.set("recaccount", finSubscribe.getString("finaccount"));
				redeemBill.set("recaccountf7", finSubscribe.getDynamicObject("finaccountf7"));
			}else {
				redeemBill.set("recaccount", finSubscribe.getString("settleaccount.bankaccountnumber"));
				redeemBill.set("recaccountf7", finSubscribe.getDynamicObject("settleaccount"));
			}
			   // 设置赎回次数
            QFilter qFilter = new QFilter("finbillno", "=", srcId);
            DynamicObjectCollection lastRedeem = QueryServiceHelper.query(CimEntityEnum.cim_redeem.getValue(),
                                                                          "redeemdate,count", qFilter.toArray(),
                                                                          "createtime desc", 1);
            redeemBill.set("count", 1);
            if(!lastRedeem.isEmpty())
            {
                redeemBill.set("lastredeemdate", lastRedeem.get(0).getDate("redeemdate"));
                redeemBill.set("count", lastRedeem.get(0).getInt("count") + 1);
            }
            //设置自动续存
            String expireRedeposit = finSubscribe.getString("expireredeposit");
            // Principal renewal only marks the bill as renewing. Principal-and-interest renewal
            // also rolls capital and, for amount redemption as read from the target bill, marks
            // revenue.
            if (StringUtils.equals(ExpireRedepositTypeEnum.PRINCIPALREDEPOSIT.getValue(),expireRedeposit)){
                // 本金续存
                redeemBill.set("isrenewal", Boolean.TRUE);
            }
            else if (StringUtils.equals(ExpireRedepositTypeEnum.PRINCIPALINTREDEPOSIT.getValue(),expireRedeposit)){
                //本息续存
                redeemBill.set("isrenewal", Boolean.TRUE);
                redeemBill.set("isrollcapital", Boolean.TRUE);
                if (RedeemWayEnum.amount_redeem.getValue().equals(redeemBill.getString("redeemway"))){
                    redeemBill.set("isrevenue", Boolean.TRUE);
                }
            }
            //如果是份额赎回, 计算获取最新估值
            String redeemWay = finSubscribe.getString("redeemway");
            Date redeemDate = redeemBill.getDate("redeemdate");
            // This branch checks the subscription's redeem way, whereas the renewal checks use the
            // redeem way on the target bill.
            if (EmptyUtil.equals(redeemWay,RedeemWayEnum.copies_redeem.getValue())){
                BigDecimal latestValuation = BusinessHelper.getLatestValuation(redeemDate, finSubscribe.getPkValue());
                redeemBill.set("iopv", latestValuation);
                BigDecimal buyCopies = redeemBill.getBigDecimal("copies");
                // Amount is the latest valuation times copies, and revenue is that amount less the
                // subscription unit value times copies, e.g. 1.05 × 1000 = 1050, minus 1.00 × 1000
                // gives 50.
                BigDecimal amount = latestValuation.multiply(buyCopies);
                redeemBill.set("amount", amount);
                BigDecimal finSubscribeIopv = finSubscribe.getBigDecimal("iopv");
                redeemBill.set("realrevenue", amount.subtract(finSubscribeIopv.multiply(buyCopies)));
            }
            //续存时设置续存份数和单位净值
            if (redeemBill.getBoolean("isrenewal")){
                // Renewal copies and unit value copy the values just set, so this block must
                // follow the valuation step.
                if (RedeemWayEnum.copies_redeem.getValue().equals(redeemBill.getString("redeemway"))){
                    redeemBill.set("renewalcopies", redeemBill.getBigDecimal("copies"));
                    redeemBill.set("renewaliopv", redeemBill.getBigDecimal("iopv"));
                }
            }
			//根据赎回日期和赎回周期重新计算到期日期
			if(EmptyUtil.isNoEmpty(redeemDate)) {
				int redeemPattern = redeemBill.getInt("redeempattern");
				redeemBill.set("expiredate", DateUtils.getNextDay(redeemDate, redeemPattern));
			}
		}
	}
}
