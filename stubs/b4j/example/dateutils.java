// Stand-in for the absent runtime library: the dateutils code module (unused by the program).
package b4j.example;

public class dateutils {
    public static String _process_globals() throws Exception {
        return "";
    }
}
