// Stand-in for the absent runtime library: the per-module context that raises events and runs code on the main thread.
package anywheresoftware.b4a;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import javafx.application.Platform;

public class BA {
    public static String packageName = "bpr.rmac.ir";
    public static ThreadLocal<Object> senderHolder = new ThreadLocal<>();
    /** Daemon scheduler for delays (timers, sleeps); the delayed work is handed to the main thread. */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "runtime-scheduler");
        t.setDaemon(true);
        return t;
    });

    public HashMap<String, Method> htSubs;
    public Exception lastException;
    private final String moduleClassName;
    private final SubDelegator target;
    private Class<?> moduleClass;

    public BA(String pkg, String moduleClassName, SubDelegator target) {
        this.moduleClassName = moduleClassName;
        this.target = target;
    }

    // ---- nested types ----
    public abstract static class ResumableSub {
        public int state;
        public int catchState;
        // completion bookkeeping used by Common.WaitFor / ReturnFromResumableSub
        public boolean completed;
        public Object returnValue;
        public ResumableSub waiter;
        public BA waiterBA;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public interface IterableList {
        int getSize();

        Object Get(int index);
    }

    // ---- module / events ----
    public Class<?> getModuleClass() {
        if (moduleClass == null) {
            try {
                moduleClass = Class.forName(moduleClassName, false, BA.class.getClassLoader());
            } catch (Exception e) {
                if (target != null) moduleClass = target.getClass();
            }
        }
        return moduleClass;
    }

    public Object getTarget() {
        return target;
    }

    public void loadHtSubs(Class<?> cls) {
        htSubs = new HashMap<>();
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_") && !m.isSynthetic()) {
                m.setAccessible(true);
                htSubs.putIfAbsent(m.getName().substring(1).toLowerCase(), m);
            }
        }
    }

    public boolean subExists(String event) {
        if (htSubs == null && getModuleClass() != null) loadHtSubs(getModuleClass());
        return htSubs != null && event != null && htSubs.containsKey(event.toLowerCase());
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        String key = event == null ? "" : event.toLowerCase();
        if (params == null) params = new Object[0];
        try {
            senderHolder.set(sender);
            if (target != null) {
                Object r = target.callSub(key, sender, params);
                if (r != SubDelegator.SubNotFound) return r;
            }
            if (!subExists(key)) return null;
            Method m = htSubs.get(key);
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++)
                args[i] = i < params.length ? params[i] : defaultValue(types[i]);
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
        } catch (InvocationTargetException e) {
            printException(e.getCause(), true);
        } catch (Throwable e) {
            printException(e, true);
        }
        return null;
    }

    private static Object defaultValue(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return '\0';
        if (t == double.class) return 0d;
        if (t == float.class) return 0f;
        if (t == long.class) return 0L;
        if (t == byte.class) return (byte) 0;
        if (t == short.class) return (short) 0;
        return 0;
    }

    /**
     * This stub ignores allowDuringPause and throwErrorIfMissingSub, so a missing sub always gives
     * null; the runtime library throws when throwErrorIfMissingSub is true.
     */
    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
            Object... params) {
        return raiseEvent(sender, event, params);
    }

    public void raiseEventOnMain(Object sender, String event, Object... params) {
        runOnMain(() -> raiseEvent(sender, event, params));
    }

    public void setLastException(Exception e) {
        lastException = e;
    }

    // ---- main thread (the JavaFX Application Thread) ----
    public static void runOnMain(Runnable r) {
        Platform.runLater(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                printException(t, true);
            }
        });
    }

    public static boolean isMainThread() {
        return Platform.isFxApplicationThread();
    }

    public static <T> T runOnMainAndWait(Callable<T> c) throws Exception {
        if (isMainThread()) return c.call();
        FutureTask<T> task = new FutureTask<>(c);
        runOnMain(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw e;
        }
    }

    // ---- static helpers ----
    public static String NumberToString(int n) {
        return Integer.toString(n);
    }

    public static String NumberToString(long n) {
        return Long.toString(n);
    }

    public static String NumberToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return Double.toString(d);
        if (d == Math.rint(d) && Math.abs(d) < 1e18) return Long.toString((long) d);
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static int switchObjectToInt(Object value, Object... cases) {
        for (int i = 0; i < cases.length; i++)
            if (cases[i] != null && cases[i].equals(value)) return i;
        return -1;
    }

    public static String TypeToString(Object o, boolean clsType) {
        if (o == null) return "null";
        StringBuilder sb = new StringBuilder("[");
        for (Field f : o.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            try {
                f.setAccessible(true);
                if (sb.length() > 1) sb.append(", ");
                Object v = f.get(o);
                sb.append(f.getName()).append('=')
                        .append(v instanceof Double ? NumberToString((Double) v) : String.valueOf(v));
            } catch (Exception e) {
                // skip unreadable field
            }
        }
        return sb.append(']').toString();
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public static void printException(Throwable t, boolean notUsed) {
        if (t != null) t.printStackTrace();
    }
}
