/*
 * Tests a bulk transactional asset manager through ComplexAsset's static batch calls, on a fresh
 * database for each test. The nested Manager keeps each asset's note in a side table, the type
 * name plus _Local, reached by SQL that writes L for that table. It also asks for a read lock on
 * the Other asset that the ref field names. The tests save, load, void and delete in batches, time
 * a save while its lock is held, and check that a failing batch removes the new assets and keeps
 * the old values of the updated ones.
 */
package com.zalralix.assetframework.common;

import static com.zalralix.assetframework.common.TransactionalAssetManagerTest.item;
import static com.zalralix.assetframework.common.TransactionalAssetManagerTest.savedAfterLockHeld;
import static com.zalralix.assetframework.common.TransactionalAssetManagerTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.cs.core.db.PreparedStmt;
import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.LockTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Vector;

public class BulkTransactionalAssetManagerTest {
    private static final String TYPE = "Widget";
    private ICS ics;

    /** As in TransactionalAssetManagerTest; field "ref" is an Other asset to read-lock, "bad" fails. */
    public static class Manager extends BulkTransactionalAssetManager {
        /**
         * Item exposes the constructor so that create can build instances.
         */
        public static class Item extends BulkTransactionalAssetInstance {
            Item(ICS ics, String type, Long id) {
                super(ics, type, id);
            }
        }

        @Override
        protected List<AttributeDef> getAttributesDefinitions(String subtype) {
            return List.of();
        }

        @Override
        public ComplexAsset create(Long id) {
            // Instances get the primary table name, which in these tests is the type name, since
            // the side table reads as TYPE plus _Local.
            return new Item(csHandle, assetPrimaryTableName, id);
        }

        @Override
        public void install(Vector schema, String uploadDir, String acl, boolean track) throws AssetException {
            super.install(schema, uploadDir, acl, track);
            // The side table is created after the standard install, so every local-data call needs
            // the type installed first.
            CallCatalogManager(TransactionalAssetManagerTest.localTable(assetPrimaryTableName));
        }

        private IList local(String sql, String... values) throws AssetException {
            // Replaces "L " (L and a space) with the side table name, so each statement must write
            // the table that way; the values are bound as parameters.
            PreparedStmt stmt = new PreparedStmt(sql.replace("L ", assetPrimaryTableName + "_Local "), List.of());
            return QuerySQL(stmt, TransactionalAssetManagerTest.bind(stmt, values), false);
        }

        @Override
        protected void createLocalData(BulkTransactionalAssetInstance a, IAssetDataAccumulator ada)
                throws AssetException {
            // Each new asset inserts its own row keyed by assetid.
            local("INSERT INTO L (assetid, note) VALUES (?, ?)", a.getAssetID(), a.Get("note"));
            TransactionalAssetManagerTest.check(csHandle, a);
        }

        @Override
        protected void writeLocalData(BulkTransactionalAssetInstance a, BulkTransactionalAssetInstance old,
                                      boolean pub, IAssetDataAccumulator ada) throws AssetException {
            // The WHERE clause also matches the old note, so the row changes only while it still
            // holds the loaded value; a null old note never matches.
            local("UPDATE L SET note = ? WHERE assetid = ? AND note = ?", a.Get("note"), a.getAssetID(),
                    old.Get("note"));
            TransactionalAssetManagerTest.check(csHandle, a);
        }

        @Override
        protected void readLocalData(BulkTransactionalAssetInstance a, boolean deleted, int dep, int lazy)
                throws AssetException {
            // Puts the side-table note back into the note field, which is how loaded assets show
            // it.
            a.Set("note", TransactionalAssetManagerTest.first(local("SELECT note FROM L WHERE assetid = ?",
                    a.getAssetID())));
        }

        @Override
        protected void removeLocalData(BulkTransactionalAssetInstance a) throws AssetException {
            // Removes the side-table row, and the checks after void, status VO and delete look for
            // exactly that.
            local("DELETE FROM L WHERE assetid = ?", a.getAssetID());
        }

        @Override
        protected void getSaveReadLocks(LockTable lockTable, BulkTransactionalAssetInstance a) throws AssetException {
            // A ref of "bad" makes the lock lookup throw; the second lock test expects the save to
            // go on and succeed anyway.
            if ("bad".equals(a.Get("ref"))) {
                throw new AssetException("no lock names");
            }
            // Asks for a read lock on the Other asset whose id is in ref.
            addLock(lockTable, "Other", a.Get("ref"));
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        ics = TestHost.newICS();
        // Each test gets its own in-memory database with Widget installed under Manager and no
        // tracking.
        TestHost.installType(ics, TYPE, Manager.class.getName(), false);
    }

    private int saveAll(ComplexAsset... assets) {
        // Returns 0 on success; the failure test expects -777.
        return ComplexAsset.SaveAll(ics, TYPE, assets, false);
    }

    private String note(ComplexAsset a) throws Exception {
        // The asset's note in the side table; the asserts expect null when it has no row there.
        return value(ics, TYPE + "_Local", "note", a.getAssetID());
    }

    @Test
    void saveAllLoadReadAndDelete() throws Exception {
        ComplexAsset a = item(ics, TYPE, "A", "one");
        ComplexAsset b = item(ics, TYPE, "B", "bee");
        assertEquals(0, saveAll(a, b));
        assertEquals("bee", note(b));
        // The ids are passed as one comma-separated string, and the results come back in the order
        // given, so stored[0] is A.
        IAsset[] stored = ComplexAsset.LoadAll(ics, TYPE, a.getAssetID() + "," + b.getAssetID(), ',', null, 2);
        assertEquals("one", ((ComplexAsset) stored[0]).Get("note"));
        ((ComplexAsset) stored[0]).Set("note", "two");
        ((ComplexAsset) stored[1]).Set("status", "VO");
        ComplexAsset c = item(ics, TYPE, "C", "sea");
        // One batch holds two updates and a new asset.
        assertEquals(0, saveAll((ComplexAsset) stored[0], (ComplexAsset) stored[1], c));
        assertEquals("two", note(a));
        // Setting status VO and saving removes B's note but keeps its main row with status VO, as
        // Void does for C below.
        assertNull(note(b));
        assertEquals("VO", value(ics, TYPE, "status", b.getAssetID()));
        assertEquals("sea", note(c));

        // IdentifierList rows are 0-based, and listing C before A checks that LoadAll keeps the
        // list's order, read from the id column.
        IdentifierList ids = new IdentifierList(2);
        ids.setRow(0, c.getAssetID());
        ids.setRow(1, a.getAssetID());
        IAsset[] listed = ComplexAsset.LoadAll(ics, TYPE, ids, "id", null, 2);
        assertEquals("sea two", ((ComplexAsset) listed[0]).Get("note") + " " + ((ComplexAsset) listed[1]).Get("note"));
        ComplexAsset byName = (ComplexAsset) ComplexAsset.Load(ics, "name", "C", TYPE);
        assertEquals("sea", byName.Get("note"));
        // Void keeps the main row with status VO but drops the side-table note.
        assertEquals(0, byName.Void(ics));
        assertNull(note(c));
        assertEquals("VO", value(ics, TYPE, "status", c.getAssetID()));
        // Loaded by id; Delete then removes both the side-table row and the main row.
        ComplexAsset read = (ComplexAsset) ComplexAsset.Load(ics, Long.valueOf(a.getAssetID()), null, false, TYPE);
        assertEquals("two", read.Get("note"));
        assertEquals(0, read.Delete(ics));
        assertNull(note(a));
        assertNull(value(ics, TYPE, "id", a.getAssetID()));
    }

    @Test
    void saveAllTakesTheReadLocksAndGoesOnWithoutThem() throws Exception {
        ComplexAsset a = item(ics, TYPE, "A", "one");
        a.Set("ref", "42");
        // The save needs a read lock on Other 42, so while that lock is held the value
        // savedAfterLockHeld reports is at least 300.
        assertTrue(savedAfterLockHeld(ics, ComplexAsset.GetLockName("Other", 42L), () -> saveAll(a)) >= 300);
        ComplexAsset b = item(ics, TYPE, "B", "bee");
        b.Set("ref", "bad");
        // A lock lookup that throws does not stop the save.
        assertEquals(0, saveAll(b));
        assertEquals("bee", note(b));
    }

    @Test
    void failedSaveAllUndoesNewAndRestoresUpdated() throws Exception {
        ComplexAsset a = item(ics, TYPE, "A", "one");
        assertEquals(0, saveAll(a));
        ComplexAsset changed = (ComplexAsset) ComplexAsset.Load(ics, Long.valueOf(a.getAssetID()), null, false, TYPE);
        changed.Set("title", "T2");
        changed.Set("note", "boom");
        ComplexAsset fresh = item(ics, TYPE, "New", "new");
        // The new asset comes first in the batch, and the "boom" note on changed fails the whole
        // batch with -777, which also stays on the ICS errno.
        assertEquals(-777, saveAll(fresh, changed));
        assertEquals(-777, ics.GetErrno());
        // After the failure, A keeps its old note and title, and the new asset has neither a main
        // row nor a note.
        assertEquals("one", note(a));
        assertEquals("A", value(ics, TYPE, "title", a.getAssetID()));
        assertNull(note(fresh));
        assertNull(value(ics, TYPE, "id", fresh.getAssetID()));

        ComplexAsset failing = item(ics, TYPE, "Failing", "boom");
        // A batch of one new failing asset leaves nothing behind either.
        assertEquals(-777, saveAll(failing));
        assertNull(note(failing));
        assertNull(value(ics, TYPE, "id", failing.getAssetID()));
    }
}
