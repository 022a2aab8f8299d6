/*
 * Stand-in for the host's statement parameters (the content server can't be had here).
 */
package com.fatwire.cs.core.db;

import java.util.ArrayList;
import java.util.List;

public class StatementParam {
    private final List<String> values = new ArrayList<>();

    public void setString(int index, String value) {
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
    }

    public List<String> getValues() {
        return values;
    }
}
