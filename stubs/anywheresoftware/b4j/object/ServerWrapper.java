// Stand-in for the absent runtime library: an HTTP server over Jetty 9.4 with handler classes and static files.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.CustomRequestLog;
import org.eclipse.jetty.server.RequestLogWriter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ServerWrapper extends AbsObjectWrapper<Server> {
    private BA ba;
    private int port = 8080;
    private String staticFolder = "www";
    private String logsFolder;
    private final LinkedHashMap<String, HandlerServlet> handlers = new LinkedHashMap<>();

    public void Initialize(BA ba, String eventName) { this.ba = ba; }

    public void setPort(int port) { this.port = port; }

    public void setStaticFilesFolder(String folder) { staticFolder = folder; }

    /** Request logs go to this folder (created when missing). */
    public void setLogsFileFolder(String folder) {
        new java.io.File(folder).mkdirs();
        logsFolder = folder;
    }

    /**
     * Each request to path creates bpr.rmac.ir.<className lower case>, calls _initialize(ba) and then
     * _handle(request, response); with singleThread both run on the main thread while the request waits.
     */
    public void AddHandler(String path, String className, boolean singleThread) {
        handlers.put(path, new HandlerServlet(className, singleThread));
    }

    /** Listens on the port (all interfaces); other paths are served from the static files folder. */
    public void Start() throws Exception {
        Server server = new Server(port);
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        ctx.setContextPath("/");
        java.io.File www = new java.io.File(staticFolder).getAbsoluteFile();
        www.mkdirs();
        ctx.setResourceBase(www.getPath());
        ctx.setWelcomeFiles(new String[] {"index.html"});
        for (var e : handlers.entrySet()) ctx.addServlet(new ServletHolder(e.getValue()), e.getKey());
        ServletHolder files = new ServletHolder("default", DefaultServlet.class);
        files.setInitParameter("resourceBase", www.getPath());
        files.setInitParameter("dirAllowed", "false");
        ctx.addServlet(files, "/");
        server.setHandler(ctx);
        if (logsFolder != null) {
            String log = new java.io.File(logsFolder, "yyyy_mm_dd.request.log").getAbsolutePath();
            server.setRequestLog(new CustomRequestLog(new RequestLogWriter(log), CustomRequestLog.NCSA_FORMAT));
        }
        server.start();
        setObject(server);
    }

    private class HandlerServlet extends HttpServlet {
        private final String className;
        private final boolean singleThread;

        HandlerServlet(String className, boolean singleThread) {
            this.className = className;
            this.singleThread = singleThread;
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            JServlet.ServletRequestWrapper rq = AbsObjectWrapper.ConvertToWrapper(new JServlet.ServletRequestWrapper(), req);
            JServlet.ServletResponseWrapper rs = AbsObjectWrapper.ConvertToWrapper(new JServlet.ServletResponseWrapper(), resp);
            Callable<Object> call = () -> {
                Class<?> cls = Class.forName(BA.packageName + "." + className.toLowerCase());
                Object h = cls.getDeclaredConstructor().newInstance();
                cls.getMethod("_initialize", BA.class).invoke(h, ba);
                cls.getMethod("_handle", JServlet.ServletRequestWrapper.class, JServlet.ServletResponseWrapper.class)
                        .invoke(h, rq, rs);
                return null;
            };
            try {
                if (singleThread) BA.runOnMainAndWait(call);
                else call.call();
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause instanceof InvocationTargetException && cause.getCause() != null) cause = cause.getCause();
                System.out.println("Server: handler " + className + " failed for " + req.getRequestURI());
                cause.printStackTrace();
                if (!resp.isCommitted()) resp.sendError(500, String.valueOf(cause));
            }
        }
    }
}
