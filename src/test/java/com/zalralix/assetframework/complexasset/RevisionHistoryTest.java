/*
 * Tests revision tracking on ComplexAsset: check-out, check-in, reading and deleting revisions,
 * rollback and undoing a check-out. The history is kept in a table named after the type, which
 * stored reads directly. setUp installs Article with tracking on and saves one asset titled one,
 * whose id every test uses. The second test switches tracking on and off for a type installed
 * without it. The last uses the nested Refusing manager and bad revision numbers to check error
 * codes and messages.
 */
package com.zalralix.assetframework.complexasset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

class RevisionHistoryTest {
    private static final String TYPE = "Article";
    private ICS ics;
    private IAssetManager am;
    private String id;

    @BeforeEach
    void setUp() throws Exception {
        ics = TestHost.newICS();
        // The final true turns revision tracking on at install.
        TestHost.installType(ics, TYPE, example.ExampleAssetManager.class.getName(), true);
        am = AssetTypeManagerFactory.getATM(ics).locateAssetManager(TYPE);
        ComplexAsset asset = (ComplexAsset) ComplexAsset.Create(ics, TYPE);
        asset.Set("title", "one");
        assertEquals(0, asset.Save(ics, false));
        id = asset.getAssetID();
    }

    private ComplexAsset load() {
        return (ComplexAsset) ComplexAsset.Load(ics, Long.valueOf(id), null, false, TYPE);
    }

    private String revisionTitle(int revision) {
        // A revision past the stored ones gives the current title, as the 99 case and the read of
        // 3 after its deletion show.
        return ((ComplexAsset) ComplexAsset.LoadRevision(ics, TYPE, Long.valueOf(id), revision)).Get("title");
    }

    /** The versions the module's history table holds. */
    private List<String> stored() throws NoSuchFieldException {
        // Reads only this asset's versions in ascending order, returned as strings by
        // TestHost.values, so the list compares directly with List.of.
        IList rows = ics.SQL(TYPE + "_History", "SELECT version FROM " + TYPE + "_History WHERE asset = " + id
                + " ORDER BY version", null, -1, false, new StringBuffer());
        return TestHost.values(rows, "version");
    }

    @Test
    void revisionCycle() throws Exception {
        String[] titles = {"two", "three", "four"};
        for (String title : titles) {
            // Each pass checks out, edits a freshly loaded copy and checks in, so three passes
            // move the title from one to four.
            assertEquals(0, ComplexAsset.CheckOut(ics, TYPE, Long.valueOf(id), null));
            ComplexAsset edit = load();
            edit.Set("title", title);
            assertEquals(0, edit.CheckIn(ics, "edit", false));
        }
        // versions 1-3 were stored at check-out; the host keeps 2-4, so version 1 is dropped
        assertEquals(List.of("2", "3"), stored());
        assertEquals("4", load().getLastVersion(ics));
        assertEquals("two", revisionTitle(2));
        ComplexAsset read = am.create();
        // Fills an empty object from revision 3, returning 0 on success.
        assertEquals(0, read.ReadRevision(ics, Long.valueOf(id), 3));
        assertEquals("three", read.Get("title"));
        assertEquals("four", revisionTitle(99));
        // Revision numbers are passed as strings here, and the returned asset keeps its id.
        assertEquals(id, am.retrieveRevision(id, "3").getAssetID());
        assertEquals("four", am.retrieveRevision(id, "99").Get("title"));

        // Deleting revision 3 removes its row, so reading 3 afterwards falls through to the
        // current title.
        assertEquals(0, ComplexAsset.DeleteRevision(ics, TYPE, Long.valueOf(id), 3));
        assertEquals(List.of("2"), stored());
        assertEquals("four", revisionTitle(3));
        assertEquals(0, ComplexAsset.RollBack(ics, TYPE, Long.valueOf(id), null, 2));
        assertEquals("two", load().Get("title"));

        // The new check-out stores the current state as version 4 next to 2.
        assertEquals(0, ComplexAsset.CheckOut(ics, TYPE, Long.valueOf(id), null));
        assertEquals(List.of("2", "4"), stored());
        ComplexAsset draft = load();
        draft.Set("title", "draft");
        // A save with true while checked out is undone by UndoCheckOut, which restores both the
        // object and the stored row to two and removes version 4.
        assertEquals(0, draft.Save(ics, true));
        assertEquals(0, draft.UndoCheckOut(ics, true));
        assertEquals("two", draft.Get("title"));
        assertEquals("two", load().Get("title"));
        assertEquals(List.of("2"), stored());
    }

    @Test
    void trackingSwitchedOnAfterInstall() throws Exception {
        TestHost.installType(ics, "Gizmo");
        IAssetManager gizmos = AssetTypeManagerFactory.getATM(ics).locateAssetManager("Gizmo");
        assertFalse(gizmos.isRevisionTracked());
        // After Track the manager reports tracking on, and check-out, check-in and rollback work
        // for a type installed without it.
        assertEquals(0, ComplexAsset.Track(ics, null, 4, "Gizmo"));
        assertTrue(gizmos.isRevisionTracked());
        ComplexAsset asset = gizmos.create();
        asset.Set("title", "one");
        assertEquals(0, asset.Save(ics, false));
        Long gizmo = Long.valueOf(asset.getAssetID());
        assertEquals(0, ComplexAsset.CheckOut(ics, "Gizmo", gizmo, null));
        ComplexAsset edit = (ComplexAsset) ComplexAsset.Load(ics, gizmo, null, false, "Gizmo");
        edit.Set("title", "two");
        assertEquals(0, edit.CheckIn(ics, "edit", false));
        // Revision 1 holds the title saved before the first check-out.
        assertEquals(0, ComplexAsset.RollBack(ics, "Gizmo", gizmo, null, 1));
        assertEquals("one", ((ComplexAsset) ComplexAsset.Load(ics, gizmo, null, false, "Gizmo")).Get("title"));
        assertEquals(0, ComplexAsset.Untrack(ics, "Gizmo"));
        assertFalse(gizmos.isRevisionTracked());
    }

    /** A manager whose check-out refuses without setting an errno. */
    public static class Refusing extends example.ExampleAssetManager {
        @Override
        public void checkout(String assetID) throws AssetException {
            throw new AssetException("checked out elsewhere");
        }
    }

    @Test
    void failures() throws Exception {
        TestHost.installType(ics, "Locked", Refusing.class.getName(), true);
        IAssetManager refusing = AssetTypeManagerFactory.getATM(ics).locateAssetManager("Locked");
        ComplexAsset locked = refusing.create();
        assertEquals(0, locked.Save(ics, false));
        // The refusal throws without setting errno, yet both CheckOut and a Read of the locked
        // asset return -100.
        assertEquals(-100, ComplexAsset.CheckOut(ics, "Locked", Long.valueOf(locked.getAssetID()), null));
        assertEquals(-100, refusing.create().Read(ics, Long.valueOf(locked.getAssetID()), null, true, -1, 2));

        // The seeded asset was never checked out, so the undo returns a negative code equal to
        // errno, with a detail saying so.
        int errno = load().UndoCheckOut(ics, true);
        assertTrue(errno < 0);
        assertEquals(errno, ics.GetErrno());
        assertTrue(ics.GetVar("errdetail1").contains("not checked out"));

        // A missing revision fails, names 7 in errdetail1 and leaves the title unchanged.
        assertNotEquals(0, ComplexAsset.RollBack(ics, TYPE, Long.valueOf(id), null, 7));
        assertTrue(ics.GetVar("errdetail1").contains("No revision 7"));
        assertEquals("one", load().Get("title"));

        // A revision that is not a number makes each reading path throw; the lowest-level call
        // gives this message and errno -13050.
        assertThrows(AssetException.class, () -> am.readRevision(am.create(), id, "x"));
        assertThrows(AssetException.class, () -> am.retrieveRevision(id, "x"));
        AssetException e = assertThrows(AssetException.class, () -> am.create().superreadrevision(ics, id, "x", 1));
        assertEquals("Revision is an illegal number", e.getMessage());
        assertEquals(-13050, ics.GetErrno());
    }
}
