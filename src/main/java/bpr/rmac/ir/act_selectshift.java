/*
 * Lets the operator pick shift A, B or C for the active operator. _show fills the list and
 * preselects the current shift. Select writes the chosen letter to every operator row with
 * Active=1, reloads the active operator through mycode, logs the change, refreshes the shift
 * labels on the main screen and closes. Back closes with no change.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ListViewWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;

public class act_selectshift {
public static act_selectshift mostCurrent = new act_selectshift();
public static BA ba;
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_selectshift", null);
		ba.loadHtSubs(act_selectshift.class);
}
public static Common __c = null;
public static Form _form;
public static ListViewWrapper _listview1;
public static String  _lblselect_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
String _s = "";
main.pulsePin(50);
// The pulse is sent before this check, so a click with nothing selected still pulses but leaves
// the form open and the database unchanged.
if (_listview1.getSelectedIndex() < 0) return "";
_s = BA.ObjectToString(_listview1.getSelectedItem());
main._sql.ExecNonQuery2("UPDATE oprators SET shift=? WHERE Active=1",Common.ArrayToList(new Object[]{_s}));
// Reloading comes before main.refreshShiftLabels, so the reloaded operator data is in place when
// the labels are redrawn.
mycode._loadactiveoperator();
mycode._appendlog("Update shift :"+_s);
main.refreshShiftLabels();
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
_listview1 = new ListViewWrapper();
return "";
}
public static String  _show() throws Exception{
String _cur = "";
String[] _shifts = null;
int _sel = 0;
int _i = 0;
_form.Initialize(ba,"FRM1",480.0,320.0);
_form.getRootPane().LoadLayout(ba,"L_SelectShift");
_form.Show();
// The active operator's shift, else the one kept in the settings.
if (mycode._currentmaterial != null && mycode._currentmaterial.shift != null && mycode._currentmaterial.shift.length() > 0) {
_cur = mycode._currentmaterial.shift;
 }else {
_cur = mycode._readsetting("bpr.dat","shift","A");
 };
_shifts = new String[]{"A","B","C"};
_sel = 0;
for (_i = 0; _i < _shifts.length; _i++) {
_listview1.getItems().Add(_shifts[_i]);
// Matching ignores case, so "b" selects index 1; a value that matches none leaves index 0, shift
// A.
if (_shifts[_i].equalsIgnoreCase(_cur)) {
_sel = _i;
 };
}
_listview1.setSelectedIndex(_sel);
return "";
}
}
