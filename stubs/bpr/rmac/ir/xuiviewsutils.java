// Stand-in for the absent runtime library: the xuiviewsutils code module (unused by the program).
package bpr.rmac.ir;

public class xuiviewsutils {
    public static String _process_globals() throws Exception {
        return "";
    }
}
