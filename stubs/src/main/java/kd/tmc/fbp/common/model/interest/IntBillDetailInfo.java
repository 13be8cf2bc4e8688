/*
 * Replacement for the treasury base library's interest detail: one period, its principal, rate,
 * basis days and interest.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.Date;

public class IntBillDetailInfo {

    private final Date beginDate;
    private final Date endDate;
    private final int days;
    private final BigDecimal principle;
    private final BigDecimal rate;
    private final int basisDay;
    private final BigDecimal amount;

    public IntBillDetailInfo(Date beginDate, Date endDate, int days, BigDecimal principle, BigDecimal rate,
                             int basisDay, BigDecimal amount) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.days = days;
        this.principle = principle;
        this.rate = rate;
        this.basisDay = basisDay;
        this.amount = amount;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getDays() {
        return days;
    }

    public BigDecimal getPrinciple() {
        return principle;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public int getBasisDay() {
        return basisDay;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
