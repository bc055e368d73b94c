// Stand-in for the absent runtime library: the module context of a JavaFX program.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;

public class FxBA extends BA {
    public static javafx.application.Application application;

    public FxBA(String pkg, String moduleClassName, BA.SubDelegator target) {
        super(pkg, moduleClassName, target);
    }
}
