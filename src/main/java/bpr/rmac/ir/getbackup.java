/*
 * Serves the database file db.db as a download. _initialize must be called before _handle so the
 * instance has its BA. _handle opens the file, sets a binary content type and an attachment
 * filename built from the current date, and copies the file into the response. Any exception is
 * reported as plain text that starts with "Error : ".
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.FxBA;

public class getbackup extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is created once per instance. The static htSubs map is filled by reflection on
        // first use and shared by later instances.
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.getbackup", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode class_globals is invoked by reflection; otherwise it is raised as an
        // event.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", getbackup.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _s = "";
String _backupfilename = "";
java.io.InputStream _in = null;
try {
// Send db.db as a download named like the backups /FileUpload makes and takes back
_s = DateTime.Date(DateTime.getNow());
// The date text has its slashes removed and gets a BK prefix and a .bak extension.
_backupfilename = "BK"+_s.replace("/","")+".bak";
_in = new java.io.FileInputStream(File.Combine(File.getDirApp(),"db.db"));
_resp.setContentType("application/octet-stream");
_resp.SetHeader("Content-Disposition","attachment; filename=\""+_backupfilename+"\"");
File.Copy2(_in,_resp.getOutputStream());
 } 
       catch (Exception e12) {
			ba.setLastException(e12);
_resp.Write("Error : "+Common.LastException(ba).getMessage());
 };
// Closed after the try, both on success and after an error; it stays null if the file could not be
// opened.
if (_in != null) _in.close();
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Every sub name is reported as not found after the sender is recorded.
return BA.SubDelegator.SubNotFound;
}
}
