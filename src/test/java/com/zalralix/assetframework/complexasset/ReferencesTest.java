/*
 * Tests how ComplexAsset's static reference helpers find, list, void and track references between
 * asset types. Article refers to images through the nested Referrer manager, while Page refers
 * through a related column holding comma-separated ids. Each test starts from a fresh host with
 * Image, Article and Page installed. Page gets its extra column by raw SQL. The save and load
 * helpers are shared with ReplicationTest, which imports them statically.
 */
package com.zalralix.assetframework.complexasset;

import static com.zalralix.assetframework.complexasset.ComplexAsset.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.publish.Render;

import example.ExampleAssetManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

class ReferencesTest {
    /** An implementer's manager: an article may refer to an image in its column imageref. */
    public static class Referrer extends ExampleAssetManager implements IReferrerAssetManager {
        /**
         * Only the exact type name Image counts as referred to, which is why Article is already
         * listed among Image's dependents before any asset exists.
         */
        public boolean refersTo(String type) {
            return type.equals("Image");
        }

        @Override
        public void install(Vector schema, String uploadDir, String acl, boolean track) throws AssetException {
            // The column is added to the schema before super.install receives it, so the imageref
            // column that the queries built by from select on is in the installed table.
            schema.add("imageref VARCHAR(255)");
            super.install(schema, uploadDir, acl, track);
        }

        private String from(String imageId) {
            // Long.parseLong turns the id into a number before it goes into the quoted literal, so
            // a non-numeric id throws NumberFormatException instead of reaching the SQL; for the
            // Article type and id 12 the tail reads FROM Article WHERE imageref = '12'.
            return " FROM " + getAssetTypeName() + " WHERE imageref = '" + Long.parseLong(imageId) + "'";
        }

        @Override
        public void removeAssetDependency(String type, String id) throws AssetException {
            // ClearRows gets the query selecting the referring rows and the column to clear; the
            // first test expects imageref to read null after the image is voided.
            ClearRows("SELECT id" + from(id), "imageref");
        }

        @Override
        public void listAssetReferers(String type, String id, FTValList referrers) throws AssetException {
            // The first test expects each referring article's id in referrers, mapped to the type
            // name Article.
            AddRows(referrers, "SELECT id" + from(id));
        }

        @Override
        public void getAssetDependencies(AssetList list, ComplexAsset asset) {
            // An article with no image adds nothing to the publish dependency list.
            if (asset.get("imageref") != null) {
                addToDepList(csHandle, list, "Image", asset.get("imageref"), 1);
            }
        }

        @Override
        public void trackDependencies(ICS ics, int depType, ComplexAsset asset) throws AssetException {
            // Records the referenced image with the given depType; the first test expects it after
            // the article's own entry, with level 1 and status PL.
            logDependency(true, "Image", asset.get("imageref"), depType);
        }
    }

    /**
     * Replaced in setUp before every test, so rows and types from one test never reach another.
     */
    private ICS ics;

    @BeforeEach
    void setUp() throws Exception {
        ics = TestHost.newICS();
        TestHost.installType(ics, "Image");
        TestHost.installType(ics, "Article", Referrer.class.getName(), false);
        TestHost.installType(ics, "Page");
        // Page has no referrer manager, so the framework must find its references in this column
        // alone.
        ics.SQL("Page", "ALTER TABLE Page ADD related VARCHAR(255)", null, -1, false, null);
    }

    /**
     * Fails the test unless Save returns 0; the name is the type and the value joined by a space,
     * e.g. Image pic.
     */
    static String save(ICS ics, String type, String field, String value) {
        ComplexAsset asset = (ComplexAsset) Create(ics, type);
        asset.setName(type + " " + value);
        asset.Set(field, value);
        assertEquals(0, asset.Save(ics, false));
        return asset.getAssetID();
    }

    static ComplexAsset load(ICS ics, String type, String id) {
        // Long.valueOf throws NumberFormatException on an id that is not a decimal number.
        return (ComplexAsset) Load(ics, Long.valueOf(id), null, false, type);
    }

    /**
     * Copies each key and its string value into a TreeMap, so the list can be compared with Map.of
     * and prints in key order on failure.
     */
    private static Map<String, String> map(FTValList list) {
        Map<String, String> map = new TreeMap<>();
        list.keySet().forEach(k -> map.put(k, list.getValString(k)));
        return map;
    }

    @Test
    void referencesThroughAReferringManager() throws Exception {
        assertArrayEquals(new String[] {"Article"}, GetAssetTypeDependents(ics, "Image"));
        String img = save(ics, "Image", "title", "pic");
        String art = save(ics, "Article", "imageref", img);
        // One value refers to both the image and the article, making Page a dependent of Image and
        // depending on both Article and Image.
        String page = save(ics, "Page", "related", img + "," + art);
        String[] dependents = GetAssetTypeDependents(ics, "Image");
        Arrays.sort(dependents);
        assertArrayEquals(new String[] {"Article", "Page"}, dependents);
        assertArrayEquals(new String[] {"Article", "Image"}, GetAssetTypesOnWhichIDepend(ics, "Page"));
        FTValList found = new FTValList();
        // The table's keys are the referred ids, with empty values; the result maps each referring
        // page id to its type.
        assertEquals(0, getAssetsReferringToAssets(ics, "Page", new Hashtable<>(Map.of(art, "")), found));
        assertEquals(Map.of(page, "Page"), map(found));
        found = new FTValList();
        // Both calls add to one list: the Article pass goes through Referrer.listAssetReferers,
        // and the Page pass reads the related column.
        notifyOfGetReferring(ics, "Image", Long.valueOf(img), "Article", found);
        notifyOfGetReferring(ics, "Image", Long.valueOf(img), "Page", found);
        assertEquals(Map.of(art, "Article", page, "Page"), map(found));

        AssetList deps = new AssetList();
        // LoadAll receives the article id and a comma separator; getPubDepsAll then collects each
        // loaded article's dependencies through getAssetDependencies.
        getPubDepsAll(ics, "Article", LoadAll(ics, "Article", art, ',', null, 2), deps, "d");
        assertEquals(List.of("Image:" + img + ":G", "Image:" + img + ":E"),
                deps.getEntries().stream().map(e -> String.join(":", e)).toList());
        load(ics, "Article", art).trackCachedDependencies(ics, 1);
        // The regex removes the last two space-separated fields of each entry, leaving type:id,
        // level and status for the comparison.
        assertEquals(List.of("Article:" + art + " 1 PL", "Image:" + img + " 1 PL"), ((List<?>) ics.GetObj(
                Render.DEPENDENCIES)).stream().map(d -> d.toString().replaceAll(" \\S+ \\S+$", "")).toList());

        // For Article the void goes through removeAssetDependency and clears imageref; for Page
        // only the image id is dropped from related, and the article id stays.
        notifyOfVoid(ics, "Image", Long.valueOf(img), "Article");
        notifyOfVoid(ics, "Image", Long.valueOf(img), "Page");
        assertNull(load(ics, "Article", art).Get("imageref"));
        assertEquals(art, load(ics, "Page", page).Get("related"));
        found = new FTValList();
        notifyOfGetReferring(ics, "Image", Long.valueOf(img), "Page", found);
        // A lookup that finds nothing still leaves errno at 0.
        assertEquals(0, ics.GetErrno());
        assertEquals(Map.of(), map(found));
    }

    @Test
    void failuresAndEdgeCases() throws Exception {
        // The host's Referrer instance for Article, used to call the inherited query helpers
        // directly.
        Referrer am = (Referrer) AssetTypeManagerFactory.getATM(ics).locateAssetManager("Article");
        String img = save(ics, "Image", "title", "pic");
        // GetNumber needs a numeric result; a text column makes it throw and sets errno to -13050.
        assertEquals(1, am.GetNumber(am.QuerySQL("SELECT COUNT(id) FROM Image")));
        assertThrows(AssetException.class, () -> am.GetNumber(am.QuerySQL("SELECT name FROM Image")));
        assertEquals(-13050, ics.GetErrno());
        assertThrows(AssetException.class, () -> am.AddRows(new FTValList(), "SELECT name FROM Image"));
        assertThrows(AssetException.class, () -> am.ClearRows("SELECT id FROM Nowhere", "imageref"));
        // With depType 1 nothing is recorded, while depType 0 records one entry ending in OK null.
        am.logDependency(true, "Image", "424242", 1);
        assertNull(ics.GetObj(Render.DEPENDENCIES));
        am.logDependency(true, "Image", "424242", 0);
        assertEquals(List.of("Image:424242 0 OK null"), ics.GetObj(Render.DEPENDENCIES));
        AssetList deps = new AssetList();
        // Levels 0 and 2 give codes E and V, 9 gives a null code, and the overload without a level
        // gives V.
        addToDepList(ics, deps, "Image", img, 0);
        addToDepList(ics, deps, "Image", img, 2);
        addToDepList(ics, deps, "Image", img, 9);
        addToDepList(ics, deps, "Image", img);
        assertEquals(Arrays.asList("E", "V", null, "V"), deps.getEntries().stream().map(e -> e[2]).toList());

        // With Page dropped, each Page lookup fails with -100; errno is cleared in between so the
        // second -100 comes from notifyOfVoid itself.
        ics.SQL("Page", "DROP TABLE Page", null, -1, false, null);
        notifyOfGetReferring(ics, "Image", Long.valueOf(img), "Page", new FTValList());
        assertEquals(-100, ics.GetErrno());
        ics.ClearErrno();
        notifyOfVoid(ics, "Image", Long.valueOf(img), "Page");
        assertEquals(-100, ics.GetErrno());
        assertEquals(-100, getAssetsReferringToAssets(ics, "Page", new Hashtable<>(), new FTValList()));
        // The type-level queries return null instead of an array once a table is missing.
        assertNull(GetAssetTypesOnWhichIDepend(ics, "Page"));
        assertNull(GetAssetTypeDependents(ics, "Image"));
    }
}
