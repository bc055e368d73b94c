// Stand-in for the absent runtime library: runs an external program with ProcessBuilder.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Shell extends AbsObjectWrapper<ProcessBuilder> {
    private String eventName;

    /** exe is looked up through PATH; each element of args is one argument. */
    public void Initialize(String eventName, String exe, List args) {
        this.eventName = eventName;
        java.util.List<String> cmd = new ArrayList<>();
        cmd.add(exe);
        if (args != null && args.getObject() != null) for (Object a : args.getObject()) cmd.add(String.valueOf(a));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.directory(new java.io.File(System.getProperty("user.dir")));
        setObject(pb);
    }

    /** Same as Initialize: the arguments are always passed verbatim (a space stays inside its argument). */
    public void InitializeDoNotHandleQuotes(String eventName, String exe, List args) {
        Initialize(eventName, exe, args);
    }

    /**
     * Starts the program and returns at once. When it ends (or cannot start, or runs past timeoutMs when that
     * is positive) <event>_processcompleted(success, exitCode, stdOut, stdErr) is raised on the main thread.
     */
    public void Run(BA ba, long timeoutMs) {
        ProcessBuilder pb = getObject();
        String event = eventName + "_processcompleted";
        Thread t = new Thread(() -> {
            boolean success = false;
            int exitCode = -1;
            String out = "", err = "";
            try {
                Process p = pb.start();
                ByteArrayOutputStream bout = new ByteArrayOutputStream(), berr = new ByteArrayOutputStream();
                Thread rOut = pump(p.getInputStream(), bout), rErr = pump(p.getErrorStream(), berr);
                if (timeoutMs > 0) success = p.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
                else { p.waitFor(); success = true; }
                if (success) exitCode = p.exitValue();
                else p.destroyForcibly();
                rOut.join(2000);
                rErr.join(2000);
                synchronized (bout) { out = bout.toString(StandardCharsets.UTF_8); }
                synchronized (berr) { err = berr.toString(StandardCharsets.UTF_8); }
                if (!success) err += (err.isEmpty() ? "" : "\n") + "Timeout after " + timeoutMs + " ms";
            } catch (Exception e) {
                err = e.toString();
            }
            ba.raiseEventOnMain(this, event, success, exitCode, out, err);
        }, "Shell " + pb.command().get(0));
        t.setDaemon(true);
        t.start();
    }

    private static Thread pump(InputStream in, ByteArrayOutputStream to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            try (in) {
                for (int n; (n = in.read(buf)) > 0; ) synchronized (to) { to.write(buf, 0, n); }
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
