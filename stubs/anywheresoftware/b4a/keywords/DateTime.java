// Stand-in for the absent runtime library: date and time keywords (system default time zone).
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Locale;

public class DateTime {
    /**
     * The default date pattern here is yyyy/MM/dd; B4X's DateTime.DateFormat defaults to
     * MM/dd/yyyy.
     */
    private static String dateFormat = "yyyy/MM/dd";
    private static String timeFormat = "HH:mm:ss";

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static void setDateFormat(String f) {
        dateFormat = f;
    }

    public static void setTimeFormat(String f) {
        timeFormat = f;
    }

    public static String Date(long ticks) {
        return new SimpleDateFormat(dateFormat, Locale.US).format(new java.util.Date(ticks));
    }

    public static String Time(long ticks) {
        return new SimpleDateFormat(timeFormat, Locale.US).format(new java.util.Date(ticks));
    }

    private static ZonedDateTime at(long ticks) {
        return Instant.ofEpochMilli(ticks).atZone(ZoneId.systemDefault());
    }

    public static int GetYear(long ticks) {
        return at(ticks).getYear();
    }

    public static int GetMonth(long ticks) {
        return at(ticks).getMonthValue();
    }

    public static int GetDayOfMonth(long ticks) {
        return at(ticks).getDayOfMonth();
    }

    public static int GetHour(long ticks) {
        return at(ticks).getHour();
    }

    public static int GetMinute(long ticks) {
        return at(ticks).getMinute();
    }
}
