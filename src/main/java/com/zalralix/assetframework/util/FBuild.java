/*
 * Supplies build and version text through BuildBase: the constructor sets this component's values,
 * getVersion formats them or a named component's, and main prints the version.
 */
package com.zalralix.assetframework.util;

import com.fatwire.cs.core.util.BuildBase;

public class FBuild extends BuildBase {
    private static final String m_sBuild = "Build Date: Jun 14 2013 at 17:25:57 Build Number: 854 Revision:157925";

    public FBuild() {
        super(1998, "Oracle WebCenter Sites | Xcelerate", "11.1.1.8.0", "",
                m_sBuild);
    }

    /**
     * A null component returns this class's own version; any other name goes to the static
     * BuildBase helper with a different first number but the same release and build text.
     */
    public static final String getVersion(final String sComponent) {
        return null == sComponent ? new FBuild().version() : version(2005,
                sComponent, "11.1.1.8.0", "",
                m_sBuild);
    }

    public static void main(final String[] args) {
        System.out.println(new FBuild().version());
    }
}
