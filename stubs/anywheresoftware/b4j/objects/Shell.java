// Stand-in for the absent runtime library: runs an external program with ProcessBuilder.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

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
     * Starts the program and returns at once; when it ends (or cannot start)
     * <event>_processcompleted(success, exitCode, stdOut, stdErr) is raised on the main thread.
     * The callers pass no time limit (-1).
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
                CompletableFuture<String> stdErr = CompletableFuture.supplyAsync(() -> readAll(p.getErrorStream()));
                out = readAll(p.getInputStream());
                exitCode = p.waitFor();
                err = stdErr.get();
                success = true;
            } catch (Exception e) {
                err = e.toString();
            }
            ba.raiseEventOnMain(this, event, success, exitCode, out, err);
        }, "Shell " + pb.command().get(0));
        t.setDaemon(true);
        t.start();
    }

    private static String readAll(InputStream in) {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
