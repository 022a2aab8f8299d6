package com.zalralix.assetframework.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Handles all the tasks associated with a specific asset type.
 * This functionality includes but is not limited to such things as
 * searching for appropriate assets, managing relations and so on.
 */
public interface IAssetManager {

    /**
     * Gives the manager its ICS, the owning type manager and the asset type name that
     * getAssetTypeName reports.
     */
    void setupReferences( ICS ics, IAssetTypeManager assetTypeMgr, String assetTypeName ) throws AssetException;

    String getAssetTypeName();


    /**
     * Called to do any installation work required for the asset type represented by this manager.
     * Example tasks include creating tables and creating publishing configs etc.
     * Call will be done in the context of a transaction so no commit / rollback to be performed
     *
     * Any implementation must deal with the possibility of being called more then once on the same
     * asset type.
     */
    void install( Vector schema, String uploadDir, String aclList, boolean bTrack ) throws AssetException;

    /**
     * Called to do any de-installation / de-configuration  work required for asset type represented
     * by this manager.
     * Example tasks include dropping tables, removing relation stubs etc.
     * Call will be done in the context of a transaction so no commit / rollback to be performed
     *
     * Any implementation must deal with the possibility of being called more then once on the
     * same asset type.
     */
    void deinstall() throws AssetException;

    void enableTracking(String uploadDir, int numRevisions) throws AssetException;
    void disableTracking()throws AssetException;
    String getTemplate(FTValList args)throws AssetException;
    void getAssetDependencies( AssetList buf, ComplexAsset asset ) throws AssetException;
    void removeAssetDependency(String assetType, String assetID)throws AssetException;
    void listAssetReferers(String assetType, String assetID, FTValList referringAssets)throws AssetException;
    ComplexAsset retrieveRevision(String id, String version, int lazy)throws AssetException;
    /**
     * This overload identifies the revision by a version string instead of subtype and number.
     */
    ComplexAsset retrieveRevision(String id, String version)throws AssetException;

    void deleteRevision(String id, String version)throws AssetException;

    /* Checkout and checkin */
    void checkout(String id) throws AssetException;
    /**
     * checkout takes only an id, while checkin and undocheckout take the asset itself plus a
     * string: the check-in annotation or the version to go back to.
     */
    String checkin(ComplexAsset asset, String annotation, boolean bLeave) throws AssetException;
    void undocheckout(ComplexAsset asset, String oldVersion) throws AssetException;
    void rollback(String id, String version)throws AssetException;


    /**
     *      Publishing API
     */

    void publishAsset(IPubSession pubSession, MirrorQueue mQueue, ComplexAsset asset ) throws AssetException;
    /**
     * These take the same session and mirror queue that publishAsset receives for each asset.
     */
    void publishFlush(IPubSession pubSession, MirrorQueue mQueue) throws AssetException;
    void abortPublishing(IPubSession session, MirrorQueue mQueue) throws AssetException;
    void donePublishing(IPubSession session, MirrorQueue mQueue) throws AssetException;


    /**
     * The seed tag saveobjects passes its VALUE argument here.
     */
    void savePublishedObjects(String sessionID)throws AssetException;


    /**
     *      Loading/finding/list population
     */

    ComplexAsset create();
    ComplexAsset create(Long assetTypeID);
    /**
     * The seed tag locate stores the returned string in its VARNAME variable.
     */
    String locate(String name)throws AssetException;

    /**
     * The shorter overloads leave deptype, then lazy, to the implementation; request and id
     * are two ways to name the source.
     */
    void read( ComplexAsset asset, FTValList request, int deptype, int lazy ) throws AssetException;
    void read( ComplexAsset asset, FTValList request, int lazy ) throws AssetException;
    void read( ComplexAsset asset, FTValList request ) throws AssetException;
    void read( ComplexAsset asset, String id, int deptype, int lazy ) throws AssetException;
    void read( ComplexAsset asset, String id, int lazy ) throws AssetException;
    void read( ComplexAsset asset, String id ) throws AssetException;

    /**
     * The shorter overload leaves lazy to the implementation.
     */
    void readRevision( ComplexAsset asset, String id, String version, int lazy ) throws AssetException;
    void readRevision( ComplexAsset asset, String id, String version ) throws AssetException;

    /**
     * The shorter overloads leave deptype, then lazy, to the implementation and return a new
     * asset rather than filling one.
     */
    ComplexAsset load( String id, int deptype, int lazy ) throws AssetException;
    ComplexAsset load( String id, int lazy ) throws AssetException;
    ComplexAsset load( String id ) throws AssetException;

    /**
     *      Editing and saving
     */

    void save( ComplexAsset asset, boolean updateFlag ) throws AssetException;
    void save( ComplexAsset asset ) throws AssetException;
    void saveNoPubLock( ComplexAsset asset, boolean updateFlag ) throws AssetException;
    /**
     * saveNoLocks is the only single-asset save variant that takes an IAssetDataAccumulator.
     */
    void saveNoLocks( ComplexAsset asset, boolean updateFlag, IAssetDataAccumulator accum ) throws AssetException;


    void share(ComplexAsset asset, String shareTo)throws AssetException;

    boolean isRevisionTracked() throws AssetException;

    /**
     *      Deleting
     */
    void softDelete(ComplexAsset asset)throws AssetException;
    void delete(ComplexAsset asset)throws AssetException;

    /**
     *      List methods
     */

    IList getAllAssetList(String siteID) throws AssetException;
    /**
     * The seed tags read SITE with getValString rather than getRequiredString, so implementations
     * must cope with whatever that yields when SITE is absent.
     */
    IList getAllAssetListSorted(String siteID) throws AssetException;
    IQueryList getAssetQueryList(String siteID) throws AssetException;
    /**
     * The seed tag countallassets converts this count to a decimal string.
     */
    int countAllAssetList(String siteID) throws AssetException;
    /**
     * The getsortedlist seed tag passes NoSuchFieldException out unchanged, as it does
     * AssetException.
     */
    IList sortAlphabetically(IList assets) throws AssetException, NoSuchFieldException;
    /**
     * Both dates are required tag arguments passed on as strings; their format is left to the
     * implementation.
     */
    IList getAssetsModifiedBetweenDates(String siteID, String after_date, String before_date) throws AssetException;

    /**
     *      Inspects
     */

    FTValList inspect(String subtype, FTValList inputfields, String pubid) throws AssetException;

    IList getLegalSubtypes(String pubid)throws AssetException;
    boolean buildSearch(String optionalSubtype, SearchObject so, String primaryTableAlias, String prefix, FTValList attributes, boolean excludeFlag) throws com.zalralix.basic.interfaces.AssetException;
    IAssetTypeProperties getAssetTypeProperties() throws AssetException;
    void copyFixDataForAssettype(IReplicate rep, Hashtable fixedassettypes, StringBuffer errors)throws AssetException;
    IAssetTypeDescriptor createAssetTypeDescriptor()throws AssetException;


    /**
     *      Delete assets in transaction and nested transaction, deletes related assets
     */

    void deleteassets( Map assets )throws AssetException;
    /**
     * deleteassets and deleteassetsNoLocks take a Map, the heterogeneous variant a Hashtable.
     */
    void deleteassetsNoLocks( Map assets )throws AssetException;
    void deleteHeterogeneousAssetsOneTypeNoLock( Hashtable assets )throws AssetException;
    IList getAuthParents(String[] assets)throws AssetException;

    /**
     *      Load all the assets
     */

    ComplexAsset[] loadAll( String ids[], int deptype, int lazyRead )throws AssetException;
    /**
     * The list form names the column of assets to read, so it can also throw NoSuchFieldException.
     */
    ComplexAsset[] loadAll(IList assets, String columnName, int deptype, int lazyRead)throws AssetException, NoSuchFieldException;
    void getPubDepsAll(ComplexAsset[] loadedAssets, AssetList dependents, String listname)throws AssetException;

    /**
     *      Save all the assets
     */

    void saveAllNoLocks( ComplexAsset asset[], boolean afterPublish, IAssetDataAccumulator accum )throws AssetException;
    /**
     * The same three locking variants as the single-asset saves; only saveAllNoLocks takes an
     * accumulator.
     */
    void saveAllNoPubLock( ComplexAsset asset[], boolean afterPublish ) throws AssetException;
    void saveAll( ComplexAsset asset[], boolean afterPublish ) throws AssetException;


    /**
     *  Mirroring
     */

    /**
     * We mirror a list of IDs of a particular subtype to the corresponding subtype target of the
     * corresponding subtye target on the publication, or null if no such subtype target could be found
     */
    void mirrorAll( IPubSession pub, MirrorQueue mq, String ids[] ) throws AssetException;


    //  Atm operations
    String[] getAssetTypeDependents()throws AssetException;
    void deleteAssetType()throws AssetException;
    String getSubtypeOfAsset( String id )throws AssetException;
    String[] getAssetTypesOnWhichIDepend()throws AssetException;
    void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets)throws AssetException;

    /**
     *      Asset property operations
     */

    List<AttributeDef> getAttributeDefs(String parentType)  throws AssetException;
    List<AttributeDef> getParentDefs(String parentType) throws AssetException;


    /**
     * Takes its own ICS argument separately from the one given to setupReferences.
     */
    void trackDependencies(ICS ics, int dependencyType, ComplexAsset asset) throws AssetException;
}
