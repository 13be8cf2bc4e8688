/*
 * Planned revenue of a financial application, and the day and interest arithmetic that the
 * revenue calculation shares.
 */
package kd.tmc.cim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import kd.tmc.fbp.common.model.ModelAgent;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RedeemBillHelper {

    /**
     * amount x planned rate (percent) x days / basis days, the days running from the interest date
     * (else the start date) to the expiry date; zero when any of these is missing.
     */
    public static BigDecimal calPlanAmount(ModelAgent agent) {
        BigDecimal amount = (BigDecimal) agent.getValue("amount");
        BigDecimal planRevenue = (BigDecimal) agent.getValue("planrevenue");
        Date startDate = EmptyUtil.isNoEmpty(agent.getValue("intdate")) ? (Date) agent.getValue("intdate")
                : (Date) agent.getValue("valuedate");
        Date expireDate = (Date) agent.getValue("expiredate");
        String basis = (String) agent.getValue("basis");
        if (EmptyUtil.isAnyoneEmpty(amount, planRevenue, startDate, expireDate, basis)) {
            return BigDecimal.ZERO;
        }
        return interest(amount, planRevenue, daysBetween(startDate, expireDate), basisDays(basis));
    }

    static BigDecimal interest(BigDecimal principal, BigDecimal ratePercent, int days, int basisDays) {
        return principal.multiply(ratePercent).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(100L * basisDays), 2, RoundingMode.HALF_UP);
    }

    static int daysBetween(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(start.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                end.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }

    /**
     * The days of a year that a basis such as Actual_360 names.
     */
    static int basisDays(String basis) {
        return Integer.parseInt(basis.substring(basis.lastIndexOf('_') + 1));
    }
}
