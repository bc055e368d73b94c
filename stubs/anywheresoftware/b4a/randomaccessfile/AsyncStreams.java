// Stand-in for the absent runtime library: reads a stream on its own thread and raises
// <prefix>_newdata(byte[]), <prefix>_error and <prefix>_terminated on the main thread.
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.BA;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;

public class AsyncStreams {
    private InputStream in;
    private OutputStream out;
    private Thread reader;
    private volatile boolean closed;

    public void Initialize(BA ba, InputStream in, OutputStream out, String prefix) {
        this.in = in;
        // This stub has no Write method, so out is never written to and is kept only so that Close
        // can close it; the library's AsyncStreams also sends data through its output stream.
        this.out = out;
        String p = prefix.toLowerCase();
        closed = false;
        reader = new Thread(() -> {
            byte[] buf = new byte[8192];
            while (!closed) {
                int n;
                try {
                    n = in.read(buf);
                } catch (InterruptedIOException e) { // read timeout (e.g. a serial port): try again
                    continue;
                } catch (IOException e) {
                    if (!closed) BA.runOnMain(() -> {
                        ba.setLastException(e);
                        ba.raiseEvent(this, p + "_error");
                    });
                    return;
                }
                if (n < 0) {
                    if (!closed) ba.raiseEventOnMain(this, p + "_terminated");
                    return;
                }
                if (n > 0) ba.raiseEventOnMain(this, p + "_newdata", (Object) Arrays.copyOf(buf, n));
            }
        }, "asyncstreams-" + p);
        reader.setDaemon(true);
        reader.start();
    }

    public void Close() {
        closed = true;
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            // ignore
        }
        try {
            if (out != null) out.close();
        } catch (IOException e) {
            // ignore
        }
        if (reader != null) reader.interrupt();
    }
}
