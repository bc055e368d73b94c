// Stand-in for the absent runtime library: base of every object wrapper.
package anywheresoftware.b4a;

/**
 * Wraps one object; initialized here means only non-null.
 */
public class AbsObjectWrapper<T> {
    protected T object;

    public T getObject() {
        return object;
    }

    public void setObject(T o) {
        object = o;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    @SuppressWarnings("unchecked")
    public static <W> W ConvertToWrapper(W wrapper, Object raw) {
        ((AbsObjectWrapper<Object>) wrapper).setObject(raw);
        return wrapper;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
