/*
 * Accepts a multipart upload of a database backup and stages it as `newdb.db` in the app
 * directory, after copying the live `db.db` to a dated backup. Parts are saved under the app's
 * `www` folder and walked in order. Each file part must have ".bak" in its submitted name, and
 * non-file parts are only logged. The client gets one HTML message: a format error, a failure
 * message when no file part was staged, or a completion message pointing to the update menu on the
 * device. Requests that are not multipart get an empty response.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class fileupload extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * Same lifecycle as other handler classes: one context per instance, one shared sub table per
	 * class, then `class_globals`.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4j.objects.FxBA("bpr.rmac.ir", "bpr.rmac.ir.fileupload", this);
              if (htSubs == null) {
                  ba.loadHtSubs(this.getClass());
                  htSubs = ba.htSubs;
              }
              ba.htSubs = htSubs;
                
        }
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", bpr.rmac.ir.fileupload.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _request = null;
public anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _response = null;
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
public String _class_globals() throws Exception{
_response = new anywheresoftware.b4j.object.JServlet.ServletResponseWrapper();
_request = new anywheresoftware.b4j.object.JServlet.ServletRequestWrapper();
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _items = null;
anywheresoftware.b4j.object.JServlet.PartWrapper _part = null;
String _name = "";
boolean _upload = false;
int _i = 0;
String _s = "";
String _backupfilename = "";
try { 
// The request and response replace the placeholder wrappers that `class_globals` created.
_request = _req;
_response = _resp;
if (_request.getContentType().startsWith("multipart/form-data")) { 
_upload = __c.False;
// Parts are written to the `www` folder under the app directory, with 110000000 passed as the size
// limit for the multipart data.
_items = _request.GetMultipartData(__c.File.getDirApp()+"/www",110000000);
{
final int step10 = 1;
// An empty map gives a limit of -1, so the loop body never runs and the failure message is sent.
final int limit10 = _items.getSize()-1;
for (_i = 0 ; (step10 > 0 && _i <= limit10) || (step10 < 0 && _i >= limit10); _i = _i + step10 ) {
_name = BA.ObjectToString(_items.GetKeyAt(_i));
_part = anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JServlet.PartWrapper(), (org.eclipse.jetty.util.MultiPartInputStreamParser.MultiPart)(_items.GetValueAt(_i)));
__c.LogImpl("816449547",("-------------Name: "+_name),0);
if (_part.getIsFile()) { 
// The test only needs ".bak" anywhere in the name. The first file part that fails it ends the
// request at once, even if earlier parts were already staged.
if (_part.getSubmittedFilename().indexOf(".bak")<0) { 
_resp.Write("<h1>Error BackUp file Format...</h1>");
_mycode._appendlog("<h1>Error BackUp Restored File Format Error</h1>");
return "";
 };
// back up the current database, then stage the uploaded file as newdb.db
_s = __c.DateTime.Date(__c.DateTime.getNow());
// The backup name is "BK" plus today's date with its slashes removed, so a second upload on the
// same day replaces that day's backup. The date text follows whatever DateTime format is current.
_backupfilename = "BK"+_s.replace("/","")+".bak";
__c.File.Copy(__c.File.getDirApp(),"db.db",__c.File.getDirApp(),_backupfilename);
__c.LogImpl("816449559",_part.getTempFile()+": "+BA.NumberToString(__c.File.Size("",_part.getTempFile())),0);
__c.LogImpl("816449560",_part.getSubmittedFilename(),0);
// The upload goes to `newdb.db` rather than over `db.db`; with several file parts, the last one
// copied is kept.
__c.File.Copy("",_part.getTempFile(),__c.File.getDirApp(),"newdb.db");
_upload = __c.True;
 }else {
__c.LogImpl("816449564",_part.GetValue(_request.getCharacterEncoding()),0);
 };
 }
};
// This failure text is sent whenever no file part was staged, whatever the reason.
if (_upload==__c.False) { 
_resp.Write("<h1>Error Upload file. min size > 100 KB</h1>");
 }else {
_resp.Write("<h1>Upload Complete <BR> Press Update Button <BR> Select Show Update Menu</h1>");
_mycode._appendlog("<h1>BackUp Databese Upload to device</h1>");
return "";
 };
 };
 } 
       catch (Exception e74) {
			ba.setLastException(e74);
// Any exception becomes an HTTP 500 carrying the exception message.
_resp.SendError(500,__c.LastException(ba).getMessage());
 };
return "";
}
public String _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		// Only records the sender; it never runs a sub and always answers `SubNotFound`.
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}
