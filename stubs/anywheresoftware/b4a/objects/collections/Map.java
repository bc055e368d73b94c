// Stand-in for the absent runtime library: a map wrapper (insertion ordered when created here).
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Forwards calls to the wrapped map, a LinkedHashMap after Initialize; Keys snapshots the keys,
 * and GetKeyAt or GetValueAt walk entries from the first each time.
 */
public class Map extends AbsObjectWrapper<java.util.Map<Object, Object>> {
    public void Initialize() {
        setObject(new LinkedHashMap<>());
    }

    public boolean ContainsKey(Object key) {
        return getObject().containsKey(key);
    }

    public Object Get(Object key) {
        return getObject().get(key);
    }

    public Object Put(Object key, Object value) {
        return getObject().put(key, value);
    }

    public Object Remove(Object key) {
        return getObject().remove(key);
    }

    public int getSize() {
        return getObject().size();
    }

    public BA.IterableList Keys() {
        java.util.List<Object> keys = new ArrayList<>(getObject().keySet());
        return new BA.IterableList() {
            public int getSize() {
                return keys.size();
            }

            public Object Get(int index) {
                return keys.get(index);
            }
        };
    }

    private java.util.Map.Entry<Object, Object> entryAt(int index) {
        Iterator<java.util.Map.Entry<Object, Object>> it = getObject().entrySet().iterator();
        for (int i = 0; i < index; i++) it.next();
        return it.next();
    }

    public Object GetKeyAt(int index) {
        return entryAt(index).getKey();
    }

    public Object GetValueAt(int index) {
        return entryAt(index).getValue();
    }
}
