/*
 * Prints batch receipts through the shared escposprinter object in mostCurrent._escprinter, taking
 * batch, formula and scale values from main and mycode and report rows from the SQL database in
 * main._sql. Each printing routine first checks that main._dsrport has at least four characters
 * and otherwise returns "" without touching the printer; all routines return "". _process_globals
 * creates the printer object and _initprinter opens it, so both must run before any printing. A
 * live run prints the header once via _printbach, one entry per material via _printnextreport, and
 * the footer via _printsummary, while _printreport rebuilds a stored report from the database
 * through _printmaterial.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.SQL;

import b4j.example.cssutils;
import b4j.example.dateutils;

/**
 * All state is static; instance members are reached through mostCurrent.
 */
public class printermdl {
	/**
	 * The single shared instance that the routines use to reach the static module fields.
	 */
	public static printermdl mostCurrent = new printermdl();
	/**
	 * Runtime object for this module, built with the package name and this class's full name; it
	 * also records the last exception for the catch blocks below.
	 */
	public static BA ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.printermdl", null);
    static {
		ba.loadHtSubs(printermdl.class);
		// The SHELL and CREATE events are raised only when ba's class name ends with ShellBA, and
		// CREATE carries this class's full name and ba.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.printermdl", ba);
		}
        
	}
	/**
	 * Returns the class object that _initprinter passes to the printer's _initialize.
	 */
	public static Class<?> getObject() {
		return printermdl.class;
	}
	public static anywheresoftware.b4a.keywords.Common __c = null;
	/**
	 * Null until _process_globals creates it; every print call goes through this object.
	 */
	public static escposprinter _escprinter = null;
	public static dateutils _dateutils = null;
	public static cssutils _cssutils = null;
	public static main _main = null;
	public static mycode _mycode = null;
	public static checkweightmdl _checkweightmdl = null;
	public static act_materialsetting _act_materialsetting = null;
	public static act_setprinter _act_setprinter = null;
	public static externalprinter _externalprinter = null;
	public static act_bachnumber _act_bachnumber = null;
	public static act_rebooting _act_rebooting = null;
	public static act_selectshift _act_selectshift = null;
	public static act_selformulla _act_selformulla = null;
	public static act_seloperator _act_seloperator = null;
	public static act_selscallevel _act_selscallevel = null;
	public static act_setdate _act_setdate = null;
	public static dbutils _dbutils = null;
	public static showmenu _showmenu = null;
	public static xuiviewsutils _xuiviewsutils = null;
	/**
	 * Advances the paper by resetting the printer and sending three blank lines; there is no catch
	 * here, so a printer error reaches the caller.
	 */
	public static String  _feedpaper() throws Exception{
		// nothing is printed while no printer port is configured
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		mostCurrent._escprinter._reset();
		mostCurrent._escprinter._printtext(" \n");
		mostCurrent._escprinter._printtext(" \n");
		mostCurrent._escprinter._printtext(" \n");
		return "";
	}
	/**
	 * Opens the printer with ba, this class and the event name "printer1"; a failure is logged
	 * with its message and not passed on to the caller.
	 */
	public static String  _initprinter() throws Exception{
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		try {
			_escprinter._initialize(ba,getObject(),"printer1");
		} 
       catch (Exception e) {
			ba.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("817629191",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
		};
		return "";
	}
	/**
	 * Works out the next report number and prints the centred batch header; the new number is kept
	 * in main._lastrepno for later use.
	 */
	public static String  _printbach() throws Exception{
		SQL.ResultSetWrapper _rs = null;
		String _bname = "";
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		anywheresoftware.b4a.keywords.Common.LogImpl("817367044","printBach-----------",0);
		try {
			// max() always returns exactly one row. On an empty table its value is NULL, read as 0.
			_rs = mostCurrent._main._sql.ExecQuery("SELECT max(row) as mrow FROM report");
			while (_rs.NextRow()) {
				mostCurrent._main._lastrepno = (long) (mostCurrent._mycode._todoubleorzero(_rs.GetString("mrow")));
			}
			_rs.Close();
			// The next report number is one past the highest stored row, e.g. a highest row of 7
			// gives 8 and an empty table gives 1.
			mostCurrent._main._lastrepno = mostCurrent._main._lastrepno+1;
			anywheresoftware.b4a.keywords.Common.LogImpl("817367052","Main.LastRepNo="+BA.NumberToString(mostCurrent._main._lastrepno),0);
			// The batch name comes from the bachnumber setting in bpr.dat and is empty when that
			// setting is missing.
			_bname = mostCurrent._mycode._readsetting("bpr.dat","bachnumber","");
			mostCurrent._escprinter._reset();
			// The header uses alignment 1, and the final call sets alignment 0 again so later
			// material lines are not printed with the header's alignment.
			mostCurrent._escprinter._setalignment(1);
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext("______________________________\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Bach Number : "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_bname)+""+"\n");
			// Date and time are read from two separate getNow calls.
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"date:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",DateTime.Date(DateTime.getNow()))+"  Time:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",DateTime.Time(DateTime.getNow()))+""+"\n");
			mostCurrent._escprinter._printtext("______________________________\n");
			// Prints the formula name from mycode with the scale percentage from main followed by
			// a percent sign.
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._formulaname)+" - Scale:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._main._percent)+"%"+"\n");
			mostCurrent._escprinter._setalignment(0);
		} 
       catch (Exception e) {
			ba.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("817367068",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
		};
		return "";
	}
	/**
	 * Reprints the report with the highest row number. It counts and totals the items itself
	 * rather than using mycode's running values, and it leaves main._lastrepno unchanged.
	 */
	public static String  _printreport() throws Exception{
		SQL.ResultSetWrapper _rs = null;
		mycode._material_ _mat = null;
		int _itemcount = 0;
		long _lastrepno = 0L;
		double _tw = 0;
		String _bname = "";
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		try {
			_rs = mostCurrent._main._sql.ExecQuery("SELECT max(row) as mrow FROM report");
			while (_rs.NextRow()) {
				// Uses Double.parseDouble rather than _todoubleorzero, so if mrow cannot be parsed
				// the exception goes to the catch below and nothing is printed.
				_lastrepno = (long) (Double.parseDouble(_rs.GetString("mrow")));
			}
			_rs.Close();
			anywheresoftware.b4a.keywords.Common.LogImpl("817760267","LastRepNo="+BA.NumberToString(_lastrepno),0);
			// all rows of the latest report
			_rs = mostCurrent._main._sql.ExecQuery("SELECT * FROM report where row="+BA.NumberToString(_lastrepno));
			// The first row is read here, before the loop, which is why _itemcount starts at 1 and
			// the loop only adds the remaining rows.
			_rs.NextRow();
			_bname = mostCurrent._mycode._readsetting("bpr.dat","bachnumber","");
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._setalignment(1);
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext("______________________________\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Bach Number : "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_bname)+""+"\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"date:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",DateTime.Date(DateTime.getNow()))+"  Time:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",DateTime.Time(DateTime.getNow()))+""+"\n");
			mostCurrent._escprinter._printtext("______________________________\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._formulaname)+" - Scale:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._main._percent)+"%"+"\n");
			mostCurrent._escprinter._setalignment(0);
			_tw = 0;
			_itemcount = 1;
			_mat = new mycode._material_();
			// idf and row1 hold numbers turned back into strings, so a missing or non-numeric
			// value becomes zero instead of failing.
			_mat.idf = BA.NumberToString(mostCurrent._mycode._todoubleorzero(_rs.GetString("formulaid")));
			_mat.row1 = BA.NumberToString(mostCurrent._mycode._todoubleorzero(_rs.GetString("row")));
			_mat.materialName = mostCurrent._mycode._nulltoempty(_rs.GetString("materialName"));
			_mat.code = mostCurrent._mycode._nulltoempty(_rs.GetString("materialcode"));
			_mat.target = mostCurrent._mycode._todoubleorzero(_rs.GetString("weight"));
			_printmaterial(_mat);
			// _tw sums the stored weights, e.g. rows of 250.5 and 1000 give 1250.5.
			_tw = _tw+_mat.target;
			while (_rs.NextRow()) {
				_mat = new mycode._material_();
				_mat.idf = BA.NumberToString(mostCurrent._mycode._todoubleorzero(_rs.GetString("formulaid")));
				_mat.row1 = BA.NumberToString(mostCurrent._mycode._todoubleorzero(_rs.GetString("row")));
				_mat.materialName = mostCurrent._mycode._nulltoempty(_rs.GetString("materialName"));
				_mat.code = mostCurrent._mycode._nulltoempty(_rs.GetString("materialcode"));
				_mat.target = mostCurrent._mycode._todoubleorzero(_rs.GetString("weight"));
				_printmaterial(_mat);
				_tw = _tw+_mat.target;
				_itemcount = _itemcount+1;
			}
			_rs.Close();
			// Footer with the count and total built above; NumberFormat2 with three fixed decimals
			// and no grouping prints 1250.5 as 1250.500.
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._setalignment(0);
			mostCurrent._escprinter._printtext("______________________________\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Number:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_itemcount)+"   Totally(gr):"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.NumberFormat2(_tw,1,3,3,false))+""+"\n");
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._setalignment(1);
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Sign area "+"\n");
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext(" \n");
			mostCurrent._escprinter._printtext(" \n");
			// A closing dash line follows the blank space left under the signature label.
			mostCurrent._escprinter._printtext(" - \n");
		} 
       catch (Exception e) {
			ba.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("817760321",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
		};
		return "";
	}
	/**
	 * Prints one line for mycode's current material using the text in mycode._weighttext.
	 */
	public static String  _printitem(String _wlevel) throws Exception{
		String _wt = "";
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		try {
			_wt = "";
			// the label depends on which scale range the target falls into
			if (mostCurrent._mycode._currentmaterial.target<mostCurrent._main._scalelevel) { 
				// With scalelevel 1000, a target of 500 gets Weight1, while a target of 1000 or
				// more gets Weight2.
				_wt = "Weight1";
			}else {
				_wt = "Weight2";
			};
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"______________________________"+"\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Name:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._currentmaterial.code)+"   "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_wt)+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._weighttext)+""+"\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._currentmaterial.materialName)+""+"\n");
		} 
       catch (Exception e) {
			ba.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("817432593",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
		};
		return "";
	}
	/**
	 * Prints the entry for mycode's current material during a run with a placeholder weight, then
	 * saves the report.
	 */
	public static String  _printnextreport() throws Exception{
		String _wt = "";
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		try {
			// the batch header comes before the first material
			if (mostCurrent._mycode._idkalaof_list==0) { 
				_printbach();};
			_wt = "";
			// The label also shows the unit, grams below main._scalelevel and kilograms from it
			// upward.
			if (mostCurrent._mycode._currentmaterial.target<mostCurrent._main._scalelevel) { 
				_wt = "Weight1(g)";
			}else {
				_wt = "Weight2(kg)";
			};
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"______________________________"+"\n");
			// The weight field is the printer's weight prefix followed by the fixed text 000.000.
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Name:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._currentmaterial.code)+"  "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_wt)+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._escprinter._weightprefix)+"000.000"+""+"\n");
			// The printer is reset again before the name line, which therefore starts from default
			// settings.
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._currentmaterial.materialName)+""+"\n");
			anywheresoftware.b4a.keywords.Common.LogImpl("817498132","SetNextReport...",0);
		} 
       catch (Exception e) {
			ba.setLastException(e);anywheresoftware.b4a.keywords.Common.LogImpl("817498136","error print "+anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
		};
		// saved also when a line could not be sent
		mostCurrent._mycode._savereport();
		return "";
	}
	/**
	 * Prints one stored material from _printreport; it has no catch, so errors go to
	 * _printreport's handler.
	 */
	public static String  _printmaterial(mycode._material_ _mat) throws Exception{
		String _wt = "";
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		_wt = "";
		// Both labels say grams; only the Weight1 or Weight2 name depends on whether the target is
		// below main._scalelevel, and a target equal to it gets Weight2.
		if (_mat.target<mostCurrent._main._scalelevel) { 
			_wt = "Weight1(gr)";}
		else {
			_wt = "Weight2(gr)";
		};
		// materials without a target get a placeholder weight
		if (_mat.target>0) { 
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"______________________________"+"\n");
			// A positive target is printed with the default number formatting.
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Name:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.code)+"   "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_wt)+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.target)+""+"\n");
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.materialName)+""+"\n");
		}else {
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"______________________________"+"\n");
			// A target of zero or less prints the weight prefix with 000.000, like
			// _printnextreport does.
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Name:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.code)+"  "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_wt)+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._escprinter._weightprefix)+"000.000"+""+"\n");
			mostCurrent._escprinter._reset();
			mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_mat.materialName)+""+"\n");
		};
		return "";
	}
	/**
	 * Prints the footer for a live run from mycode's running values, _idkalaof_list as the count
	 * and _totaltarget as the total, so the caller must have kept them current. There is no catch
	 * here.
	 */
	public static String  _printsummary() throws Exception{
		if (mostCurrent._main._dsrport.length()<4) { 
			return "";};
		mostCurrent._escprinter._reset();
		mostCurrent._escprinter._setalignment(0);
		mostCurrent._escprinter._printtext("______________________________\n");
		// The total is printed with three fixed decimals and no grouping, e.g. 2500 becomes
		// 2500.000.
		mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Number:"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",mostCurrent._mycode._idkalaof_list)+"   Totally(gr):"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.NumberFormat2(mostCurrent._mycode._totaltarget,1,3,3,false))+""+"\n");
		mostCurrent._escprinter._printtext(" \n");
		mostCurrent._escprinter._printtext(" \n");
		mostCurrent._escprinter._setalignment(1);
		// The centred signature label is followed by two blank lines so there is room to sign.
		mostCurrent._escprinter._printtext(mostCurrent._escprinter._lineprefix+"Sign area "+"\n");
		mostCurrent._escprinter._printtext(" \n");
		mostCurrent._escprinter._printtext(" \n");
		return "";
	}
	/**
	 * Creates a new printer object each time it runs, so _initprinter must be called again
	 * afterwards before anything is printed.
	 */
	public static String  _process_globals() throws Exception{
		mostCurrent._escprinter = new bpr.rmac.ir.escposprinter();
		return "";
	}
}
