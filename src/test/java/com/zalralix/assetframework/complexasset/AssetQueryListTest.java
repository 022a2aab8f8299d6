/*
 * Checks that an asset manager's query list can be built before any asset exists and still returns
 * the assets saved later once its results are fetched. The list is filtered by site and can be
 * sorted.
 */
package com.zalralix.assetframework.complexasset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

import org.junit.jupiter.api.Test;

import java.util.List;

class AssetQueryListTest {
    private static String save(ICS ics, String site, boolean voided) {
        ComplexAsset asset = (ComplexAsset) ComplexAsset.Create(ics, "Article");
        asset.setName("on " + site);
        assertEquals(0, asset.Save(ics, false));
        assertEquals(0, asset.Share(ics, site));
        // Only voided assets go through Void; for the others the assertion compares 0 with 0.
        assertEquals(0, voided ? asset.Void(ics) : 0);
        return asset.getAssetID();
    }

    private static List<String> ids(IQueryList query) throws Exception {
        return TestHost.values(query.getResults(), "assetid");
    }

    @Test
    void assetIdsAsADeferredQuery() throws Exception {
        ICS ics = TestHost.newICS();
        TestHost.installType(ics, "Article");
        AssetManager am = (AssetManager) AssetTypeManagerFactory.getATM(ics).locateAssetManager("Article");
        IQueryList all = am.getAssetQueryList(null);
        IQueryList siteNewest = am.getAssetQueryList("5", "assetid DESC");
        String a = save(ics, "5", false);
        String b = save(ics, "0", false);
        String c = save(ics, "6", false);
        save(ics, "5", true);

        assertEquals(List.of(a, b, c), ids(all).stream().sorted().toList());
        // Site "5" sorted by descending id yields b then a: the asset on site "0" is included,
        // while the one on "6" and the voided one are not.
        assertEquals(List.of(b, a), ids(siteNewest));
        // An unknown sort column surfaces as AssetException.
        assertThrows(AssetException.class, () -> am.getAssetQueryList(null, "nosuchcolumn").getResults());
    }
}
