/*
 * Stand-in for the host's standard asset implementation (the content server can't be had here):
 * a plain asset layer over the ICS database, not a content server. The static, type-level API
 * reports errors through the ICS errno (with errdetail1) and return codes. An instance keeps its
 * fields in a map and its row in the type's primary table; the host table AssetType holds each
 * type's logic class and tracking flag, AssetPublication the sites an asset is shared to.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssetDataAccumulatorFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.publish.MirrorQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class Asset implements IAsset, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(Asset.class);
    /** Errno of a read that found no row. */
    public static final int NO_ROWS = -101;
    /** Errno of a failed statement. */
    public static final int DB_ERROR = -100;
    private static final String BASE_COLUMNS =
            "name VARCHAR(255), description VARCHAR(255), status VARCHAR(2), subtype VARCHAR(255), updateddate TIMESTAMP";

    protected transient ICS ics;
    private final AssetType type;
    private Long id;
    private Map<String, String> fields = new HashMap<>();
    private List<String> tags = new ArrayList<>();
    private boolean newObject = true;

    public Asset(ICS ics, AssetType type, Long id) {
        this.ics = ics;
        this.type = type;
        this.id = id;
    }

    // ---- the host's tables ----

    static List<Map<String, String>> select(ICS ics, String sql, Object... params) throws SQLException {
        try (PreparedStatement st = ics.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            List<Map<String, String>> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getString(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    static int update(ICS ics, String sql, Object... params) throws SQLException {
        try (PreparedStatement st = ics.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            return st.executeUpdate();
        }
    }

    /** Records an error as the host does: errno and errdetail1. Returns the errno. */
    static int fail(ICS ics, int errno, String message) {
        ics.SetErrno(errno);
        ics.SetVar("errdetail1", message);
        return errno;
    }

    private static int fail(ICS ics, SQLException e) {
        return fail(ics, DB_ERROR, e.getMessage());
    }

    /** A list that the host's own SQL gives, or null with the errno set. */
    private static IList list(ICS ics, String table, String sql) {
        StringBuffer errors = new StringBuffer();
        IList rows = ics.SQL(table, sql, null, -1, false, errors);
        if (rows == null) {
            fail(ics, ics.GetErrno(), errors.toString());
        }
        return rows;
    }

    /**
     * Registers the type's logic class, the class whose static Create(ICS, String) makes its
     * instances, as the host's asset type administration does.
     */
    public static void registerType(ICS ics, String assetType, String logicClass) throws SQLException {
        update(ics, "MERGE INTO AssetType (assettype, logic) KEY (assettype) VALUES (?, ?)", assetType, logicClass);
    }

    /** The type's logic class; an AssetException with the errno set when none is registered. */
    private static Class<?> logic(ICS ics, String assetType) throws AssetException {
        try {
            List<Map<String, String>> rows = select(ics, "SELECT logic FROM AssetType WHERE assettype = ?", assetType);
            if (rows.isEmpty() || rows.get(0).get("logic") == null) {
                fail(ics, -10001, "No logic class for asset type " + assetType);
                throw new AssetException("No logic class for asset type " + assetType);
            }
            return Class.forName(rows.get(0).get("logic"));
        } catch (SQLException | ClassNotFoundException e) {
            fail(ics, DB_ERROR, e.toString());
            throw new AssetException(e.toString());
        }
    }

    /**
     * Calls the logic class's public static method, as the host dispatches its static API: null
     * when the logic class has no such method.
     */
    private static Object dispatch(ICS ics, String assetType, String name, Class<?>[] types, Object... args)
            throws AssetException {
        try {
            return logic(ics, assetType).getMethod(name, types).invoke(null, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            fail(ics, DB_ERROR, e.toString());
            throw new AssetException(e.toString());
        }
    }

    /** A new instance of the type through its logic class. */
    static Asset newInstance(ICS ics, String assetType) throws AssetException {
        Object made = dispatch(ics, assetType, "Create", new Class<?>[] {ICS.class, String.class}, ics, assetType);
        if (!(made instanceof Asset)) {
            throw new AssetException(ErrorText(ics));
        }
        return (Asset) made;
    }

    private static String ErrorText(ICS ics) {
        return String.valueOf(ics.GetVar("errdetail1"));
    }

    /** The columns of the type's primary table, in lower case. */
    static List<String> columns(ICS ics, String assetType) throws SQLException {
        List<String> names = new ArrayList<>();
        try (PreparedStatement st = ics.getConnection().prepareStatement("SELECT * FROM " + assetType + " WHERE 1=0");
             ResultSet rs = st.executeQuery()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                names.add(rs.getMetaData().getColumnName(i).toLowerCase(Locale.ROOT));
            }
        }
        return names;
    }

    // ---- static, type-level API ----

    protected static Log getLog() {
        return log;
    }

    protected static AssetType LookupAssetType(ICS ics, String typeName) {
        return new AssetType(typeName);
    }

    public static String GetLockName(String assetType, Long id) {
        return id == null ? null : assetType + ":" + id;
    }

    /** Whether revision tracking is on for the type. */
    public static boolean isTracked(ICS ics, String assetType) {
        try {
            List<Map<String, String>> rows = select(ics, "SELECT tracked FROM AssetType WHERE assettype = ?", assetType);
            return !rows.isEmpty() && Boolean.parseBoolean(rows.get(0).get("tracked"));
        } catch (SQLException e) {
            return false;
        }
    }

    private static int setTracked(ICS ics, String assetType, boolean tracked) {
        try {
            update(ics, "MERGE INTO AssetType (assettype, tracked) KEY (assettype) VALUES (?, ?)", assetType, tracked);
            return 0;
        } catch (SQLException e) {
            return fail(ics, e);
        }
    }

    /** Whether a stored asset of the type has the id. */
    public static boolean exists(ICS ics, String assetType, Long id) {
        try {
            return !select(ics, "SELECT id FROM " + assetType + " WHERE id = ?", id).isEmpty();
        } catch (SQLException e) {
            return false;
        }
    }

    /** The distinct subtypes of the type's assets, as name and description. */
    protected static IList getLegalSubtypes(ICS ics, String assetType, Long pubid) throws AssetException {
        return list(ics, assetType, "SELECT DISTINCT subtype AS name, subtype AS description FROM " + assetType
                + " WHERE subtype IS NOT NULL ORDER BY 1");
    }

    /** The stand-in has no search engine: nothing is added to the search. */
    protected static boolean buildSearch(ICS ics, SearchObject search, String assetType, String subtype,
                                         String alias, String prefix, FTValList attributes, boolean exclude)
            throws AssetException {
        return true;
    }

    /** Adds each column of the type's primary table with its SQL type. */
    protected static FTValList Inspect(ICS ics, String assetType, String subtype, FTValList fields, Long pubid)
            throws AssetException {
        try (PreparedStatement st = ics.getConnection().prepareStatement("SELECT * FROM " + assetType + " WHERE 1=0");
             ResultSet rs = st.executeQuery()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                fields.setValString(rs.getMetaData().getColumnName(i).toLowerCase(Locale.ROOT),
                        rs.getMetaData().getColumnTypeName(i));
            }
            return fields;
        } catch (SQLException e) {
            fail(ics, e);
            return null;
        }
    }

    /**
     * Creates the primary table with the base columns and the schema's, each a column definition
     * such as "title VARCHAR(255)".
     */
    protected static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean track,
                                 String assetType) throws AssetException {
        FTValList args = new FTValList();
        args.setValString("ftcmd", "createtable");
        args.setValString("tablename", assetType);
        args.setValString("systable", "obj");
        args.setValString("uploadDir", uploadDir);
        List<String> definitions = new ArrayList<>(Arrays.asList(BASE_COLUMNS.split(", ")));
        if (schema != null) {
            for (Object column : schema) {
                definitions.add(column.toString());
            }
        }
        for (int i = 0; i < definitions.size(); i++) {
            String[] parts = definitions.get(i).trim().split(" ", 2);
            args.setValString("colname" + i, parts[0]);
            args.setValString("colvalue" + i, parts[1]);
        }
        if (!ics.CatalogManager(args)) {
            return fail(ics, ics.GetErrno(), "Cannot create the table of asset type " + assetType);
        }
        return setTracked(ics, assetType, track);
    }

    /** Turns tracking on, keeping the given number of revisions of each asset. */
    protected static int Track(ICS ics, String uploadDir, int revisions, String assetType) throws AssetException {
        int errno = setTracked(ics, assetType, true);
        try {
            return errno == 0 && revisions > 0
                    ? Math.min(0, update(ics, "UPDATE AssetType SET revisions = ? WHERE assettype = ?", revisions, assetType))
                    : errno;
        } catch (SQLException e) {
            return fail(ics, e);
        }
    }

    protected static int Untrack(ICS ics, String assetType) throws AssetException {
        return setTracked(ics, assetType, false);
    }

    /** Drops the primary table and the type's publication rows. */
    protected static int Deinstall(ICS ics, String assetType) throws AssetException {
        try {
            update(ics, "DELETE FROM AssetPublication WHERE assetid IN (SELECT id FROM " + assetType + ")");
        } catch (SQLException e) {
            return fail(ics, e);
        }
        FTValList args = new FTValList();
        args.setValString("ftcmd", "deletetable");
        args.setValString("tablename", assetType);
        if (!ics.CatalogManager(args)) {
            return fail(ics, ics.GetErrno(), "Cannot drop the table of asset type " + assetType);
        }
        return setTracked(ics, assetType, false);
    }

    protected static int RollBack(ICS ics, String assetType, Long assetId, Integer objectVersion, int version)
            throws AssetException {
        return Revisions.rollBack(ics, assetType, assetId, version);
    }

    protected static int CheckOut(ICS ics, String assetType, Long assetId, Integer objectVersion)
            throws AssetException {
        return Revisions.checkOut(ics, assetType, assetId);
    }

    protected static int DeleteRevision(ICS ics, String assetType, Long assetId, Integer revision)
            throws AssetException {
        return Revisions.delete(ics, assetType, assetId, revision);
    }

    /** The stand-in has no templates. */
    protected static Long getTemplate(ICS ics, AssetType type, FTValList factors) throws AssetException {
        return null;
    }

    /**
     * Gives each copy of the type's assets that rep knows its original's references, mapped
     * through rep, and records the type as fixed. A failure sets the errno.
     */
    protected static void CopyFixDataForAssettype(ICS ics, String assetType, IReplicate rep, Hashtable ids,
                                                  StringBuffer errors) throws AssetException {
        try {
            References.fixCopies(ics, assetType, rep);
            ids.put(assetType, assetType);
        } catch (SQLException e) {
            fail(ics, e);
        }
    }

    /** The stand-in has no asset cache. */
    protected static Asset getFromCache(ICS ics, AssetIdImpl id, int lazy, Integer version) {
        return null;
    }

    protected static boolean isAssetCacheAvailable(ICS ics, String assetType) {
        return false;
    }

    protected static void handleCachePostRead(ICS ics, Asset asset, int lazy, Integer version) {
    }

    protected static boolean mirrorAbort(ICS ics, AssetType type, IPubSession session, MirrorQueue queue)
            throws AssetException {
        return true;
    }

    protected static boolean mirrorEnd(ICS ics, AssetType type, IPubSession session, MirrorQueue queue)
            throws AssetException {
        return true;
    }

    /** Drops the references that the main type's assets hold to the voided asset. */
    protected static void notifyOfVoid(ICS ics, String assetType, Long id, String mainAssetType)
            throws AssetException {
        try {
            References.clear(ics, mainAssetType, String.valueOf(id));
            ics.ClearErrno();
        } catch (SQLException e) {
            fail(ics, e);
        }
    }

    /** Adds each of the main type's assets that refer to the asset (id = type); errno -500 when none does. */
    protected static void notifyOfGetReferring(ICS ics, String assetType, Long id, String mainAssetType,
                                               FTValList referringAssets) throws AssetException {
        try {
            List<String> referrers = References.referrers(ics, mainAssetType, List.of(id));
            for (String referrer : referrers) {
                referringAssets.setValString(referrer, mainAssetType);
            }
            ics.SetErrno(referrers.isEmpty() ? -500 : 0);
        } catch (SQLException e) {
            fail(ics, e);
        }
    }

    /** Deletes the assets whose ids are the keys. Returns 0 or the errno. */
    private static int deleteAll(ICS ics, String assetType, Map assets) {
        try {
            for (Object key : assets.keySet()) {
                Long assetId = Long.valueOf(key.toString());
                update(ics, "DELETE FROM " + assetType + " WHERE id = ?", assetId);
                update(ics, "DELETE FROM AssetPublication WHERE assetid = ?", assetId);
            }
            return 0;
        } catch (SQLException | NumberFormatException e) {
            return fail(ics, DB_ERROR, e.toString());
        }
    }

    protected static int DeleteHeterogeneousAssetsOneTypeNoLock(ICS ics, String assetType, Hashtable assets)
            throws AssetException {
        return deleteAll(ics, assetType, assets);
    }

    protected static int DeleteAssets(ICS ics, String assetType, Map assets) throws AssetException {
        return deleteAll(ics, assetType, assets);
    }

    protected static int DeleteAssetsNoLock(ICS ics, String assetType, Map assets) throws AssetException {
        return deleteAll(ics, assetType, assets);
    }

    /** The stand-in keeps no parent relations, so no asset has a parent. */
    protected static IList GetAuthParents(ICS ics, String assetType, String[] ids) throws AssetException {
        return list(ics, assetType, "SELECT id AS assetid, id AS parentid FROM " + assetType + " WHERE 1=0");
    }

    protected static String GetSubtypeOfAsset(ICS ics, String assetType, String assetId) throws AssetException {
        try {
            List<Map<String, String>> rows = select(ics, "SELECT subtype FROM " + assetType + " WHERE id = ?",
                    Long.valueOf(assetId));
            if (rows.isEmpty()) {
                fail(ics, NO_ROWS, "No asset " + assetType + ":" + assetId);
                return null;
            }
            return rows.get(0).get("subtype") == null ? "" : rows.get(0).get("subtype");
        } catch (SQLException | NumberFormatException e) {
            fail(ics, DB_ERROR, e.toString());
            return null;
        }
    }

    /** Instances of the type read by id; null with the errno set on failure. */
    private static IAsset[] loadAll(ICS ics, String assetType, List<String> ids, Integer depType, int lazy)
            throws AssetException {
        IAsset[] assets = new IAsset[ids.size()];
        for (int i = 0; i < assets.length; i++) {
            Asset asset = newInstance(ics, assetType);
            int result = asset.readRow(ics, Long.valueOf(ids.get(i).trim()));
            if (result != 0) {
                return null;
            }
            assets[i] = asset;
        }
        ics.ClearErrno();
        return assets;
    }

    protected static IAsset[] LoadAll(ICS ics, String assetType, String ids, char delimiter, Integer depType,
                                      int lazy) throws AssetException {
        List<String> list = new ArrayList<>();
        for (String assetId : ids.split(java.util.regex.Pattern.quote(String.valueOf(delimiter)))) {
            if (!assetId.trim().isEmpty()) {
                list.add(assetId);
            }
        }
        return loadAll(ics, assetType, list, depType, lazy);
    }

    protected static IAsset[] LoadAll(ICS ics, String assetType, IList list, String idField, Integer depType,
                                      int lazy) throws AssetException, NoSuchFieldException {
        List<String> ids = new ArrayList<>();
        for (int row = 1; list.moveToRow(3, row); row++) {
            ids.add(list.getValue(idField));
        }
        return loadAll(ics, assetType, ids, depType, lazy);
    }

    protected static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list,
                                        String listName) throws AssetException {
        for (IAsset asset : assets) {
            ((Asset) asset).getPubDependencies(ics, list);
        }
    }

    /** Saves each asset's row; 0 or the errno. */
    private static int saveAll(ICS ics, IAsset[] assets, IAssetDataAccumulator accumulator) {
        for (IAsset asset : assets) {
            int result = ((Asset) asset).store(ics, accumulator);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    protected static int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean afterMirror,
                                        IAssetDataAccumulator accumulator) throws AssetException {
        return saveAll(ics, assets, accumulator);
    }

    /** Saves through the logic class's SaveAllNoLocks with an accumulator, then carries out its writes. */
    protected static int SaveAllNoPubLock(ICS ics, String assetType, IAsset[] assets, boolean afterMirror)
            throws AssetException {
        IAssetDataAccumulator accumulator = AssetDataAccumulatorFactory.make(ics, afterMirror);
        Object result = dispatch(ics, assetType, "SaveAllNoLocks", new Class<?>[] {ICS.class, String.class,
                IAsset[].class, boolean.class, IAssetDataAccumulator.class}, ics, assetType, assets, afterMirror, accumulator);
        int errno = result == null ? SaveAllNoLocks(ics, assetType, assets, afterMirror, accumulator) : (Integer) result;
        return errno == 0 ? commit(ics, accumulator) : errno;
    }

    /** Carries out the accumulated writes; 0 or the errno. */
    private static int commit(ICS ics, IAssetDataAccumulator accumulator) {
        try {
            accumulator.updateAll();
            return 0;
        } catch (AssetException e) {
            return ics.GetErrno() < 0 ? ics.GetErrno() : fail(ics, DB_ERROR, e.getMessage());
        }
    }

    /** Saves through the logic class's SaveAllNoPubLock. */
    protected static int SaveAll(ICS ics, String assetType, IAsset[] assets, boolean afterMirror)
            throws AssetException {
        Object result = dispatch(ics, assetType, "SaveAllNoPubLock",
                new Class<?>[] {ICS.class, String.class, IAsset[].class, boolean.class}, ics, assetType, assets, afterMirror);
        return result == null ? SaveAllNoPubLock(ics, assetType, assets, afterMirror) : (Integer) result;
    }

    /** The types whose assets refer to the type's assets; null with the errno set on failure. */
    protected static String[] GetAssetTypeDependents(ICS ics, String assetType) throws AssetException {
        try {
            return References.dependents(ics, assetType).toArray(new String[0]);
        } catch (SQLException e) {
            fail(ics, e);
            return null;
        }
    }

    /** Removes the type from the host's type table. */
    protected static void DeleteAssetType(ICS ics, String assetType) throws AssetException {
        try {
            update(ics, "DELETE FROM AssetType WHERE assettype = ?", assetType);
        } catch (SQLException e) {
            fail(ics, e);
        }
    }

    protected static void mirrorAll(ICS ics, IPubSession session, MirrorQueue queue, String assetType, String ids,
                                    char delimiter) throws AssetException {
        for (String assetId : ids.split(java.util.regex.Pattern.quote(String.valueOf(delimiter)))) {
            if (!assetId.trim().isEmpty()) {
                new Asset(ics, new AssetType(assetType), Long.valueOf(assetId.trim())).mirror(ics, session, queue);
            }
        }
    }

    /** The types of the assets that the type's assets refer to; null with the errno set on failure. */
    protected static String[] GetAssetTypesOnWhichIDepend(ICS ics, String assetType) throws AssetException {
        try {
            return References.targets(ics, assetType).toArray(new String[0]);
        } catch (SQLException e) {
            fail(ics, e);
            return null;
        }
    }

    /** Adds each of the type's assets that refer to one of the assets (keyed by id) as id = type. 0 or the errno. */
    protected static int getAssetsReferringToAssets(ICS ics, String assetType, Hashtable assets,
                                                    FTValList result) throws AssetException {
        try {
            for (String referrer : References.referrers(ics, assetType, assets.keySet())) {
                result.setValString(referrer, assetType);
            }
            return 0;
        } catch (SQLException e) {
            return fail(ics, e);
        }
    }

    /** A WHERE clause for the criteria, with "site" meaning the asset is shared to that site. */
    private static String where(String assetType, FTValList criteria, List<Object> params) {
        StringBuilder where = new StringBuilder(" WHERE 1=1");
        for (String name : criteria.keySet()) {
            if (name.equalsIgnoreCase("site")) {
                where.append(" AND ").append(assetType)
                        .append(".id IN (SELECT assetid FROM AssetPublication WHERE pubid = ? OR pubid = 0)");
            } else {
                where.append(" AND ").append(assetType).append('.').append(name).append(" = ?");
            }
            params.add(criteria.getValString(name));
        }
        return where.toString();
    }

    /** The type's rows that match the criteria (column = value pairs). */
    public static IList List(ICS ics, FTValList criteria, String third, String assetType) throws AssetException {
        List<Object> params = new ArrayList<>();
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + assetType + where(assetType, criteria, params),
                List.of(assetType));
        StatementParam values = stmt.newParam();
        for (int i = 0; i < params.size(); i++) {
            values.setString(i, (String) params.get(i));
        }
        IList rows = ics.SQL(stmt, values, false);
        if (rows == null) {
            fail(ics, ics.GetErrno(), "Cannot list assets of type " + assetType);
        }
        return rows;
    }

    /** The base columns as attribute definitions. */
    public static List<AttributeDef> getBasicAttributeDefs(ICS ics, String assetType) throws AssetException {
        List<AttributeDef> defs = new ArrayList<>();
        for (String column : BASE_COLUMNS.split(", ")) {
            String[] parts = column.split(" ");
            defs.add(new AttributeDefImpl(parts[0], parts[1]));
        }
        return defs;
    }

    public static List<AttributeDef> mergeAttributeList(List<AttributeDef> basic, List<AttributeDef> extended) {
        List<AttributeDef> merged = new ArrayList<>(basic);
        if (extended != null) {
            merged.addAll(extended);
        }
        return merged;
    }

    // ---- instance API ----

    public AssetType getAssetType(ICS ics) {
        return type;
    }

    public String Get(String field) {
        return fields.get(field);
    }

    /** A null value removes the field. */
    public void Set(String field, String value) {
        if (value == null) {
            fields.remove(field);
        } else {
            fields.put(field, value);
        }
    }

    public int GetRevision(ICS ics) {
        return Revisions.current(ics, this);
    }

    public Long GetObjectId() {
        return id;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = new ArrayList<>(tags);
    }

    /** True until the asset is read or saved. */
    public boolean newObject() {
        return newObject;
    }

    public void Allocate(ICS ics) {
        id = Long.valueOf(ics.genID(true));
    }

    public void Allocate(ICS ics, String id) {
        this.id = Long.valueOf(id);
    }

    /** Loads the row with the id; the id is kept even when there is no row (-101). */
    int readRow(ICS ics, Long assetId) {
        id = assetId;
        try {
            List<Map<String, String>> rows = select(ics, "SELECT * FROM " + type.getStorageName() + " WHERE id = ?", assetId);
            if (rows.isEmpty()) {
                return fail(ics, NO_ROWS, "No asset " + type.getStorageName() + ":" + assetId);
            }
            load(rows.get(0));
            return 0;
        } catch (SQLException e) {
            return fail(ics, e);
        }
    }

    private void load(Map<String, String> row) {
        id = Long.valueOf(row.get("id"));
        fields.clear();
        for (Map.Entry<String, String> column : row.entrySet()) {
            if (!column.getKey().equals("id") && column.getValue() != null) {
                fields.put(column.getKey(), column.getValue());
            }
        }
        newObject = false;
    }

    /**
     * Inserts or updates the row: a new row gets status PL, a changed one ED unless it is voided,
     * and both the time of the save. With the stand-in's accumulator the write waits for
     * updateAll. Returns 0 or the errno.
     */
    int store(ICS ics, IAssetDataAccumulator accumulator) {
        if (accumulator instanceof AssetDataAccumulatorFactory.Accumulator) {
            ((AssetDataAccumulatorFactory.Accumulator) accumulator).queue(() -> store(ics, null));
            return 0;
        }
        String table = type.getStorageName();
        try {
            if (id == null) {
                Allocate(ics);
            }
            boolean stored = exists(ics, table, id);
            if (!"VO".equals(fields.get("status"))) {
                fields.put("status", stored ? "ED" : "PL");
            }
            fields.put("updateddate", new Timestamp(System.currentTimeMillis()).toString());
            List<String> names = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (String column : columns(ics, table)) {
                if (!column.equals("id")) {
                    names.add(column);
                    values.add(fields.get(column));
                }
            }
            values.add(id);
            if (stored) {
                update(ics, "UPDATE " + table + " SET " + String.join(" = ?, ", names) + " = ? WHERE id = ?",
                        values.toArray());
            } else {
                update(ics, "INSERT INTO " + table + " (" + String.join(", ", names) + ", id) VALUES ("
                        + "?, ".repeat(names.size()) + "?)", values.toArray());
            }
            newObject = false;
            return 0;
        } catch (SQLException e) {
            return fail(ics, e);
        }
    }

    public int ReadRevision(ICS ics, Long assetId, Integer revision) throws AssetException {
        return Revisions.read(ics, this, assetId, revision);
    }

    public int CheckIn(ICS ics, String annotation, boolean leaveCheckedOut) throws AssetException {
        return Revisions.checkIn(ics, this, leaveCheckedOut);
    }

    public int UndoCheckOut(ICS ics, boolean revert) {
        return Revisions.undoCheckOut(ics, this, revert);
    }

    /** Each asset its fields refer to, which must exist (E) where this one is published. */
    public void getPubDependencies(ICS ics, AssetList list) throws AssetException {
        try {
            for (Map.Entry<String, String> ref : References.of(ics, fields).entrySet()) {
                list.add(ics, ref.getValue(), Long.valueOf(ref.getKey()), "E");
            }
        } catch (SQLException e) {
            fail(ics, e);
        }
    }

    /** Records the render dependency on this asset that a read from the cache would. */
    public void trackCachedDependencies(ICS ics, int dependencyType) {
        com.zalralix.xcelerate.publish.Render.TrackDependencies(ics, dependencyType, type.getStorageName(), id, null,
                fields.get("updateddate"), fields.get("status"));
    }

    /** Reads the first row that matches the criteria; -101 when none does. */
    public int Read(ICS ics, FTValList criteria, int depType, int lazy) throws AssetException {
        String table = type.getStorageName();
        List<Object> params = new ArrayList<>();
        try {
            List<Map<String, String>> rows = select(ics, "SELECT " + table + ".* FROM " + table
                    + where(table, criteria, params) + " ORDER BY id", params.toArray());
            if (rows.isEmpty()) {
                return fail(ics, NO_ROWS, "No asset " + table + " matches");
            }
            load(rows.get(0));
            return 0;
        } catch (SQLException e) {
            return fail(ics, e);
        }
    }

    public int Read(ICS ics, Long id, Integer version, boolean lock, int depType, int lazy)
            throws AssetException {
        return readRow(ics, id);
    }

    public void mirror(ICS ics, IPubSession session, MirrorQueue queue) throws AssetException {
        // the host's part of the asset, its primary row and the sites it is shared to, goes to the target
        queue.sendRow(ics, type.getStorageName(), "id", String.valueOf(id));
        queue.sendRow(ics, "AssetPublication", "assetid", String.valueOf(id));
    }

    /** Saves through SaveNoPubLock, which a subclass may route to its own save. */
    public int Save(ICS ics, boolean update) throws AssetException {
        return SaveNoPubLock(ics, update);
    }

    /** Saves through SaveNoLocks with an accumulator, then carries out its writes. */
    protected int SaveNoPubLock(ICS ics, boolean update) throws AssetException {
        IAssetDataAccumulator accumulator = AssetDataAccumulatorFactory.make(ics, false);
        int errno = SaveNoLocks(ics, update, accumulator);
        return errno == 0 ? commit(ics, accumulator) : errno;
    }

    protected int SaveNoLocks(ICS ics, boolean update, IAssetDataAccumulator accumulator) throws AssetException {
        return store(ics, accumulator);
    }

    /** Shares the asset to each site of the comma-separated list. */
    public int Share(ICS ics, String pubList) throws AssetException {
        try {
            for (String pubid : pubList.split(",")) {
                if (select(ics, "SELECT id FROM AssetPublication WHERE assetid = ? AND pubid = ?", id,
                        Long.valueOf(pubid.trim())).isEmpty()) {
                    update(ics, "INSERT INTO AssetPublication (id, assetid, pubid) VALUES (?, ?, ?)",
                            Long.valueOf(ics.genID(true)), id, Long.valueOf(pubid.trim()));
                }
            }
            return 0;
        } catch (SQLException | NumberFormatException e) {
            return fail(ics, DB_ERROR, e.toString());
        }
    }

    public int Delete(ICS ics) throws AssetException {
        return deleteAll(ics, type.getStorageName(), Map.of(String.valueOf(id), type.getStorageName()));
    }

    /** Sets status VO and saves the way a save of the asset does, through Save. */
    public int Void(ICS ics) throws AssetException {
        fields.put("status", "VO");
        return Save(ics, true);
    }

    /** The member ids an attribute holds, comma-separated in the field. */
    private List<String> members(String attribute) {
        String value = fields.get(attribute);
        return value == null || value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    /** The values of the list's first column. */
    private static List<String> values(IList list) throws NoSuchFieldException {
        List<String> values = new ArrayList<>();
        for (int row = 1; list.moveToRow(3, row); row++) {
            values.add(list.getValue(list.getColumnName(0)));
        }
        return values;
    }

    private void setMembers(String attribute, List<String> members) {
        Set(attribute, members.isEmpty() ? null : String.join(",", members));
    }

    /** Puts the members in the list's order. */
    public void Reorder(ICS ics, String attribute, IList list) throws NoSuchFieldException {
        List<String> members = members(attribute);
        List<String> order = values(list);
        order.retainAll(members);
        members.removeAll(order);
        order.addAll(members);
        setMembers(attribute, order);
    }

    public void RemoveMembers(ICS ics, String attribute, IList list) throws NoSuchFieldException {
        List<String> members = members(attribute);
        members.removeAll(values(list));
        setMembers(attribute, members);
    }

    public void AddMembers(ICS ics, String attribute, IList list) throws NoSuchFieldException {
        List<String> members = members(attribute);
        for (String member : values(list)) {
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        setMembers(attribute, members);
    }

    /** Makes the attribute refer to the list's first value. */
    public void ChangeRef(ICS ics, String attribute, IList list) throws NoSuchFieldException {
        List<String> values = values(list);
        Set(attribute, values.isEmpty() ? null : values.get(0));
    }

    /** Whether the field passes the attribute filter: listed, or unlisted when exclude is set. */
    private static boolean selected(String field, boolean exclude, FTValList attributes) {
        return attributes == null || attributes.keySet().isEmpty() || attributes.containsKey(field) != exclude;
    }

    /** Takes each field of the type from the ICS variable prefix:field, where that is set. */
    public void Gather(ICS ics, String prefix, boolean exclude, FTValList attributes) {
        try {
            for (String column : columns(ics, type.getStorageName())) {
                String value = ics.GetVar(prefix + ":" + column);
                if (value != null && !column.equals("id") && selected(column, exclude, attributes)) {
                    fields.put(column, value);
                }
            }
        } catch (SQLException e) {
            fail(ics, e);
        }
    }

    /** Writes each field to the ICS variable prefix:field. */
    public void Scatter(ICS ics, String prefix, boolean exclude, FTValList attributes) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (selected(field.getKey(), exclude, attributes)) {
                ics.SetVar(prefix + ":" + field.getKey(), field.getValue());
            }
        }
        if (id != null) {
            ics.SetVar(prefix + ":id", id.toString());
        }
    }

    public void SetSubtype(ICS ics, String subtype) {
        Set("subtype", subtype);
    }

    /** The stand-in's assets hold no locked relations. */
    public void GetLockNamesOfRelations(LockTable locks) {
    }

    /** The stand-in keeps no child relations. */
    public IList LegalChildTypes(ICS ics, String attribute, String pubid) throws AssetException {
        return list(ics, type.getStorageName(), "SELECT name AS assettype FROM " + type.getStorageName() + " WHERE 1=0");
    }

    /**
     * Becomes a copy of src named newName: src's fields with the references rep maps replaced,
     * shared to the site newPubId when one is given.
     */
    public void CopyFrom(ICS ics, String assetType, String newName, String newPubId, IAsset src, IReplicate rep)
            throws AssetException {
        try {
            Map<String, String> copy = new HashMap<>(((Asset) src).fields);
            copy.putAll(References.fixed(ics, copy, rep));
            fields = copy;
        } catch (SQLException e) {
            fail(ics, e);
            throw new AssetException(e.toString());
        }
        Set("name", newName);
        if (newPubId != null && Share(ics, newPubId) != 0) {
            throw new AssetException(ErrorText(ics));
        }
    }

    /** Takes src's fields that refer to assets, with the references rep maps replaced. */
    public void CopyFixAssetData(ICS ics, IAsset src, IReplicate rep) throws AssetException {
        try {
            fields.putAll(References.fixed(ics, ((Asset) src).fields, rep));
        } catch (SQLException e) {
            fail(ics, e);
            throw new AssetException(e.toString());
        }
    }

    /**
     * Has rep check each reference for a shared asset (rep throws for an illegal one); false when
     * the references cannot be read.
     */
    public boolean ShareFixAssetData(ICS ics, IReplicate rep) throws AssetException {
        try {
            References.check(ics, fields, rep);
            return true;
        } catch (SQLException e) {
            fail(ics, e);
            return false;
        }
    }

    /** The id, then the fields. */
    public void writeBinaryObject(ObjectOutputStream out) throws IOException {
        out.writeObject(id);
        out.writeObject(new HashMap<>(fields));
    }

    @SuppressWarnings("unchecked")
    public void readBinaryObject(ObjectInputStream in) throws Exception {
        id = (Long) in.readObject();
        fields = (Map<String, String>) in.readObject();
    }

    public void writeBinaryObject(ObjectOutputStream out, boolean fileNameOnly) throws IOException {
        writeBinaryObject(out);
    }

    public void readBinaryObject(ObjectInputStream in, boolean fileNameOnly) throws Exception {
        readBinaryObject(in);
    }

    /** The fields and tags. */
    @SuppressWarnings("unchecked")
    protected void readAuxiliaryBinaryData(ObjectInputStream in) throws Exception {
        fields = (Map<String, String>) in.readObject();
        tags = (List<String>) in.readObject();
    }

    protected void writeAuxiliaryBinaryData(ObjectOutputStream out) throws IOException {
        out.writeObject(new HashMap<>(fields));
        out.writeObject(new ArrayList<>(tags));
    }

    public void DeletePrimaryRow(ICS ics) {
        try {
            update(ics, "DELETE FROM " + type.getStorageName() + " WHERE id = ?", id);
        } catch (SQLException e) {
            fail(ics, e);
        }
    }

    public void updateAssetUrls(ICS ics, boolean fromPublish) throws AssetException {
    }
}
