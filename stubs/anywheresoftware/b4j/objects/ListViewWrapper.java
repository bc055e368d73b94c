// Stand-in for the absent runtime library: a list view.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.control.ListView;

public class ListViewWrapper extends AbsObjectWrapper<ListView<Object>> {
    /** A List backed by the view's own items: adding to it adds rows. */
    public List getItems() { return AbsObjectWrapper.ConvertToWrapper(new List(), getObject().getItems()); }

    public void setSelectedIndex(int index) {
        if (index < 0) getObject().getSelectionModel().clearSelection();
        else getObject().getSelectionModel().clearAndSelect(index);
    }

    /** -1 when nothing is selected. */
    public int getSelectedIndex() { return getObject().getSelectionModel().getSelectedIndex(); }

    public Object getSelectedItem() { return getObject().getSelectionModel().getSelectedItem(); }

    public void ScrollTo(int index) { getObject().scrollTo(index); }
}
