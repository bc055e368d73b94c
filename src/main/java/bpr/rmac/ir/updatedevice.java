/*
 * Replaces the live database with newdb.db when that file exists. The connection in main._sql is
 * closed, db.db is overwritten by the staged copy, the staged file is deleted and the connection
 * is reopened on db.db, so later queries through main._sql see the new data. mycode._startapp then
 * runs and the reply reports completion. With no staged file the database is untouched and an
 * error text is returned.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.FxBA;

public class updatedevice extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.updatedevice", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", updatedevice.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
try {
// Apply the database staged by /FileUpload as newdb.db
if (File.Exists(File.getDirApp(),"newdb.db")) { 
// Closed first, so the file is not replaced while the connection holds it.
main._sql.Close();
File.Copy(File.getDirApp(),"newdb.db",File.getDirApp(),"db.db");
// Deleting the staged file means a second call finds nothing to apply.
File.Delete(File.getDirApp(),"newdb.db");
// The last argument lets SQLite create db.db if it is absent.
main._sql.InitializeSQLite(File.getDirApp(),"db.db",true);
mycode._appendlog("Database updated from uploaded backup");
// Runs after the reopen, so it reads from the new database.
mycode._startapp();
_resp.Write("Update Complete");
 } else {
_resp.Write("Error : No uploaded database to apply, upload a .bak file first.");
 };
 } 
       catch (Exception e20) {
			ba.setLastException(e20);
_resp.Write("Error : "+Common.LastException(ba).getMessage());
 };
return "";
}
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
