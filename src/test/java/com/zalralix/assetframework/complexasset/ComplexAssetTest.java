/*
 * Drives the ComplexAsset static and instance API against a fresh test host with Article installed
 * untracked. It covers type install and removal, revision tracking, and the save, load, void and
 * delete cycle. It also covers bulk loads, saves and deletes, copying fields to and from ICS
 * variables, member lists, inspection lookups, serialization and error reporting. Results are read
 * back through Load or the SystemInfo catalog, and a missing asset shows up as null with errno
 * -101 left in ics.
 */
package com.zalralix.assetframework.complexasset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.common.IdentifierList;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssetDataAccumulatorFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class ComplexAssetTest {
    private static final String TYPE = "Article";
    private ICS ics;

    @BeforeEach
    void setUp() throws Exception {
        ics = TestHost.newICS();
        TestHost.installType(ics, TYPE);
    }

    /**
     * Saves a named asset whose title is the name plus " title"; the tests build on such saved
     * assets.
     */
    private ComplexAsset create(String name) {
        ComplexAsset asset = (ComplexAsset) ComplexAsset.Create(ics, TYPE);
        asset.setName(name);
        asset.Set("title", name + " title");
        assertEquals(0, asset.Save(ics, false));
        return asset;
    }

    private ComplexAsset load(String id) {
        return (ComplexAsset) ComplexAsset.Load(ics, Long.valueOf(id), null, false, TYPE);
    }

    /**
     * Matches the table name case-insensitively in SystemInfo and treats only a count of "1" as
     * present.
     */
    private boolean tableExists(String table) throws NoSuchFieldException {
        IList rows = ics.SQL("SystemInfo", "SELECT COUNT(*) AS n FROM SystemInfo WHERE UPPER(tblname) = UPPER('"
                + table + "')", null, -1, false, new StringBuffer());
        rows.moveToRow(3, 1);
        return rows.getValue("n").equals("1");
    }

    @Test
    void typeInstallAndRemoval() throws Exception {
        ICS tracked = TestHost.newICS();
        // Article, installed untracked, has a Publish table but no History table, while Story,
        // installed tracked, gets Story_History.
        TestHost.installType(tracked, "Story", example.ExampleAssetManager.class.getName(), true);
        assertTrue(tableExists("Article_Publish"));
        assertFalse(tableExists("Article_History"));
        assertFalse(ComplexAsset.isRevisionTracked(ics, TYPE));
        assertTrue(tracked.SQL("SystemInfo", "SELECT * FROM SystemInfo WHERE tblname = 'Story_History'", null, -1,
                false, new StringBuffer()).hasData());
        assertTrue(ComplexAsset.isRevisionTracked(tracked, "Story"));
        // Tracking can be turned off and on after install, and isRevisionTracked follows each
        // change.
        assertEquals(0, ComplexAsset.Untrack(tracked, "Story"));
        assertFalse(ComplexAsset.isRevisionTracked(tracked, "Story"));
        assertEquals(0, ComplexAsset.Track(ics, null, 5, TYPE));
        assertTrue(ComplexAsset.isRevisionTracked(ics, TYPE));

        // Deinstall drops the type's tables, and DeleteAssetType leaves no row for the type in the
        // manager's type list.
        assertEquals(0, ComplexAsset.Deinstall(ics, TYPE));
        assertFalse(tableExists(TYPE));
        assertFalse(tableExists("Article_Publish"));
        ComplexAsset.DeleteAssetType(ics, TYPE);
        assertEquals(0, ics.GetErrno());
        assertEquals(0, AssetTypeManagerFactory.getATM(ics).getAsset(TYPE).numRows());
    }

    @Test
    void assetLifecycle() throws Exception {
        ComplexAsset first = create("First");
        String id = first.getAssetID();
        assertNotNull(id);
        assertNotEquals(id, create("Second").getAssetID());
        // Create with an id adopts that id unchanged, whether or not a saved asset has it, as 77
        // shows.
        assertEquals(id, ((ComplexAsset) ComplexAsset.Create(ics, TYPE, Long.valueOf(id))).getAssetID());
        assertEquals("77", ((ComplexAsset) ComplexAsset.Create(ics, TYPE, 77L)).getAssetID());

        ComplexAsset loaded = load(id);
        assertEquals("First title", loaded.Get("title"));
        // Load reports "PL" here, while Read with the arguments below reports "ED" for the same
        // asset.
        assertEquals("PL", loaded.Get("status"));
        loaded.SetSubtype(ics, "news");
        // The saved tags come from the fwtags variable split on ";", not from the empty list set
        // on the asset, as the reload shows.
        ics.SetVar("fwtags", "a;b");
        loaded.setTags(List.of());
        assertEquals(0, loaded.Save(ics, true));
        assertEquals("news", ComplexAsset.GetSubtypeOfAsset(ics, TYPE, id));
        assertEquals(List.of("a", "b"), load(id).getTags());
        assertEquals(0, loaded.Share(ics, "5"));
        assertEquals(id, ((ComplexAsset) ComplexAsset.Load(ics, "name", "First", TYPE)).getAssetID());
        // The site-scoped load finds only assets shared to site "5"; Second was never shared, so
        // it loads as null.
        assertEquals(id, ((ComplexAsset) ComplexAsset.Load(ics, "name", "First", TYPE, -1, "5")).getAssetID());
        assertNull(ComplexAsset.Load(ics, "name", "Second", TYPE, -1, "5"));
        assertEquals(0, ComplexAsset.GetAuthParents(ics, TYPE, new String[] {id}).numRows());

        ComplexAsset reread = (ComplexAsset) ComplexAsset.Create(ics, TYPE);
        assertEquals(0, reread.Read(ics, Long.valueOf(id), null, false, -1, 2));
        assertEquals("ED", reread.Get("status"));
        assertEquals(0, reread.Void(ics));
        // Voiding fills dummy_name with the asset's name.
        assertEquals("First", reread.Get("dummy_name"));
        assertEquals("VO", load(id).Get("status"));
        assertEquals(0, reread.Delete(ics));
        // After Delete, the asset no longer loads and errno is -101.
        assertNull(load(id));
        assertEquals(-101, ics.GetErrno());
    }

    @Test
    void missingAssetsLoadAsNull() throws Exception {
        // Loads by id, by field value and through the manager each return null for an absent asset
        // and leave -101.
        assertNull(load("999999999"));
        assertEquals(-101, ics.GetErrno());
        assertNull(ComplexAsset.Load(ics, "name", "NoSuchName", TYPE, -1, 2, null));
        assertEquals(-101, ics.GetErrno());
        assertNull(AssetTypeManagerFactory.getATM(ics).locateAssetManager(TYPE).load("999999999"));
        assertEquals(-101, ics.GetErrno());
    }

    @Test
    void bulkOperations() throws Exception {
        String a = create("A").getAssetID();
        String b = create("B").getAssetID();
        String c = create("C").getAssetID();
        // The ids come as one string split on ';', and the result keeps that order, so index 1 is
        // B.
        IAsset[] byIds = ComplexAsset.LoadAll(ics, TYPE, a + ";" + b, ';', null, 2);
        assertEquals("B", ((ComplexAsset) byIds[1]).getName());
        IdentifierList list = new IdentifierList(2);
        list.setRow(0, c);
        list.setRow(1, a);
        // Loading from a list reads its "id" column row by row and keeps the list's order, so C
        // comes first.
        IAsset[] byList = ComplexAsset.LoadAll(ics, TYPE, list, "id", null, 2);
        assertEquals("C", ((ComplexAsset) byList[0]).getName());

        ((ComplexAsset) byIds[0]).Set("title", "all");
        assertEquals(0, ComplexAsset.SaveAll(ics, TYPE, byIds, false));
        ((ComplexAsset) byIds[1]).Set("title", "nopub");
        assertEquals(0, ComplexAsset.SaveAllNoPubLock(ics, TYPE, byIds, false));
        ((ComplexAsset) byList[0]).Set("title", "queued");
        IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(ics, false);
        // SaveAllNoLocks only queues the write in the accumulator, so the title stays unchanged
        // until updateAll runs.
        assertEquals(0, ComplexAsset.SaveAllNoLocks(ics, TYPE, new IAsset[] {byList[0]}, false, ada));
        assertEquals("C title", load(c).Get("title"));
        ada.updateAll();
        assertEquals(Arrays.asList("all", "nopub", "queued"),
                Arrays.asList(load(a).Get("title"), load(b).Get("title"), load(c).Get("title")));

        Map<String, String> one = new HashMap<>();
        one.put(a, TYPE);
        assertEquals(0, ComplexAsset.DeleteAssets(ics, TYPE, one));
        one.put(b, TYPE);
        // The map still holds a, which was already deleted, yet deleting a and b together returns
        // 0.
        assertEquals(0, ComplexAsset.DeleteAssetsNoLock(ics, TYPE, one));
        Hashtable<String, String> last = new Hashtable<>();
        last.put(c, TYPE);
        assertEquals(0, ComplexAsset.DeleteHeterogeneousAssetsOneTypeNoLock(ics, TYPE, last));
        assertEquals(0, AssetTypeManagerFactory.getATM(ics).locateAssetManager(TYPE).countAllAssetList(null));
    }

    @Test
    void fieldsAndMembers() throws Exception {
        ComplexAsset asset = create("Fields");
        FTValList only = new FTValList();
        only.setValString("title", "");
        // With these filter lists, Scatter writes only the listed title into "a:"-prefixed
        // variables. Gather below takes title from the "b:" variables and leaves the listed name
        // as it was.
        asset.Scatter(ics, "a", false, only);
        assertEquals("Fields title", ics.GetVar("a:title"));
        assertNull(ics.GetVar("a:name"));
        ics.SetVar("b:title", "gathered");
        ics.SetVar("b:name", "kept out");
        asset.Gather(ics, "b", true, new FTValList() {{ setValString("name", ""); }});
        assertEquals(Arrays.asList("gathered", "Fields"), Arrays.asList(asset.Get("title"), asset.getName()));

        IdentifierList members = new IdentifierList(3);
        members.setRow(0, "1");
        members.setRow(1, "2");
        members.setRow(2, "3");
        // Adding 1, 2 and 3, removing 2 and reordering to 3, 1 leaves the field as "3,1";
        // ChangeRef then replaces parent with the single listed id.
        asset.AddMembers(ics, "related", members);
        IdentifierList two = new IdentifierList(1);
        two.setRow(0, "2");
        asset.RemoveMembers(ics, "related", two);
        IdentifierList order = new IdentifierList(2);
        order.setRow(0, "3");
        order.setRow(1, "1");
        asset.Reorder(ics, "related", order);
        assertEquals("3,1", asset.Get("related"));
        asset.ChangeRef(ics, "parent", two);
        assertEquals("2", asset.Get("parent"));
    }

    @Test
    void inspectionAndLookups() throws Exception {
        ComplexAsset asset = create("Look");
        asset.SetSubtype(ics, "news");
        asset.Save(ics, true);
        assertTrue(ComplexAsset.Inspect(ics, TYPE, null, null, null).containsKey("title"));
        IList subtypes = ComplexAsset.getLegalSubtypes(ics, TYPE, null);
        // The subtype saved above comes back as the first legal subtype.
        assertTrue(subtypes.moveToRow(3, 1));
        assertEquals("news", subtypes.getValue("name"));
        assertTrue(ComplexAsset.buildSearch(ics, null, TYPE, null, TYPE, "p", new FTValList(), false));
        assertNull(ComplexAsset.getTemplate(ics, new com.zalralix.xcelerate.asset.AssetType(TYPE), new FTValList()));
        assertNotNull(ComplexAsset.getAssetTypeProperties(ics, TYPE));
        ComplexAssetTypeDescriptor descriptor = (ComplexAssetTypeDescriptor) ComplexAsset.createAssetTypeDescriptor(ics, TYPE);
        assertEquals("content", descriptor.assetCategory);
        assertEquals(example.ExampleAssetManager.class.getName(), descriptor.complexAssetClass);
        // The descriptor reads the category and manager class from the type registration, and
        // saving it writes the new category into the type list.
        descriptor.assetCategory = "moved";
        descriptor.save(ics);
        assertEquals(List.of("moved"), List.of(AssetTypeManagerFactory.getATM(ics).getAsset(TYPE).getValue("categoryname")));

        ComplexAsset voided = create("Voided");
        voided.Void(ics);
        IdentifierList ids = new IdentifierList(3);
        ids.setRow(0, voided.getAssetID());
        ids.setRow(1, asset.getAssetID());
        ids.setRow(2, "424242");
        com.zalralix.assetframework.common.AssetList candidates = new com.zalralix.assetframework.common.AssetList(3);
        // Ids are read with 1-based moveToRow and written with 0-based setRow, hence i + 1 against
        // i.
        for (int i = 0; i < 3; i++) {
            ids.moveToRow(3, i + 1);
            candidates.setRow(i, ids.getValue("id"));
        }
        // Of a voided id, a live id and a nonexistent id, only the live asset is legal; a
        // non-numeric id throws instead of returning false.
        IList legal = ComplexAsset.findLegalAssets(ics, TYPE, candidates);
        assertEquals(1, legal.numRows());
        assertTrue(ComplexAsset.isLegalAsset(ics, TYPE, asset.getAssetID()));
        assertFalse(ComplexAsset.isLegalAsset(ics, TYPE, voided.getAssetID()));
        assertFalse(ComplexAsset.isLegalAsset(ics, TYPE, "424242"));
        assertThrows(AssetException.class, () -> ComplexAsset.isLegalAsset(ics, TYPE, "x1"));
        // Wraps the text in double quotes and escapes both quote and backslash: a"b\c becomes
        // "a\"b\\c".
        assertEquals("\"a\\\"b\\\\c\"", ComplexAsset.quoteInspectString("a\"b\\c"));
        // Once the four standard attributes are filtered out, the remaining definitions are name,
        // title and body, in that order.
        assertEquals(Arrays.asList("name", "title", "body"), AssetTypeManagerFactory.getATM(ics).locateAssetManager(TYPE)
                .getAttributeDefs(null).stream().map(d -> ((com.zalralix.xcelerate.asset.AttributeDefImpl) d).getName())
                .filter(n -> !n.equals("description") && !n.equals("status") && !n.equals("subtype")
                        && !n.equals("updateddate")).toList());
    }

    @Test
    void serializationRoundTrip() throws Exception {
        ComplexAsset asset = create("Serial");
        // These tags are set after the save and never stored, yet they survive the round trip, so
        // the in-memory state is what gets written.
        asset.setTags(List.of("t1"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            asset.writeBinaryObject(out);
        }
        ComplexAsset copy = (ComplexAsset) ComplexAsset.Create(ics, TYPE);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy.readBinaryObject(in);
        }
        assertEquals(asset.getAssetID(), copy.getAssetID());
        assertEquals("Serial title", copy.Get("title"));
        assertEquals(List.of("t1"), copy.getTags());
    }

    @Test
    void failuresAreRecorded() {
        ComplexAsset asset = (ComplexAsset) ComplexAsset.Create(ics, TYPE);
        // A 300-character title makes Save fail; the negative errno it returns is also left in
        // ics, with the message in errdetail1.
        asset.Set("title", "x".repeat(300));
        int errno = asset.Save(ics, false);
        assertTrue(errno < 0);
        assertEquals(errno, ics.GetErrno());
        assertNotNull(ics.GetVar("errdetail1"));
        assertEquals(ics.GetVar("errdetail1"), ComplexAsset.getErrorMessage(ics));
        // Looking up the subtype of a missing asset returns null and leaves -101.
        assertNull(ComplexAsset.GetSubtypeOfAsset(ics, TYPE, "999"));
        assertArrayEquals(new String[] {"-101"}, new String[] {String.valueOf(ics.GetErrno())});
    }
}
