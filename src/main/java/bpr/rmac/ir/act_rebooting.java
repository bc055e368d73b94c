/*
 * Sets up only its BA in the static block; _process_globals does nothing, and the class defines no
 * form or handler.
 */
package bpr.rmac.ir;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;

public class act_rebooting {
public static act_rebooting mostCurrent = new act_rebooting();
public static BA ba;
static {
		ba = new FxBA("bpr.rmac.ir", "bpr.rmac.ir.act_rebooting", null);
		ba.loadHtSubs(act_rebooting.class);
}
public static String  _process_globals() throws Exception{
return "";
}
}
