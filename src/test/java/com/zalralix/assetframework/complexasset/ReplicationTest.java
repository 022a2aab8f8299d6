/*
 * Tests how ComplexAsset copies an asset, fixes its references and checks shared references
 * through an IReplicate mapping. The anonymous rep answers all four lookups from the single map
 * field. Each of its four checks records its key in checked and throws when the map holds that key
 * prefixed with illegal. Each test starts with one image and an article whose imageref points at
 * it, loaded into src with an unsaved title T. Tests put the entries they need into map, call the
 * copy, fix or check methods, then compare the results and checked.
 */
package com.zalralix.assetframework.complexasset;

import static com.zalralix.assetframework.complexasset.ComplexAsset.*;
import static com.zalralix.assetframework.complexasset.ReferencesTest.load;
import static com.zalralix.assetframework.complexasset.ReferencesTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.TestHost;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class ReplicationTest {
    /** "type:id" to the copy's id, a type to its new one, "type/name" and "t/name" to names; "illegal x" fails x. */
    private final Map<String, String> map = new HashMap<>();
    private final List<String> checked = new ArrayList<>();
    private final IReplicate rep = new IReplicate() {
        // Each lookup returns null when the map has no entry; the helper test shows which callers
        // then keep the original value.
        public String getNewAssetId(String id, String type) { return map.get(type + ":" + id); }
        public String getNewAssetType(String type) { return map.get(type); }
        public String getNewAssetNameUsingName(String name, String type) { return map.get(type + "/" + name); }
        public String getNewTName(String name, String type) { return map.get("t/" + name); }
        public void checkLegalReferenceInSharedAsset(ICS ics, String id, String type) throws AssetException {
            check(type + ":" + id);
        }
        public void checkLegalAssetTypeInSharedAsset(ICS ics, String type) throws AssetException { check(type); }
        public void checkNewAssetNameInSharedAsset(ICS ics, String name, String type) throws AssetException {
            check(type + "/" + name);
        }
        public void checkNewAssetNameInSharedAsset(ICS ics, Long pubid, String type, String name)
                throws AssetException {
            check(pubid + "/" + name);
        }
    };
    private ICS ics;
    private String img;
    private ComplexAsset src;

    /**
     * Records the key before testing it, so a rejected key also appears in checked.
     */
    private void check(String what) throws AssetException {
        checked.add(what);
        if (map.containsKey("illegal " + what)) {
            throw new AssetException("illegal " + what);
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        ics = TestHost.newICS();
        TestHost.installType(ics, "Image");
        TestHost.installType(ics, "Article", ReferencesTest.Referrer.class.getName(), false);
        img = save(ics, "Image", "title", "a");
        src = load(ics, "Article", save(ics, "Article", "imageref", img));
        // Set on the loaded object only, so the stored article has no title while copies made from
        // src see T.
        src.Set("title", "T");
    }

    @Test
    void copiesAndSharesThroughTheMappings() throws Exception {
        String img2 = save(ics, "Image", "title", "b");
        map.put("Image:" + img, img2);
        ComplexAsset copy = (ComplexAsset) Create(ics, "Article");
        // Name copy and site 7 are passed in; imageref becomes the mapped img2 while title is
        // copied unchanged.
        copy.CopyFrom(ics, "Article", "copy", "7", src, rep);
        assertEquals(List.of("copy", "T", img2), List.of(copy.getName(), copy.Get("title"), copy.Get("imageref")));
        copy.Set("imageref", img); // stored stale, for the type's fix below
        assertEquals(0, copy.Save(ics, false));
        // A name lookup scoped to site 7 returns the copy just saved.
        assertEquals(copy.getAssetID(), ((ComplexAsset) Load(ics, "name", "copy", "Article", -1, "7")).getAssetID());

        ComplexAsset fixed = (ComplexAsset) Create(ics, "Article");
        // Only the mapped reference is filled: imageref becomes img2 and title stays null.
        fixed.CopyFixAssetData(ics, src, rep);
        assertEquals(Arrays.asList(img2, null), Arrays.asList(fixed.Get("imageref"), fixed.Get("title")));
        // Sharing checks each reference; the one check here is Image:img, it passes, and the call
        // returns true.
        assertTrue(src.ShareFixAssetData(ics, rep));
        assertEquals(List.of("Image:" + img), checked);

        // With the source article mapped to the copy, the type-wide fix rewrites the copy's stale
        // imageref to img2, puts Article in types and adds no error text.
        map.put("Article:" + src.getAssetID(), copy.getAssetID());
        Hashtable<String, String> types = new Hashtable<>();
        StringBuffer errors = new StringBuffer();
        CopyFixDataForAssettype(ics, "Article", rep, types, errors);
        assertEquals(List.of(img2, "Article", ""), List.of(load(ics, "Article", copy.getAssetID()).Get("imageref"),
                types.get("Article"), errors.toString()));
    }

    @Test
    void mapAndCheckHelpers() throws Exception {
        // Expected results: an unmapped id, type, name or t-name is kept, null stays null and
        // empty stays empty; the three-argument mapAssetType maps the type alone, so Image with id
        // 1 still gives Picture.
        map.putAll(Map.of("Image:1", "2", "Image", "Picture", "Image/old", "new", "t/x", "y"));
        assertEquals(Arrays.asList("2", "3", null, "", "Picture", "Page", "Picture", "new", "kept", "y", "z", ""),
                Arrays.asList(mapAssetID("Image", "1", rep), mapAssetID("Image", "3", rep),
                        mapAssetID("Image", null, rep), mapAssetID("Image", "", rep), mapAssetType("Image", rep),
                        mapAssetType("Page", rep), mapAssetType("Image", "1", rep), mapAssetName("Image", "old", rep),
                        mapAssetName("Image", "kept", rep), mapTName("Image", "x", rep), mapTName("Image", "z", rep),
                        mapTName("Image", "", rep)));
        // Null or empty values skip every check, so nothing reaches checked.
        for (String empty : Arrays.asList(null, "")) {
            checkAssetRef(ics, "Image", empty, rep);
            checkAssetType(ics, empty, rep);
            checkAssetName(ics, "Image", empty, rep);
            checkAssetName(ics, null, "Image", empty, rep);
        }
        assertEquals(List.of(), checked);
        checkAssetRef(ics, "Image", "1", rep);
        checkAssetType(ics, "Image", rep);
        checkAssetName(ics, "Image", "n", rep);
        // With a site id the name check runs even for an empty name and records 7/, unlike the
        // calls with a null site id above.
        checkAssetName(ics, 7L, "Image", "", rep);
        assertEquals(List.of("Image:1", "Image", "Image/n", "7/"), checked);
    }

    @Test
    void illegalReferencesAndFailedFixes() {
        // Marks the source's image reference illegal, so check throws and ShareFixAssetData passes
        // the AssetException on.
        map.put("illegal Image:" + img, "");
        assertThrows(AssetException.class, () -> src.ShareFixAssetData(ics, rep));

        // Mapping Article to a type with no table makes the type-wide fix fail with errno -100 and
        // an error text naming NOWHERE in capitals.
        map.put("Article:" + src.getAssetID(), "424242");
        map.put("Article", "Nowhere");
        StringBuffer errors = new StringBuffer();
        CopyFixDataForAssettype(ics, "Article", rep, new Hashtable<>(), errors);
        assertTrue(errors.toString().contains("NOWHERE"), errors.toString());
        assertEquals(-100, ics.GetErrno());
    }
}
