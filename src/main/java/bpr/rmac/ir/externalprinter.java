/*
 * Renders a weighing label for the current material into a small form, saves a PNG snapshot of it
 * in the app directory and hands that file to a named printer queue through the `lp` command. All
 * state is static, and `_process_globals` must create the form and label wrappers before
 * `_printlabel` runs. Label content is read from shared state in `mycode` and `main`, and the
 * current date and time are written back into `mycode`'s current material. The `lp` process is
 * started without waiting for it, and its outcome reaches only the two `sh2` event subs, which
 * just log.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;

public class externalprinter {
public static externalprinter mostCurrent = new externalprinter();
public static BA ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.externalprinter", null);
	static {
		ba.loadHtSubs(externalprinter.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.externalprinter", ba);
		}
	}
public static anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4j.objects.JFX _jfx = null;
public static anywheresoftware.b4j.objects.Form _frm1 = null;
public static anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper _pane1 = null;
public static anywheresoftware.b4j.objects.LabelWrapper _lblfname = null;
public static anywheresoftware.b4j.objects.LabelWrapper _lblmaterialname = null;
public static anywheresoftware.b4j.objects.LabelWrapper _lbllotnumber = null;
public static anywheresoftware.b4j.objects.LabelWrapper _lbldate = null;
public static anywheresoftware.b4j.objects.LabelWrapper _lbloperator = null;
public static anywheresoftware.b4j.objects.LabelWrapper _lblweight = null;
public static b4j.example.dateutils _dateutils = null;
public static b4j.example.cssutils _cssutils = null;
public static bpr.rmac.ir.main _main = null;
public static bpr.rmac.ir.mycode _mycode = null;
public static bpr.rmac.ir.checkweightmdl _checkweightmdl = null;
public static bpr.rmac.ir.act_materialsetting _act_materialsetting = null;
public static bpr.rmac.ir.act_setprinter _act_setprinter = null;
public static bpr.rmac.ir.act_bachnumber _act_bachnumber = null;
public static bpr.rmac.ir.act_rebooting _act_rebooting = null;
public static bpr.rmac.ir.act_selectshift _act_selectshift = null;
public static bpr.rmac.ir.act_selformulla _act_selformulla = null;
public static bpr.rmac.ir.act_seloperator _act_seloperator = null;
public static bpr.rmac.ir.act_selscallevel _act_selscallevel = null;
public static bpr.rmac.ir.act_setdate _act_setdate = null;
public static bpr.rmac.ir.dbutils _dbutils = null;
public static bpr.rmac.ir.printermdl _printermdl = null;
public static bpr.rmac.ir.showmenu _showmenu = null;
public static bpr.rmac.ir.xuiviewsutils _xuiviewsutils = null;

public static Class<?> getObject() {
		return externalprinter.class;
	}
public static String  _printlabel(boolean _useworktarget) throws Exception{
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _ins = null;
String _fname = "";
String _fullpath = "";
anywheresoftware.b4j.objects.Shell _sh2 = null;
try { 
// These global formats set the text of `Date1` and `time1` below, and stay in effect for every
// later `DateTime.Date` or `Time` call in the program.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy/MM/dd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
_frm1.Initialize(ba,"FRM1",480,360);
_frm1.getRootPane().LoadLayout(ba,"L_EPrint");
__c.LogImpl("84194310","Print External...",0);
_mycode._loadactiveoperator();
// A material repeated more than once gets the repeat counter appended in parentheses after the
// formula name.
if (_mycode._currentmaterial.repeat>1) { 
_lblfname.setText(" F "+BA.NumberToString(_mycode._formulaid)+": "+_mycode._formulaname+" ("+BA.NumberToString(_mycode._repeatcount)+")");
 }else {
_lblfname.setText(" F "+BA.NumberToString(_mycode._formulaid)+": "+_mycode._formulaname);
 };
_lbloperator.setText(_mycode._currentmaterial.operatorName);
_lblmaterialname.setText(" "+_mycode._currentmaterial.materialName);
_lbllotnumber.setText(" "+_mycode._currentmaterial.code);
// Both stamps are stored in the shared current-material record, not only shown on the label.
_mycode._currentmaterial.Date1 = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_mycode._currentmaterial.time1 = anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
_lbldate.setText(" "+_mycode._currentmaterial.shift.toUpperCase()+"-"+_mycode._currentmaterial.Date1);
_lbloperator.setText(" "+_mycode._currentmaterial.operatorName);
String _weighttext = "";
__c.LogImpl("84194328",BA.ObjectToString(_useworktarget),0);
// With the work target, the planned target weight is printed and marked with a leading asterisk;
// otherwise the measured report weight is printed.
if (_useworktarget) { 
// Weights above the scale level are shown in kilograms with at least two integer digits and three
// decimals. Weights at or below it are shown in grams with at least three integer digits and two
// decimals, so 50 prints as "050.00 gr" and 750 as "750.00 gr". Grouping is off in every branch.
if (_mycode._currentmaterial.target>_main._scalelevel) { 
_weighttext = __c.NumberFormat2(_mycode._currentmaterial.target/1000,2,3,3,__c.False)+" Kg";
 }else {
_weighttext = __c.NumberFormat2(_mycode._currentmaterial.target,3,2,2,__c.False)+" gr";
 };
_lblweight.setText(" *Weight: "+_weighttext);
 }else {
if (_mycode._reportweight>_main._scalelevel) { 
_weighttext = __c.NumberFormat2(_mycode._reportweight/1000,2,3,3,__c.False)+" Kg";
 }else {
_weighttext = __c.NumberFormat2(_mycode._reportweight,3,2,2,__c.False)+" gr";
 };
_lblweight.setText(" Weight: "+_weighttext);
 };
// The form is shown before the snapshot is taken and closed once the print command has been
// launched.
_frm1.Show();
_fname = "label.png";
// The PNG always replaces the same `label.png`, so only the latest label stays on disk.
_ins = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirApp(),_fname,false);
_frm1.getRootPane().Snapshot().WriteToStream(_ins.getObject());
_ins.Close();
_fullpath = anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),_fname);
__c.LogImpl("84194357",_fullpath,0);
// send the saved label image to the label printer through lp
_sh2 = new anywheresoftware.b4j.objects.Shell();
// `lp` gets the destination queue after `-d` and then the full path of the snapshot; -1 gives
// `Run` no timeout.
_sh2.Initialize("sh2","lp",__c.ArrayToList(new Object[]{"-d","BIXOLON_SLP-TX403",_fullpath}));
_sh2.Run(ba,-1);
_frm1.Close();
 } 
       catch (Exception e92) {
			ba.setLastException(e92);
__c.LogImpl("84194366",__c.LastException(ba).getMessage(),0);
_frm1.Close();
 };
return "";
}
public static String  _process_globals() throws Exception{
_jfx = new anywheresoftware.b4j.objects.JFX();
_frm1 = new anywheresoftware.b4j.objects.Form();
_pane1 = new anywheresoftware.b4j.objects.PaneWrapper.ConcretePaneWrapper();
_lblfname = new anywheresoftware.b4j.objects.LabelWrapper();
_lblmaterialname = new anywheresoftware.b4j.objects.LabelWrapper();
_lbllotnumber = new anywheresoftware.b4j.objects.LabelWrapper();
_lbldate = new anywheresoftware.b4j.objects.LabelWrapper();
_lbloperator = new anywheresoftware.b4j.objects.LabelWrapper();
_lblweight = new anywheresoftware.b4j.objects.LabelWrapper();
return "";
}
/**
 * Only the success flag is logged; exit code and output are ignored.
 */
public static String  _sh2_processcompleted(boolean _success,int _exitcode,String _stdout,String _stderr) throws Exception{
__c.LogImpl("84259841",BA.ObjectToString(_success),0);
return "";
}
/**
 * Logs a fixed marker only; the error bytes are not read.
 */
public static String  _sh2_stderr(byte[] _buffer,int _length) throws Exception{
__c.LogImpl("84325377","sh2_StdErr",0);
return "";
}
}
