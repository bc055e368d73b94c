// Stand-in for the absent runtime library: a serial port over jSerialComm.
package anywheresoftware.b4j.serial;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import com.fazecast.jSerialComm.SerialPort;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Serial extends AbsObjectWrapper<SerialPort> {
    public void Initialize(String eventName) { }

    /** The system paths of the ports found, e.g. /dev/ttyUSB0. */
    public List ListPorts() {
        List l = new List();
        l.Initialize();
        for (SerialPort p : SerialPort.getCommPorts()) l.Add(p.getSystemPortPath());
        return l;
    }

    public void Open(String path) throws IOException {
        SerialPort p = SerialPort.getCommPort(path);
        if (!p.openPort()) throw new IOException("Cannot open serial port " + path);
        // reads block until data arrives, writes until sent
        p.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
        setObject(p);
    }

    /** stopBits: 0 or 1 one stop bit, 2 two; parity: 0 none, 1 odd, 2 even. */
    public void SetParams(int baud, int dataBits, int stopBits, int parity) {
        int sb = stopBits == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT;
        int pa = parity == 1 ? SerialPort.ODD_PARITY : parity == 2 ? SerialPort.EVEN_PARITY : SerialPort.NO_PARITY;
        getObject().setComPortParameters(baud, dataBits, sb, pa);
    }

    public boolean getDSR() { return getObject().getDSR(); }

    public void setDTR(boolean on) {
        if (on) getObject().setDTR();
        else getObject().clearDTR();
    }

    public void Close() {
        if (getObject() != null) getObject().closePort();
    }

    /** Blocks in read until at least one byte arrives. */
    public InputStream GetInputStream() { return getObject().getInputStream(); }

    public OutputStream GetOutputStream() { return getObject().getOutputStream(); }
}
