/*
 * Drives a batching scale cycle backed by a SQL database and a key/value settings file, bpr.dat,
 * in the app directory. StartApp loads the active formula and its material rows into
 * kalalist_formul and picks the current material by idkalaof_list. It then enables the zero timer.
 * When the scale reads zero for long enough, that timer hands over to the weight timer. When the
 * weight stays within tolerance long enough, the weight timer prints and stores a report row,
 * advances the repeat or material index, and hands back to the zero timer. All state lives in
 * static fields shared by these routines, and the resumable subs pause through Sleep or WaitFor on
 * main.pulsePin.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.SQL;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class mycode {
	public static mycode mostCurrent = new mycode();
	
	public static BA ba;
	static {
		// Creates the module's BA context and registers its subs, so a timer initialized with
		// event prefix "tmrCheckWeight" has its ticks dispatched to _tmrcheckweight_tick by name.
		ba = new FxBA("", "bpr.rmac.ir.mycode", null);
		ba.loadHtSubs(mycode.class);
        // The SHELL and CREATE events are raised only when the BA is a shell implementation; a
        // normal FxBA skips them.
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.mycode", ba);
        }
	}
	
    public static Common __c = null;
    /**
     * Id of the active formula; get_formula keeps the previous value when no row is active,
     * starting from 1 set in process_globals.
     */
    public static int _formulaid = 0;
    public static String _formulaname = "";
    public static String _formulacount = "";
    public static String _weighttext = "";
    public static _material_ _currentmaterial = null;
    public static double _reportweight = 0;
    /**
     * One counter shared by _isweightstable and _isweightzero, so each check continues from
     * whatever count the other left.
     */
    public static int _stablecount = 0;
    public static Timer _tmrcheckweight = null;
    public static Timer _tmrcheckzero = null;
    /**
     * How many times the current material has been weighed in this pass; it starts at 1 and is
     * compared with the material's repeat field.
     */
    public static int _repeatcount = 0;
    /**
     * Zero-based position of the current material in kalalist_formul; it wraps to 0 once it passes
     * the last row.
     */
    public static int _idkalaof_list = 0;
    public static int _activeformula = 0;
    public static List _kalalist_formul = null;
    /**
     * Running sum of measured weights plus the targets of skipped disabled materials; it resets to
     * 0 when the list wraps.
     */
    public static double _totaltarget = 0;
    /**
     * Set when any enabled material was reached in this pass; it decides whether the end of the
     * list prints a summary or shows "Enable material1".
     */
    public static boolean _hasenabledmaterial = false;
    /**
     * Cleared while the zero-to-weight handover runs and set again after a measurement or at
     * start-up.
     */
    public static boolean _ready = false;
    public static dateutils _dt = null;
    public static cssutils _css = null;
    public static main _main = null;
    public static checkweightmdl _checkweight = null;
    public static act_materialsetting _act_materialsetting = null;
    public static act_setprinter _act_setprinter = null;
    public static externalprinter _externalprint = null;
    public static act_bachnumber _act_bachnumber = null;
    public static act_rebooting _act_rebooting = null;
    public static act_selectshift _act_selectshift = null;
    public static act_selformulla _act_selformulla = null;
    public static act_seloperator _act_seloperator = null;
    public static act_selscallevel _act_selscallevel = null;
    public static act_setdate _act_setdate = null;
    public static dbutils _db = null;
    public static printermdl _pmdl = null;
    public static showmenu _menu = null;
    public static xuiviewsutils _xui = null;
	public static Class<?> getObject() {
		return mycode.class;
	}
	public static class _setting_ {
	public boolean IsInitialized;
	public String PortrName;
	public String Coname;
	public String Comment;
	public String PaperWith;
	public String PaperHeight;
	public String PrinterName;
	public String weight;
	public String BoudRate;
	public void Initialize() {
		IsInitialized = true;
		PortrName = "";
		Coname = "";
		Comment = "";
		PaperWith = "";
		PaperHeight = "";
		PrinterName = "";
		weight = "";
		BoudRate = "";
	}
	@Override
	public String toString() {
		return BA.TypeToString(this, false);
	}}
/**
 * One material row of a formula. target is already scaled by main._percent, the accepted band is
 * target ± telorance, and slepTim is the number of consecutive in-band timer ticks required.
 * enable 0 makes the loader skip the row, and repeat sets the weighings per material.
 */
public static class _material_ {
	public boolean IsInitialized;
	public String id;
	public String row1;
	public String materialName;
	public String code;
	public String unit;
	public String operatorName;
	public String shift;
	public String Date1;
	public String time1;
	public String idf;
	public double target;
	public double telorance;
	public double slepTim;
	public int opID;
	public int enable;
	public int repeat;
	public void Initialize() {
		IsInitialized = true;
		id = "";
		row1 = "";
		materialName = "";
		code = "";
		unit = "";
		operatorName = "";
		shift = "";
		Date1 = "";
		time1 = "";
		idf = "";
		target = 0;
		telorance = 0;
		slepTim = 0;
		opID = 0;
		enable = 0;
		repeat = 0;
	}
	@Override
	public String toString() {
		return BA.TypeToString(this, false);
	}}
// Replaces the Persian digits in the text with ASCII digits.
public static String  _convertpersiandigits(String _input) throws Exception{
String _out = "";
int _i = 0;
String _persian = "";
_out = _input;
_i = 0;
// Index i of this string holds the digit whose value is i, so the loop below maps each character
// to BA.NumberToString(i); for example "۱۲" becomes "12".
_persian = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9";
{
final int step6 = 1;
final int limit6 = 9;
_i = 0 ;
for (;_i <= limit6 ;_i = _i + step6 ) {
_out = _out.replace(_persian.substring(_i,_i+1),BA.NumberToString(_i));
 }
};
return _out;
}
/**
 * Refreshes the formula count, reads the active formula, and persists its id and name to bpr.dat,
 * where GetActiveFormula_Materials reads the id back.
 */
public static int  _get_formula() throws Exception{
SQL.ResultSetWrapper _cursor = null;
_get_formulacount();
_cursor = _main._sql.ExecQuery("SELECT * FROM formulaslist WHERE active=1");
// When several formulas have active=1, the last row returned wins; with none, formulaid and
// formulaname keep their earlier values.
while (_cursor.NextRow()) {
_formulaid = _cursor.GetInt("idf");
_formulaname = _cursor.GetString("fname");
 }
_cursor.Close();
_writesetting("bpr.dat","formula",BA.NumberToString(_formulaid));
_writesetting("bpr.dat","formulaname",_formulaname);
Common.LogImpl("", "formuaID="+BA.NumberToString(_formulaid)+" > "+_formulaname,0);
return _formulaid;
}
/**
 * Stores the row count of formulaslist as a string in _formulacount; the return value is always
 * empty.
 */
public static String  _get_formulacount() throws Exception{
SQL.ResultSetWrapper _cursor = null;
_cursor = _main._sql.ExecQuery("SELECT count(*) FROM formulaslist");
while (_cursor.NextRow()) {
_formulacount = BA.NumberToString(_cursor.GetInt2(0));
 }
_cursor.Close();
Common.LogImpl("", "formulaCount="+_formulacount,0);
return "";
}
/**
 * Starts the resumable sub; it runs synchronously until its first Sleep or WaitFor and then
 * continues from the message loop.
 */
public static void  _getactiveformula_materials() throws Exception{
ResumableSub_GetActiveFormula_Materials rsub = new ResumableSub_GetActiveFormula_Materials(null);
rsub.resume(ba, null);
}
// Loads the materials of the active formula and selects the one at idkalaof_list.
public static class ResumableSub_GetActiveFormula_Materials extends BA.ResumableSub {
public ResumableSub_GetActiveFormula_Materials(mycode parent) {
this.parent = parent;
}
/**
 * parent is passed as null, but the fields reached through it are static, so Java resolves them
 * without an instance.
 */
mycode parent;
SQL.ResultSetWrapper _cursor = null;
_material_ _m = null;
_material_ _material1 = null;
int _res = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
Common.LogImpl("", "---GetActiveFormula_Materials",0);
Common.LogImpl("", BA.NumberToString(parent._idkalaof_list),0);
// The formula id comes from bpr.dat, not from _formulaid, so it must have been written by
// get_formula first; if the file or key is missing it defaults to 1.
parent._activeformula = (int) (Double.parseDouble(_readsetting("bpr.dat","formula",BA.NumberToString(1))));
_cursor = parent._main._sql.ExecQuery("select * from formulaskala,materials WHERE materials.row1 = formulaskala.idkala AND idf="+BA.NumberToString(parent._activeformula));
break;

case 1:
this.state = 6;
// The list is created on first use and cleared on every call, so it always holds only the rows
// just read.
if (parent._kalalist_formul.IsInitialized()== Common.False) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
parent._kalalist_formul.Initialize();
break;

case 6:
this.state = 7;
parent._kalalist_formul.Clear();
break;

case 7:
this.state = 10;
if (_cursor.NextRow()) {
this.state = 9;
}
break;

case 9:
this.state = 7;
_m = new _material_();
// Numeric columns go through _todoubleorzero, so a missing or non-numeric id becomes "0" and a
// value such as 7 is stored in BA's number-to-string form.
_m.id = BA.NumberToString(_todoubleorzero(_cursor.GetString("id")));
_m.idf = BA.NumberToString(_todoubleorzero(_cursor.GetString("idf")));
_m.row1 = BA.NumberToString(_todoubleorzero(_cursor.GetString("row1")));
_m.materialName = _nulltoempty(_cursor.GetString("materialName"));
_m.code = _nulltoempty(_cursor.GetString("code"));
_m.repeat = (int) (_todoubleorzero(_cursor.GetString("repeat")));
// The stored target is scaled by main._percent; for example, a target of 2000 with percent 50
// becomes 1000.
_m.target = _todoubleorzero(_cursor.GetString("target"))*(parent._main._percent/(double)100);
_m.telorance = _todoubleorzero(_cursor.GetString("telorance"));
_m.slepTim = _todoubleorzero(_cursor.GetString("TimeStop"));
_m.enable = (int) (_todoubleorzero(_cursor.GetString("enable")));
Common.LogImpl("", BA.NumberToString(_m.repeat)+"-"+_m.materialName,0);
parent._kalalist_formul.Add(_m);
break;

case 10:
_cursor.Close();
this.state = 33;
// From here to state 33, any exception jumps to state 32 instead of propagating.
this.catchState = 32;
this.state = 12;
break;

case 12:
this.state = 13;
this.catchState = 32;
break;

case 13:
this.state = 16;
if (parent._kalalist_formul.getSize()==0) { 
this.state = 15;
}
break;

case 15:
this.state = 16;
// With no materials, the pin is pulsed and the sub waits 5 s, then goes on with the same empty
// list through state 40.
parent._main.pulsePin(1000);
Common.Sleep(ba,this,5000);
this.state = 40;
return;

case 16:
this.state = 19;
// The batch header is printed only when the first material, index 0, is about to be selected.
if (parent._idkalaof_list==0) { 
this.state = 18;
}
break;

case 18:
this.state = 19;
parent._pmdl._printbach();
break;

case 19:
this.state = 30;
// Past the end of the list, the pass ends: a summary prints if any material was enabled, the index
// and total reset, and after a pulse and a 400 ms pause the first material is selected.
if (parent._idkalaof_list<parent._kalalist_formul.getSize()) { 
this.state = 21;
}else {
this.state = 23;
}
break;

case 21:
this.state = 30;
_material1 = (_material_)(parent._kalalist_formul.Get(parent._idkalaof_list));
break;

case 23:
this.state = 24;
break;

case 24:
this.state = 29;
if (parent._hasenabledmaterial) { 
this.state = 26;
}else {
this.state = 28;
}
break;

case 26:
this.state = 29;
parent._pmdl._printsummary();
parent._pmdl._feedpaper();
break;

case 28:
this.state = 29;
parent._main._lcdtext = "Enable material1";
break;

case 29:
this.state = 30;
parent._idkalaof_list = 0;
parent._totaltarget = 0;
Common.WaitFor("complete", ba, this, parent._main.pulsePin(100));
this.state = 41;
return;

case 30:
this.state = 33;
break;

// Error path: it clears catchState, waits for one 100 ms pin pulse, pulses again, and then
// continues at state 33 with whatever _material1 holds.
case 32:
this.state = 33;
this.catchState = 0;
Common.WaitFor("complete", ba, this, parent._main.pulsePin(100));
this.state = 43;
return;

// The selected material becomes the current one and is stamped with the current date and time in
// the format set by StartApp.
case 33:
this.state = 34;
this.catchState = 0;
Common.LogImpl("", BA.NumberToString(_material1.target)+"-------------"+_material1.materialName,0);
parent._currentmaterial = _material1;
parent._currentmaterial.Date1 = DateTime.Date(DateTime.getNow());
parent._currentmaterial.time1 = DateTime.Time(DateTime.getNow());
break;

case 34:
this.state = 39;
// A disabled material is skipped: its target is added to the total, the index moves on, and the
// loader runs again to select the next row.
if (_material1.enable==0) { 
this.state = 36;
}else {
this.state = 38;
}
break;

case 36:
this.state = 39;
parent._totaltarget = parent._totaltarget+parent._currentmaterial.target;
parent._idkalaof_list = parent._idkalaof_list+1;
_getactiveformula_materials();
break;

case 38:
this.state = 39;
parent._hasenabledmaterial = Common.True;
break;

case 39:
this.state = -1;
break;

case 40:
this.state = 16;
return;

case 41:
this.state = 30;
_res = (int) (result[0]);
Common.Sleep(ba,this,400);
this.state = 42;
return;

case 42:
this.state = 30;
_material1 = (_material_)(parent._kalalist_formul.Get(parent._idkalaof_list));
break;

case 43:
this.state = 33;
_res = (int) (result[0]);
parent._main.pulsePin(100);
break;

            }
        }
        catch (Exception e) {
			// catchState 0 means no handler is active, so the exception propagates; otherwise the
			// state jumps to the handler and the exception is stored for LastException.
			if (catchState == 0)
				 throw e;
            state = catchState;
            ba.setLastException(e);
        }
    }
}
}
public static void  _complete(int _result) throws Exception{
}
public static void  _getactiveformula_materials1() throws Exception{
ResumableSub_GetActiveFormula_Materials1 rsub = new ResumableSub_GetActiveFormula_Materials1(null);
rsub.resume(ba, null);
}
// Same as GetActiveFormula_Materials, without printing the batch header or setting the date and time.
public static class ResumableSub_GetActiveFormula_Materials1 extends BA.ResumableSub {
public ResumableSub_GetActiveFormula_Materials1(mycode parent) {
this.parent = parent;
}
mycode parent;
SQL.ResultSetWrapper _cursor = null;
_material_ _m = null;
_material_ _material1 = null;
int _res = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
Common.LogImpl("", "GetActiveFormula_Materials",0);
Common.LogImpl("", BA.NumberToString(parent._idkalaof_list),0);
parent._activeformula = (int) (Double.parseDouble(_readsetting("bpr.dat","formula",BA.NumberToString(1))));
_cursor = parent._main._sql.ExecQuery("select * from formulaskala,materials WHERE materials.row1 = formulaskala.idkala AND idf="+BA.NumberToString(parent._activeformula));
break;

case 1:
this.state = 6;
if (parent._kalalist_formul.IsInitialized()== Common.False) { 
this.state = 3;
}
break;

case 3:
this.state = 6;
parent._kalalist_formul.Initialize();
break;

case 6:
this.state = 7;
parent._kalalist_formul.Clear();
break;

case 7:
this.state = 10;
if (_cursor.NextRow()) {
this.state = 9;
}
break;

case 9:
this.state = 7;
_m = new _material_();
_m.id = BA.NumberToString(_todoubleorzero(_cursor.GetString("id")));
_m.idf = BA.NumberToString(_todoubleorzero(_cursor.GetString("idf")));
_m.row1 = BA.NumberToString(_todoubleorzero(_cursor.GetString("row1")));
_m.materialName = _nulltoempty(_cursor.GetString("materialName"));
_m.code = _nulltoempty(_cursor.GetString("code"));
_m.repeat = (int) (_todoubleorzero(_cursor.GetString("repeat")));
_m.target = _todoubleorzero(_cursor.GetString("target"))*(parent._main._percent/(double)100);
_m.telorance = _todoubleorzero(_cursor.GetString("telorance"));
_m.slepTim = _todoubleorzero(_cursor.GetString("TimeStop"));
_m.enable = (int) (_todoubleorzero(_cursor.GetString("enable")));
Common.LogImpl("", BA.NumberToString(_m.repeat)+"-"+_m.materialName,0);
parent._kalalist_formul.Add(_m);
break;

case 10:
_cursor.Close();
this.state = 30;
this.catchState = 29;
this.state = 12;
break;

case 12:
this.state = 13;
this.catchState = 29;
break;

case 13:
this.state = 16;
if (parent._kalalist_formul.getSize()==0) { 
this.state = 15;
}
break;

case 15:
this.state = 16;
parent._main.pulsePin(1000);
Common.Sleep(ba,this,5000);
this.state = 37;
return;

case 16:
this.state = 27;
if (parent._idkalaof_list<parent._kalalist_formul.getSize()) { 
this.state = 18;
}else {
this.state = 20;
}
break;

case 18:
this.state = 27;
_material1 = (_material_)(parent._kalalist_formul.Get(parent._idkalaof_list));
break;

case 20:
this.state = 21;
break;

case 21:
this.state = 26;
if (parent._hasenabledmaterial) { 
this.state = 23;
}else {
this.state = 25;
}
break;

case 23:
this.state = 26;
parent._pmdl._printsummary();
parent._pmdl._feedpaper();
break;

case 25:
this.state = 26;
parent._main._lcdtext = "Enable material1";
break;

case 26:
this.state = 27;
parent._idkalaof_list = 0;
parent._totaltarget = 0;
Common.WaitFor("complete", ba, this, parent._main.pulsePin(100));
this.state = 38;
return;

case 27:
this.state = 30;
break;

case 29:
this.state = 30;
this.catchState = 0;
Common.WaitFor("complete", ba, this, parent._main.pulsePin(100));
this.state = 40;
return;

case 30:
this.state = 31;
this.catchState = 0;
Common.LogImpl("", "-------------"+_material1.materialName,0);
parent._currentmaterial = _material1;
break;

case 31:
this.state = 36;
if (_material1.enable==0) { 
this.state = 33;
}else {
this.state = 35;
}
break;

case 33:
this.state = 36;
parent._totaltarget = parent._totaltarget+parent._currentmaterial.target;
parent._idkalaof_list = parent._idkalaof_list+1;
// Skipping continues through the printing variant, so the next row selected gets its date and time
// stamped.
_getactiveformula_materials();
break;

case 35:
this.state = 36;
parent._hasenabledmaterial = Common.True;
break;

case 36:
this.state = -1;
break;

case 37:
this.state = 16;
return;

case 38:
this.state = 27;
_res = (int) (result[0]);
Common.Sleep(ba,this,400);
this.state = 39;
return;

case 39:
this.state = 27;
_material1 = (_material_)(parent._kalalist_formul.Get(parent._idkalaof_list));
break;

case 40:
this.state = 30;
_res = (int) (result[0]);
parent._main.pulsePin(100);
break;

            }
        }
        catch (Exception e) {
			if (catchState == 0)
				 throw e;
            state = catchState;
            ba.setLastException(e);
        }
    }
}
}
/**
 * Copies the name and shift of each operator row with Active=1 into bpr.dat and into
 * _currentmaterial; _currentmaterial must already exist. Errors are logged and swallowed.
 */
public static String  _loadactiveoperator() throws Exception{
SQL.ResultSetWrapper _cursor = null;
Common.LogImpl("", "GetActiveOprator...",0);
try {
_cursor = _main._sql.ExecQuery("SELECT * FROM oprators WHERE Active=1");
while (_cursor.NextRow()) {
Common.LogImpl("", _cursor.GetString2(1)+"-"+_cursor.GetString2(2),0);
_writesetting("bpr.dat","shift",_cursor.GetString("shift"));
_writesetting("bpr.dat","opratorname",_cursor.GetString("opratorname"));
_currentmaterial.operatorName = _cursor.GetString("opratorname");
_currentmaterial.shift = _cursor.GetString("shift");
// The shift is read back from bpr.dat right after being written, so both hold the same value.
_currentmaterial.shift = _readsetting("bpr.dat","shift","");
 }
_cursor.Close();
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
Common.LogImpl("", "GetActiveOprator error"+Common.LastException(ba).getMessage(),0);
 }
return "";
}
/**
 * Reads the whole settings map for each call; a missing file or key returns _defaultvalue, and any
 * other value is converted with ObjectToString.
 */
public static String  _readsetting(String _path,String _key,String _defaultvalue) throws Exception{
Map _m = null;
_m = new Map();
_m.Initialize();
if (File.Exists(File.getDirApp(),_path)) { 
_m = File.ReadMap(File.getDirApp(),_path);
 }else {
return _defaultvalue;
 }
if (_m.ContainsKey(_key)) { 
return BA.ObjectToString(_m.Get(_key));
 }else {
return _defaultvalue;
 }
}
// Parses a number; the text "null" or an invalid value gives 0.
public static double  _todoubleorzero(String _value) throws Exception{
double _r = 0;
try {
if (_value.equals("null")) { 
return 0;}
_r = Double.parseDouble(_value);
 } 
       catch (Exception e7) {
			ba.setLastException(e7);
_r = 0;
 }
return _r;
}
/**
 * Treats both a Java null and the literal text "null" as missing, returning "".
 */
public static String  _nulltoempty(String _value) throws Exception{
if (_value == null || _value.equals("null")) { 
return "";}
return _value;
}
/**
 * Appends a timestamped line to logs.txt in UTF-8 and echoes it to the log. The output stream
 * opens in append mode, so earlier entries are kept.
 */
public static String  _appendlog(String _msg) throws Exception{
String _text = "";
File.OutputStreamWrapper _out = null;
byte[] _bytes = null;
_text = DateTime.Date(DateTime.getNow())+"-"+DateTime.Time(DateTime.getNow())+" -> "+_msg+"\n";
Common.LogImpl("", _text,0);
_out = File.OpenOutput(File.getDirApp(),"logs.txt",Common.True);
_bytes = _text.getBytes("UTF8");
_out.WriteBytes(_bytes,0,_bytes.length);
_out.Close();
return "";
}
/**
 * Initial values of the module state. The timers are only constructed here and get their interval
 * and event name in StartApp.
 */
public static String  _process_globals() throws Exception{
_formulaid = 1;
_formulaname = "";
_formulacount = BA.NumberToString(1);
_weighttext = main.xorDecode(new byte[]{},319059);
_currentmaterial = new _material_();
_reportweight = 1;
_stablecount = 0;
_tmrcheckweight = new Timer();
_tmrcheckzero = new Timer();
_repeatcount = 1;
_idkalaof_list = 0;
_activeformula = 0;
_kalalist_formul = new List();
_totaltarget = 0;
_hasenabledmaterial = Common.False;
_ready = Common.True;
return "";
}
/**
 * Rewrites the file only when the key was present; a missing file or key leaves everything as it
 * was.
 */
public static String  _removesetting(String _path,String _key) throws Exception{
Map _m = null;
_m = new Map();
_m.Initialize();
if (File.Exists(File.getDirApp(),_path)) { 
_m = File.ReadMap(File.getDirApp(),_path);
 }else {
return "";
 }
if (_m.ContainsKey(_key)) { 
_m.Remove(_key);
File.WriteMap(File.getDirApp(),_path,_m);
 }
return "";
}
/**
 * Runs after a stable reading. The operator is loaded first so that the printed item, label and
 * report row carry the current name and shift.
 */
public static String  _finishmeasurement() throws Exception{
_loadactiveoperator();
_totaltarget = _totaltarget+_checkweight._lastweight;
// Calling _isweightstable here increments _stablecount again, and its boolean is passed to the
// printer as the text "true" or "false".
_pmdl._printitem(BA.ObjectToString(_isweightstable()));
_externalprint._printlabel(Common.False);
_savereport();
return "";
}
/**
 * Makes only formula _idf active, then restarts the whole cycle through _startapp. _idf is placed
 * into the SQL text as given.
 */
public static void  _set_formula(String _idf) throws Exception{
ResumableSub_Set_Formula rsub = new ResumableSub_Set_Formula(null,_idf);
rsub.resume(ba, null);
}
public static class ResumableSub_Set_Formula extends BA.ResumableSub {
public ResumableSub_Set_Formula(mycode parent,String _idf) {
this.parent = parent;
this._idf1 = _idf;
}
mycode parent;
String _idf1;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = -1;
parent._main._sql.ExecNonQuery("UPDATE `formulaslist` SET `active`=0");
// A 100 ms pause separates clearing every active flag from setting the new one.
Common.Sleep(ba,this,100);
this.state = 1;
return;

case 1:
this.state = -1;
parent._main._sql.ExecNonQuery("UPDATE `formulaslist` SET `active`=1 WHERE idf="+_idf1);
Common.LogImpl("", "formuaID="+BA.NumberToString(parent._formulaid),0);
_startapp();
break;

            }
    }
}
}
/**
 * Inserts one report row for _currentmaterial using main._lastrepno as row and _reportweight as
 * weight. Database errors are logged, not rethrown.
 */
public static String  _savereport() throws Exception{
_material_ _e = null;
Common.LogImpl("", "SetReport...",0);
// Setting the date format here keeps the stored date in yyyy/MM/dd whatever format another module
// left in place.
DateTime.setDateFormat("yyyy/MM/dd");
_currentmaterial.Date1 = DateTime.Date(DateTime.getNow());
_currentmaterial.time1 = DateTime.Time(DateTime.getNow());
_e = _currentmaterial;
try {
// Text values are bound as parameters; the numeric ones are formatted numbers.
_main._sql.ExecNonQuery2("INSERT INTO report (row,materialName,materialcode,weight,target,operaor,shiftdate,time1,formulaid,shift) VALUES ("+
BA.NumberToString(_main._lastrepno)+",?,?,"+BA.NumberToString(_reportweight)+","+BA.NumberToString(_e.target)+",?,?,?,"+_e.idf+",?)",
Common.ArrayToList(new Object[]{_e.materialName,_e.code,_e.operatorName,_e.Date1,_e.time1,_e.shift}));
 } 
       catch (Exception e24) {
			ba.setLastException(e24);
Common.LogImpl("", Common.LastException(ba).getMessage(),0);
 }
return "";
}
/**
 * Read-modify-write of the whole settings file; it creates the file when missing and overwrites an
 * existing key.
 */
public static String  _writesetting(String _path,String _key,String _value) throws Exception{
Map _m = null;
_m = new Map();
_m.Initialize();
if (File.Exists(File.getDirApp(),_path)) { 
_m = File.ReadMap(File.getDirApp(),_path);
 }
_m.Put(_key,_value);
File.WriteMap(File.getDirApp(),_path,_m);
return "";
}
/**
 * Starts or restarts the cycle: timers, database file, active formula, first material and
 * operator, then it waits for zero.
 */
public static void  _startapp() throws Exception{
ResumableSub_StartApp rsub = new ResumableSub_StartApp(null);
rsub.resume(ba, null);
}
public static class ResumableSub_StartApp extends BA.ResumableSub {
public ResumableSub_StartApp(mycode parent) {
this.parent = parent;
}
mycode parent;
int _res = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        try {

            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 12;
this.catchState = 11;
this.state = 3;
break;

case 3:
this.state = 4;
this.catchState = 11;
// Both timers tick every 200 ms but start disabled; only the zero timer is enabled, after start-up
// completes.
parent._tmrcheckweight.Initialize(ba,"tmrCheckWeight",200);
parent._tmrcheckzero.Initialize(ba,"tmrCheckZero",200);
parent._tmrcheckweight.setEnabled(Common.False);
parent._tmrcheckzero.setEnabled(Common.False);
DateTime.setDateFormat("yyyy/MM/dd");
DateTime.setTimeFormat("HH:mm:ss");
break;

case 4:
this.state = 9;
// On first run the bundled db.db is copied from the assets into the app directory; an existing
// copy is kept.
if (File.Exists(File.getDirApp(),"db.db")==Common.False) { 
this.state = 6;
}else {
this.state = 8;
}
break;

case 6:
this.state = 9;
Common.LogImpl("", "Copy db to appdir",0);
File.Copy(File.getDirAssets(),"db.db",File.getDirApp(),"db.db");
break;

case 8:
this.state = 9;
Common.LogImpl("", File.getDirApp(),0);
break;

case 9:
this.state = 12;
_get_formula();
_writesetting("bpr.dat","idkalaoflist","1");
_removesetting("bpr.dat","matid");
parent._repeatcount = 1;
parent._idkalaof_list = 0;
// This step resets the index to 0 above and loads the materials through the variant that prints no
// batch header.
_getactiveformula_materials1();
_loadactiveoperator();
Common.WaitFor("complete", ba, this, parent._main.pulsePin(500));
this.state = 13;
return;

// Any failure from timer setup through loading is logged here, and the sub ends without enabling
// the zero timer.
case 11:
this.state = 12;
this.catchState = 0;
Common.LogImpl("", Common.LastException(ba).getMessage(),0);
break;

case 12:
this.state = -1;
this.catchState = 0;
break;

// The hasenabledmaterial flag is cleared after the wait, which undoes any true value the load
// above set during start-up.
case 13:
this.state = 12;
_res = (int) (result[0]);
parent._main.pulsePin(100);
parent._tmrcheckzero.setEnabled(Common.True);
parent._ready = Common.True;
parent._hasenabledmaterial = Common.False;
break;

            }
        }
        catch (Exception e) {
			if (catchState == 0)
				 throw e;
            state = catchState;
            ba.setLastException(e);
        }
    }
}
}
/**
 * Weight timer handler. Once the reading is stable it stops its own timer, records the measurement
 * and updates the repeat and index counters. It then re-enables the zero timer.
 */
public static void  _tmrcheckweight_tick() throws Exception{
ResumableSub_tmrCheckWeight_tick rsub = new ResumableSub_tmrCheckWeight_tick(null);
rsub.resume(ba, null);
}
public static class ResumableSub_tmrCheckWeight_tick extends BA.ResumableSub {
public ResumableSub_tmrCheckWeight_tick(mycode parent) {
this.parent = parent;
}
mycode parent;
int _res = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 14;
if (_isweightstable()) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
break;

case 4:
this.state = 9;
// Above main._scalelevel the weight is shown divided by 1000; for example, 2500 with a scale level
// of 1000 shows "2.500", while 850 shows "850.000".
if (parent._checkweight._lastweight>parent._main._scalelevel) { 
this.state = 6;
}else {
this.state = 8;
}
break;

case 6:
this.state = 9;
parent._weighttext = Common.NumberFormat2(parent._checkweight._lastweight/1000,1,3,3,Common.False)+"";
break;

case 8:
this.state = 9;
parent._weighttext = Common.NumberFormat2(parent._checkweight._lastweight,1,3,3,Common.False)+"";
break;

case 9:
this.state = 10;
// The timer is disabled before the waits below so that no new tick starts another measurement
// during the 1 s pulse and 1.1 s pause.
parent._tmrcheckweight.setEnabled(Common.False);
_getactiveformula_materials();
_finishmeasurement();
Common.WaitFor("complete", ba, this, parent._main.pulsePin(1000));
this.state = 15;
return;

case 10:
this.state = 13;
// With repeat 2, the first pass raises repeatcount to 2 and 2<2 keeps the same material. The
// second pass raises it to 3, so the count resets and the index advances. Repeat 0 or 1 advances
// after a single weighing.
if (parent._currentmaterial.repeat<parent._repeatcount) { 
this.state = 12;
}
break;

case 12:
this.state = 13;
parent._repeatcount = 1;
parent._idkalaof_list = parent._idkalaof_list+1;
break;

case 13:
this.state = 14;
parent._tmrcheckzero.setEnabled(Common.True);
parent._ready = Common.True;
break;

case 14:
this.state = -1;
break;

case 15:
this.state = 10;
_res = (int) (result[0]);
Common.Sleep(ba,this,1100);
this.state = 16;
return;

case 16:
this.state = 10;
parent._repeatcount = parent._repeatcount+1;
break;

            }
    }
}
}
/**
 * Zero timer handler. Once the scale has read zero long enough it stops itself, pulses the pin and
 * reloads the current material. After 400 ms it enables the weight timer.
 */
public static void  _tmrcheckzero_tick() throws Exception{
ResumableSub_tmrCheckZero_tick rsub = new ResumableSub_tmrCheckZero_tick(null);
rsub.resume(ba, null);
}
public static class ResumableSub_tmrCheckZero_tick extends BA.ResumableSub {
public ResumableSub_tmrCheckZero_tick(mycode parent) {
this.parent = parent;
}
mycode parent;
int _res = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
            switch (state) {
                case -1:
return;

case 0:
this.state = 1;
break;

case 1:
this.state = 4;
if (_isweightzero()) { 
this.state = 3;
}
break;

case 3:
this.state = 4;
Common.LogImpl("", "Set Zero ------- 0",0);
parent._tmrcheckzero.setEnabled(Common.False);
// ready stays false from this point until the next measurement finishes or StartApp runs again.
parent._ready = Common.False;
Common.WaitFor("complete", ba, this, parent._main.pulsePin(100));
this.state = 5;
return;

case 4:
this.state = -1;
break;

case 5:
this.state = 4;
_res = (int) (result[0]);
parent._main.pulsePin(200);
_getactiveformula_materials1();
Common.Sleep(ba,this,400);
this.state = 6;
return;

case 6:
this.state = 4;
parent._tmrcheckweight.setEnabled(Common.True);
break;

            }
    }
}
}
// True once the weight has stayed within target +/- tolerance for more than slepTim ticks.
public static boolean  _isweightstable() throws Exception{
try {
// A target no larger than the tolerance would make the band reach zero or below, so it is refused;
// for example, target 5 with tolerance 10 shows "Low Weight".
if (_currentmaterial.target<=_currentmaterial.telorance) { 
_main._lcdtext = "Low Weight";
return Common.False;
 }
// With target 500 and tolerance 10, readings from 490 to 510 count. With slepTim 3, the fourth
// consecutive in-band call returns true, about 800 ms at the 200 ms timer rate.
if (_checkweight._lastweight>=_currentmaterial.target-_currentmaterial.telorance && _checkweight._lastweight<=_currentmaterial.target+_currentmaterial.telorance) { 
_stablecount = _stablecount+1;
Common.LogImpl("", BA.NumberToString(_stablecount),0);
if (_stablecount>_currentmaterial.slepTim) { 
return Common.True;}
return Common.False;
 }else {
_stablecount = 0;
 }
return Common.False;
 } 
       catch (Exception e38) {
			ba.setLastException(e38);
Common.LogImpl("", ""+Common.LastException(ba).getMessage(),0);
return Common.False;
 }
}
// True once the weight has stayed at zero for more than slepTim ticks.
public static boolean  _isweightzero() throws Exception{
try {
// The comparison is exact, so any nonzero reading, however small, resets the shared counter.
if (_checkweight._lastweight==0) { 
_stablecount = _stablecount+1;
if (_stablecount>_currentmaterial.slepTim) { 
return Common.True;}
return Common.False;
 }else {
_stablecount = 0;
 }
return Common.False;
 } 
       catch (Exception e28) {
			ba.setLastException(e28);
Common.LogImpl("", ""+Common.LastException(ba).getMessage(),0);
return Common.False;
 }
}
}
