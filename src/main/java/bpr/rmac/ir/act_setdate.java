/*
 * A screen for setting the date and time: show() opens a 480x320 form, seeds five static fields
 * from the current clock and renders them with refreshlabels as yyyy/MM/dd HH:mm. Each plus or
 * minus label click steps one field, wrapping at its range, then redraws the label. The select
 * button turns the label text into a "date -s" shell command. When that process completes
 * successfully, _js_processcompleted runs "hwclock -w" and calls main.restartApp. All state is
 * static, so process_globals and then show() must run before any handler reads the labels or
 * fields.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.Shell;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class act_setdate {
    public  static  act_setdate mostCurrent = new act_setdate();
    /**
     * Event dispatcher for this module; both Shell runs pass it, so a process started with event
     * name "js" reports back through _js_processcompleted.
     */
    public  static  BA ba = new FxBA("bpr.rmac.ir","bpr.rmac.ir.act_setdate",
            null);
    public  static  Common __c;
    public  static  JFX jfx;
    public  static  Form _mainform;
    public  static  LabelWrapper  _lblminplus;
    public  static  LabelWrapper  _lblhourplus;
    public  static  LabelWrapper  _lbldayplus;
    public  static  LabelWrapper  _lblmountplus;
    public  static  LabelWrapper  _lblyearplus;
    public  static  LabelWrapper  _lblyeardec;
    public  static  LabelWrapper  _lblmountdec;
    public  static  LabelWrapper  _lbldaydec;
    public  static  LabelWrapper  _lblhourdec;
    public  static  LabelWrapper  _lblmindec;
    public  static  LabelWrapper  _lblfulldate;
    /**
     * Edited values: month 1–12, day 1–31 whatever the month, hour 0–23, minute 0–59, year
     * unbounded; the click handlers keep them in these ranges once show() has seeded them.
     */
    public  static  int _year,_month,_day,_hour,_minute;
    public  static dateutils  _dateutils;
    public  static cssutils _cssutils;
    public  static main  _main;
    public  static mycode  _mycode;
    public  static checkweightmdl  _checkweightmdl;
    public  static act_materialsetting  _act_materialsetting;
    public  static act_setprinter  _act_setprinter;
    public  static externalprinter  _externalprinter;
    public  static act_bachnumber  _act_bachnumber;
    public  static act_rebooting  _act_rebooting;
    public  static act_selectshift  _act_selectshift;
    public  static act_selformulla  _act_selformulla;
    public  static act_seloperator  _act_seloperator;
    public  static act_selscallevel  _act_selscallevel;
    public  static dbutils  _dbutils;
    public  static printermdl  _printermdl;
    public  static showmenu  _showmenu;
    public  static xuiviewsutils  _xuiviewsutils;

    static {
        // Registers this class's subs so raised events can reach the static handlers below.
        ba.loadHtSubs(act_setdate.class);
        // When running inside the debug shell, announce the module to it
        if (ba.getClass().getName().endsWith("ShellBA")) {
            ba.raiseEvent2(null, true, "SHELL", false);
            ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.act_setdate", ba);
        }
        // Everything starts null or zero; process_globals creates the objects later.
        __c = null;
        jfx = null;
        _mainform = null;
        _lblminplus = null;
        _lblhourplus = null;
        _lbldayplus = null;
        _lblmountplus = null;
        _lblyearplus = null;
        _lblyeardec = null;
        _lblmountdec = null;
        _lbldaydec = null;
        _lblhourdec = null;
        _lblmindec = null;
        _lblfulldate = null;
        _year = 0;
        _month = 0;
        _day = 0;
        _hour = 0;
        _minute = 0;
        _dateutils = null;
        _cssutils = null;
        _main = null;
        _mycode = null;
        _checkweightmdl = null;
        _act_materialsetting = null;
        _act_setprinter = null;
        _externalprinter = null;
        _act_bachnumber = null;
        _act_rebooting = null;
        _act_selectshift = null;
        _act_selformulla = null;
        _act_seloperator = null;
        _act_selscallevel = null;
        _dbutils = null;
        _printermdl = null;
        _showmenu = null;
        _xuiviewsutils = null;
    }

    public static Class<?> getObject() {
		return act_setdate.class;
	}

public static String  _btnselect_click() throws Exception{
String _mydate = "";
Shell _gshell = null;
main.pulsePin(50);
// Label text "yyyy/MM/dd HH:mm" becomes "yyyy-MM-dd HH:mm", the form passed to date -s.
_mydate = _lblfulldate.getText().replace("/","-");
_mydate = mycode._convertpersiandigits(_mydate);
anywheresoftware.b4a.keywords.Common.LogImpl("810158085",_mydate,0);
mycode._appendlog("LCD Manuel Set Date to "+_mydate);
anywheresoftware.b4a.keywords.Common.LogImpl("810158087",_mydate,0);
 // Set the system date; the result arrives in js_ProcessCompleted
_gshell = new anywheresoftware.b4j.objects.Shell();
// Quotes are not handled, so the whole "yyyy-MM-dd HH:mm" string, space included, stays one
// argument after "-s"; a timeout of -1 means no time limit.
_gshell.InitializeDoNotHandleQuotes("js","date",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"-s",_mydate}));
// Run returns at once, so this method returns before the date changes; the outcome arrives later
// in _js_processcompleted.
_gshell.Run(ba,-1);
return "";
}
/**
 * Only the success flag chooses the next step; stdout and stderr are just logged and the exit code
 * is not read.
 */
public static String  _js_processcompleted(boolean _success,int _exitcode,String _stdout,String _stderr) throws Exception{
anywheresoftware.b4j.objects.Shell _gshell = null;
anywheresoftware.b4a.keywords.Common.LogImpl("810223617",BA.ObjectToString(_success),0);
anywheresoftware.b4a.keywords.Common.LogImpl("810223618",_stdout,0);
anywheresoftware.b4a.keywords.Common.LogImpl("810223619",_stderr,0);
if (_success) { 
 // Write the new system time to the hardware clock, then restart
_gshell = new anywheresoftware.b4j.objects.Shell();
// The different event name "jsh" keeps the hwclock completion from re-entering this handler.
_gshell.InitializeDoNotHandleQuotes("jsh","hwclock",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"-w"}));
_gshell.Run(ba,-1);
main.pulsePin(1500);
main.restartApp();
 };
return "";
}
public static String  _lblback_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
// The fields keep their values after closing, but show() reseeds them from the clock on the next
// open.
_mainform.Close();
return "";
}
public static String  _lbldaydec_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Decrementing from 1 wraps to 31, so day 1 goes to 31 even in a shorter month.
if (_day>1) { 
_day = _day-1;
 }else {
_day = 31;
 };
_refreshlabels();
return "";
}
public static String  _lbldayplus_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Day 31 wraps to 1, so 30 goes to 31 and then 31 goes to 1.
if (_day<31) { 
_day = _day+1;
 }else {
_day = 1;
 };
_refreshlabels();
return "";
}
public static String  _lblhourdec_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Hour 0 wraps back to 23.
if (_hour>0) { 
_hour = _hour-1;
 }else {
_hour = 23;
 };
_refreshlabels();
return "";
}
public static String  _lblhourplus_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Hour 23 wraps forward to 0.
if (_hour<23) { 
_hour = _hour+1;
 }else {
_hour = 0;
 };
_refreshlabels();
return "";
}
public static String  _lblmindec_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Minute 0 wraps back to 59.
if (_minute>0) { 
_minute = _minute-1;
 }else {
_minute = 59;
 };
_refreshlabels();
return "";
}
public static String  _lblminplus_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Minute 59 wraps forward to 0.
if (_minute<59) { 
_minute = _minute+1;
 }else {
_minute = 0;
 };
_refreshlabels();
return "";
}
public static String  _lblmountdec_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Month 1 wraps back to 12.
if (_month>1) { 
_month = _month-1;
 }else {
_month = 12;
 };
_refreshlabels();
return "";
}
public static String  _lblmountplus_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// Month 12 wraps forward to 1.
if (_month<12) { 
_month = _month+1;
 }else {
_month = 1;
 };
_refreshlabels();
return "";
}
public static String  _lblyeardec_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// The year has no lower bound and no wrap.
_year = _year-1;
_refreshlabels();
return "";
}
public static String  _lblyearplus_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// The year has no upper bound.
_year = _year+1;
_refreshlabels();
return "";
}
public static String  _mainform_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// This only logs. No value changes.
anywheresoftware.b4a.keywords.Common.LogImpl("810092545","MainForm_MouseClicked",0);
return "";
}
/**
 * Creates fresh wrappers and zeroes the fields; the layout loaded in show() binds its views to
 * these same-named globals.
 */
public static String  _process_globals() throws Exception{
jfx = new JFX();
_mainform = new anywheresoftware.b4j.objects.Form();
_lblminplus = new anywheresoftware.b4j.objects.LabelWrapper();
_lblhourplus = new anywheresoftware.b4j.objects.LabelWrapper();
_lbldayplus = new anywheresoftware.b4j.objects.LabelWrapper();
_lblmountplus = new anywheresoftware.b4j.objects.LabelWrapper();
_lblyearplus = new anywheresoftware.b4j.objects.LabelWrapper();
_lblyeardec = new anywheresoftware.b4j.objects.LabelWrapper();
_lblmountdec = new anywheresoftware.b4j.objects.LabelWrapper();
_lbldaydec = new anywheresoftware.b4j.objects.LabelWrapper();
_lblhourdec = new anywheresoftware.b4j.objects.LabelWrapper();
_lblmindec = new anywheresoftware.b4j.objects.LabelWrapper();
_lblfulldate = new anywheresoftware.b4j.objects.LabelWrapper();
_year = 0;
_month = 0;
_day = 0;
_hour = 0;
_minute = 0;
return "";
}
public static String  _refreshlabels() throws Exception{
// Every click handler reaches this call, so each step also calls main.pulsePin(50).
main.pulsePin(50);
 // Shows the selected value as yyyy/MM/dd HH:mm
_lblfulldate.setText(""+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",_year)+"/"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.NumberFormat(_month,2,0))+"/"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.NumberFormat(_day,2,0))+" "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.NumberFormat(_hour,2,0))+":"+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",anywheresoftware.b4a.keywords.Common.NumberFormat(_minute,2,0))+"");
return "";
}
public static String  _show() throws Exception{
// The form must be initialized and the layout loaded before the labels are used, because
// refreshlabels writes to _lblfulldate below.
_mainform.Initialize(ba,"FRM1",480,320);
_mainform.getRootPane().LoadLayout(ba,"L_SetDate");
_mainform.Show();
anywheresoftware.b4a.keywords.Common.LogImpl("89961476","Set Date...",0);
// GetMonth is 1-based, which matches the 1–12 range the month handlers use.
_year = DateTime.GetYear(DateTime.getNow());
_month = DateTime.GetMonth(DateTime.getNow());
_day = DateTime.GetDayOfMonth(DateTime.getNow());
_hour = DateTime.GetHour(DateTime.getNow());
_minute = DateTime.GetMinute(DateTime.getNow());
// Draws the seeded values at once, so the label shows the current time before any click.
_refreshlabels();
return "";
}
}
