/*
 * Servlet handler that reads one serialized map from the request body and adds it as a row to the
 * materials table through dbutils and main._sql. _initialize must be called first: innerInitialize
 * builds the FxBA, fills the static htSubs by reflection once for all instances, and runs
 * _class_globals. The reply is plain text, either a success message or "Error : " followed by the
 * exception message if deserializing or inserting fails.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.FxBA;

public class addmaterial extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Reflected method table shared by all instances; it is loaded by the first one only.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // ba is built only on this instance's first initialization, so calling _initialize again
        // reuses it.
        if (ba == null) {
            ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.addmaterial", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Shell mode calls the globals sub by reflection; otherwise it is raised as an event
        // through ba.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", addmaterial.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
public anywheresoftware.b4a.keywords.Common __c = null;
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
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
Map _smap = null;
try {
_smap = new Map();
// Read the posted record and insert it into the table
_smap = AbsObjectWrapper.ConvertToWrapper(_smap, (java.util.Map)(main.readSerializedObject(_req.getInputStream())));
// The map goes in as a one-element list, so each request adds exactly the one row it carries.
dbutils._insertrecords(main._sql,"materials",Common.ArrayToList(new Object[]{_smap.getObject()}));
_resp.Write("added successfully.");
 } 
       catch (Exception e9) {
			// Any failure, such as a body that is not a serialized map, ends here, and the
			// response still completes with the error text.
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
// Records the sender but reports every sub as not found, so no sub is run through this override.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
