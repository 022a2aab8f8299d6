/*
 * Tests the transactional manager base class through Manager, a small implementation that keeps
 * one (assetid, note) row per asset in "<type>_Local" beside the primary table. Each test installs
 * Gadget with Manager on a fresh host and drives saves, loads, voids and deletes through
 * ComplexAsset. It then reads both tables directly over JDBC with value(). The create and update
 * hooks end in check, which fails a note of "boom", so tests can see whether a failing hook undoes
 * the primary row too and keeps its errno.
 */
package com.zalralix.assetframework.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;
import java.util.function.IntSupplier;

public class TransactionalAssetManagerTest {
    static final String TYPE = "Gadget";
    private ICS ics;

    /** An implementer's manager: one row (assetid, note) per asset in TYPE_Local; note "boom" fails with -777. */
    public static class Manager extends TransactionalAssetManager {
        public static class Item extends TransactionalAssetInstance {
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
            return new Item(csHandle, assetPrimaryTableName, id);
        }

        @Override
        public void install(Vector schema, String uploadDir, String acl, boolean track) throws AssetException {
            super.install(schema, uploadDir, acl, track);
            // The local table is created after the superclass install, using the catalog command
            // from localTable.
            CallCatalogManager(localTable(assetPrimaryTableName));
        }

        private IList local(String sql, String... values) throws AssetException {
            // Statements name the table as "L " with its trailing space, which is rewritten to
            // "<primary table>_Local ", so "DELETE FROM L WHERE" becomes "DELETE FROM Gadget_Local
            // WHERE".
            PreparedStmt stmt = new PreparedStmt(sql.replace("L ", assetPrimaryTableName + "_Local "), List.of());
            return QuerySQL(stmt, bind(stmt, values), false);
        }

        @Override
        protected void createLocalData(TransactionalAssetInstance a, IAssetDataAccumulator ada)
                throws AssetException {
            // The row is inserted before check can fail, so a passing failure test shows the
            // insert was rolled back together with the primary row.
            local("INSERT INTO L (assetid, note) VALUES (?, ?)", a.getAssetID(), a.Get("note"));
            check(csHandle, a);
        }

        @Override
        protected void writeLocalData(TransactionalAssetInstance a, TransactionalAssetInstance old, boolean pub,
                                      IAssetDataAccumulator ada) throws AssetException {
            // Matching the previous note as well means the row changes only if it still holds the
            // note old was read with: old "one" and new "two" update it, but a stored "three"
            // would not match.
            local("UPDATE L SET note = ? WHERE assetid = ? AND note = ?", a.Get("note"), a.getAssetID(),
                    old.Get("note"));
            check(csHandle, a);
        }

        @Override
        protected void readLocalData(TransactionalAssetInstance a, boolean localRead, int dep, int lazy)
                throws AssetException {
            // With no local row, first returns null, and that null is what gets set.
            a.Set("note", first(local("SELECT note FROM L WHERE assetid = ?", a.getAssetID())));
        }

        @Override
        protected void removeLocalData(TransactionalAssetInstance a) throws AssetException {
            local("DELETE FROM L WHERE assetid = ?", a.getAssetID());
        }
    }

    /**
     * values[i] goes to parameter index i, counting from 0, so the arguments must follow the order
     * of the ? markers.
     */
    static StatementParam bind(PreparedStmt stmt, String... values) {
        StatementParam data = stmt.newParam();
        for (int i = 0; i < values.length; i++) {
            data.setString(i, values[i]);
        }
        return data;
    }

    static void check(ICS ics, ComplexAsset a) throws AssetException {
        // The errno is set before throwing so tests can check that -777 is what Save returns and
        // what ics still reports.
        if ("boom".equals(a.Get("note"))) {
            ics.SetErrno(-777);
            throw new AssetException("boom");
        }
    }

    static String first(IList rows) throws AssetException {
        try {
            // Takes the first column of the first row, whatever its name, or null when there are
            // no rows.
            return rows.moveToRow(3, 1) ? rows.getValue(rows.getColumnName(0)) : null;
        } catch (NoSuchFieldException e) {
            throw new AssetException(e);
        }
    }

    /**
     * assetid is the primary key, so each asset has at most one note.
     */
    static FTValList localTable(String type) {
        FTValList cmd = new FTValList();
        cmd.setValString("ftcmd", "createtable");
        cmd.setValString("tablename", type + "_Local");
        cmd.setValString("colname0", "assetid");
        cmd.setValString("colvalue0", "BIGINT PRIMARY KEY");
        cmd.setValString("colname1", "note");
        cmd.setValString("colvalue1", "VARCHAR(255)");
        return cmd;
    }

    /** A column of the row with the id, in the primary table or (by assetid) in the local table. */
    static String value(ICS ics, String table, String column, String id) throws Exception {
        // The table name's suffix picks the key column; a null result for a missing row is how
        // tests prove a row was removed.
        String key = table.endsWith("_Local") ? "assetid" : "id";
        try (PreparedStatement st = ics.getConnection().prepareStatement(
                "SELECT " + column + " FROM " + table + " WHERE " + key + " = ?")) {
            st.setLong(1, Long.parseLong(id));
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    static ComplexAsset item(ICS ics, String type, String name, String note) {
        ComplexAsset a = (ComplexAsset) ComplexAsset.Create(ics, type);
        a.setName(name);
        a.Set("title", name);
        a.Set("note", note);
        return a;
    }

    @BeforeEach
    void setUp() throws Exception {
        ics = TestHost.newICS();
        TestHost.installType(ics, TYPE, Manager.class.getName(), false);
    }

    private int save(ComplexAsset a) {
        return a.Save(ics, false);
    }

    private String note(String id) throws Exception {
        return value(ics, TYPE + "_Local", "note", id);
    }

    private ComplexAsset load(String id) {
        return (ComplexAsset) ComplexAsset.Load(ics, Long.valueOf(id), null, false, TYPE);
    }

    @Test
    void saveReadVoidAndDelete() throws Exception {
        ComplexAsset a = item(ics, TYPE, "A", "one");
        assertEquals(0, save(a));
        String id = a.getAssetID();
        assertEquals("one", note(id));
        ComplexAsset stored = load(id);
        assertEquals("one", stored.Get("note"));
        stored.Set("note", "two");
        stored.Set("title", "T2");
        assertEquals(0, save(stored));
        assertEquals("two", note(id));
        assertEquals("T2", value(ics, TYPE, "title", id));
        ComplexAsset byName = (ComplexAsset) ComplexAsset.Load(ics, "name", "A", TYPE);
        assertEquals("two", byName.Get("note"));
        // Voiding leaves no note in the local table, while the primary row stays with status VO.
        assertEquals(0, byName.Void(ics));
        assertNull(note(id));
        assertEquals("VO", value(ics, TYPE, "status", id));

        ComplexAsset b = item(ics, TYPE, "B", "bee");
        assertEquals(0, save(b));
        assertEquals(0, b.Delete(ics));
        assertNull(note(b.getAssetID()));
        assertNull(value(ics, TYPE, "id", b.getAssetID()));
    }

    @Test
    void saveAndLoadWaitForAConflictingLock() throws Exception {
        ComplexAsset a = item(ics, TYPE, "A", "one");
        // The lock name joins the type and the object id, so this save must wait for the other
        // holder; a time of 300 ms or more proves it blocked until the release.
        assertTrue(savedAfterLockHeld(ics, ComplexAsset.GetLockName(TYPE, a.GetObjectId()), () -> save(a)) >= 300);
        assertEquals("one", note(a.getAssetID()));
        // The supplier returns 0 only for the note "one", so a wrong read fails the assertion
        // inside the helper.
        assertTrue(savedAfterLockHeld(ics, ComplexAsset.GetLockName(TYPE, a.GetObjectId()),
                () -> "one".equals(load(a.getAssetID()).Get("note")) ? 0 : 1) >= 300);
    }

    /** Saves (or loads) while another handle holds a write lock on key for 300 ms; the time that took. */
    static long savedAfterLockHeld(ICS ics, String key, IntSupplier save) throws Exception {
        ILockManager other = LockManagerFactory.make(ics);
        // A second lock manager from the same ICS takes the write lock before the timed call
        // starts.
        other.enterWriteLock(key);
        Thread release = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Reached after the sleep whether or not it was interrupted, so the lock is released
            // either way.
            other.leaveWriteLock(key);
        });
        // Starting the clock before the releasing thread means that a call which waits for the
        // release takes at least the full sleep.
        long start = System.currentTimeMillis();
        release.start();
        assertEquals(0, save.getAsInt());
        long took = System.currentTimeMillis() - start;
        release.join();
        return took;
    }

    @Test
    void failedHooksUndoTheSaveAndKeepTheFirstErrno() throws Exception {
        ComplexAsset fresh = item(ics, TYPE, "New", "boom");
        // A failed create leaves neither a local row nor a primary row for the id the asset got.
        assertEquals(-777, save(fresh));
        assertNull(note(fresh.getAssetID()));
        assertNull(value(ics, TYPE, "id", fresh.getAssetID()));

        ComplexAsset a = item(ics, TYPE, "A", "one");
        assertEquals(0, save(a));
        ComplexAsset changed = load(a.getAssetID());
        changed.Set("title", "T2");
        changed.Set("note", "boom");
        // A failed update keeps the old note and the old title, and -777 survives the rollback in
        // ics.
        assertEquals(-777, save(changed));
        assertEquals(-777, ics.GetErrno());
        assertEquals("one", note(a.getAssetID()));
        assertEquals("A", value(ics, TYPE, "title", a.getAssetID()));
    }
}
