/*
 * Stand-in for the host's argument list (the content server can't be had here): ordered name/value
 * pairs whose values are strings or FTVALs.
 */
package COM.FutureTense.Interfaces;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FTValList {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValString(String name, String value) {
        values.put(name, value);
    }

    public String getValString(String name) {
        Object value = values.get(name);
        return value instanceof FTVAL ? new String(((FTVAL) value).getBlob()) : (String) value;
    }

    public void setVal(String name, FTVAL value) {
        values.put(name, value);
    }

    public FTVAL getVal(String name) {
        Object value = values.get(name);
        return value instanceof String ? new FTVAL(((String) value).getBytes()) : (FTVAL) value;
    }

    /** Reads the file's bytes into a value. */
    public void setValBLOBFile(String name, String filePath) {
        try {
            values.put(name, new FTVAL(Files.readAllBytes(Paths.get(filePath))));
        } catch (IOException e) {
            values.remove(name);
        }
    }

    public boolean containsKey(String name) {
        return values.containsKey(name);
    }

    public Set<String> keySet() {
        return values.keySet();
    }
}
