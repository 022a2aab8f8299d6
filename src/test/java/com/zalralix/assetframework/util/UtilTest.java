/*
 * Checks three utilities: that FBuild's main prints exactly its version banner, which carries
 * version 11.1.1.8.0 and build 854; that the assetframework property descriptions register two
 * entries with their defaults and group; and that Properties reads values from a host built by
 * TestHost and quotes SQL strings.
 */
package com.zalralix.assetframework.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.apps.properties.assetframework;
import com.zalralix.assetframework.TestHost;
import com.zalralix.basic.interfaces.AssetException;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class UtilTest {
    @Test
    void versionReport() {
        // System.out is swapped for a buffer so main's output can be captured, and the finally
        // restores it even if main throws, so later tests still print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            FBuild.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops any trailing line break from the printed output, so the output must equal the
        // banner built with a null name.
        assertEquals(FBuild.getVersion(null), buffer.toString().trim());
        assertTrue(FBuild.getVersion(null).contains("11.1.1.8.0"));
        String other = FBuild.getVersion("x");
        // Given a name, the banner starts with that name followed by the version.
        assertTrue(other.startsWith("x 11.1.1.8.0") && other.contains("Build Number: 854"), other);
    }

    @Test
    void propertyDescriptions() {
        assetframework descriptions = new assetframework();
        descriptions.initTheVector();
        assertEquals(2, descriptions.getDescriptions().size());
        String[] publish = descriptions.getDescriptions().get(0);
        assertEquals("afk.publishdata", publish[0]);
        assertTrue(publish[1].contains("c:/futuretense/publish/"));
        // Entries are kept as {name, description, default, group}, so indexes 2 and 3 are the
        // default and the group.
        assertArrayEquals(new String[] {"c:/futuretense/publish/", "Assetframework"},
                new String[] {publish[2], publish[3]});
        assertEquals("afk.historydata", descriptions.getDescriptions().get(1)[0]);
        assertEquals("c:/futuretense/history/", descriptions.getDescriptions().get(1)[2]);
    }

    @Test
    void configurationLookups() throws Exception {
        ICS ics = TestHost.newICS();
        assertEquals("VARCHAR", Properties.getProperty(ics, Properties.varcharValue));
        assertEquals("50", Properties.getProperty(ics, "xcelerate.batchloadsizeonpublish"));
        assertNull(Properties.getProperty(ics, "no.such.key"));
        // A missing key gives null from getProperty but an AssetException from
        // getRequiredProperty.
        assertThrows(AssetException.class, () -> Properties.getRequiredProperty(ics, "no.such.key"));
        assertTrue(Properties.getRequiredPath(ics, Properties.historyDataDir).endsWith("/history/"));
        // The embedded apostrophe is doubled and the value wrapped in single quotes, so it's
        // becomes 'it''s'.
        assertEquals("'it''s'", Properties.quoteSQLString(ics, "it's"));
    }
}
