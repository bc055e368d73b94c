// Stand-in for the absent runtime library: node helpers; MouseEventWrapper is passed to *_mouseclicked subs.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.input.MouseEvent;

public class NodeWrapper {
    public static class MouseEventWrapper extends AbsObjectWrapper<MouseEvent> {
        /** The click count of the wrapped event; 0 when none is wrapped. */
        public int getClickCount() { return getObject() == null ? 0 : getObject().getClickCount(); }
    }
}
