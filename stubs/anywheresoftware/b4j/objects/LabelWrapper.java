// Stand-in for the absent runtime library: a label (wraps any Labeled, so a Button binds as well).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.scene.control.Labeled;

public class LabelWrapper extends AbsObjectWrapper<Labeled> {
    public void setText(String text) { getObject().setText(text); }

    public String getText() { return getObject().getText(); }

    public void setVisible(boolean visible) { getObject().setVisible(visible); }
}
