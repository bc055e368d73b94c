/*
 * Serves remote commands over HTTP: _handle reads a serialized map from the request body, checks
 * its "apikey" entry against the stored setting, and dispatches on its "query" entry. Replies are
 * plain text written to the response. Settings, logging and app control go through the _mycode and
 * _main modules. Setting the date starts an asynchronous "date" process, and its completion event
 * is handled by _js_processcompleted, which writes the hardware clock and restarts the app.
 * _initialize must run first, because the error path and the shell runs use ba.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.Shell;

import java.lang.reflect.Method;
import java.util.HashMap;

public class commands extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table is loaded from the class once and then shared by every later
     * instance.
     */
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.commands", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is called by reflection; otherwise it is raised as an
        // event through ba.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", commands.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public String _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper resp) throws Exception{
// The request body is read as one serialized java.util.Map and wrapped, so entries are read with
// Get by key.
Map payload = AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(main.readSerializedObject(req.getInputStream())));
// equals is called on the stored key, so a payload with no "apikey" entry compares false instead
// of throwing.
if (_mycode._readsetting("bpr.dat","apikey","YOUR_API_KEY").equals(payload.Get("apikey"))) { 
// Dispatch on the requested remote command
switch (BA.switchObjectToInt(payload.Get("query"),"restart","setformula","getformula","setshift","getshift","weight","exitapp","update","clearjobs","setdate")) {
// switchObjectToInt gives the query's index among the ten names, so case 0 is "restart" and case 9
// is "setdate"; an unknown query matches no case and the reply stays empty.
case 0: {
try {
_mycode._startapp();
 } 
       catch (Exception e15) {
			// Storing the exception lets LastException supply the same message to both the log and
			// the reply.
			ba.setLastException(e15);
anywheresoftware.b4a.keywords.Common.LogImpl("811862026",anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage(),0);
resp.Write("Error : "+anywheresoftware.b4a.keywords.Common.LastException(ba).getMessage());
 };
 break; }
case 1: {
anywheresoftware.b4a.keywords.Common.LogImpl("811862030","set="+BA.ObjectToString(payload.Get("formula")),0);
_mycode._set_formula(BA.ObjectToString(payload.Get("formula")));
 break; }
case 2: {
_mycode._get_formula();
// The reply comes from the stored setting, with "1" if none is saved.
resp.Write(_mycode._readsetting("bpr.dat","formula","1"));
 break; }
case 3: {
anywheresoftware.b4a.keywords.Common.LogImpl("811862038","set="+BA.ObjectToString(payload.Get("shift")),0);
String s = BA.ObjectToString(payload.Get("shift"));
// The shift is saved, copied into the current material, logged and shown in the labels, so storage
// and screen agree.
_mycode._writesetting("bpr.dat","shift",s);
_mycode._currentmaterial.shift = s;
_mycode._appendlog("Update shift :"+s);
_main.refreshShiftLabels();
 break; }
case 4: {
anywheresoftware.b4a.keywords.Common.LogImpl("811862047","get="+_mycode._readsetting("bpr.dat","shift","A"),0);
resp.Write(_mycode._readsetting("bpr.dat","shift","A"));
 break; }
case 5: {
// Returns the current display text as the weight reading, unchanged.
resp.Write(_main._lcdtext);
 break; }
case 6: {
anywheresoftware.b4a.keywords.Common.ExitApplication();
 break; }
case 7: {
anywheresoftware.b4a.keywords.Common.LogImpl("811862058","Update Application",0);
// The reply is written before the message loop stops and the process exits.
resp.Write("Please reboot the Device to load new App.");
anywheresoftware.b4a.keywords.Common.StopMessageLoop(ba);
anywheresoftware.b4a.keywords.Common.ExitApplication();
 break; }
case 8: {
_mycode._appendlog("Remote Clear Printer Jobs ");
Shell sh3 = new anywheresoftware.b4j.objects.Shell();
// Runs "cancel -a" on the selected printer; a timeout of -1 means the process is not time-limited.
sh3.Initialize("sh2","cancel",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{"-a",_main._selectedprinter}));
sh3.Run(ba,-1L);
_main.pulsePin(500);
 break; }
case 9: {
String s = BA.ObjectToString(payload.Get("date"));
// Slashes become hyphens and the digits are converted before the value is echoed back and passed
// to the shell.
s = s.replace("/","-");
s = _mycode._convertpersiandigits(s);
resp.Write(s);
_mycode._appendlog("Remote Set Date to "+s);
anywheresoftware.b4a.keywords.Common.LogImpl("811862076",s,0);
// Completion is handled in _js_processcompleted
Shell sh = new anywheresoftware.b4j.objects.Shell();
// The "js" event prefix routes this process's completion to _js_processcompleted.
sh.InitializeDoNotHandleQuotes("js","date",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"-s",s}));
sh.Run(ba,-1L);
 break; }
}
;
 } else {
resp.Write("Error : Api key is invalid.");
 };
return "";
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}
/**
 * Only a successful date change goes on to set the hardware clock and restart; on failure the
 * outputs are only logged.
 */
public String  _js_processcompleted(boolean success,int exitCode,String stdOut,String stdErr) throws Exception{
anywheresoftware.b4j.objects.Shell sh = null;
anywheresoftware.b4a.keywords.Common.LogImpl("811927553",BA.ObjectToString(success),0);
anywheresoftware.b4a.keywords.Common.LogImpl("811927554",stdOut,0);
anywheresoftware.b4a.keywords.Common.LogImpl("811927555",stdErr,0);
if (success) { 
// Write the new system time to the hardware clock, then restart
sh = new anywheresoftware.b4j.objects.Shell();
sh.InitializeDoNotHandleQuotes("jsh","hwclock",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"-w"}));
sh.Run(ba,-1L);
// The hwclock process is started without waiting for it, so the pulse and restart follow at once.
_main.pulsePin(1500);
_main.restartApp();
 };
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender, then reports every sub name as not found.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
public Common __c = null;
public b4j.example.dateutils _dateutils = null;
public b4j.example.cssutils _cssutils = null;
public bpr.rmac.ir.main _main = null;
public bpr.rmac.ir.mycode _mycode = null;
public bpr.rmac.ir.checkweightmdl _checkweightmdl = null;
public bpr.rmac.ir.act_materialsetting _act_materialsetting = null;
public bpr.rmac.ir.act_setprinter _act_setprinter = null;
public bpr.rmac.ir.externalprinter _externalprinter = null;
public bpr.rmac.ir.act_bachnumber _act_bachnumber = null;
public bpr.rmac.ir.act_rebooting _act_rebooting = null;
public bpr.rmac.ir.act_selectshift _act_selectshift = null;
public bpr.rmac.ir.act_selformulla _act_selformulla = null;
public bpr.rmac.ir.act_seloperator _act_seloperator = null;
public bpr.rmac.ir.act_selscallevel _act_selscallevel = null;
public bpr.rmac.ir.act_setdate _act_setdate = null;
public bpr.rmac.ir.dbutils _dbutils = null;
public bpr.rmac.ir.printermdl _printermdl = null;
public bpr.rmac.ir.showmenu _showmenu = null;
public bpr.rmac.ir.xuiviewsutils _xuiviewsutils = null;
}
