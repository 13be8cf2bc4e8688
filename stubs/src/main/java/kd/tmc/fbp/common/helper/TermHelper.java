/*
 * Replacement for the treasury base library's term helper: a term is written as years, months
 * and days, e.g. "1y", "6m", "90d", "1y2m15d", parts in that order and any left out.
 */
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TermHelper {

    private static final Pattern TERM = Pattern.compile("(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?");

    /**
     * An empty term is accepted; a badly written one gets a tip and is refused.
     */
    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        if (EmptyUtil.isEmpty(term) || TERM.matcher(term).matches()) {
            return true;
        }
        view.showTipNotification("The term " + term + " must be written as years, months and days, e.g. 1y2m15d.");
        return false;
    }

    public static Date getDateByTerm(String term, Date date) {
        Matcher parts = TERM.matcher(term);
        if (!parts.matches()) {
            throw new IllegalArgumentException("bad term " + term);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        for (int i = 0; i < fields.length; i++) {
            if (parts.group(i + 1) != null) {
                calendar.add(fields[i], Integer.parseInt(parts.group(i + 1)));
            }
        }
        return calendar.getTime();
    }

    public static Date getDateByBaseDate4ymd(String term, Date date) {
        return getDateByTerm(term, date);
    }
}
