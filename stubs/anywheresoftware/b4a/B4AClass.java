// Stand-in for the absent runtime library: base of class modules (the server handlers).
package anywheresoftware.b4a;

public class B4AClass {
    public static class ImplB4AClass {
        public BA ba;
    }
}
