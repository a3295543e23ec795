package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats millisecond times for the lists.
 */
public class DateFormatUtils {

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * Date and time separated by two spaces, e.g. "2026-12-17  09:30:00".
     */
    public static String formatDateTime(long time) {
        return format(time, "yyyy-MM-dd  HH:mm:ss");
    }

    public static String getCurrentTime() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Today gives "今" + daySuffix + time, yesterday "昨" + daySuffix + time, an earlier day its
     * date and the time.
     */
    public static String formatRelative(long time, SimpleDateFormat timeFormat, String daySuffix) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        String clock = timeFormat.format(new Date(time));
        if (isSameDay(day, today)) {
            return "今" + daySuffix + clock;
        }
        today.add(Calendar.DATE, -1);
        if (isSameDay(day, today)) {
            return "昨" + daySuffix + clock;
        }
        return format(time, "MM-dd") + " " + clock;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
