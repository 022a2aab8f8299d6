/*
 * Stand-in for the host's property-description base (the content server's property editor can't
 * be had here): keeps what a product registers with addit, in order.
 */
package COM.FutureTense.Apps.Properties;

import java.util.ArrayList;
import java.util.List;

public abstract class Descriptions {
    private final List<String[]> descriptions = new ArrayList<>();

    /** The host calls this to have the product register its properties. */
    public abstract void initTheVector();

    protected void addit(String name, String description, String defaultValue, String group) {
        descriptions.add(new String[] {name, description, defaultValue, group});
    }

    /** Each entry is {name, description, default value, group}. */
    public List<String[]> getDescriptions() {
        return descriptions;
    }
}
