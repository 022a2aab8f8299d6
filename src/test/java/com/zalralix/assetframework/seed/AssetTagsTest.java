/*
 * Tests the AssetManager and AssetInstance tag classes by calling them through TestHost.tag with
 * name and value pairs and reading results from ICS variables, objects and lists. setUp installs
 * Article, saves three assets named cherry, Apple and banana in that order, shares the third to
 * site 7, and registers the Article manager as am through the locate tag. The ids list keeps the
 * saved ids in that order, so ids.get(1) is Apple and ids.get(2) is banana.
 */
package com.zalralix.assetframework.seed;

import static com.zalralix.assetframework.TestHost.column;
import static com.zalralix.assetframework.TestHost.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.complexasset.ComplexAsset;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class AssetTagsTest {
    private ICS ics;
    private final List<String> ids = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        ics = TestHost.newICS();
        TestHost.installType(ics, "Article");
        for (String name : new String[] {"cherry", "Apple", "banana"}) {
            ComplexAsset asset = (ComplexAsset) ComplexAsset.Create(ics, "Article");
            asset.setName(name);
            asset.Save(ics, false);
            ids.add(asset.getAssetID());
        }
        ((ComplexAsset) ComplexAsset.Load(ics, Long.valueOf(ids.get(2)), null, false, "Article")).Share(ics, "7");
        // The other manager calls name this object through NAME am.
        tag(ics, new AssetTypeManager(), "locate", "TYPE", "Article", "VARNAME", "am");
    }

    /**
     * Puts NAME am before the given pairs and fails with the method name and errdetail1 unless
     * errno is 0; manager("locate", "VALUE", "Apple") runs locate with NAME, am, VALUE, Apple.
     */
    private void manager(String method, String... args) {
        String[] all = new String[args.length + 2];
        all[0] = "NAME";
        all[1] = "am";
        System.arraycopy(args, 0, all, 2, args.length);
        tag(ics, new AssetManager(), method, all);
        assertEquals(0, ics.GetErrno(), method + ": " + ics.GetVar("errdetail1"));
    }

    @Test
    void assetManagerTag() throws Exception {
        // Locating by name stores the matching id in the variable VARNAME names.
        manager("locate", "VALUE", "Apple", "VARNAME", "appleid");
        assertEquals(ids.get(1), ics.GetVar("appleid"));
        manager("getallassets", "LISTVARNAME", "all");
        assertEquals(3, column(ics, "all", "assetid").size());
        manager("getallassets", "SITE", "7", "LISTVARNAME", "site");
        assertEquals(List.of(ids.get(2)), column(ics, "site", "assetid"));
        manager("countallassets", "VARNAME", "n");
        assertEquals("3", ics.GetVar("n"));
        manager("countallassets", "SITE", "7", "VARNAME", "n7");
        assertEquals("1", ics.GetVar("n7"));
        manager("getallassetssorted", "LISTVARNAME", "sorted");
        assertEquals(List.of("Apple", "banana", "cherry"), column(ics, "sorted", "name"));
        manager("getallassetssorted", "SITE", "7", "LISTVARNAME", "sorted7");
        assertEquals(List.of("banana"), column(ics, "sorted7", "name"));
        manager("getsortedlist", "LISTVARNAME", "everything");
        assertEquals(List.of("Apple", "banana", "cherry"), column(ics, "everything", "name"));
        // A two-row list of cherry's and banana's ids in that order; getsortedlist returns it by
        // name, banana first.
        AssetList two = new AssetList(2);
        two.setRow(0, ids.get(0));
        two.setRow(1, ids.get(2));
        ics.RegisterList("two", two);
        manager("getsortedlist", "LIST", "two", "LISTVARNAME", "twosorted");
        assertEquals(List.of("banana", "cherry"), column(ics, "twosorted", "name"));
        manager("getassetsmodifiedbetweendates", "AFTERDATE", "2000-01-01", "BEFOREDATE", "2999-01-01",
                "LISTVARNAME", "modified");
        assertEquals(3, column(ics, "modified", "assetid").size());
        // A window lying entirely after the saves, within site 7, yields no ids.
        manager("getassetsmodifiedbetweendates", "SITE", "7", "AFTERDATE", "2999-01-01", "BEFOREDATE",
                "2999-12-31", "LISTVARNAME", "none");
        assertEquals(List.of(), column(ics, "none", "assetid"));
    }

    @Test
    void assetInstanceTag() throws Exception {
        // The AssetInstance tags find the asset through the object name passed as NAME.
        ics.SetObj("asset", ComplexAsset.Load(ics, Long.valueOf(ids.get(0)), null, false, "Article"));
        tag(ics, new AssetInstance(), "setname", "NAME", "asset", "VALUE", "renamed");
        tag(ics, new AssetInstance(), "getname", "NAME", "asset", "VARNAME", "name");
        tag(ics, new AssetInstance(), "getid", "NAME", "asset", "VARNAME", "id");
        assertEquals("renamed", ics.GetVar("name"));
        assertEquals(ids.get(0), ics.GetVar("id"));
        // Without VARNAME getname fails with -100, and nothing is stored under a variable
        // literally named VARNAME.
        tag(ics, new AssetInstance(), "getname", "NAME", "asset");
        assertEquals(-100, ics.GetErrno());
        assertNull(ics.GetVar("VARNAME"));
    }
}
