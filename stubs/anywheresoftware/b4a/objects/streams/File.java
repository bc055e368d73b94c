// Stand-in for the absent runtime library: file keywords. getDirAssets() stands for the classpath folder /Files/.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Maps file keywords onto java.io and java.nio: a dir equal to ASSETS reads classpath resources
 * under /Files/, other dirs resolve on disk, and an empty or null dir takes name as a path. Only
 * Exists, ReadMap and the source side of Copy honour ASSETS; Delete, Size, MakeDir, OpenOutput and
 * WriteMap always use the disk. WriteMap stores String.valueOf of keys and values as Properties
 * text, so ReadMap returns strings.
 */
public class File {
    /** Marker returned by getDirAssets(): names under it are classpath resources below /Files/. */
    public static final String ASSETS = "AssetsDir";

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void InitializeToBytesArray(int startSize) {
            setObject(new ByteArrayOutputStream(Math.max(startSize, 32)));
        }

        public byte[] ToBytesArray() {
            return ((ByteArrayOutputStream) getObject()).toByteArray();
        }

        public void WriteBytes(byte[] b, int start, int len) throws IOException {
            getObject().write(b, start, len);
        }

        public void Close() throws IOException {
            getObject().close();
        }
    }

    /** dir "" means name is a path of its own; a name with a leading "/" still resolves under dir. */
    private static java.io.File f(String dir, String name) {
        return dir == null || dir.isEmpty() ? new java.io.File(name) : new java.io.File(dir, name);
    }

    private static String asset(String name) {
        return "/Files/" + name.replaceFirst("^/+", "");
    }

    public static String getDirApp() {
        return System.getProperty("user.dir");
    }

    public static String getDirAssets() {
        return ASSETS;
    }

    public static String Combine(String dir, String name) {
        return dir == null || dir.isEmpty() ? name : new java.io.File(dir, name).getPath();
    }

    public static boolean Exists(String dir, String name) {
        if (ASSETS.equals(dir)) return File.class.getResource(asset(name)) != null;
        return f(dir, name).exists();
    }

    public static boolean Delete(String dir, String name) {
        return f(dir, name).delete();
    }

    public static void MakeDir(String parent, String name) {
        f(parent, name).mkdirs();
    }

    public static long Size(String dir, String name) {
        return f(dir, name).length();
    }

    private static InputStream open(String dir, String name) throws IOException {
        if (!ASSETS.equals(dir)) return Files.newInputStream(f(dir, name).toPath());
        InputStream in = File.class.getResourceAsStream(asset(name));
        if (in == null) throw new FileNotFoundException("asset not found: " + name);
        return in;
    }

    public static void Copy(String dir1, String name1, String dir2, String name2) throws IOException {
        try (InputStream in = open(dir1, name1)) {
            Files.copy(in, f(dir2, name2).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Copies all bytes, then closes the input stream (the output stays open). */
    public static void Copy2(InputStream in, OutputStream out) throws IOException {
        try (in) {
            in.transferTo(out);
        }
        out.flush();
    }

    public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
        OutputStreamWrapper w = new OutputStreamWrapper();
        w.setObject(new FileOutputStream(f(dir, name), append));
        return w;
    }

    // ---- maps as text: key=value lines (java.util.Properties) ----
    public static void WriteMap(String dir, String name, Map map) throws IOException {
        Properties p = new Properties();
        for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
            p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        try (Writer w = Files.newBufferedWriter(f(dir, name).toPath(), StandardCharsets.UTF_8)) {
            p.store(w, null);
        }
    }

    public static Map ReadMap(String dir, String name) throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(open(dir, name), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        Map m = new Map();
        m.Initialize();
        m.getObject().putAll(p);
        return m;
    }
}
