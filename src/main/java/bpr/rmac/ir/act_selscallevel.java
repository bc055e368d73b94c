/*
 * Shows a window for adjusting the scale level held in main in steps of 500, displayed on a label
 * with a gr suffix. The plus and minus handlers change main's value at once, so other code reading
 * it sees the new level before any save. The save click writes the level to the settings store
 * through mycode and closes the window. _process_globals must create the form, pane and label
 * before _show or any handler runs.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.LabelWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class act_selscallevel {
public static act_selscallevel mostCurrent = new act_selscallevel();
public static BA ba;
// Registers the event subs and raises the shell events when running inside the debugger shell
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_selscallevel", null);
		ba.loadHtSubs(act_selscallevel.class);
        if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "bpr.rmac.ir.act_selscallevel", ba);
		}
}
public static Common __c = null;
public static JFX _jfx = null;
public static Form _form;
public static PaneWrapper.ConcretePaneWrapper _seldarsadpan;
public static LabelWrapper _txtselscallevel;
public static dateutils _dateutils = null;
public static cssutils _cssutils = null;
public static main _main = null;
public static mycode _mycode = null;
public static checkweightmdl _checkweightmdl = null;
public static act_materialsetting _act_materialsetting = null;
public static act_setprinter _act_setprinter = null;
public static externalprinter _externalprinter = null;
public static act_bachnumber _act_bachnumber = null;
public static act_rebooting _act_rebooting = null;
public static act_selectshift _act_selectshift = null;
public static act_selformulla _act_selformulla = null;
public static act_seloperator _act_seloperator = null;
public static act_setdate _act_setdate = null;
public static dbutils _dbutils = null;
public static printermdl _printermdl = null;
public static showmenu _showmenu = null;
public static xuiviewsutils _xuiviewsutils = null;
public static String  _add1_click() throws Exception{
// The increase runs only below 5000, so from 4500 one click gives 5000 and further clicks do
// nothing, not even the pulse.
if (_main._scalelevel<5000) { 
_main.pulsePin(50);
_main._scalelevel += 500;
_txtselscallevel.setText(BA.NumberToString(_main._scalelevel)+" gr");
 };
return "";
}
public static String  _deg1_click() throws Exception{
// Mirrors the increase: it runs only above 500, so from 1000 one click gives 500 and the level
// stops there.
if (_main._scalelevel>500) { 
_main.pulsePin(50);
_main._scalelevel -= 500;
_txtselscallevel.setText(BA.NumberToString(_main._scalelevel)+" gr");
 };
return "";
}
public static String  _lblsave_mouseclicked(NodeWrapper.MouseEventWrapper event) throws Exception{
_main.pulsePin(50);
// Persists the current level under the SelScalLevel key; the plus and minus clicks alone only
// change main's value in memory.
_mycode._writesetting("setting,dat","SelScalLevel",BA.NumberToString(_main._scalelevel));
_form.Close();
return "";
}
public static String  _process_globals() throws Exception{
_jfx = new JFX();
_form = new Form();
_seldarsadpan = new PaneWrapper.ConcretePaneWrapper();
_txtselscallevel = new LabelWrapper();
return "";
}
public static String  _show() throws Exception{
_form.Initialize(ba,"FRM1",480.0,320.0);
_form.getRootPane().LoadLayout(ba,"L_SelScalLevel");
_form.Show();
__c.LogImpl("89633796","SelScalLevel..."+BA.NumberToString(_main._scalelevel)+" gr",0);
// The label is filled from main's current value so it is correct before any click.
_txtselscallevel.setText(BA.NumberToString(_main._scalelevel)+" gr");
return "";
}
}
