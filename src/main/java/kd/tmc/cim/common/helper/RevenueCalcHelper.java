/*
 * Revenue of a redemption on the subscription's planned rate and basis, as one detail period.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RevenueCalcHelper {

    /**
     * Revenue on the amount from the day after the subscription's last revenue end date (else its
     * interest date) to the redemption date.
     */
    public static IntBillInfo callInt(Long finBillId, Date redeemDate, BigDecimal amount) {
        DynamicObject finBill = TmcDataServiceHelper.loadSingle(finBillId, CimEntityEnum.cim_finsubscribe.getValue());
        Date lastEndIntDate = finBill.getDate("endinstdate");
        Date startDate = lastEndIntDate != null ? DateUtils.getNextDay(lastEndIntDate, 1) : finBill.getDate("intdate");
        return calc(finBill, startDate, redeemDate, amount);
    }

    /**
     * Revenue on the subscription's remaining amount from the start date (else its interest date)
     * to the end date.
     */
    public static IntBillInfo callInt(Long finBillId, Date startDate, Date endDate) {
        DynamicObject finBill = TmcDataServiceHelper.loadSingle(finBillId, CimEntityEnum.cim_finsubscribe.getValue());
        return calc(finBill, startDate != null ? startDate : finBill.getDate("intdate"), endDate,
                finBill.getBigDecimal("surplusamount"));
    }

    /**
     * Null when a date or the basis is missing, or when the period ends before it starts.
     */
    private static IntBillInfo calc(DynamicObject finBill, Date startDate, Date endDate, BigDecimal principal) {
        String basis = finBill.getString("basis");
        if (EmptyUtil.isAnyoneEmpty(startDate, endDate, basis)) {
            return null;
        }
        BigDecimal rate = finBill.getBigDecimal("planrevenue");
        int days = RedeemBillHelper.daysBetween(startDate, endDate);
        if (days < 0) {
            return null;
        }
        int basisDays = RedeemBillHelper.basisDays(basis);
        BigDecimal amount = RedeemBillHelper.interest(principal, rate, days, basisDays);
        return new IntBillInfo(amount, Collections.singletonList(
                new IntBillDetailInfo(startDate, endDate, days, principal, rate, basisDays, amount)));
    }
}
