/*
 * Shows a 480x320 window listing the printers in main._printerlist, lets the user step through
 * them, and records the choice. _show must run first: it initializes the form, loads the
 * L_SelectPrinter layout, fills the list and selects the first entry. The labels lblupf and
 * lbldwnf and the list's own selection event all keep the shared _itemindex equal to the list's
 * selected index, so stepping continues from wherever the user last clicked. Clicking lblback
 * saves the selected item to main._selectedprinter and to bpr.dat before closing, while btnselect
 * closes without saving anything.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.ListViewWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;

public class act_setprinter {
public static act_setprinter mostCurrent = new act_setprinter();
public static BA ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_setprinter", null);

static {
    // Registers this module's subs by reflection so events can reach them; when the runtime is a
    // ShellBA, the SHELL and CREATE events are raised here directly.
    ba.loadHtSubs(act_setprinter.class);
    if (ba.getClass().getName().endsWith("ShellBA")) {
        ba.raiseEvent2(null, true, "SHELL", false);
        ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.act_setprinter", ba);
    }
}

public static Class<?> getObject() {
    return act_setprinter.class;
}

public static anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4j.objects.JFX _jfx = null;
public static anywheresoftware.b4j.objects.Form _mainform = null;
public static ListViewWrapper _listview1 = null;
/**
 * Position of the selected entry in _listview1, shared by both stepping handlers and the selection
 * event; it is kept between 0 and the item count minus one.
 */
public static int _itemindex = 0;
public static LabelWrapper _lblupf = null;
public static LabelWrapper _lbldwnf = null;
public static b4j.example.dateutils _dateutils = null;
public static b4j.example.cssutils _cssutils = null;
public static bpr.rmac.ir.main _main = null;
public static bpr.rmac.ir.mycode _mycode = null;
public static bpr.rmac.ir.checkweightmdl _checkweightmdl = null;
public static bpr.rmac.ir.act_materialsetting _act_materialsetting = null;
public static bpr.rmac.ir.externalprinter _externalprinter = null;
public static bpr.rmac.ir.act_bachnumber _act_bachnumber = null;
public static bpr.rmac.ir.act_rebooting _act_rebooting = null;
public static bpr.rmac.ir.act_selectshift _act_selectshift = null;
public static bpr.rmac.ir.act_selformulla _act_selformulla = null;
public static bpr.rmac.ir.act_seloperator _act_seloperator = null;
public static bpr.rmac.ir.act_selscallevel _act_selscallevel = null;
public static bpr.rmac.ir.act_setdate _act_setdate = null;
public static bpr.rmac.ir.dbutils _dbutils = null;
public static bpr.rmac.ir.printermdl _printermdl = null;
public static bpr.rmac.ir.showmenu _showmenu = null;
public static bpr.rmac.ir.xuiviewsutils _xuiviewsutils = null;
/**
 * Closes without touching main._selectedprinter or bpr.dat, so any earlier choice stays in effect.
 */
public static String  _btnselect_click() throws Exception{
main.pulsePin(50);
_mainform.Close();
return "";
}
/**
 * The value saved is the list's selected item itself, not the entry at _itemindex, and it is
 * written to bpr.dat before the form closes.
 */
public static String  _lblback_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(150);
// Store the chosen printer and persist it in the settings file
main._selectedprinter = BA.ObjectToString(_listview1.getSelectedItem());
mycode._writesetting("bpr.dat","selectedPrinter",main._selectedprinter);
Common.LogImpl("83801092", main._selectedprinter, 0);
_mainform.Close();
return "";
}
/**
 * Moves the selection one entry toward the start of the list; with 3 items, index 2 becomes 1, and
 * index 0 wraps to 2.
 */
public static String  _lbldwnf_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
if (_itemindex>0) { 
_itemindex = _itemindex-1;
 }else {
// Wrap around to the last item
_itemindex = _listview1.getItems().getSize()-1;
 };
// Scrolling after the index is set keeps the newly selected row visible when the list is longer
// than the view.
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
return "";
}
/**
 * Moves the selection one entry toward the end of the list; with 3 items, index 1 becomes 2, and
 * index 2 wraps to 0.
 */
public static String  _lblupf_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
if (_itemindex<_listview1.getItems().getSize()-1) { 
_itemindex = _itemindex+1;
 }else {
// Wrap around to the first item
_itemindex = 0;
 };
_listview1.setSelectedIndex(_itemindex);
_listview1.ScrollTo(_itemindex);
return "";
}
/**
 * Keeps _itemindex equal to a row picked directly in the list, so later stepping starts from that
 * row rather than from an old position.
 */
public static String  _listview1_selectedindexchanged(int _index) throws Exception{
main.pulsePin(50);
_itemindex = _index;
Common.LogImpl("83932162", BA.NumberToString(_index), 0);
return "";
}
/**
 * Creates fresh wrappers for the form and views and resets the index; the form is usable only
 * after _show initializes it.
 */
public static String  _process_globals() throws Exception{
_jfx = new anywheresoftware.b4j.objects.JFX();
_mainform = new anywheresoftware.b4j.objects.Form();
_listview1 = new ListViewWrapper();
_lblupf = new LabelWrapper();
_lbldwnf = new LabelWrapper();
_itemindex = 0;
return "";
}
public static String  _show() throws Exception{
// The form must be initialized before its root pane can receive the layout.
_mainform.Initialize(ba,"FRM1",480,320);
_mainform.getRootPane().LoadLayout(ba,"L_SelectPrinter");
_mainform.Show();
Common.LogImpl("83735556", "List printer...", 0);
// Appends main._printerlist to the list's current items, then selects the first entry so a choice
// exists before the user acts.
_listview1.getItems().AddAll(main._printerlist);
_listview1.setSelectedIndex(0);
return "";
}
}
