/*
 * Implements the asset-manager contract for one complex asset type, using the type name both as
 * its primary table name and as the key for the ComplexAsset helpers that do most install, read,
 * save, delete and revision work through a shared ICS handle. setupReferences has to run first,
 * since every method reads csHandle and assetPrimaryTableName. With older-format tracking,
 * revisions are serialized asset snapshots kept in a lazily built HistoryTable. Publishing stages
 * serialized assets per session in a lazily built PublishTable, ships them through a MirrorQueue,
 * and savePublishedObjects rebuilds and saves them in batches on the target.
 */
package com.zalralix.assetframework.complexasset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;
import com.zalralix.assetframework.util.Properties;
import com.zalralix.assetframework.util.gtrErrors;
import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The one abstract member declared here is getAttributesDefinitions; the other methods give
 * default behaviour that subclasses may override, and most of them simply pass csHandle and the
 * type name on to ComplexAsset.
 */
public abstract class AssetManager implements IAssetManager {

	/**
	 * One logger is shared by all instances and subclasses, so messages from every asset type go
	 * to the same named log.
	 */
	protected static Log log = LogFactory.getLog(Properties.ASSET_FRAMEWORK_LOGGER);

	/**
	 * Holds the asset type name, which is also spliced directly into SQL as the table name and
	 * used as the SQL cache key; it stays null until setupReferences runs.
	 */
	protected String assetPrimaryTableName;
	/**
	 * No method checks for null here, so calling anything before setupReferences fails with a
	 * NullPointerException.
	 */
	protected ICS csHandle = null;
	/**
	 * Together with revisionTracked this is a one-entry cache: while false, isRevisionTracked asks
	 * ComplexAsset and stores the answer; enableTracking and disableTracking reset it to false so
	 * the next call asks again, and install sets both fields directly.
	 */
	protected boolean revisionStatusKnown;
	protected boolean revisionTracked;
	/**
	 * Both table helpers are created on first use by their getters, so code should go through
	 * getPublishTable and getHistoryTable rather than read these fields, which may still be null.
	 */
	protected PublishTable publishTable;
	protected HistoryTable historyTable;

	/**
	 * Shared SQL fragments that subclasses can use when building statements against the asset
	 * table.
	 */
	protected static final String SELECT_ = "SELECT ";
	protected static final String _AS_QASSETIDQ_FROM_ = " AS assetid FROM ";
	protected static final String _WHERE_ = " WHERE ";
	protected static final String _LTGT_ = " <> ";
	protected static final String DOT = ".";
	protected static final String COMMA = ",";
	protected static final String _AND_ = " AND ";
	protected static final String EQUALS = "=";
	private static final String SELECT_COUNTLP = "SELECT COUNT(";
	private static final String RP_AS_COUNTVAR_FROM_ = ") AS countvar FROM ";
	protected static final String ASSETID = "assetid";
	private static final String _AS_QASSETIDQCOMMA = " AS assetid,";
	private static final String _AS_QDESCRIPTIONQCOMMA = " AS description,";
	private static final String _AS_QNAMEQ_FROM_ = " AS name FROM ";
	protected static final String _IN_LP = " IN (";
	protected static final String RP = ")";
	private static final String PUBSESSION = "pubsession";
	private static final String ASSETTYPE = "assettype";
	private static final String REMOTECOMPLEXASSETPUBLISH = "RemoteComplexAssetPublish";
	/**
	 * publishFlush treats the remote response as successful only if it contains SUCCESS; when
	 * FAILURE appears, the text after it is appended to the error message.
	 */
	private static final String SUCCESS = "##SUCCESS##";
	private static final String FAILURE = "##FAILURE##";
	private static final String URLVALUE = "urlvalue";
	private static final String assetID = "assetID";
	protected static final String _FROM_ = " FROM ";
	protected static final String FROM_ = "FROM ";
	protected static final String EQUALSZERORP = "=0)";
	protected static final String _AND_LP = " AND (";
	protected static final String _OR_ = " OR ";
	/**
	 * Used only as the key under which serialize stores a temp file in an FTValList so that the
	 * FTVAL wrapping it can be read back.
	 */
	private static final String DOH = "DOH!";
	/**
	 * sortAlphabetically sends ids in IN lists of at most this size; for example 205 ids produce
	 * three queries holding 100, 100 and 5 ids.
	 */
	protected static final int max_in_query = 100;
	/**
	 * A fixed result-list name for queries whose rows are not kept; after use the name is
	 * registered to null so ICS releases the list.
	 */
	protected static final String dummyResultName = "_DUMMYRESULT_";

	/**
	 * Built once with the handle and table name current at first call; a later setupReferences
	 * call does not replace an already created table.
	 */
	private PublishTable getPublishTable() {
		if (publishTable != null) {
			return publishTable;
		}

		publishTable = new PublishTable(csHandle, assetPrimaryTableName);
		return publishTable;
	}

	/**
	 * Same lazy pattern as getPublishTable; only the older tracking format reaches this getter.
	 */
	private HistoryTable getHistoryTable() {
		if (historyTable != null) {
			return historyTable;
		}

		historyTable = new HistoryTable(csHandle, assetPrimaryTableName);
		return historyTable;
	}

	/**
	 * Leaves the manager unusable until setupReferences supplies the handle and type name.
	 */
	public AssetManager() {
		assetPrimaryTableName = null;
		revisionStatusKnown = false;
		revisionTracked = false;
	}

	/**
	 * Stores the handle and type name that every other method relies on; publishTable and
	 * historyTable are not reset here.
	 */
	@Override
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetTypeName)
			throws AssetException {
		csHandle = cs;
		assetPrimaryTableName = assetTypeName;
	}

	/**
	 * The first call queries ComplexAsset and caches the answer; later calls return the cached
	 * flag until enableTracking or disableTracking clears revisionStatusKnown.
	 */
	@Override
	public final boolean isRevisionTracked() {
		if (revisionStatusKnown) {
			return revisionTracked;
		}
		revisionStatusKnown = true;
		revisionTracked = ComplexAsset.isRevisionTracked(csHandle, assetPrimaryTableName);
		return revisionTracked;
	}

	/**
	 * The id is parsed into a Long, so a null or non-numeric assetID throws NumberFormatException
	 * before any lock name is built.
	 */
	protected String makeLockKey(String assetID) {
		return ComplexAsset.GetLockName(assetPrimaryTableName, new Long(assetID));
	}

	@Override
	public String getAssetTypeName() {
		return assetPrimaryTableName;
	}

	/**
	 * ComplexAsset.superinstall runs first; the tracking flag is then taken from bTrack without a
	 * database query, the publish table is created, and a history table is added only when
	 * tracking is on and not in the new format, because new-format tracking bypasses HistoryTable
	 * throughout this class.
	 */
	@Override
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
		ComplexAsset.superinstall(csHandle, schema, uploadDir, aclList, bTrack, assetPrimaryTableName);
		revisionStatusKnown = true;
		revisionTracked = bTrack;
		getPublishTable().install(aclList);

		if (revisionTracked && !csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			getHistoryTable().install(aclList);
		}
	}

	@Override
	public void enableTracking(String uploadDir, int numRevisions) throws AssetException {
		// Flush out the SystemInfo system list
		ComplexAsset.superenabletracking(csHandle, assetPrimaryTableName, uploadDir, numRevisions);
		// Clearing the known flag makes the next isRevisionTracked call re-read the tracking state
		// that superenabletracking has just changed.
		revisionStatusKnown = false;
		// Older-format tracking needs its own history table; it is installed with a null ACL list.
		if (!csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			getHistoryTable().install(null);
		}
		StringBuffer sqlError = new StringBuffer();
		csHandle.ClearErrno();
		// The SystemInfo rows are never read; a null result becomes an AssetException carrying the
		// ICS errno and whatever text ICS wrote into sqlError, and the list name is released right
		// after.
		IList resultSet = csHandle.SQL("SystemInfo", "SELECT * FROM SystemInfo WHERE UPPER(tblname)=UPPER("
				+ quoteSQLString(assetPrimaryTableName) + ")", dummyResultName, -1, true, sqlError);
		if (resultSet == null) {
			int sqlErrorNo = csHandle.GetErrno();
			throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
		}
		csHandle.RegisterList(dummyResultName, null);
		csHandle.ClearErrno();
	}

	@Override
	public void disableTracking() throws AssetException {
		// The system tracking change comes first; then the cache flag is cleared and, for the
		// older format, the history table is removed.
		ComplexAsset.superdisabletracking(csHandle, assetPrimaryTableName);
		revisionStatusKnown = false;

		if (!csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			getHistoryTable().deinstall();
		}
	}

	@Override
	public void deinstall() throws AssetException {
		// Any AssetException from the history or publish table step is caught, the history one
		// logged and the publish one dropped, so that superdeinstall below still runs and removes
		// the type itself.
		try {
			if (isRevisionTracked()) {
				if (!csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
					try {
						getHistoryTable().deinstall();
					} catch (AssetException e) {
						log.error(e, e);
					}
				}
			}

			getPublishTable().deinstall();
		} catch (AssetException e) {
			;
		}
		ComplexAsset.superdeinstall(csHandle, assetPrimaryTableName);
	}

	//
	// Info
	//

	@Override
	public String getTemplate(FTValList factors) throws AssetException {
		// No template by default; subclasses that render assets override this.
		return null;
	}

	/**
	 * Adds nothing to the list by default; subclasses with dependencies override it.
	 */
	@Override
	public void getAssetDependencies(AssetList al, ComplexAsset asset) throws AssetException {
	}

	@Override
	public void removeAssetDependency(String assetType, String assetID) throws AssetException {
		ComplexAsset.superRemoveReferences(csHandle, assetPrimaryTableName, assetType, assetID);
	}

	@Override
	public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) throws AssetException {
		ComplexAsset.superListReferrers(csHandle, assetPrimaryTableName, assetType, assetID, referringAssets);
	}

	//
	// Create, read, write
	//

	@Override
	public ComplexAsset create() {
		// Passes a null id, leaving id handling to the ComplexAsset constructor.
		return create(null);
	}

	@Override
	public ComplexAsset create(Long id) {
		return new ComplexAsset(csHandle, assetPrimaryTableName, id);
	}

	/**
	 * A hook for subclasses; by default it quotes the value through Properties for the current
	 * database.
	 */
	protected String escapeString(String name) throws AssetException {
		return quoteSQLString(name);
	}

	/**
	 * Looks an asset up by its exact name with a bound parameter and returns the id of the first
	 * row as a string, or null when nothing matches; if several assets share a name, the first row
	 * the database returns wins.
	 */
	@Override
	public String locate(String name) throws AssetException {
		String querystr = "SELECT id FROM " + assetPrimaryTableName + " WHERE " + "name" + "=?";
		PreparedStmt stmt = new PreparedStmt(querystr, Collections.singletonList(assetPrimaryTableName));
		// Parameter 0 is described by the name column of the asset table before the value is bound
		// to it.
		stmt.setElement(0, assetPrimaryTableName, "name");
		StatementParam data = stmt.newParam();
		data.setString(0, name);
		IList result = QuerySQL(stmt, data);
		String rval = null;
		// The prepared-statement QuerySQL has already moved the result to row 1, so getValue below
		// reads the first match.
		if (!result.hasData()) {
			return rval;
		}
		try {
			rval = result.getValue("id");
		} catch (NoSuchFieldException e) {
			// A result without an id column is reported with the general error code as well as the
			// exception.
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException(e.getMessage());
		}
		return rval;
	}

	@Override
	public void read(ComplexAsset ai, FTValList list, int deptype, int lazy) throws AssetException {
		ai.superread(csHandle, list, deptype, lazy);
	}

	@Override
	public void read(ComplexAsset ai, FTValList list, int lazy) throws AssetException {
		// These overloads fill in deptype -1 and lazy 2 as defaults, so every read path ends in
		// ComplexAsset.superread.
		read(ai, list, -1, lazy);
	}

	@Override
	public void read(ComplexAsset ai, FTValList list) throws AssetException {
		read(ai, list, -1, 2);
	}

	@Override
	public void read(ComplexAsset ai, String assetID, int deptype, int lazy) throws AssetException {
		ai.superread(csHandle, assetID, deptype, lazy);
	}

	@Override
	public void read(ComplexAsset ai, String assetID, int lazy) throws AssetException {
		read(ai, assetID, -1, lazy);
	}

	@Override
	public void read(ComplexAsset ai, String assetID) throws AssetException {
		read(ai, assetID, -1, 2);
	}

	/**
	 * Builds an empty asset and fills it by read; a failure that leaves errno at -101 is turned
	 * into a null return, while any other failure is rethrown to the caller.
	 */
	@Override
	public final ComplexAsset load(String assetID, int deptype, int lazy) throws AssetException {
		ComplexAsset rval = create();
		try {
			read(rval, assetID, deptype, lazy);
		} catch (AssetException ex) {
			if (csHandle.GetErrno() == -101) {
				return null;
			}
			throw ex;
		}
		return rval;
	}

	@Override
	public final ComplexAsset load(String assetID, int lazy) throws AssetException {
		return load(assetID, -1, lazy);
	}

	@Override
	public final ComplexAsset load(String assetID) throws AssetException {
		return load(assetID, -1, 2);
	}

	@Override
	public void saveNoPubLock(ComplexAsset assetInstance, boolean updateFlag) throws AssetException {
		assetInstance.supersaveNoPubLock(csHandle, updateFlag);
	}

	@Override
	public void saveNoLocks(ComplexAsset assetInstance, boolean updateFlag, IAssetDataAccumulator ada)
			throws AssetException {
		assetInstance.supersaveNoLocks(csHandle, updateFlag, ada);
	}

	@Override
	public void save(ComplexAsset assetInstance, boolean updateFlag) throws AssetException {
		assetInstance.supersave(csHandle, updateFlag);
	}

	@Override
	public void save(ComplexAsset assetInstance) throws AssetException {
		save(assetInstance, false);
	}

	@Override
	public void share(ComplexAsset assetInstance, String pubList) throws AssetException {
		assetInstance.supershare(csHandle, pubList);
	}

	/**
	 * Only the older format keeps snapshots here: the flag variable is set on the asset while
	 * serialize runs and cleared afterwards, and the bytes are stored under the asset id and the
	 * given version.
	 */
	protected void saveRevision(ComplexAsset asset, String version) throws AssetException {
		if (csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			return;
		}
		asset.Set("OlderFormatRevisionHackVar", "true");
		FTVAL fileData = serialize(asset);
		asset.Set("OlderFormatRevisionHackVar", (String) null);
		getHistoryTable().addVersion(asset.getAssetID(), version, fileData);
		cleanup(fileData);
	}

	/**
	 * Returns null in the new format, so callers must avoid it there or handle null.
	 */
	protected IList getRevisions(String assetID) throws AssetException {
		if (csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			return null;
		}
		return getHistoryTable().getRevisions(assetID);
	}

	@Override
	public ComplexAsset retrieveRevision(String assetID, String version, int lazy) throws AssetException {
		if (csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			return null;
		}
		// With no stored snapshot for that version, the current asset is loaded instead of
		// failing.
		FTVAL bytes = getHistoryTable().readVersion(assetID, version);
		if (bytes == null) {
			return load(assetID, lazy);
		}
		try {
			// The flag is set as an ICS variable rather than on an asset because deserialize first
			// loads the asset and then copies the flag onto it; the finally block removes the
			// variable on success and failure alike.
			csHandle.SetVar("OlderFormatRevisionHackVar", "true");
			return deserialize(bytes);
		} catch (AssetException e) {
			throw e;
		} catch (Exception e) {
			throw new AssetException("Couldn't deserialize: " + e.getMessage());
		} finally {
			csHandle.RemoveVar("OlderFormatRevisionHackVar");
		}
	}

	@Override
	public ComplexAsset retrieveRevision(String assetID, String version) throws AssetException {
		if (csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			return null;
		}
		// Defaults lazy to 2, unlike readRevision, which defaults to 1.
		return retrieveRevision(assetID, version, 2);
	}

	@Override
	public void deleteRevision(String assetID, String version) throws AssetException {
		// The system revision is deleted first, then the matching snapshot row for the older
		// format.
		ComplexAsset.superdeleterevision(csHandle, assetPrimaryTableName, assetID, version);
		if (!csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			getHistoryTable().deleteVersion(assetID, version);
		}
	}

	@Override
	public void checkout(String assetID) throws AssetException {
		ComplexAsset.supercheckout(csHandle, assetPrimaryTableName, assetID);
		if (csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			return;
		}
		// After the system checkout, the asset is reloaded with lazy 1 and its last version read;
		// deleting the stored row before saveRevision leaves the history holding the asset's state
		// at checkout under that version.
		ComplexAsset ca = load(assetID, 1);
		String revision = ca.getLastVersion(csHandle);
		getHistoryTable().deleteVersion(assetID, revision);
		saveRevision(ca, revision);
	}

	@Override
	public String checkin(ComplexAsset ca, String annotation, boolean bLeave) throws AssetException {
		String assetID = ca.getAssetID();
		String newVersion = ca.supercheckin(csHandle, annotation, bLeave);
		// This check uses the storage name of the asset's type rather than assetPrimaryTableName.
		if (csHandle.IsTrackedNewFormat(ca.getAssetType(csHandle).getStorageName())) {
			return newVersion;
		}

		// Okay, in case tracking isn't enabled to a depth which actually
		// tracks revisions, let's trim out revisions which aren't
		// available in the actual RevisionHistory table

		// Get the revisions from the revision history
		IList history = csHandle.RTHistory(assetPrimaryTableName, assetID, null, null, null, null, dummyResultName);
		if (history == null) {
			throw new AssetException("Error obtaining asset history");
		}
		// Collects the version numbers the system history still holds; keys and values are the
		// same string, so the contains call below, which checks values, works as a membership
		// test.
		Hashtable ht = new Hashtable();
		try {
			for (int i = 0; history.moveToRow(3, i + 1); i++) {
				String version = history.getValue("versionnum");
				ht.put(version, version);
			}
		} catch (NoSuchFieldException e) {
			throw new AssetException(e.getMessage());
		}

		// Remove any revisions we have that the system doesn't
		// have anymore
		IList ourRevisions = getRevisions(assetID);
		try {
			// Drops every snapshot whose version is gone from the system history; for example, if
			// the system keeps versions 3, 4 and 5 and this table has 1 to 5, versions 1 and 2 are
			// deleted.
			for (int i = 0; ourRevisions.moveToRow(3, i + 1); i++) {
				String version = ourRevisions.getValue("versionnum");
				if (!ht.contains(version)) {
					getHistoryTable().deleteVersion(assetID, version);
				}
			}
		} catch (NoSuchFieldException e) {
			throw new AssetException(e.getMessage());
		}

		return newVersion;
	}

	@Override
	public void undocheckout(ComplexAsset ca, String oldVersion) throws AssetException {
		// Read before the undo, so the snapshot of the version being abandoned can be deleted at
		// the end.
		String newVersion = ca.getLastVersion(csHandle);
		String assetID = ca.getAssetID();
		if (!csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			// For the older format, the asset content is restored from the snapshot at oldVersion
			// and saved with the update flag before the system undo runs; retrieveRevision gives
			// null only when it fell back to load and load found no asset.
			ComplexAsset oldasset = retrieveRevision(assetID, oldVersion);
			if (oldasset == null) {
				csHandle.SetErrno(gtrErrors.generalError);
				throw new AssetException("UndoCheckout without Checkout");
			}
			save(oldasset, true);
		}
		ca.superundocheckout(csHandle, oldVersion);
		if (!csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			getHistoryTable().deleteVersion(assetID, newVersion);
		}
	}

	@Override
	public void rollback(String assetID, String version) throws AssetException {
		// After the system rollback, the older format also needs the asset rebuilt from the
		// snapshot at that version, with lazy 1, and saved as the current state.
		ComplexAsset.superrollback(csHandle, assetPrimaryTableName, assetID, version);
		if (csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			return;
		}
		ComplexAsset ca = retrieveRevision(assetID, version, 1);
		if (ca == null) {
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException("Revision not found");
		}
		save(ca);
	}

	@Override
	public void softDelete(ComplexAsset ai) throws AssetException {
		ai.supersoftdelete(csHandle);
	}

	@Override
	public void delete(ComplexAsset ai) throws AssetException {
		ai.superdelete(csHandle);
	}

	@Override
	public IList getAllAssetList(String site) throws AssetException {
		// Without a site, every asset whose status is not VO is listed; with one, a join on
		// AssetPublication keeps assets shared to that publication or to pubid 0, and site is
		// spliced in unquoted, so it must be a numeric id string.
		if (site == null) {
			return QuerySQL("SELECT id AS assetid FROM " + assetPrimaryTableName + " WHERE " + "status" + " <> "
					+ quoteSQLString("VO"));
		}
		return QuerySQL("SELECT " + assetPrimaryTableName + "." + "id" + " AS assetid" + " FROM "
				+ assetPrimaryTableName + "," + "AssetPublication" + " WHERE " + assetPrimaryTableName + "."
				+ "status" + " <> " + quoteSQLString("VO") + " AND " + "AssetPublication" + "." + "assetid" + "="
				+ assetPrimaryTableName + "." + "id" + " AND (" + "AssetPublication" + "." + "pubid" + "=" + site
				+ " OR " + "AssetPublication" + "." + "pubid" + "=0)");
	}

	@Override
	public IList getAllAssetListSorted(String site) throws AssetException {
		if (site == null) {
			// Same filters as getAllAssetList, plus the name column, ordered by lower(name) so
			// sorting ignores case.
			return QuerySQL("SELECT id AS assetid,name AS name FROM " + assetPrimaryTableName + " WHERE " + "status"
					+ " <> " + quoteSQLString("VO") + " ORDER BY lower(name) ASC");
		}
		return QuerySQL("SELECT " + assetPrimaryTableName + "." + "id" + " AS assetid,"
				+ assetPrimaryTableName + "." + "name" + " AS name" + " FROM " + assetPrimaryTableName + ","
				+ "AssetPublication" + " WHERE " + assetPrimaryTableName + "." + "status" + " <> "
				+ quoteSQLString("VO") + " AND " + "AssetPublication" + "." + "assetid" + "=" + assetPrimaryTableName
				+ "." + "id" + " AND (" + "AssetPublication" + "." + "pubid" + "=" + site + " OR " + "AssetPublication"
				+ "." + "pubid" + "=0)" + " ORDER BY lower(name) ASC");
	}

	@Override
	public IList getAssetsModifiedBetweenDates(String site, String afterDate, String beforeDate) throws AssetException {
		// Both dates are converted to SQL literals for the current database before being spliced
		// in; the range excludes an asset updated exactly at afterDate and includes one updated
		// exactly at beforeDate.
		afterDate = prepareSQLDate(afterDate);
		beforeDate = prepareSQLDate(beforeDate);
		if (site == null) {
			return QuerySQL("SELECT id AS assetid, name, updateddate" + " FROM " + assetPrimaryTableName + " WHERE "
					+ "status" + " <> " + quoteSQLString("VO") + " AND " + "updateddate" + " > " + afterDate + " AND "
					+ "updateddate" + " <= " + beforeDate);
		}
		return QuerySQL("SELECT " + assetPrimaryTableName + "." + "id" + " AS assetid, name, updateddate" + " FROM "
				+ assetPrimaryTableName + "," + "AssetPublication" + " WHERE " + assetPrimaryTableName + "." + "status"
				+ " <> " + quoteSQLString("VO") + " AND " + "AssetPublication" + "." + "assetid" + "="
				+ assetPrimaryTableName + "." + "id" + " AND (" + "AssetPublication" + "." + "pubid" + "=" + site + " OR "
				+ "AssetPublication" + "." + "pubid" + "=0)" + " AND " + "updateddate" + " > " + afterDate + " AND "
				+ "updateddate" + " <= " + beforeDate);
	}

	@Override
	public int countAllAssetList(String site) throws AssetException {
		if (site == null) {
			// GetNumber reads the single countvar value from the first row and parses it to an
			// int.
			return GetNumber(QuerySQL("SELECT COUNT(id) AS countvar FROM " + assetPrimaryTableName + " WHERE "
					+ "status" + " <> " + quoteSQLString("VO")));
		}
		return GetNumber(QuerySQL("SELECT COUNT(" + assetPrimaryTableName + "." + "id" + ") AS countvar FROM "
				+ assetPrimaryTableName + "," + "AssetPublication" + " WHERE " + assetPrimaryTableName + "."
				+ "status" + " <> " + quoteSQLString("VO") + " AND " + "AssetPublication" + "." + "assetid" + "="
				+ assetPrimaryTableName + "." + "id" + " AND (" + "AssetPublication" + "." + "pubid" + "=" + site
				+ " OR " + "AssetPublication" + "." + "pubid" + "=0)"));
	}

	@Override
	public IQueryList getAssetQueryList(String site) throws AssetException {
		return getAssetQueryList(site, null);
	}

	public IQueryList getAssetQueryList(String site, String orderCriteria) throws AssetException {
		// The cache key is built from the table name, so cached query lists for this type are
		// grouped under it; the filters match getAllAssetList, and the assetid column maps to id
		// or to the qualified table id in the join.
		ICacheKeys keys = QueryListFactory.makeCacheKey();
		keys.addKey(assetPrimaryTableName);
		if (site == null) {
			SimpleQuery sq = new SimpleQuery(false, assetPrimaryTableName, "status <> " + quoteSQLString("VO")); //$NON-NLS-1$ //$NON-NLS-2$
			sq.addColumn(ASSETID, "id"); //$NON-NLS-1$
			return QueryListFactory.makeQuery(csHandle, sq, orderCriteria, keys, assetPrimaryTableName);
		}
		SimpleQuery sq = new SimpleQuery(false, assetPrimaryTableName + "," + "AssetPublication", //$NON-NLS-1$ //$NON-NLS-2$
				"AssetPublication" + "." + ASSETID + "=" + assetPrimaryTableName + "."
						+ "id" + " AND (" + "AssetPublication" + "." + "pubid" + "=" + site + " OR "
						+ "AssetPublication" + "." + "pubid" + "=0)" + " AND " + assetPrimaryTableName + "."
						+ "status" + " <> " + quoteSQLString("VO")); //$NON-NLS-1$ //$NON-NLS-2$
		sq.addColumn(ASSETID, assetPrimaryTableName + "." + "id"); //$NON-NLS-1$ //$NON-NLS-2$
		return QueryListFactory.makeQuery(csHandle, sq, orderCriteria, keys, assetPrimaryTableName);
	}

	@Override
	public IList sortAlphabetically(IList list) throws AssetException, NoSuchFieldException {
		// A null list returns every asset of the type, including VO status, sorted by the
		// database; an empty list returns an empty three-column list without querying.
		if (list == null) {
			return QuerySQL("SELECT id AS assetid,description AS description,name AS name FROM "
					+ assetPrimaryTableName + " ORDER BY lower(name) ASC");
		}
		if (!list.hasData()) {
			return new TripleStringList(0, ASSETID, "name", "description"); //$NON-NLS-1$
		}
		Vector itemVector = new Vector();
		int remCount = 0;
		int i = 0;
		StringBuffer sb = new StringBuffer();
		// Ids are gathered into comma-separated batches; when a batch reaches max_in_query it is
		// sent before the next id is appended, and any remainder is sent after the loop.
		while (list.moveToRow(3, i + 1)) {
			if (remCount == max_in_query) {
				processQuery(itemVector, sb.toString());
				sb = new StringBuffer();
				remCount = 0;
			}
			if (remCount > 0) {
				sb.append(COMMA);
			}
			String id = list.getValue(ASSETID);
			sb.append(id);
			remCount++;
			i++;
		}

		if (remCount > 0) {
			processQuery(itemVector, sb.toString());
		}

		// Only ids found in the table come back from processQuery, so the result can be shorter
		// than the input list.
		ListItem[] sortArray = new ListItem[itemVector.size()];
		for (i = 0; i < itemVector.size(); i++) {
			sortArray[i] = (ListItem) (itemVector.elementAt(i));
		}
		// Sorts by ListItem.compareTo on the lower-cased name; Arrays.sort on objects is stable,
		// so equal names keep the order in which the queries returned them.
		Arrays.sort(sortArray);

		TripleStringList tsl = new TripleStringList(sortArray.length, ASSETID, "name", "description"); //$NON-NLS-1$
		for (i = 0; i < sortArray.length;) {
			ListItem li = sortArray[i];

			// The row index is advanced inside the setRow call, which is why the for header has no
			// increment.
			tsl.setRow(i++, li.getAssetID(), li.getAssetName(), li.getAssetDescription());
		}
		return tsl;
	}

	/**
	 * whereClause is the comma-separated id list placed inside IN; each returned row becomes a
	 * ListItem, and a row with a null name throws a NullPointerException in the ListItem
	 * constructor.
	 */
	protected void processQuery(Vector itemVector, String whereClause) throws AssetException {
		IList result = QuerySQL("SELECT " + "id" + ",description,name FROM " + assetPrimaryTableName + " WHERE " + "id"
				+ " IN (" + whereClause + ")");
		try {
			int i = 0;
			while (result.moveToRow(3, i + 1)) {
				String id = result.getValue("id");
				String name = result.getValue("name");
				String description = result.getValue("description");
				itemVector.addElement(new ListItem(id, name, description));
				i++;
			}
		} catch (NoSuchFieldException e) {
			log.error(e, e);
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException(e.getMessage(), false);
		}
	}

	//
	// Publishing code
	//

	@Override
	public void publishFlush(IPubSession session, MirrorQueue mq) throws AssetException {
		// Nothing staged for this session means no remote call at all.
		String sessionID = session.GetObjectId().toString();
		PublishTable pt = getPublishTable();
		int currentCount = pt.countObjects(sessionID);
		if (currentCount == 0) {
			return;
		}
		// Staged rows go to the target first; the remote command then has the target deserialize
		// and save them for this session and asset type.
		pt.sendRows(sessionID, mq);
		FTValList list = new FTValList();
		list.setValString(PUBSESSION, sessionID);
		list.setValString(ASSETTYPE, assetPrimaryTableName);
		csHandle.ClearErrno();
		String response = mq.remoteExecute(csHandle, REMOTECOMPLEXASSETPUBLISH, list);
		// A null response is reported with the errno from the remote call in the message, while
		// errno itself is changed to badPublishTarget.
		if (response == null) {
			// We assume remote execution failure here
			int errNo = csHandle.GetErrno();
			csHandle.SetErrno(gtrErrors.badPublishTarget);
			throw new AssetException("Remote asset save didn't fire [error was " + errNo + "]");
		}
		if (response.indexOf(SUCCESS) == -1) {
			csHandle.SetErrno(gtrErrors.remotePublishSaveFailure);
			StringBuffer msg = new StringBuffer("Remote publishing error saving " + assetPrimaryTableName + " asset.");
			if (csHandle.GetVar("errdetail1") != null) {
				msg.append("[" + csHandle.GetVar("errdetail1") + "]");
			}
			int failidx = response.indexOf(FAILURE);
			if (failidx != -1) {
				msg.append("<br/>" + response.substring(failidx + FAILURE.length()));
			}
			throw new AssetException(msg.toString());
		}
		// Staged rows are deleted only after a successful remote save, so on failure they stay
		// until abortPublishing removes them.
		pt.deleteObjects(sessionID);
	}

	@Override
	public void publishAsset(IPubSession session, MirrorQueue mq, ComplexAsset asset) throws AssetException {
		String sessionID = session.GetObjectId().toString();
		PublishTable pt = getPublishTable();
		// superpublish runs before the asset is serialized and staged under the session id and
		// asset id.
		asset.superpublish(csHandle, session, mq);
		FTVAL fileData = serialize(asset);
		pt.addObject(sessionID, asset.getAssetID(), fileData);
		cleanup(fileData);
	}

	@Override
	public void mirrorAll(IPubSession session, MirrorQueue mirrorQueue, String[] allAssetids) throws AssetException {
		String sessionID = session.GetObjectId().toString();
		PublishTable pt = getPublishTable();

		// The batch size defaults to 250; a missing property makes Integer.parseInt throw
		// NumberFormatException and a value of zero or below is logged, and both keep the default.
		int objectsToLoad = 250;
		int current = 0;

		try {
			int temp = Integer.parseInt(XcelProperties.getProperty(csHandle, "xcelerate.batchloadsizeonpublish")); //$NON-NLS-1$
			if (temp > 0) {
				objectsToLoad = temp;
			} else {
				log.warn("Configuration setting xcelerate.batchloadsizeonpublish can not be less then zero." + " Using default value (" + objectsToLoad + ") instead."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

		} catch (NumberFormatException e) {
			log.warn("Configuration setting xcelerate.batchloadsizeonpublish is incorrect. Using default value (" //$NON-NLS-1$
					+ objectsToLoad + ") instead."); //$NON-NLS-1$
		}

		while (current < allAssetids.length) {
			// Take the next batch, at most objectsToLoad assets
			int batchSize = (objectsToLoad > allAssetids.length - current) ? allAssetids.length - current
					: objectsToLoad;
			String[] assetids = new String[batchSize];
			System.arraycopy(allAssetids, current, assetids, 0, batchSize);
			current += batchSize;

			// Each batch is loaded together, mirrored through superMirrorList, then serialized and
			// staged in one addObjects call.
			ComplexAsset[] assets = loadAll(assetids, -1, 2);

			ComplexAsset.superMirrorList(csHandle, session, mirrorQueue, assetPrimaryTableName, assetids);

			FTVAL[] array = new FTVAL[assets.length];
			String[] serializedAssetids = new String[batchSize];
			for (int i = 0; i < assets.length; i++) {
				array[i] = serialize(assets[i]);
				serializedAssetids[i] = assets[i].getAssetID();
			}
			pt.addObjects(sessionID, serializedAssetids, array);
			for (int i = 0; i < array.length; i++) {
				cleanup(array[i]);
			}
			log.debug(batchSize + " ASSETS_LOADED:" + assetPrimaryTableName);
		}
	}

	/**
	 * Writes the asset id first and then the asset's own state; deserialize and deserializeAsset
	 * read in that same order, so both sides must change together.
	 */
	private FTVAL serialize(ComplexAsset ca) throws AssetException {
		try {
			File file = Utilities.createTempFile(true);
			String outputFile = file.getAbsolutePath();
			FileOutputStream bytesOut = new FileOutputStream(file);
			try {
				ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut);
				String id = ca.getAssetID();
				objectOut.writeObject(id);
				ca.serializeMe(objectOut);
				objectOut.flush();
			} finally {
				// Closing in finally releases the file even when writing fails; an IOException
				// then becomes an AssetException with the general error code.
				bytesOut.close();
			}
			FTValList list = new FTValList();
			// The temp file path is wrapped as a BLOB-file value, and the FTVAL for it is
			// returned.
			list.setValBLOBFile(DOH, outputFile);
			return list.getVal(DOH);
		} catch (IOException e) {
			csHandle.SetErrno(gtrErrors.generalError);
			log.error(e, e);
			throw new AssetException("Error serializing object");
		}
	}

	private static void cleanup(FTVAL serializeFile) {
	}

	/**
	 * The serialized id is used to load the current asset with lazy 1, whose fields deSerializeMe
	 * then overwrites; the flag variable, when present on ICS, is copied onto the asset for
	 * deSerializeMe and cleared afterwards.
	 */
	private ComplexAsset deserialize(FTVAL bytes) throws Exception {
		InputStream is = bytes.getStream();
		try {
			ObjectInputStream objectIn = new ObjectInputStream(is);
			String id = (String) objectIn.readObject();
			ComplexAsset rval = load(id, 1);
			if ("true".equals(csHandle.GetVar("OlderFormatRevisionHackVar"))) {
				rval.Set("OlderFormatRevisionHackVar", "true");
			}
			rval.deSerializeMe(objectIn);
			rval.Set("OlderFormatRevisionHackVar", (String) null);
			return rval;
		} finally {
			is.close();
		}
	}

	private void deserializeAsset(ComplexAsset rval, FTVAL bytes) throws Exception {
		InputStream is = bytes.getStream();
		try {
			ObjectInputStream objectIn = new ObjectInputStream(is);
			// The id is read only to move the stream past it, since the caller already supplies
			// the asset to fill.
			String id = (String) objectIn.readObject();
			rval.deSerializeMe(objectIn);
		} finally {
			is.close();
		}
	}

	@Override
	public void donePublishing(IPubSession session, MirrorQueue mq) throws AssetException {
		// Flushing first makes sure staged assets reach the target before superdonepublish
		// finishes the session.
		publishFlush(session, mq);
		ComplexAsset.superdonepublish(csHandle, assetPrimaryTableName, session, mq);
	}

	@Override
	public void abortPublishing(IPubSession session, MirrorQueue mq) throws AssetException {
		String sessionID = session.GetObjectId().toString();
		PublishTable pt = getPublishTable();
		// Discards all staged rows for the session before ComplexAsset cleans up the rest of the
		// publish.
		pt.deleteObjects(sessionID);
		ComplexAsset.superabortpublish(csHandle, assetPrimaryTableName, session, mq);
	}

	//
	// Everything else
	//
	@Override
	public FTValList inspect(String subtype, FTValList inputfields, String pubid) throws AssetException {
		return ComplexAsset.superinspect(csHandle, assetPrimaryTableName, subtype, inputfields, pubid);
	}

	@Override
	public IList getLegalSubtypes(String pubid) throws AssetException {
		return ComplexAsset.superGetLegalSubtypes(csHandle, assetPrimaryTableName, pubid);
	}

	@Override
	public boolean buildSearch(String optionalSubtype, SearchObject so, String primaryTableAlias, String prefix,
			FTValList attributes, boolean excludeFlag) throws AssetException {
		return ComplexAsset.superBuildSearch(csHandle, so, assetPrimaryTableName, optionalSubtype, primaryTableAlias,
				prefix, attributes, excludeFlag);
	}

	@Override
	public void readRevision(ComplexAsset ai, String assetID, String revision, int lazy) throws AssetException {
		FTVAL bytes = null;
		// For the older format with no snapshot of that revision, the current asset is read
		// instead and nothing else happens.
		if (!csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			bytes = getHistoryTable().readVersion(assetID, revision);
			if (bytes == null) {
				read(ai, assetID, lazy);
				return;
			}
		}
		// superreadrevision runs for both formats; only the older format then overlays the
		// snapshot, with the flag set on the asset during deserializeAsset.
		ai.superreadrevision(csHandle, assetID, revision, lazy);
		if (csHandle.IsTrackedNewFormat(assetPrimaryTableName)) {
			return;
		}
		try {
			ai.Set("OlderFormatRevisionHackVar", "true");
			deserializeAsset(ai, bytes);
			ai.Set("OlderFormatRevisionHackVar", (String) null);
		} catch (AssetException e) {
			throw e;
		} catch (Exception e) {
			throw new AssetException("Couldn't deserialize: " + e.getMessage());
		}
	}

	@Override
	public void readRevision(ComplexAsset ai, String assetID, String revision) throws AssetException {
		// Defaults lazy to 1.
		readRevision(ai, assetID, revision, 1);
	}

	@Override
	public void savePublishedObjects(String sessionID) throws AssetException {
		// Runs on the target side of publishFlush: each staged row is deserialized, checked
		// against tracking status, and saved in batches, and the staged rows are removed at the
		// end.
		PublishTable pt = getPublishTable();
		IListBasic objects = pt.readObjects(sessionID);
		boolean revTracked = isRevisionTracked();
		int numRows = objects.numRows();
		int objectsPerSave = 250;
		int i = 0;

		// load the configuration settings to read how many objects should be saved
		try {
			// Same property handling as mirrorAll, with its own key and a default of 250.
			int temp = Integer.parseInt(XcelProperties.getProperty(csHandle, "xcelerate.batchsavesizeonpublish")); //$NON-NLS-1$
			if (temp > 0) {
				objectsPerSave = temp;
			} else {
				log.warn("Configuration setting xcelerate.batchsavesizeonpublish can not be less then zero." + " Using default value (" + objectsPerSave + ") instead."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

		} catch (NumberFormatException e) {
			log.warn("Configuration setting xcelerate.batchsavesizeonpublish is incorrect." + " Using default value (" + objectsPerSave + ") instead."); //$NON-NLS-2$//$NON-NLS-3$
		}

		try {
			// Each batch array has room for min(objectsPerSave, rows left); for example 600 rows
			// with a batch of 250 give arrays of 250, 250 and 100.
			ComplexAsset[] assets = new ComplexAsset[(objectsPerSave > numRows) ? numRows : objectsPerSave];
			while (objects.moveToRow(3, i + 1)) {
				FTVAL bytes = objects.getFileContents(URLVALUE);
				ComplexAsset rval = deserialize(bytes);
				// i modulo objectsPerSave places the asset in the current batch array, since i
				// keeps counting across batches.
				assets[i % objectsPerSave] = rval;
				rval.get("status");

				if (revTracked) {
					// For tracked types, a tracking status of 1 makes the primary row be deleted
					// before the batch save.
					int stat = csHandle.getTrackingStatus(assetPrimaryTableName, rval.getAssetID());
					if (stat == 1) {
						rval.DeletePrimaryRow(csHandle);
					}
				}

				i++;

				// A batch is saved when it is full or when the last row has been read; the next
				// array is then sized for the rows left, which is zero after the final row.
				if (i % objectsPerSave == 0 || i == numRows) {
					saveAll(assets, true);
					log.debug(assets.length + " ASSETS_SAVED:" + assetPrimaryTableName);
					assets = new ComplexAsset[(objectsPerSave > numRows - i) ? numRows - i : objectsPerSave];
				}
			}
		} catch (NoSuchFieldException e) {
			String assetID = "";
			try {
				assetID = objects.getValue(ASSETID);
			} catch (NoSuchFieldException ex) {
			}

			log.error("Error saving asset " + assetPrimaryTableName + ":" + assetID, e);
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException("Missing field");
		} catch (AssetException e) {
			String assetID = "";
			try {
				assetID = objects.getValue(ASSETID);
			} catch (NoSuchFieldException ex) {
			}

			String errmsg = new StringBuilder().append("Error ").append(Integer.toString(csHandle.GetErrno()))
					.append(" saving or voiding assets during publish. ").append("Asset= ")
					.append(assetPrimaryTableName).append(":").append(assetID).append(".Error Message= ")
					.append(e.getMessage()).toString();

			log.error(errmsg, e);

			throw e;
		} catch (Exception e) {
			String assetID = "";
			try {
				assetID = objects.getValue(ASSETID);
			} catch (NoSuchFieldException ex) {
			}

			String errmsg = "Couldn't unpack serialized complex asset on target for asset " + assetPrimaryTableName
					+ ":" + assetID + "  (" + e.getMessage()
					+ ").  Probable cause is software version mismatch.  Check the target machine log file for details.";
			csHandle.SetErrno(gtrErrors.generalError);

			log.error(errmsg, e);

			throw new AssetException(errmsg);
		} catch (Error e) {
			String assetID = "";
			try {
				assetID = objects.getValue(ASSETID);
			} catch (NoSuchFieldException ex) {
			}

			String errmsg = "System-level error writing complex asset " + assetPrimaryTableName + ":" + assetID + "  ("
					+ e.getMessage() + ").  Check the target machine log file for details.";
			csHandle.SetErrno(gtrErrors.generalError);

			log.error(errmsg, e);

			throw new AssetException(errmsg);
		} finally {
			// Runs on success and failure alike: the list is flushed and the staged rows for the
			// session are deleted.
			objects.flush();
			pt.deleteObjects(sessionID);
		}
	}

	protected void CallCatalogManager(FTValList list) throws AssetException {
		csHandle.ClearErrno();
		// A false return is turned into an AssetException that carries the errno the catalog
		// manager left.
		if (!csHandle.CatalogManager(list)) {
			int result = csHandle.GetErrno();
			throw new AssetException("Error:errno=" + result + " on call to catalog manager " + assetPrimaryTableName);
		}
	}

	/**
	 * The query must return an id column; each id is added as a key mapped to this type name, so
	 * an id that appears twice keeps a single entry.
	 */
	protected void AddRows(FTValList referringAssets, String query) throws AssetException {
		IList result = QuerySQL(query);
		if (!result.hasData()) {
			return;
		}
		try {
			int i = 0;
			while (result.moveToRow(3, i + 1)) {
				String id = result.getValue("id");
				referringAssets.setValString(id, assetPrimaryTableName);
				i++;
			}
		} catch (NoSuchFieldException e) {
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException(e.getMessage());
		}
	}

	protected void ClearRows(String sqlStmt, String columnName) throws AssetException {
		StringBuffer sqlError = new StringBuffer();
		csHandle.ClearErrno();
		// The select runs without caching, under the table name as cache key.
		IList resultSet = csHandle.SQL(assetPrimaryTableName, sqlStmt, dummyResultName, -1, false, sqlError);
		if (resultSet == null) {
			int sqlErrorNo = csHandle.GetErrno();
			throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
		}
		csHandle.ClearErrno();
		csHandle.RegisterList(dummyResultName, null);
		FTValList list = new FTValList();
		list.setValString("ftcmd", "updaterows2");
		list.setValString("tablename", assetPrimaryTableName);
		list.setValString("updaterowNullColumns", columnName);
		try {
			int i = 0;
			// Row ids are sent as id0, id1, and so on; for three rows that gives id0, id1 and id2,
			// and updaterows2 sets columnName to null on those rows.
			while (resultSet.moveToRow(3, i + 1)) {
				list.setValString("id" + i, resultSet.getValue("id"));
				i++;
			}
			// With no matching rows, the catalog manager is not called.
			if (i > 0) {
				this.CallCatalogManager(list);
			}
		} catch (NoSuchFieldException e) {
			log.error(e, e);
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException(e.getMessage(), false);
		} finally {
			resultSet.flush();
		}
	}

	// Unsafe Query!!
	// Unsafe, KNOWN query. User input should never touch this!!
	protected IList QuerySQL(String sqlStmt) throws AssetException {
		return QuerySQL(sqlStmt, null, true);
	}

	protected IList QuerySQL(String sqlStmt, String extraTables) throws AssetException {
		return QuerySQL(sqlStmt, extraTables, true);
	}

	protected IList QuerySQL(String sqlStmt, boolean isCached) throws AssetException {
		return QuerySQL(sqlStmt, null, isCached);
	}

	protected IList QuerySQL(String sqlStmt, String extraTables, boolean isCached) throws AssetException {
		StringBuffer sqlError = new StringBuffer();
		csHandle.ClearErrno();

		// Extra tables are appended to the cache key; for a type named Widget with extra tables
		// AssetPublication, the key is Widget,AssetPublication.
		String cacheKey = assetPrimaryTableName;
		if (extraTables != null && extraTables.length() > 0) {
			cacheKey = cacheKey + "," + extraTables;
		}

		// Passing a null list name lets ICS name the result; that name is read back below so it
		// can be unregistered.
		IList resultSet = csHandle.SQL(cacheKey, sqlStmt, null, -1, isCached, sqlError);
		if (resultSet == null) {
			int sqlErrorNo = csHandle.GetErrno();
			throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
		}
		csHandle.ClearErrno();

		// Unregister the result list; uncached results are returned as a copy
		String resultName = resultSet.getName();
		if (!isCached) {
			GeneralListCopy copy = new GeneralListCopy(resultSet);
			resultSet.flush();
			csHandle.RegisterList(resultName, null);
			csHandle.ClearErrno();
			return copy;
		}
		csHandle.RegisterList(resultName, null);
		csHandle.ClearErrno();
		return resultSet;
	}

	protected IList QuerySQL(PreparedStmt stmt, StatementParam data) throws AssetException {
		return QuerySQL(stmt, data, true);
	}

	protected IList QuerySQL(PreparedStmt stmt, StatementParam data, boolean isCached) throws AssetException {
		StringBuffer sqlError = new StringBuffer();
		csHandle.ClearErrno();
		IList resultSet = csHandle.SQL(stmt, data, isCached);
		if (resultSet == null) {
			int sqlErrorNo = csHandle.GetErrno();
			throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
		}
		// Positioning at row 1 lets callers such as locate read the first row without moving
		// first.
		resultSet.moveTo(1);
		csHandle.ClearErrno();

		// Unregister the result list; uncached results are returned as a copy
		String resultName = resultSet.getName();
		if (!isCached) {
			GeneralListCopy copy = new GeneralListCopy(resultSet);
			resultSet.flush();
			csHandle.RegisterList(resultName, null);
			csHandle.ClearErrno();
			return copy;
		}
		csHandle.RegisterList(resultName, null);
		csHandle.ClearErrno();
		return resultSet;
	}

	protected int GetNumber(IList resultSet) throws AssetException {
		// Reads the first column of the first row; for example a value of 42 returns 42, and a
		// non-numeric value throws an AssetException with the general error code.
		resultSet.moveToRow(3, 1);
		try {
			String intValue = resultSet.getValue(resultSet.getColumnName(0));
			return Integer.parseInt(intValue);
		} catch (NoSuchFieldException e) {
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException("Should never get here");
		} catch (NumberFormatException e) {
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException("SQL returned a bad number");
		}
	}

	protected String quoteSQLString(String value) throws AssetException {
		return Properties.quoteSQLString(csHandle, value);
	}

	protected String prepareSQLDate(String value) throws AssetException {
		return Properties.prepareSQLDate(csHandle, value);
	}

	//
	// Dependencies
	//

	final protected void logDependency(boolean needed, String assetType, String assetID, int deptype)
			throws AssetException {
		// Does nothing when not needed or when the id is null or empty; otherwise the date
		// defaults to null and the status to OK, and only a nonzero deptype or a rendermode
		// starting with export triggers a lookup of the asset's real updateddate and status.
		if (!needed || assetID == null || assetID.length() == 0) {
			return;
		}
		String assetDate = null;
		String assetStatus = "OK";
		String rendermode = csHandle.GetVar("rendermode");
		boolean doingExport = rendermode != null && rendermode.startsWith("export");
		if (deptype != 0 || doingExport) {
			FTValList list = new FTValList();
			list.setValString("id", assetID);
			IList result = Asset.List(csHandle, list, null, assetType);
			// An asset the lookup cannot find records no dependency at all.
			if (result == null || !result.hasData()) {
				return;
			}
			try {
				assetDate = result.getValue("updateddate");
				assetStatus = result.getValue("status");
			} catch (NoSuchFieldException e) {
				log.error(e, e);
				csHandle.SetErrno(gtrErrors.generalError);
				throw new AssetException(e.getMessage(), false);
			}
			csHandle.RegisterList(result.getName(), null);
		}
		// The id is parsed into a Long, so it must be numeric.
		Render.TrackDependencies(csHandle, deptype, assetType, new Long(assetID), null, assetDate, assetStatus);
	}

	@Override
	public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
		// A new default properties object is returned on every call.
		return new AssetTypeProperties();
	}

	@Override
	public void copyFixDataForAssettype(IReplicate rep, Hashtable fixedassettypes, StringBuffer errors)
			throws AssetException {
		ComplexAsset.supercopyFixDataForAssettype(csHandle, assetPrimaryTableName, rep, fixedassettypes, errors);
	}

	/**
	 * Create an IAssetTypeDescriptor for the asset type handled by this asset manager.
	 * 
	 * @return Returns the IAssetTypeDescriptor for the asset type handled by this AssetType manager.
	 */
	@Override
	public IAssetTypeDescriptor createAssetTypeDescriptor() throws AssetException {
		IAssetTypeDescriptor rval = new ComplexAssetTypeDescriptor(assetPrimaryTableName);
		// The descriptor is filled from the database before it is returned.
		rval.read(csHandle);
		return rval;
	}

	@Override
	public void deleteassets(Map assetids) throws AssetException {
		ComplexAsset.superdeleteassets(csHandle, assetPrimaryTableName, assetids);
	}

	@Override
	public void deleteassetsNoLocks(Map assetids) throws AssetException {
		ComplexAsset.superdeleteassetsNoLocks(csHandle, assetPrimaryTableName, assetids);
	}

	@Override
	public void deleteHeterogeneousAssetsOneTypeNoLock(Hashtable assetTypeMap) throws AssetException {
		ComplexAsset.superdeleteHeterogeneousAssetsOneTypeNoLock(csHandle, assetPrimaryTableName, assetTypeMap);
	}

	@Override
	public IList getAuthParents(String[] assetids) throws AssetException {
		return ComplexAsset.supergetAuthParents(csHandle, assetPrimaryTableName, assetids);
	}

	@Override
	public ComplexAsset[] loadAll(String[] assetids, int deptype, int lazyRead) throws AssetException {
		return ComplexAsset.superLoadAll(csHandle, assetPrimaryTableName, assetids, deptype, lazyRead);
	}

	protected ComplexAsset[] loadList(String[] assetids, int deptype, int lazyRead) throws AssetException {
		return ComplexAsset.superLoadList(csHandle, assetPrimaryTableName, assetids, deptype, lazyRead);
	}

	@Override
	public ComplexAsset[] loadAll(IList inputList, String idfield, int deptype, int lazyRead) throws AssetException,
	NoSuchFieldException {
		return ComplexAsset.superLoadAll(csHandle, assetPrimaryTableName, inputList, idfield, deptype, lazyRead);
	}

	protected ComplexAsset[] loadList(IList inputList, String idfield, int deptype, int lazyRead)
			throws AssetException, NoSuchFieldException {
		return ComplexAsset.superLoadList(csHandle, assetPrimaryTableName, inputList, idfield, deptype, lazyRead);
	}

	@Override
	public void getPubDepsAll(ComplexAsset[] assets, AssetList assetlist, String listname) throws AssetException {
		ComplexAsset.superGetPubDepsAll(csHandle, assetPrimaryTableName, assets, assetlist, listname);
	}

	@Override
	public void saveAllNoLocks(ComplexAsset[] assets, boolean afterPublish, IAssetDataAccumulator ada)
			throws AssetException {
		ComplexAsset.superSaveAllNoLocks(csHandle, assetPrimaryTableName, assets, afterPublish, ada);
	}

	public void saveListNoLocks(ComplexAsset[] assets, boolean afterPublish, IAssetDataAccumulator ada)
			throws AssetException {
		ComplexAsset.superSaveListNoLocks(csHandle, assetPrimaryTableName, assets, afterPublish, ada);
	}

	@Override
	public void saveAllNoPubLock(ComplexAsset[] assets, boolean afterPublish) throws AssetException {
		ComplexAsset.superSaveAllNoPubLock(csHandle, assetPrimaryTableName, assets, afterPublish);
	}

	public void saveListNoPubLock(ComplexAsset[] assets, boolean afterPublish) throws AssetException {
		ComplexAsset.superSaveListNoPubLock(csHandle, assetPrimaryTableName, assets, afterPublish);
	}

	@Override
	public void saveAll(ComplexAsset[] assets, boolean afterPublish) throws AssetException {
		ComplexAsset.superSaveAll(csHandle, assetPrimaryTableName, assets, afterPublish);
	}

	public void saveList(ComplexAsset[] assets, boolean afterPublish) throws AssetException {
		ComplexAsset.superSaveList(csHandle, assetPrimaryTableName, assets, afterPublish);
	}

	@Override
	public String[] getAssetTypeDependents() throws AssetException {
		// First query the database
		String[] starting = ComplexAsset.superGetAssetTypeDependents(csHandle, assetPrimaryTableName);
		// Dependents found in the database are merged with any referrer asset managers whose
		// refersTo names this type; the Hashtable removes duplicates, and the result comes out in
		// Hashtable order, not discovery order.
		Hashtable ht = new Hashtable();
		int i = 0;
		while (i < starting.length) {
			String type = starting[i++];
			ht.put(type, type);
		}

		// Now run through the Asset types
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(csHandle);
		IList list = atm.getAllAssetManagerNames("com.zalralix.assetframework.interfaces.IReferrerAssetManager");

		try {
			i = 0;
			while (list.moveToRow(3, i + 1)) {
				String assetTypeName = list.getValue(ASSETTYPE);
				// The cast relies on getAllAssetManagerNames returning only types whose managers
				// implement IReferrerAssetManager.
				IReferrerAssetManager am = (IReferrerAssetManager) atm.locateAssetManager(assetTypeName);
				boolean isMember = am.refersTo(assetPrimaryTableName);
				if (isMember) {
					ht.put(assetTypeName, assetTypeName);
				}
				i++;
			}

			String[] rval = new String[ht.size()];
			i = 0;
			Enumeration types = ht.keys();
			while (types.hasMoreElements()) {
				rval[i++] = (String) types.nextElement();
			}
			return rval;
		} catch (NoSuchFieldException e) {
			log.error(e, e);
			csHandle.SetErrno(gtrErrors.generalError);
			throw new AssetException(e.getMessage());
		}
	}

	@Override
	public void deleteAssetType() throws AssetException {
		ComplexAsset.superDeleteAssetType(csHandle, assetPrimaryTableName);

		// Now let's try to remove ourselves from the asset type manager's
		// good graces.
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(csHandle);
		// The type is removed from the database first, then its entry is set to null in the asset
		// type manager.
		atm.setAsset(assetPrimaryTableName, null, null);
	}

	@Override
	public String getSubtypeOfAsset(String assetID) throws AssetException {
		return ComplexAsset.superGetSubtypeOfAsset(csHandle, assetPrimaryTableName, assetID);
	}

	@Override
	public String[] getAssetTypesOnWhichIDepend() throws AssetException {
		return ComplexAsset.superGetAssetTypesOnWhichIDepend(csHandle, assetPrimaryTableName);
	}

	@Override
	public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets) throws AssetException {
		ComplexAsset.superGetAssetsReferringToAssets(csHandle, assetPrimaryTableName, assets, referringAssets);
	}

	/**
	 * Holds one row for sortAlphabetically, with the lower-cased name kept as the sort key.
	 */
	protected class ListItem implements Comparable {

		protected String assetid;
		protected String assetName;
		protected String lowerAssetName;
		protected String assetDescription;

		/**
		 * Constructor for the ListItem object
		 * 
		 * @param assetid
		 *            the asset id
		 * @param assetName
		 *            the asset name, also used lower-cased for sorting
		 * @param assetDescription
		 *            the asset description
		 */
		public ListItem(String assetid, String assetName, String assetDescription) {
			this.assetid = assetid;
			this.assetName = assetName;
			this.assetDescription = assetDescription;
			// The lower-cased name is computed once with the default locale, so sorting does not
			// redo it on each comparison; a null name throws a NullPointerException here.
			lowerAssetName = assetName.toLowerCase();
		}

		/**
		 * @return the assetID
		 */
		public String getAssetID() {
			return assetid;
		}

		/**
		 * @return the assetName
		 */
		public String getAssetName() {
			return assetName;
		}

		/**
		 * @return the assetDescription
		 */
		public String getAssetDescription() {
			return assetDescription;
		}

		public String getSortName() {
			return lowerAssetName;
		}

		@Override
		public int compareTo(final Object o) {
			// An object that is not a ListItem compares as equal.
			if (!(o instanceof ListItem)) {
				return 0;
			}
			ListItem li = (ListItem) o;
			// Plain String order on the lower-cased names, by UTF-16 code unit, so apple sorts
			// before zebra.
			return getSortName().compareTo(li.getSortName());
		}
	}

	@Override
	public List<AttributeDef> getAttributeDefs(String subtype) throws AssetException {
		// The basic attribute definitions for the type are merged with the subclass's extended
		// definitions for the subtype.
		List<AttributeDef> basicAttributeList = Asset.getBasicAttributeDefs(csHandle, assetPrimaryTableName);
		return Asset.mergeAttributeList(basicAttributeList, getAttributesDefinitions(subtype));
	}

	/**
	 * get extended attribute definitions -- overridden by implementers
	 */
	protected abstract List<AttributeDef> getAttributesDefinitions(String subtype) throws AssetException;

	@Override
	public List<AttributeDef> getParentDefs(String subtype) throws AssetException {
		// No parent definitions by default.
		return null;
	}

	@Override
	public void trackDependencies(ICS ics, int dependencyType, ComplexAsset asset) throws AssetException {
	}

	/**
	 * Returns a new list of clones, so changes to the copies leave the input untouched; each
	 * element must be an AttributeDefImpl or the cast throws ClassCastException.
	 */
	protected static List<AttributeDef> cloneAttributeDefList(List<AttributeDef> in) {
		List<AttributeDef> ret = new ArrayList<AttributeDef>(in.size());
		for (int i = 0; i < in.size(); i++) {
			AttributeDefImpl inst = (AttributeDefImpl) in.get(i);
			ret.add((AttributeDef) inst.clone());
		}
		return ret;
	}

}
