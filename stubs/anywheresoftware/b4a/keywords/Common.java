// Stand-in for the absent runtime library: the core keywords (logging, sleeps, number formats, ...).
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Common {
    public static final boolean True = true;
    public static final boolean False = false;
    public static final anywheresoftware.b4a.keywords.DateTime DateTime = new anywheresoftware.b4a.keywords.DateTime();
    public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();

    /** Wraps a resumable sub so that it can be awaited with WaitFor. */
    public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
    }

    public static void LogImpl(String id, String msg, int color) {
        System.out.println(msg);
    }

    public static void LogDebug(String msg) {
        System.out.println(msg);
    }

    public static void setDensity(double d) {
    }

    public static Exception LastException(BA ba) {
        return ba == null ? null : ba.lastException;
    }

    public static List ArrayToList(Object[] arr) {
        List l = new List();
        l.setObject(new ArrayList<>(Arrays.asList(arr)));
        return l;
    }

    // ---- resumable subs ----
    private static void resumeLater(BA ba, BA.ResumableSub rs, Object[] result) {
        BA.runOnMain(() -> {
            try {
                rs.resume(ba, result);
            } catch (Throwable t) {
                BA.printException(t, true);
            }
        });
    }

    /** Returns at once; resumes rs on the main thread after ms milliseconds. */
    public static void Sleep(BA ba, BA.ResumableSub rs, long ms) {
        BA.scheduler.schedule(() -> resumeLater(ba, rs, null), Math.max(0, ms), TimeUnit.MILLISECONDS);
    }

    /** Resumes waiter (result[0] = returned value) once the awaited sub returns, also if it already did. */
    public static void WaitFor(String event, BA ba, BA.ResumableSub waiter, Object sender) {
        // This stub ignores event and requires sender to be a ResumableSubWrapper, so it can only
        // await a resumable sub's return; B4X Wait For can await any event raised by any sender.
        BA.ResumableSub rs = ((ResumableSubWrapper) sender).getObject();
        synchronized (rs) {
            if (!rs.completed) {
                rs.waiter = waiter;
                rs.waiterBA = ba;
                return;
            }
        }
        resumeLater(ba, waiter, new Object[] { rs.returnValue });
    }

    public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
        BA.ResumableSub w;
        BA wba;
        synchronized (rs) {
            if (rs.completed) return; // the first return wins
            rs.completed = true;
            rs.returnValue = value;
            w = rs.waiter;
            wba = rs.waiterBA;
            rs.waiter = null;
        }
        if (w != null) resumeLater(wba, w, new Object[] { value });
    }

    public static void ExitApplication() {
        System.exit(0);
    }

    /**
     * This stub's body is empty, so nothing stops; in B4J, StopMessageLoop ends the message loop
     * that StartMessageLoop began.
     */
    public static void StopMessageLoop(BA ba) {
    }

    // ---- numbers ----
    public static String NumberFormat(double n, int minInts, int maxFracs) {
        return NumberFormat2(n, minInts, maxFracs, 0, true);
    }

    public static String NumberFormat2(double n, int minInts, int maxFracs, int minFracs, boolean grouping) {
        DecimalFormat f = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        f.setRoundingMode(RoundingMode.HALF_UP);
        f.setMinimumIntegerDigits(minInts);
        f.setMaximumFractionDigits(maxFracs);
        f.setMinimumFractionDigits(minFracs);
        f.setGroupingUsed(grouping);
        f.setGroupingSize(3);
        return f.format(n);
    }

    public static String SmartStringFormatter(String format, Object v) {
        // This stub ignores format and prints every value with no formatting; in B4X a smart
        // string format such as 1.2 formats the number the way NumberFormat does.
        if (v instanceof Double || v instanceof Float) return BA.NumberToString(((Number) v).doubleValue());
        return String.valueOf(v);
    }

    public static boolean IsNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static long Round(double d) {
        return Math.round(d);
    }
}
