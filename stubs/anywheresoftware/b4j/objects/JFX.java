// Stand-in for the absent runtime library: the JavaFX helper object (no member is used).
package anywheresoftware.b4j.objects;

public class JFX {
}
