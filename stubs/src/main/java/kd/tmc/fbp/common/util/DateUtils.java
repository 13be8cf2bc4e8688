/*
 * Replacement for the treasury base library's date helper: day arithmetic, formatting, and the
 * span between two dates written as a term of years, months and days ("1y2m15d").
 */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.time.Period;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String getDiff_ymd(Date start, Date end) {
        Period period = Period.between(start.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                end.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        String term = (period.getYears() != 0 ? period.getYears() + "y" : "")
                + (period.getMonths() != 0 ? period.getMonths() + "m" : "")
                + (period.getDays() != 0 ? period.getDays() + "d" : "");
        return term.isEmpty() ? "0d" : term;
    }

    public static Date getNextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
