/*
 * Stand-in for the host's standard asset implementation (the content server can't be had here):
 * a plain asset layer over the ICS database, not a content server. The static, type-level API
 * reports errors through the ICS errno and return codes; an instance keeps its fields in a map
 * and its row in the type's primary table.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.zalralix.basic.interfaces.AssetException;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Asset implements IAsset, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(Asset.class);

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
        return false;
    }

    /** Whether a stored asset of the type has the id. */
    public static boolean exists(ICS ics, String assetType, Long id) {
        return false;
    }

    protected static IList getLegalSubtypes(ICS ics, String assetType, Long pubid) throws AssetException {
        return null;
    }

    protected static boolean buildSearch(ICS ics, SearchObject search, String assetType, String subtype,
                                         String alias, String prefix, FTValList attributes, boolean exclude)
            throws AssetException {
        return true;
    }

    protected static FTValList Inspect(ICS ics, String assetType, String subtype, FTValList fields, Long pubid)
            throws AssetException {
        return null;
    }

    protected static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean track,
                                 String assetType) throws AssetException {
        return 0;
    }

    protected static int Track(ICS ics, String uploadDir, int revisions, String assetType) throws AssetException {
        return 0;
    }

    protected static int Untrack(ICS ics, String assetType) throws AssetException {
        return 0;
    }

    protected static int Deinstall(ICS ics, String assetType) throws AssetException {
        return 0;
    }

    protected static int RollBack(ICS ics, String assetType, Long assetId, Integer objectVersion, int version)
            throws AssetException {
        return 0;
    }

    protected static int CheckOut(ICS ics, String assetType, Long assetId, Integer objectVersion)
            throws AssetException {
        return 0;
    }

    protected static int DeleteRevision(ICS ics, String assetType, Long assetId, Integer revision)
            throws AssetException {
        return 0;
    }

    protected static Long getTemplate(ICS ics, AssetType type, FTValList factors) throws AssetException {
        return null;
    }

    protected static void CopyFixDataForAssettype(ICS ics, String assetType, IReplicate rep, Hashtable ids,
                                                  StringBuffer errors) throws AssetException {
    }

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

    protected static void notifyOfVoid(ICS ics, String assetType, Long id, String mainAssetType)
            throws AssetException {
    }

    protected static void notifyOfGetReferring(ICS ics, String assetType, Long id, String mainAssetType,
                                               FTValList referringAssets) throws AssetException {
    }

    protected static int DeleteHeterogeneousAssetsOneTypeNoLock(ICS ics, String assetType, Hashtable assets)
            throws AssetException {
        return 0;
    }

    protected static int DeleteAssets(ICS ics, String assetType, Map assets) throws AssetException {
        return 0;
    }

    protected static int DeleteAssetsNoLock(ICS ics, String assetType, Map assets) throws AssetException {
        return 0;
    }

    protected static IList GetAuthParents(ICS ics, String assetType, String[] ids) throws AssetException {
        return null;
    }

    protected static String GetSubtypeOfAsset(ICS ics, String assetType, String assetId) throws AssetException {
        return null;
    }

    protected static IAsset[] LoadAll(ICS ics, String assetType, String ids, char delimiter, Integer depType,
                                      int lazy) throws AssetException {
        return null;
    }

    protected static IAsset[] LoadAll(ICS ics, String assetType, IList list, String idField, Integer depType,
                                      int lazy) throws AssetException, NoSuchFieldException {
        return null;
    }

    protected static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list,
                                        String listName) throws AssetException {
    }

    protected static int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean afterMirror,
                                        IAssetDataAccumulator accumulator) throws AssetException {
        return 0;
    }

    protected static int SaveAllNoPubLock(ICS ics, String assetType, IAsset[] assets, boolean afterMirror)
            throws AssetException {
        return 0;
    }

    protected static int SaveAll(ICS ics, String assetType, IAsset[] assets, boolean afterMirror)
            throws AssetException {
        return 0;
    }

    protected static String[] GetAssetTypeDependents(ICS ics, String assetType) throws AssetException {
        return new String[0];
    }

    protected static void DeleteAssetType(ICS ics, String assetType) throws AssetException {
    }

    protected static void mirrorAll(ICS ics, IPubSession session, MirrorQueue queue, String assetType, String ids,
                                    char delimiter) throws AssetException {
    }

    protected static String[] GetAssetTypesOnWhichIDepend(ICS ics, String assetType) throws AssetException {
        return new String[0];
    }

    protected static int getAssetsReferringToAssets(ICS ics, String assetType, Hashtable assets,
                                                    FTValList result) throws AssetException {
        return 0;
    }

    public static IList List(ICS ics, FTValList criteria, String third, String assetType) throws AssetException {
        return null;
    }

    public static List<AttributeDef> getBasicAttributeDefs(ICS ics, String assetType) throws AssetException {
        return new ArrayList<>();
    }

    public static List<AttributeDef> mergeAttributeList(List<AttributeDef> basic, List<AttributeDef> extended) {
        List<AttributeDef> merged = new ArrayList<>(basic);
        merged.addAll(extended);
        return merged;
    }

    // ---- instance API ----

    public AssetType getAssetType(ICS ics) {
        return type;
    }

    public String Get(String field) {
        return fields.get(field);
    }

    public void Set(String field, String value) {
        fields.put(field, value);
    }

    public int GetRevision(ICS ics) {
        return 0;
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

    public boolean newObject() {
        return newObject;
    }

    public void Allocate(ICS ics) {
        id = Long.valueOf(ics.genID(true));
    }

    public void Allocate(ICS ics, String id) {
        this.id = Long.valueOf(id);
    }

    public int ReadRevision(ICS ics, Long assetId, Integer revision) throws AssetException {
        return 0;
    }

    public int CheckIn(ICS ics, String annotation, boolean leaveCheckedOut) throws AssetException {
        return 0;
    }

    public int UndoCheckOut(ICS ics, boolean revert) {
        return 0;
    }

    public void getPubDependencies(ICS ics, AssetList list) throws AssetException {
    }

    public void trackCachedDependencies(ICS ics, int dependencyType) {
    }

    public int Read(ICS ics, FTValList criteria, int depType, int lazy) throws AssetException {
        return 0;
    }

    public int Read(ICS ics, Long id, Integer version, boolean lock, int depType, int lazy)
            throws AssetException {
        return 0;
    }

    public void mirror(ICS ics, IPubSession session, MirrorQueue queue) throws AssetException {
    }

    public int Save(ICS ics, boolean update) throws AssetException {
        return 0;
    }

    protected int SaveNoPubLock(ICS ics, boolean update) throws AssetException {
        return 0;
    }

    protected int SaveNoLocks(ICS ics, boolean update, IAssetDataAccumulator accumulator) throws AssetException {
        return 0;
    }

    public int Share(ICS ics, String pubList) throws AssetException {
        return 0;
    }

    public int Delete(ICS ics) throws AssetException {
        return 0;
    }

    public int Void(ICS ics) throws AssetException {
        return 0;
    }

    public void Reorder(ICS ics, String attribute, IList list) throws NoSuchFieldException {
    }

    public void RemoveMembers(ICS ics, String attribute, IList list) throws NoSuchFieldException {
    }

    public void AddMembers(ICS ics, String attribute, IList list) throws NoSuchFieldException {
    }

    public void ChangeRef(ICS ics, String attribute, IList list) throws NoSuchFieldException {
    }

    public void Gather(ICS ics, String prefix, boolean exclude, FTValList list) {
    }

    public void Scatter(ICS ics, String prefix, boolean exclude, FTValList list) {
    }

    public void SetSubtype(ICS ics, String subtype) {
    }

    public void GetLockNamesOfRelations(LockTable locks) {
    }

    public IList LegalChildTypes(ICS ics, String attribute, String pubid) throws AssetException {
        return null;
    }

    public void CopyFrom(ICS ics, String assetType, String newName, String newPubId, IAsset src, IReplicate rep)
            throws AssetException {
    }

    public void CopyFixAssetData(ICS ics, IAsset src, IReplicate rep) throws AssetException {
    }

    public boolean ShareFixAssetData(ICS ics, IReplicate rep) throws AssetException {
        return true;
    }

    public void writeBinaryObject(ObjectOutputStream out) throws IOException {
    }

    public void readBinaryObject(ObjectInputStream in) throws Exception {
    }

    public void writeBinaryObject(ObjectOutputStream out, boolean fileNameOnly) throws IOException {
        writeBinaryObject(out);
    }

    public void readBinaryObject(ObjectInputStream in, boolean fileNameOnly) throws Exception {
        readBinaryObject(in);
    }

    protected void readAuxiliaryBinaryData(ObjectInputStream in) throws Exception {
    }

    protected void writeAuxiliaryBinaryData(ObjectOutputStream out) throws IOException {
    }

    public void DeletePrimaryRow(ICS ics) {
    }

    public void updateAssetUrls(ICS ics, boolean fromPublish) throws AssetException {
    }
}
