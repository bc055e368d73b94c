// Stand-in for the absent runtime library: random access over a byte array (only object reading).
package anywheresoftware.b4a.randomaccessfile;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class RandomAccessFile {
    private byte[] data;

    public void Initialize3(byte[] buffer, boolean littleEndian) {
        data = buffer;
    }

    /** Deserializes one Java object (ObjectInputStream) from the bytes at position pos. */
    public Object ReadObject(long pos) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(data, (int) pos, data.length - (int) pos))) {
            return in.readObject();
        }
    }

    public void Close() {
        data = null;
    }
}
