package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.serial.Serial;

// The ESC/POS receipt printer on the USB serial port whose DSR line is up (main._dsrport).
public class escposprinter {
public BA ba;
public Common __c = null;
public Serial _port = null;
public java.io.OutputStream _out = null;
// Text put before every printed line and before printed weights.
public String _lineprefix = "";
public String _weightprefix = "";
public String  _initialize(BA _ba, Object _callback, String _eventname) throws Exception{
ba = _ba;
_port = new Serial();
_port.Initialize(_eventname);
_port.Open(main._dsrport);
// 19200 baud, 8 data bits, 1 stop bit, no parity: the rate main._findusbports probes.
_port.SetParams(19200,8,1,0);
_out = _port.GetOutputStream();
return "";
}
// Sends raw bytes; nothing is sent while the port is not open.
public String  _send(byte[] _b) throws Exception{
if (_out == null) { 
Common.LogImpl("", "printer port not open",0);
return "";}
_out.write(_b);
_out.flush();
return "";
}
// ESC @: initialize the printer.
public String  _reset() throws Exception{
return _send(new byte[]{0x1B,0x40});
}
// ESC a n: 0 left, 1 centre, 2 right.
public String  _setalignment(int _n) throws Exception{
return _send(new byte[]{0x1B,0x61,(byte) _n});
}
public String  _printtext(String _s) throws Exception{
return _send(_s.getBytes("UTF-8"));
}
}
