/*
 * Deposit date rules of the cash-investment module.
 */
package kd.tmc.cim.common.helper;

import java.util.Date;

import kd.tmc.fbp.common.helper.TermHelper;

public class DepositHelper {

    /**
     * The end date of an online deposit: the interest date plus the deadline code, a term such as "6m".
     */
    public static Date calEndDate(Date intDate, String deadline) {
        return TermHelper.getDateByTerm(deadline, intDate);
    }
}
