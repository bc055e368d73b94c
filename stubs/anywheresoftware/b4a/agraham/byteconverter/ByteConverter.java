// Stand-in for the absent runtime library: byte array conversions.
package anywheresoftware.b4a.agraham.byteconverter;

import java.io.UnsupportedEncodingException;

public class ByteConverter {
    public String StringFromBytes(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }

    /** Upper-case hex, two digits a byte. */
    public String HexFromBytes(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format("%02X", b & 0xff));
        return sb.toString();
    }
}
