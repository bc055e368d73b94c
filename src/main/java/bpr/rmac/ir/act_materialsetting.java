package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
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
public static int _itemindex = 0;
// formulaskala.id and enable of each row shown, in list order.
public static java.util.ArrayList<String> _ids = new java.util.ArrayList<String>();
public static java.util.ArrayList<Integer> _enables = new java.util.ArrayList<Integer>();
public static String  _lblup_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
if (_ids.size()==0) return "";
main.pulsePin(50);
// Wraps from the first item to the last
_itemindex = (_itemindex>0) ? _itemindex-1 : _ids.size()-1;
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
return "";
}
public static String  _lbldown_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
if (_ids.size()==0) return "";
main.pulsePin(50);
// Wraps from the last item to the first
_itemindex = (_itemindex<_ids.size()-1) ? _itemindex+1 : 0;
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
return "";
}
public static String  _listview1_selectedindexchanged(int _index) throws Exception{
if (_index>=0) _itemindex = _index;
return "";
}
public static String  _lbltoggle_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
if (_itemindex<0 || _itemindex>=_ids.size()) return "";
main.pulsePin(50);
// mycode skips a material whose enable is 0
int _e = (_enables.get(_itemindex)!=0) ? 0 : 1;
main._sql.ExecNonQuery2("UPDATE formulaskala SET enable=? WHERE id=?",Common.ArrayToList(new Object[]{_e,_ids.get(_itemindex)}));
mycode._appendlog("Material "+_ids.get(_itemindex)+" enable="+_e);
_fill();
return "";
}
public static String  _lblback_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
_form.Close();
mycode._startapp();
return "";
}
// Lists the materials of the active formula with their state, keeping _itemindex selected.
public static String  _fill() throws Exception{
_listview1.getItems().Clear();
_ids.clear();
_enables.clear();
SQL.ResultSetWrapper _rs = main._sql.ExecQuery2("SELECT formulaskala.id, materials.materialName, formulaskala.enable FROM formulaskala, materials WHERE materials.row1 = formulaskala.idkala AND idf=? ORDER BY formulaskala.id",
		Common.ArrayToList(new Object[]{mycode._readsetting("bpr.dat","formula","1")}));
while (_rs.NextRow()) {
int _e = (int) mycode._todoubleorzero(String.valueOf(_rs.GetString("enable")));
_ids.add(_rs.GetString("id"));
_enables.add(_e);
_listview1.getItems().Add((Object)(_rs.GetString("materialName")+" : "+((_e!=0) ? "Enabled" : "Disabled")));
}
if (_itemindex>=_ids.size()) _itemindex = _ids.size()-1;
if (_itemindex<0) _itemindex = 0;
if (_ids.size()>0) { 
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
 };
return "";
}
public static String  _process_globals() throws Exception{
_form = new Form();
_listview1 = new ListViewWrapper();
_itemindex = 0;
return "";
}
public static String  _show() throws Exception{
_form.Initialize(ba,"FRM1",480.0,320.0);
_form.getRootPane().LoadLayout(ba,"L_MaterialSetting");
_form.Show();
_itemindex = 0;
_fill();
return "";
}
}
