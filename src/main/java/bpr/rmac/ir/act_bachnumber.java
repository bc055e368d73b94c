/*
 * Shows and edits the batch number stored under "bachnumber" in bpr.dat. _process_globals creates
 * the form and label wrappers. _show must run before any click handler, because it initializes the
 * form, loads the layout and reads the stored value into _bachnumber. Plus and Minus change only
 * the in-memory number and the label. Save writes the number back, logs it and closes, while Back
 * closes without writing, so the next _show reads the old stored value again.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;

public class act_bachnumber {
public static act_bachnumber mostCurrent = new act_bachnumber();
public static BA ba;
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_bachnumber", null);
		ba.loadHtSubs(act_bachnumber.class);
}
public static Common __c = null;
public static Form _form;
public static LabelWrapper _lblbachnumber;
public static long _bachnumber = 0;
public static String  _lblplus_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
// No upper limit is applied; from 4, two clicks give 6.
_bachnumber = _bachnumber+1;
_lblbachnumber.setText(BA.NumberToString(_bachnumber));
return "";
}
public static String  _lblminus_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// The number does not go below 0.
if (_bachnumber>0) { 
main.pulsePin(50);
_bachnumber = _bachnumber-1;
_lblbachnumber.setText(BA.NumberToString(_bachnumber));
 };
return "";
}
public static String  _lblsave_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
// Stored as a decimal string under the same key that the web batch handler writes.
mycode._writesetting("bpr.dat","bachnumber",BA.NumberToString(_bachnumber));
mycode._appendlog("Update bach number :"+BA.NumberToString(_bachnumber));
_form.Close();
return "";
}
public static String  _lblback_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
_form.Close();
return "";
}
public static String  _process_globals() throws Exception{
_form = new Form();
_lblbachnumber = new LabelWrapper();
_bachnumber = 0;
return "";
}
public static String  _show() throws Exception{
_form.Initialize(ba,"FRM1",480.0,320.0);
_form.getRootPane().LoadLayout(ba,"L_BachNumber");
_form.Show();
// Read after LoadLayout, so the label that the layout provides exists before its text is set
// below.
_bachnumber = (long) mycode._todoubleorzero(mycode._readsetting("bpr.dat","bachnumber","0"));
_lblbachnumber.setText(BA.NumberToString(_bachnumber));
return "";
}
}
