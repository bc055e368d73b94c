/*
 * Reads weight readings from up to two serial ports through AsyncStreams and turns each incoming
 * buffer into a number. That number goes to main's display text and to mycode's reported weight.
 * _process_globals must run first, because it creates the Serial, AsyncStreams and Timer objects
 * that _initserialports opens and starts. Both data handlers set the shared _signalreceived flag,
 * and _tmr_tick either clears it or shows "No Signal" when nothing arrived since the last tick.
 * Both handlers also share _receivedtext, _parsedweight, _scaledweight and _lastweight.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.randomaccessfile.AsyncStreams;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.serial.Serial;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class checkweightmdl {
	public checkweightmdl() {
    }
    public static checkweightmdl mostCurrent = new checkweightmdl();
    public static BA ba;
	static {
		// The BA is tied to this module's class name, and loadHtSubs registers its methods so that
		// events named like Astream1_NewData reach the matching handler below.
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.checkweightmdl", null);
		ba.loadHtSubs(checkweightmdl.class);
		// Only a shell BA gets the SHELL and CREATE events raised here.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.checkweightmdl", ba);
		}
		
	}

	public static Common __c;
	public static String _receivedtext = "";
	public static Serial _firstserial;
	public static Serial _secondserial;
	public static AsyncStreams _stream1;
	public static AsyncStreams _stream2;
	public static List _uart_list;
	public static double _lastweight = 0;
	public static Timer _tmr;
	public static double _parsedweight = 0;
	public static double _scaledweight = 0;
	public static boolean _signalreceived = false;
	public static ByteConverter _byteconverter;
	/**
	 * _weight1 and _weight2 hold the last value parsed per port; a frame that fails to parse
	 * leaves them as they were, so the display repeats the previous reading.
	 */
	public static double _weight1 = 0;
	public static double _weight2 = 0;
	public static dateutils _dateutils;
	public static cssutils _cssutils;
	public static main _main;
	public static mycode _mycode;
	public static act_materialsetting _act_materialsetting;
	public static act_setprinter _act_setprinter;
	public static externalprinter _externalprinter;
	public static act_bachnumber _act_bachnumber;
	public static act_rebooting _act_rebooting;
	public static act_selectshift _act_selectshift;
	public static act_selformulla _act_selformulla;
	public static act_selscallevel _act_selscallevel;
	public static act_seloperator _act_seloperator;
	public static act_setdate _act_setdate;
	public static dbutils _dbutils;
	public static printermdl _printermdl;
	public static showmenu _showmenu;
	public static xuiviewsutils _xuiviewsutils;

public static Class<?> getObject() {
		return checkweightmdl.class;
	}
	/**
	 * Closes the first stream after logging; unlike the second port's handler it does not go on to
	 * the terminated handler.
	 */
	public static String  _astream1_error() throws Exception{
Common.LogImpl("83014657","Error1: "+BA.ObjectToString(Common.LastException(ba)),0);
_stream1.Close();
return "";
}
public static String  _astream1_newdata(byte[] _buffer) throws Exception{
String _strweight = "";
int _kgindex = 0;
int _kspindex = 0;
String _hexstring = "";
int _rind = 0;
int _rheadindx = 0;
_signalreceived = __c.True;
_receivedtext = _byteconverter.StringFromBytes(_buffer,"UTF8");
try { _kgindex = -1;
// When a frame holds both markers, ">>" wins over "wn".
if (_receivedtext.indexOf(">>")>-1) { 
_kgindex = _receivedtext.indexOf(">>");}
else if(_receivedtext.indexOf("wn")>-1) { 
_kgindex = _receivedtext.indexOf("wn");};
// The marker is two characters and eight more are read, so the text needs at least ten characters
// from the marker on, as in ">>0001.250" with the marker at 0.
if (_kgindex>-1 && _receivedtext.length()>_kgindex+9) { 
// Traced: ">>0001.250" gives "0001.250", scaled to 1250 and rounded, so _weight1 is 1250.
_strweight = _receivedtext.substring(_kgindex+2,_kgindex+10);
if (__c.IsNumber(_strweight)) { 
 // reading is in kilograms; keep grams
_scaledweight = Double.parseDouble(_strweight)*1000;
_weight1 = __c.Round(_scaledweight);
 };
 }else if(_receivedtext.indexOf("+")>-1) { 
_kspindex = _receivedtext.indexOf("+");
if (_kspindex>-1) { 
// Seven characters after the plus sign are taken without scaling, so "+0012500" gives 12500; with
// fewer than seven following, substring throws and the catch below keeps the old weight.
_strweight = _receivedtext.substring(_kspindex+1,_kspindex+8);
if (__c.IsNumber(_strweight)) { 
_parsedweight = Double.parseDouble(_strweight);
_weight1 = _parsedweight;
 };
 };
 }else {
 // no text marker: look for markers in the raw bytes as hex
_hexstring = _byteconverter.HexFromBytes(_buffer);
Common.LogImpl("82949151",_hexstring,0);
_kspindex = -1;
_rheadindx = -1;
// Each byte becomes two hex digits; the six digits after "BB" are parsed as a decimal number, so
// any A to F digit there throws and is caught.
_rind = _hexstring.indexOf("BB");
_rheadindx = _hexstring.indexOf("E0");
if (_rind>-1) { 
_hexstring = _hexstring.substring(_rind+2,_rind+8);
_weight1 = Double.parseDouble(_hexstring);
 };
if (_rheadindx>-1 && _hexstring.length()>_rheadindx+10) { 
 // "E0" marks a negative weight
_weight1 = Double.parseDouble(_hexstring.substring(_rheadindx+2,_rheadindx+8))*-1;
 };
 };
 } 
       catch (Exception e) {
			// After a failure the code below still runs, redrawing the display with the unchanged
			// weight.
			ba.setLastException(e);
Common.LogImpl("82949170",Common.LastException(ba).getMessage(),0);
 };
_mycode._reportweight = __c.Round(_weight1);
_lastweight = _weight1;
_main._lcdtext = __c.NumberFormat2(_weight1/1000,1,3,3,__c.False)+" Kg";
_main._showweight();
_main.validateLength(_receivedtext);
return "";
}
public static String  _astream1_terminated() throws Exception{
Common.LogImpl("83080193","Connection1 is broken.",0);
Common.LogImpl("83080194","Status1: Close",0);
return "";
}
public static String  _astream2_error() throws Exception{
Common.LogImpl("83211265","Error2: "+BA.ObjectToString(Common.LastException(ba)),0);
_stream2.Close();
// Calling the terminated handler here logs the broken-connection messages once the stream is
// closed.
_astream2_terminated();
return "";
}
/**
 * Follows the same parsing steps as the first port but writes _weight2, and it resets the locals
 * and logs the raw text before parsing.
 */
public static String  _astream2_newdata(byte[] _buffer) throws Exception{
String _strweight = "";
int _kgindex = 0;
int _kspindex = 0;
String _hexstring = "";
int _rind = 0;
int _rheadindx = 0;
_strweight = "";
_kspindex = -1;
_hexstring = "";
_rheadindx = -1;
_signalreceived = __c.True;
_receivedtext = _byteconverter.StringFromBytes(_buffer,"UTF8");
Common.LogImpl("83145731",_receivedtext,0);
try { _kgindex = -1;
if (_receivedtext.indexOf(">>")>-1) { 
_kgindex = _receivedtext.indexOf(">>");}
else if(_receivedtext.indexOf("wn")>-1) { 
_kgindex = _receivedtext.indexOf("wn");};
if (_kgindex>-1 && _receivedtext.length()>_kgindex+9) { 
_strweight = _receivedtext.substring(_kgindex+2,_kgindex+10);
if (__c.IsNumber(_strweight)) { 
 // reading is in kilograms; keep grams
_scaledweight = Double.parseDouble(_strweight)*1000;
_weight2 = __c.Round(_scaledweight);
 };
 }else if(_receivedtext.indexOf("+")>-1) { 
_kspindex = _receivedtext.indexOf("+");
if (_kspindex>-1) { 
_strweight = _receivedtext.substring(_kspindex+1,_kspindex+8);
if (__c.IsNumber(_strweight)) { 
_parsedweight = Double.parseDouble(_strweight);
_weight2 = _parsedweight;
 };
 };
 }else {
 // no text marker: look for markers in the raw bytes as hex
_hexstring = _byteconverter.HexFromBytes(_buffer);
Common.LogImpl("83145759",_hexstring,0);
_kspindex = -1;
_rheadindx = -1;
_rind = _hexstring.indexOf("BB");
_rheadindx = _hexstring.indexOf("E0");
if (_rind>-1) { 
_hexstring = _hexstring.substring(_rind+2,_rind+8);
_weight2 = Double.parseDouble(_hexstring);
 };
if (_rheadindx>-1 && _hexstring.length()>_rheadindx+10) { 
 // "E0" marks a negative weight
_weight2 = Double.parseDouble(_hexstring.substring(_rheadindx+2,_rheadindx+8))*-1;
 };
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("83145776",Common.LastException(ba).getMessage(),0);
 };
 // the second scale is only shown up to the configured level
if (_weight2<=_main._scalelevel) { 
_lastweight = _weight2;
_mycode._reportweight = __c.Round(_weight2);
_main._lcdtext = __c.NumberFormat2(_weight2/1000,1,3,3,__c.False)+" Kg";
_main._showweight();
_main.validateLength(_receivedtext);
 };
return "";
}
public static String  _astream2_terminated() throws Exception{
Common.LogImpl("83276801","Connection2 is broken.",0);
Common.LogImpl("83276802","Status2: Close",0);
return "";
}
public static String  _initserialports() throws Exception{
try { _uart_list.Initialize();
// A port whose name is empty is skipped, so one scale can run alone.
if (_main._firstport.length()>0) { 
_firstserial.Initialize("sp1");
_firstserial.Open(_main._firstport);
// 9600 baud, 8 data bits, 1 stop bit, parity 0.
_firstserial.SetParams(9600,8,1,0);
// The "Astream1" prefix routes this stream's events to the _astream1_ handlers.
_stream1.Initialize(ba,_firstserial.GetInputStream(),_firstserial.GetOutputStream(),"Astream1");
Common.LogImpl("82883592","Status: Open="+_main._firstport,0);
 };
// Both ports share one try block, so an exception opening the first port skips the second, while
// the timer below is still started.
if (_main._secondport.length()>0) { 
_secondserial.Initialize("sp2");
_secondserial.Open(_main._secondport);
_secondserial.SetParams(9600,8,1,0);
_stream2.Initialize(ba,_secondserial.GetInputStream(),_secondserial.GetOutputStream(),"Astream2");
Common.LogImpl("82883600","Status: Open="+_main._secondport,0);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("82883603",Common.LastException(ba).getMessage(),0);
 };
 // checks once a second whether any data arrived
_tmr.Initialize(ba,"tmr",1000);
_tmr.setEnabled(__c.True);
return "";
}
/**
 * Creates every object that _initserialports and the handlers use; the weights and the signal flag
 * start at zero and false.
 */
public static String  _process_globals() throws Exception{
_receivedtext = "";
_firstserial = new Serial();
_secondserial = new Serial();
_stream1 = new AsyncStreams();
_stream2 = new AsyncStreams();
_uart_list = new List();
_lastweight = 0;
_tmr = new Timer();
_parsedweight = 0;
_scaledweight = 0;
_signalreceived = __c.False;
_byteconverter = new ByteConverter();
_weight1 = 0;
_weight2 = 0;
return "";
}
public static String  _tmr_tick() throws Exception{
// The flag is true only if a newdata handler ran since the previous tick; otherwise the display
// text is replaced by "No Signal".
if (_signalreceived==__c.False) { 
_main._lcdtext = "No Signal";
_main._showweight();
return "";
 };
 // reset for the next cycle
_signalreceived = __c.False;
return "";
}
}
