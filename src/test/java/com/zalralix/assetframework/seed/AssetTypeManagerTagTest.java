/*
 * Tests the registry methods of the AssetTypeManager tag on a fresh host where the Install page
 * has created the registry with the Browser ACL. The first test registers, replaces and removes
 * types, locates managers, lists types by interface or category, lists categories and deinstalls.
 * The second checks the codes and details for a missing manager class, an unknown method and
 * missing arguments. Results come back through ICS objects, variables and lists read with
 * TestHost.column.
 */
package com.zalralix.assetframework.seed;

import static com.zalralix.assetframework.TestHost.column;
import static com.zalralix.assetframework.TestHost.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.jsp.atm.Install;

import example.ExampleAssetManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

class AssetTypeManagerTagTest {
    private static final String MANAGER = ExampleAssetManager.class.getName();
    private ICS ics;

    @BeforeEach
    void install() throws Exception {
        ics = TestHost.newICS();
        Install page = new Install();
        page.setACL("Browser");
        page.doTag(ics);
        // Both tests rely on this install succeeding.
        assertEquals(0, ics.GetErrno());
    }

    @Test
    void registryCycle() throws Exception {
        AssetTypeManager atm = new AssetTypeManager();
        tag(ics, atm, "set", "TYPE", "Article", "VALUE", MANAGER, "CATEGORY", "content");
        tag(ics, atm, "set", "TYPE", "Image", "VALUE", "java.lang.String", "CATEGORY", "media");
        // Image was first set to a class that is not a manager; setting it again here is what
        // makes it appear in the IAssetManager listing below.
        tag(ics, atm, "set", "TYPE", "Image", "VALUE", MANAGER, "CATEGORY", "media");
        tag(ics, atm, "set", "TYPE", "Gone", "VALUE", MANAGER, "CATEGORY", "media");
        // set without VALUE removes Gone, so locate for it later stores no object and raises no
        // error.
        tag(ics, atm, "set", "TYPE", "Gone");
        assertEquals(0, ics.GetErrno());

        tag(ics, atm, "locate", "TYPE", "Article", "VARNAME", "am");
        assertTrue(ics.GetObj("am") instanceof ExampleAssetManager);
        tag(ics, atm, "locate", "TYPE", "Gone", "VARNAME", "none");
        assertEquals(0, ics.GetErrno());
        assertNull(ics.GetObj("none"));

        tag(ics, atm, "getassets", "FILTER", "com.zalralix.assetframework.interfaces.IAssetManager", "LISTVARNAME", "all");
        assertEquals(List.of("Article", "Image"), column(ics, "all", "assettype"));
        tag(ics, atm, "getassets", "CATEGORY", "media", "LISTVARNAME", "media");
        assertEquals(List.of("Image"), column(ics, "media", "assettype"));
        // An unknown interface name leaves no list registered under the given name.
        tag(ics, atm, "getassets", "FILTER", "no.such.Interface", "LISTVARNAME", "unknown");
        assertNull(ics.GetList("unknown"));
        tag(ics, atm, "getallcategories", "LISTVARNAME", "categories");
        assertEquals(List.of("content", "media"), column(ics, "categories", "category"));

        // After deinstall, reading categories fails with a negative errno.
        tag(ics, atm, "deinstall");
        tag(ics, atm, "getallcategories", "LISTVARNAME", "after");
        assertTrue(ics.GetErrno() < 0);
    }

    @Test
    void errors() {
        AssetTypeManager atm = new AssetTypeManager();
        tag(ics, atm, "set", "TYPE", "Broken", "VALUE", "no.such.Manager");
        // The missing class surfaces at locate as -13052, with errdetail1 set.
        tag(ics, atm, "locate", "TYPE", "Broken", "VARNAME", "am");
        assertEquals(-13052, ics.GetErrno());
        assertNotNull(ics.GetVar("errdetail1"));

        tag(ics, atm, "nosuchmethod");
        assertTrue(ics.GetErrno() < 0);
        // locate without TYPE fails with a detail naming the missing argument; set without TYPE
        // fails as well.
        tag(ics, atm, "locate", "VARNAME", "am");
        assertTrue(ics.GetErrno() < 0);
        assertTrue(ics.GetVar("errdetail1").contains("TYPE"));
        tag(ics, atm, "set", "VALUE", MANAGER);
        assertFalse(ics.GetErrno() == 0);
    }
}
