/*
 * Lists the materials of the formula saved as "formula" in bpr.dat and lets the operator switch
 * each one on or off. _fill rebuilds the list view together with _ids and _enables, which hold one
 * entry per row in the same order, so an index into the list is also an index into both lists. Up
 * and Down move _itemindex with wraparound, a touch on the list updates it, and Toggle writes the
 * flipped enable to formulaskala and refills. _process_globals must run before _show, because
 * _fill and the handlers use the two lists it initializes.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ListViewWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.SQL;

public class act_materialsetting {
public static act_materialsetting mostCurrent = new act_materialsetting();
public static BA ba;
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_materialsetting", null);
		ba.loadHtSubs(act_materialsetting.class);
}
public static Common __c = null;
public static Form _form;
public static ListViewWrapper _listview1;
/**
 * Selected row, shared by the buttons, the list event and _fill, which clamps it to the rows
 * present.
 */
public static int _itemindex = 0;
// formulaskala.id and enable of each row shown, in list order.
public static List _ids;
/**
 * Parsed enable value for each row; any nonzero value counts as enabled.
 */
public static List _enables;
public static String  _lblup_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
// With no rows there is nothing to move to, and no pulse is sent.
if (_ids.getSize()==0) return "";
main.pulsePin(50);
// With three rows, Up at index 0 gives index 2.
if (_itemindex>0) {
_itemindex = _itemindex-1;
 }else {
// Wraps from the first item to the last
_itemindex = _ids.getSize()-1;
 };
// The list view is selected and scrolled to match, so the highlighted row is the one Toggle acts
// on.
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
return "";
}
public static String  _lbldown_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
if (_ids.getSize()==0) return "";
main.pulsePin(50);
// With three rows, Down at index 2 gives index 0.
if (_itemindex<_ids.getSize()-1) {
_itemindex = _itemindex+1;
 }else {
// Wraps from the last item to the first
_itemindex = 0;
 };
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
return "";
}
public static String  _listview1_selectedindexchanged(int _index) throws Exception{
// A negative index means no selection and is ignored, so _itemindex keeps its last row.
if (_index>=0) {
_itemindex = _index;
 };
return "";
}
public static String  _lbltoggle_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
int _e = 0;
// This check also covers an empty list, where every index fails it.
if (_itemindex<0 || _itemindex>=_ids.getSize()) return "";
main.pulsePin(50);
// mycode skips a material whose enable is 0
if ((int) _enables.Get(_itemindex)!=0) {
_e = 0;
 }else {
_e = 1;
 };
// The row is addressed by its formulaskala id, not by its list position.
main._sql.ExecNonQuery2("UPDATE formulaskala SET enable=? WHERE id=?",Common.ArrayToList(new Object[]{_e,_ids.Get(_itemindex)}));
mycode._appendlog("Material "+BA.ObjectToString(_ids.Get(_itemindex))+" enable="+_e);
// Refilling rereads the database, so the row text shows the new state. _itemindex keeps the same
// row selected because the order by id does not change.
_fill();
return "";
}
public static String  _lblback_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
_form.Close();
// mycode._startapp is called after closing, so the cycle starts again with the current enable
// values.
mycode._startapp();
return "";
}
// Lists the materials of the active formula with their state, keeping _itemindex selected.
public static String  _fill() throws Exception{
SQL.ResultSetWrapper _rs = null;
int _e = 0;
String _state = "";
_listview1.getItems().Clear();
_ids.Clear();
_enables.Clear();
// Only formulaskala rows whose idkala matches a materials row are listed, and ordering by id keeps
// list positions stable between refills. The formula defaults to "1" when no setting exists.
_rs = main._sql.ExecQuery2("SELECT formulaskala.id, materials.materialName, formulaskala.enable FROM formulaskala, materials WHERE materials.row1 = formulaskala.idkala AND idf=? ORDER BY formulaskala.id",
		Common.ArrayToList(new Object[]{mycode._readsetting("bpr.dat","formula","1")}));
while (_rs.NextRow()) {
_e = (int) mycode._todoubleorzero(String.valueOf(_rs.GetString("enable")));
_ids.Add(_rs.GetString("id"));
_enables.Add(_e);
if (_e!=0) {
_state = "Enabled";
 }else {
_state = "Disabled";
 };
_listview1.getItems().Add(_rs.GetString("materialName")+" : "+_state);
}
// Keeps the index in range after the row count shrinks: index 4 with two rows becomes 1, and with
// no rows it becomes -1 and then 0 below.
if (_itemindex>=_ids.getSize()) {
_itemindex = _ids.getSize()-1;
 };
if (_itemindex<0) {
_itemindex = 0;
 };
// A selection is set only when there is a row to select.
if (_ids.getSize()>0) { 
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
 };
return "";
}
public static String  _process_globals() throws Exception{
_form = new Form();
_listview1 = new ListViewWrapper();
_itemindex = 0;
_ids = new List();
_ids.Initialize();
_enables = new List();
_enables.Initialize();
return "";
}
public static String  _show() throws Exception{
_form.Initialize(ba,"FRM1",480.0,320.0);
_form.getRootPane().LoadLayout(ba,"L_MaterialSetting");
_form.Show();
// Each opening starts at the first row.
_itemindex = 0;
_fill();
return "";
}
}
