/*
 * Replacement for the treasury base library's interest calculation result: the total and its details.
 */
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.List;

public class IntBillInfo {

    private final BigDecimal amount;
    private final List<IntBillDetailInfo> details;

    public IntBillInfo(BigDecimal amount, List<IntBillDetailInfo> details) {
        this.amount = amount;
        this.details = details;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public List<IntBillDetailInfo> getDetails() {
        return details;
    }
}
