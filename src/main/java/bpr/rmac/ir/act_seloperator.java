/*
 * Shows a 480x320 window listing each operator name read from the oprators table, with the first
 * entry preselected. The back button makes the selected name the active operator in the database,
 * has mycode reload it, logs the change, refreshes the shift labels in main and closes the window.
 * The select button instead loads the formula, starts the app and closes. All state lives in the
 * shared static form and list, which _process_globals must create before _show or either click
 * handler runs.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.ListViewWrapper;
import anywheresoftware.b4j.objects.SQL;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class act_seloperator {
public static act_seloperator mostCurrent = new act_seloperator();
public static BA ba;
// Registers the event subs and raises the shell events when running inside the debugger shell
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_seloperator", null);
		ba.loadHtSubs(act_seloperator.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.act_seloperator", ba);
		}
}
public static Common __c = null;
public static JFX _jfx = null;
public static Form _form;
public static ListViewWrapper _listview1;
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
public static act_selscallevel _act_selscallevel = null;
public static act_setdate _act_setdate = null;
public static dbutils _dbutils = null;
public static printermdl _printermdl = null;
public static showmenu _showmenu = null;
public static xuiviewsutils _xuiviewsutils = null;
public static String  _btnback_click() throws Exception{
try {
// Any exception in this block skips the remaining steps, including closing the form, and is stored
// as the last exception and logged instead of propagating.
_main.pulsePin(50);
// Every row is cleared first, so after the next statement only rows whose name matches the
// selected entry stay active.
_main._sql.ExecNonQuery("Update oprators set Active=0 ");
_main._sql.ExecNonQuery2("Update oprators set Active=1 where opratorname = ?",__c.ArrayToList(new Object[]{BA.ObjectToString(_listview1.getItems().Get(_listview1.getSelectedIndex()))}));
// Reloaded only after both updates so that mycode reads the new active flag.
_mycode._loadactiveoperator();
_mycode._appendlog("Update oprators :"+BA.ObjectToString(_listview1.getItems().Get(_listview1.getSelectedIndex())));
_main.refreshShiftLabels();
_form.Close();
 } 
       catch (Exception e20) {
			ba.setLastException(e20);
__c.LogImpl("89502730","Error...",0);
 };
return "";
}
public static String  _btnselect_click() throws Exception{
_main.pulsePin(50);
// Unlike the back button, this path has no try block, so an exception from the formula or start-up
// call propagates and the form stays open.
_mycode._get_formula();
_mycode._startapp();
_form.Close();
return "";
}
public static String  _process_globals() throws Exception{
_jfx = new JFX();
_form = new Form();
_listview1 = new ListViewWrapper();
return "";
}
public static String  _show() throws Exception{
_form.Initialize(ba,"FRM1",480.0,320.0);
_form.getRootPane().LoadLayout(ba,"1");
_form.Show();
__c.LogImpl("89371652","List Oprator...",0);
try {
// Names are appended to the list's existing items; columns 1 and 2 of each row are logged, and any
// query error is logged with its message rather than thrown.
SQL.ResultSetWrapper _rs = _main._sql.ExecQuery("SELECT * FROM oprators");
while (_rs.NextRow()) {
__c.LogImpl("89371657",_rs.GetString2(1)+"-"+_rs.GetString2(2),0);
_listview1.getItems().Add(_rs.GetString("opratorname"));
 }
;
// Preselecting the first name gives the back button a row to read when the user picks nothing.
_listview1.setSelectedIndex(0);
 } 
       catch (Exception e16) {
			ba.setLastException(e16);
__c.LogImpl("89371662","GetActiveOprator error"+__c.LastException(ba).getMessage(),0);
 };
return "";
}
}
