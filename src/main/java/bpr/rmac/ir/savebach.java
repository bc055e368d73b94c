/*
 * Saves a batch number sent from the web form to the same "bachnumber" setting in bpr.dat that the
 * device's batch screen edits. It logs the change and answers with a short HTML page linking back
 * to /. _initialize must run before _handle. The value is stored as received after trimming, and
 * the batch screen converts it with mycode._todoubleorzero when it next opens.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;

public class savebach extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.savebach", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", savebach.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _v = "";
try {
// The one field of Batch.html (bachnumber), read as " value"
_v = main._readparameters(_req).trim();
mycode._writesetting("bpr.dat","bachnumber",_v);
mycode._appendlog("Update bach number :"+_v);
_resp.Write("<h1>Bach Number Saved : "+_v+"</h1>");
_resp.Write("<BR><a href='/'>Back</a>");
 } 
       catch (Exception e14) {
			ba.setLastException(e14);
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
