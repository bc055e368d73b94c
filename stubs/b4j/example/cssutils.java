// Stand-in for the absent runtime library: the cssutils code module (unused by the program).
package b4j.example;

public class cssutils {
    public static String _process_globals() throws Exception {
        return "";
    }
}
