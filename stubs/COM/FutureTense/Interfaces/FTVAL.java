/*
 * Stand-in for the host's binary value (the content server can't be had here): a byte array.
 */
package COM.FutureTense.Interfaces;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FTVAL {
    private final byte[] data;

    public FTVAL(byte[] data) {
        this.data = data;
    }

    public byte[] getBlob() {
        return data;
    }

    public InputStream getStream() {
        return new ByteArrayInputStream(data);
    }
}
