/*
 * Shows a small menu form in which the Exit label ends the application and the Back label closes
 * the form; _show must run before either handler uses the form.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.NodeWrapper;

public class showmenu {
public static showmenu mostCurrent = new showmenu();
public static BA ba;
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.showmenu", null);
		ba.loadHtSubs(showmenu.class);
}
public static Common __c = null;
public static Form _form;
public static String  _lblexit_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
Common.ExitApplication();
return "";
}
public static String  _lblback_mouseclicked(NodeWrapper.MouseEventWrapper _eventdata) throws Exception{
main.pulsePin(50);
_form.Close();
return "";
}
public static String  _process_globals() throws Exception{
_form = new Form();
return "";
}
public static String  _show() throws Exception{
_form.Initialize(ba,"FRM1",480.0,320.0);
_form.getRootPane().LoadLayout(ba,"L_ShowMenu");
_form.Show();
return "";
}
}
