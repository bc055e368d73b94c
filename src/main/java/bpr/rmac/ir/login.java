/*
 * Checks an API key sent as a serialized map in the request body. The body is read by
 * main.readSerializedObject and must be a map. Its "apikey" value is compared with the "apikey"
 * setting in bpr.dat, and the response is "ok" on a match or an error text otherwise. A body that
 * cannot be read or is not a map throws, and the catch writes the exception message.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;

public class login extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.login", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", login.class).invoke(this, new Object[] {null});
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
// The stored key is the receiver of equals, so a missing apikey entry simply fails the match.
if (mycode._readsetting("bpr.dat","apikey","YOUR_API_KEY").equals(_payload.Get("apikey"))) { 
_resp.Write("ok");
 } else {
_resp.Write("Error : Api key is invalid.");
 };
 } 
       catch (Exception e9) {
			ba.setLastException(e9);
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
