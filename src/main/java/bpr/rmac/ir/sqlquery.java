/*
 * Runs a query sent as the "query" entry of a serialized map in the request body and answers with
 * its rows as text. The result set goes straight to report._rowstotext, which writes the header
 * and row lines and closes the set, so this handler keeps no result state. A failure while
 * reading, casting, querying or formatting ends in "Error : " with the message.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;

public class sqlquery extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.sqlquery", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", sqlquery.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
Map _payload = null;
try {
_payload = AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map)(main.readSerializedObject(_req.getInputStream())));
_resp.Write(report._rowstotext(main._sql.ExecQuery(BA.ObjectToString(_payload.Get("query")))));
 } 
       catch (Exception e7) {
			ba.setLastException(e7);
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
