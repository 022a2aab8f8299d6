package com.zalralix.assetframework.complexasset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.realtime.util.Util;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.util.Properties;
import com.zalralix.assetframework.util.gtrErrors;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ObjectCatalog;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.BulkAsset;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Asset implementation that routes each operation to the IAssetManager of its type. Capitalised
 * static methods and overrides call the manager and turn an AssetException into an errno or a null
 * result on the ICS. The lowercase super* helpers call the Asset or BulkAsset implementation
 * directly and turn a failing errno back into an AssetException. Lowercase instance hooks such as
 * set, get, gather and scatter are the overridable points behind the final capitalised methods.
 */
public class ComplexAsset extends BulkAsset implements IAssetInstance {

  /**
   * Transient, so after deserialization this field and assetManager stay null until initialize is
   * called again.
   */
  private transient IAssetTypeManager assetTypeManager;

  private static final String dummyResultName = "_DUMMYRESULT_";

  public static final String ASSETPUBTABLE = "AssetPublication";
  public static final String ASSETPUBASSETID = "assetid";
  public static final String ASSETPUBPUBID = "pubid";
  public static final String ONE = "1";
  public static final String SELECT_ = "SELECT ";
  public static final String _FROM_ = " FROM ";
  public static final String _WHERE_ = " WHERE ";
  public static final String EQUALS = "=";
  public static final String EMPTY = "";
  public static final String DUMMY_NAME = "dummy_name";
  public static final String LTGT = "<>";
  public static final String _AND_ = " AND ";
  public static final String _IN_LP = " IN (";
  public static final String RP = ")";
  public static final String COMMA = ",";
  public static final String _AS_ASSETID = " AS assetid";
  public static final String ASSETID = "assetid";

  protected transient IAssetManager assetManager;
  public static final String DEPTYPE_EXACT = "V";
  public static final String DEPTYPE_EXISTS = "E";
  public static final String DEPTYPE_GREATER = "G";

  /*
  **
  **  Constructors, and constructor-equivalents
  **
  */

  private static final long serialVersionUID = 4103275543787888588L;

  private static IAssetManager getAssetManager(ICS ics, String assetTypeName) throws AssetException {
    IAssetTypeManager myAssetTypeManager = AssetTypeManagerFactory.getATM(ics);
    return myAssetTypeManager.locateAssetManager(assetTypeName);
  }

  /**
   * Set the errno & error string.
   */
  private static void SetError(ICS ics, AssetException e) {
    // Substitutes -100 when no errno is set, so the code passed to ErrorCode.Set is never 0.
    // Callers test the errno with < 0 or != 0.
    int errno = ics.GetErrno();
    if (errno == 0) errno = -100;
    String msg = e.getMessage();
    StringWriter pw = new StringWriter();
    /* print stack */
    e.printStackTrace(new PrintWriter(pw));
    // Stores the message and the full stack trace text with the errno. The error is also logged
    // with the exception.
    ErrorCode.Set(ics, errno, new String[]{msg, pw.toString()});
    getLog().error("Error in ComplexAsset: " + msg, e);
  }

  /**
   * Restores the auxiliary data of an asset from an Object input stream that was
   * previously written with a call to <i>serializeMe</i>.
   * It is assumed that the base asset has already been deserialized.
   */
  public void deSerializeMe(java.io.ObjectInputStream objectIn) throws Exception {
    // if we are dealing with objects in the older format
    // the tmp variable value will be set, and we will not try to
    // deserialize auxiliary data
    if (!"true".equals(Get("OlderFormatRevisionHackVar"))) {
      readAuxiliaryBinaryData(objectIn);
    }
  }

  public void deSerializeMe(java.io.ObjectInputStream objectIn, boolean fileNameOnly) throws Exception {
    deSerializeMe(objectIn);
  }

  protected ComplexAsset(ICS ics, AssetType assetType) {
    this(ics, assetType, null);
  }

  protected ComplexAsset(ICS ics, AssetType assetType, Long id) {
    super(ics, assetType, id);
    try {
      // A failure here is recorded on the ICS and not thrown. The object is still constructed, but
      // its manager fields may be null.
      initialize(ics);
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  protected ComplexAsset(ICS ics, String typeName) {
    this(ics, typeName, null);
  }

  protected ComplexAsset(ICS ics, String typeName, Long id) {
    super(ics, LookupAssetType(ics, typeName), id);
    try {
      initialize(ics);
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  public final void initialize(ICS ics) throws AssetException {
    assetTypeManager = AssetTypeManagerFactory.getATM(ics);
    // The manager is looked up by the type's storage name, not by its display name.
    assetManager = assetTypeManager.locateAssetManager(getAssetType(ics).getStorageName());
  }

  public void deInitialize() {
    assetManager = null;
    assetTypeManager = null;
  }

  /**
   * Factory method for programmatic creation of locally defines assets.
   *
   * @param ics
   * @param typeName
   * @return a new asset of the appropriate dynamic type
   */
  public static final IAbstractBase Create(ICS ics, String typeName) {
    return Create(ics, typeName, null);
  }

  /**
   * Factory method for programmatic creation of locally defines assets.
   *
   * @param ics
   * @param typeName
   * @param assetId
   * @return a new asset of the appropriate dynamic type
   */
  public static final IAbstractBase Create(ICS ics, String typeName, Long assetId) {
    try {
      IAssetManager am = getAssetManager(ics, typeName);
      IAbstractBase asset = null;
      if (null == assetId) {
        asset = am.create();
        asset.Allocate(ics);
      } else {
        asset = am.create(assetId);
        // With an explicit id, the id is allocated only when no stored object of this type already
        // has it. An existing id is never allocated again.
        if (!Util.objectExists(ics, typeName, assetId)) {
          asset.Allocate(ics, String.valueOf(assetId));
        }
      }
      return asset;

    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  /*
   Get a list of the asset subtypes that may be legal for a given publication.
   @param ics  the ICS Object to access the assettype
   @param sAssetType The asset type
   @param pubid Publication id under which this operation is executed

   @return name and descriptions of the legal asset subtypes that may be
   applied to an asset of this type in the publication under
   consideration.
  */

  public static final IList getLegalSubtypes(ICS ics, String sAssetType, Long pubid) {
    try {

      IAssetManager am = getAssetManager(ics, sAssetType);
      String myPubID = null;
      if (pubid != null) {
        myPubID = pubid.toString();
      }
      IList myFieldList = am.getLegalSubtypes(myPubID);
      // Errno is cleared only on success. On failure, SetError records the error and null is
      // returned.
      ics.ClearErrno();
      return myFieldList;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  public static final IList superGetLegalSubtypes(ICS ics, String sAssetType, String pubid)
          throws AssetException {
    // a null pubid is passed on as null
    IList result = Asset.getLegalSubtypes(ics, sAssetType, pubid != null ? new Long(pubid) : null);
    if (result == null) {
      throw new AssetException(getErrorMessage(ics), false);
    }
    return result;
  }

  /*
   * buildSearch - superclass to heterogeneous Asset's buildSearch implementation
   */
  public static final boolean buildSearch(
          ICS ics,                     // the ICS to use
          SearchObject so,             // the search object
          String assettype,            // the assettype to search on
          String optionalSubtype,      // if specified, the subtype to search on
          String primaryTableAlias,    // the name of the asset table
          String prefix,               // the prefix used in variables
          FTValList attributes,        // name-value pairs, of the specific values
          boolean excludeFlag)         // if true, invert the search logic
  {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      return am.buildSearch(optionalSubtype, so, primaryTableAlias,
              prefix, attributes, excludeFlag);
    } catch (AssetException e) {
      SetError(ics, e);
      // On failure, the error is recorded and true is returned.
      return true;
    }
  }


  /**
   * Helper for superBuildSearch
   */
  public static final boolean superBuildSearch(
          ICS ics,
          SearchObject so,
          String assetType,
          String optionalSubtype,
          String primaryTableAlias,
          String prefix,
          FTValList attributes,
          boolean excludeFlag) throws AssetException {
    // Clears errno first so that a negative value afterwards comes from this search alone.
    ics.ClearErrno();
    boolean rval = Asset.buildSearch(ics, so, assetType, optionalSubtype,
            primaryTableAlias, prefix, attributes, excludeFlag);
    if (ics.GetErrno() < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
    return rval;
  }


  /*
   * Inspect
   * Returns the field info of the asset type.
   * @param sAssetType The type of asset to inspect
   * @param subtype  the subtype to inspect
   * @param fieldlist The list to fill; a new one is used if null
   * @param pubid The publication ID for which this operation is executed. */

  public static final FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid) {
    if (fieldlist == null) fieldlist = new FTValList();
    String pubIdString = null;
    if (pubid != null) {
      pubIdString = pubid.toString();
    }
    try {

      IAssetManager am = getAssetManager(ics, sAssetType);
      FTValList myFieldList = am.inspect(subtype, fieldlist, pubIdString);
      ics.ClearErrno();
      return myFieldList;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  /**
   * Helper for superInspect(ICS,String,String,String).

   * @param ics the ICS Object
   * @param assetType            See: Inspect
   * @param subtype                  See: Inspect
   * @param fieldList              See: Inspect
   * @param pubid                     See: Inspect
   * @return See: Asset
   */
  public static final FTValList superinspect
          (ICS ics,
           String assetType,
           String subtype,
           FTValList fieldList,
           String pubid)
          throws AssetException {

    Long pubIdLong = null;
    if (pubid != null) {
      pubIdLong = new Long(pubid);
    }

    FTValList result =
            Asset.Inspect(ics, assetType, subtype, fieldList, pubIdLong);
    if (result == null) {
      throw new AssetException(getErrorMessage(ics), false);
    }
    return result;
  }

  /**
   * Installs the asset type through its asset manager.
   * @param ics the ICS Object
   * @param schema the schema of the assettype
   * @param uploadDir the directory containing asset data
   * @param aclList the ACL list
   * @param bTrack TRUE tracking is turned on
   * @param sAssetType the assettype to install
   * @return 0 on success, else the errno
   **/

  public static final int Install(ICS ics,
                                  Vector schema,
                                  String uploadDir,
                                  String aclList,
                                  boolean bTrack,
                                  String sAssetType) {
    try {
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.install(schema, uploadDir, aclList, bTrack);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper to superInstall(ICS,Vector,String,String,boolean,String).
   *
   * @param ics        the ICS Object
   * @param schema               See: Install
   * @param uploadDir               See: Install
   * @param aclList             See: Install
   * @param bTrack        See: Install
   * @param assetType            See: Install
   */
  public static final void superinstall(ICS ics,
                                        Vector schema,
                                        String uploadDir,
                                        String aclList,
                                        boolean bTrack,
                                        String assetType)
          throws AssetException {

    // Calls Asset's Install directly, because this class's Install routes to the asset manager.
    int result = Asset.Install(ics, schema, uploadDir, aclList, bTrack,
            assetType);
    if (result != 0) {
      // Sets errno from the returned code before building the exception message from it.
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /*
   * Turns tracking on for this assetType
   * @param ics the ICS Object
   * @param sUploadDir the upload directory
   * @param iRevisions how many revisions to keep
   * @param sAssetType The type of asset for which tracking will be turned on
   */

  public static final int Track(ICS ics, String sUploadDir, int iRevisions, String sAssetType) {
    try {
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.enableTracking(sUploadDir, iRevisions);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper for superEnableTracking(String, String, int)
   * @exception AssetException Thrown when tracking cannot be done for this Asset type.
   */
  public static final void superenabletracking(ICS ics,
                                               String assetType,
                                               String uploadDir,
                                               int numRevisions)
          throws AssetException {
    // Calls Asset's Track directly, because this class's Track routes to the asset manager.
    int result = Asset.Track(ics, uploadDir, numRevisions, assetType);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Turns tracking off for this assetType.
   * @param ics the ICS Object
   * @param sAssetType The assettype name
   */
  public static final int Untrack(ICS ics, String sAssetType) {
    try {
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.disableTracking();
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper to superDisableTracking()
   * @exception AssetException Thrown when tracking cannot be turned off.
   */
  public static final void superdisabletracking(ICS ics, String assetType)
          throws AssetException {
    // Calls Asset's Untrack directly, because this class's Untrack routes to the asset manager.
    int result = Asset.Untrack(ics, assetType);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * De-Install this asset type through its asset manager.
   * @param ics the ICS Object
   * @param sAssetType the assettype to de-install
   * @return 0 on success, else the errno
   */
  public static final int Deinstall(ICS ics, String sAssetType) {
    try {
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.deinstall();
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper to superDeinstall()
   * @exception AssetException Thrown when the de-install has an abnormal
   * condition.
   */
  public static final void superdeinstall(ICS ics, String sAssetType)
          throws AssetException {
    // Calls Asset's Deinstall directly, because this class's Deinstall routes to the asset
    // manager.
    int result = Asset.Deinstall(ics, sAssetType);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Loads the asset for the specified id and revision.
   * @param ics the ICS Object
   * @param assettype the assettype to read
   * @param assetid the asset id to index
   * @param revision the revision to read
   * @return IAbstractBase to wrap the asset read.
   */
  public static final IAbstractBase LoadRevision(
          ICS ics, String assettype, Long assetid, Integer revision) {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      ComplexAsset ca = am.create();
      int errno = ca.ReadRevision(ics, assetid, revision);
      if (errno == 0) {
        return ca;
      }
      ics.SetErrno(errno);
      return null;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  /**
   * Instance method implementation for ReadRevision( ... ).
   * @param ics the ICS Object
   * @param assetID The id of the asset
   * @param revision The revision of the asset to read
   * @return 0 on success, else the errno
   */
  @Override
  public final int ReadRevision(ICS ics, Long assetID, Integer revision) {
    try {
      assetManager.readRevision(this, assetID.toString(), revision.toString(), 2);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper for superReadRevision( ... )
   * Restore a particular revision.
   * @param ics the ICS Object
   * @param assetID The id of the asset
   * @param revision The revision to read
   * @param lazy unused
   * @exception AssetException Thrown when cannot read a particular revision.
   */
  public final void superreadrevision(ICS ics, String assetID, String revision,
                                      int lazy
  )
          throws AssetException {
    try {
      // Calls the base ReadRevision, because this class's override routes to the asset manager.
      int result = super.ReadRevision(ics, new Long(assetID),
              new Integer(revision));
      if (result != 0) {
        throw new AssetException(getErrorMessage(ics), false);
      }
    } catch (NumberFormatException e) {
      ics.SetErrno(gtrErrors.generalError);
      throw new AssetException("Revision is an illegal number");
    }
  }

  /**
   * Roll back this asset Type.
   * @param ics the ICS Object to access the assettype
   * @param sAssetType the name of the assettype
   * @param assetID the asset id to roll back
   * @param iObjectVersion the current version of the asset
   * @param version the version to roll back do
   */
  public static int RollBack(ICS ics, String sAssetType, Long assetID, Integer iObjectVersion, int version) {
    try {
      // If iObjectVersion != null, question remains what the
      // iObjectVersion means.
      if (iObjectVersion != null) {
        ics.SetErrno(gtrErrors.generalError);
        throw new AssetException("Unimplemented feature");
      }
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.rollback(assetID.toString(), Integer.toString(version));
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper for superRollBack( ... )
   * Roll back this asset Type
   * @param sAssetType The name of the assettype
   * @param assetID The id of the asset
   * @param version The version to roll back do
   * @param ics the ICS Object
   * @exception AssetException Thrown when cannot roll back.
   */
  public static final void superrollback(ICS ics, String sAssetType,
                                         String assetID, String version)
          throws AssetException {
    // The version is not passed on, so Asset.RollBack receives null and does not reject the call.
    int errcode = Asset.RollBack(ics, sAssetType, new Long(assetID), null,
            Integer.parseInt(version));
    if (errcode != 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * CheckOut this asset Type.
   * @param ics the ICS Object to access the asset type
   * @param sAssetType The type of asset to check out
   * @param assetID The ID of the asset to check out
   * @param iObjectVersion The current version of the asset to check out
   */
  public static int CheckOut(ICS ics, String sAssetType, Long assetID, Integer iObjectVersion) {
    try {
      // If iObjectVersion != null, question remains what the
      // iObjectVersion means.
      if (iObjectVersion != null) {
        ics.SetErrno(gtrErrors.generalError);
        throw new AssetException("Unimplemented feature");
      }
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.checkout(assetID.toString());
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      int errno = ics.GetErrno();
      // Errno -10014 and positive errnos are returned without being recorded through SetError. A
      // failure with no errno set is recorded, so it returns -100 rather than 0.
      if (errno <= 0 && errno != -10014) {
        SetError(ics, e);
      }
      return ics.GetErrno();
    }
  }

  /**
   * Helper for superCheckOut( ... )
   * @param ics the ICS Object to access the assettype
   * @param sAssetType the name of the assettype
   * @param assetID the asset id to check out
   * @exception AssetException Thrown when cannot check out.
   */
  public static final void supercheckout(ICS ics, String sAssetType,
                                         String assetID)
          throws AssetException {
    int errcode = Asset.CheckOut(ics, sAssetType, new Long(assetID), null);
    if (errcode != 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Gets the next revision to this asset.
   * @param ics the ICS Object
   * @return the next revision to this asset
   */
  public final String getCurrentVersion(ICS ics) {
    // Returns the revision after the current one as a string. For example, GetRevision 3 gives
    // "4".
    return new StringBuffer().append(GetRevision(ics) + 1).toString();
  }

  /*
   * Gets the last revision of this asset
   */
  public final String getLastVersion(ICS ics) {
    // Returns the current revision as a string. For example, 3 gives "3".
    int lastVersion = GetRevision(ics);

    return new StringBuffer().append(lastVersion).toString();
  }

  /*
   * CheckIn this asset Type
   */
  @Override
  public int CheckIn(ICS ics, String sAnnotation, boolean bLeave) {
    try {
      assetManager.checkin(this, sAnnotation, bLeave);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper for superCheckIn( ... ) *
   */
  public final String supercheckin(ICS ics,
                                   String sAnnotation,
                                   boolean bLeave)
          throws AssetException {
    // Captured before the check-in runs, so it reflects the revision as it stood beforehand. For
    // example, revision 3 returns "4".
    String currentVersion = getCurrentVersion(ics);
    if (currentVersion == null)
      currentVersion = "1";
    int errcode = super.CheckIn(ics, sAnnotation, bLeave);
    if (errcode != 0)
      throw new AssetException(getErrorMessage(ics), false);
    return currentVersion;
  }

  /**
   * UndoCheckOut from this asset Type
   * @param ics the ICS Object
   * @param bRevert should the version be reverted
   * True to revert, False not to revert.
   */
  @Override
  public int UndoCheckOut(ICS ics, boolean bRevert) {
    // Only the reverting undo goes through the manager, which receives the current revision. A
    // non-reverting undo uses the base behaviour unchanged.
    if (bRevert == false) return super.UndoCheckOut(ics, bRevert);

    try {
      String lastVersion = getLastVersion(ics);
      assetManager.undocheckout(this, lastVersion);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper to superUndoCheckOut(ICS, String)
   * Undoes the check-out with revert.
   *
   * @param ics the ICS Object
   * @param lastVersion the last version to be restored.
   * @exception AssetException Thrown when the undo check-out fails.
   */
  public final void superundocheckout(ICS ics, String lastVersion)
          throws AssetException {
    int errcode = super.UndoCheckOut(ics, true);
    if (errcode != 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Delete a revision of this asset Type.
   * @param sAssetType the asset type
   * @param assetID the asset id
   * @param revision the revision to delete
   */
  public static int DeleteRevision(ICS ics, String sAssetType, Long assetID, Integer revision) {
    try {
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.deleteRevision(assetID.toString(), revision.toString());
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper for DeleteRevision
   * @param version the version to delete
   * @exception AssetException To signal to the caller that an abnormal condition occured.
   */
  public static final void superdeleterevision(ICS ics,
                                               String sAssetType,
                                               String assetID,
                                               String version)
          throws AssetException {
    int errcode = Asset.DeleteRevision(ics, sAssetType, new Long(assetID),
            new Integer(version));
    if (errcode != 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * returns the template that satisfies the subtype params in factors.
   * @param ics ICS
   * @param type AssetType
   * @param factors FTValList
   * @return the objectid of best matching template.
   */

  public static Long getTemplate(ICS ics, AssetType type, FTValList factors) {
    try {
      IAssetManager am = getAssetManager(ics, type.getStorageName());
      String templateID = am.getTemplate(factors);
      // A null or empty id from the manager falls back to Asset's template lookup. A non-numeric
      // id throws NumberFormatException, which is not caught.
      if (templateID == null || templateID.length() == 0)
        return Asset.getTemplate(ics, type, factors);
      else
        return new Long(templateID);
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  /**
   * Make a list of pubdependencies.
   *
   * @param ics the ICS Object
   * @param assetList the <b>AssetList</b> that will hold a dependency list for the asset represented
   */
  @Override
  public final void getPubDependencies(ICS ics, AssetList assetList) {
    try {
      // The manager adds its dependencies before the base class adds its own.
      assetManager.getAssetDependencies(assetList, this);
      super.getPubDependencies(ics, assetList);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  //for use in implementing getPubDependencies

  public static void addToDepList(
          ICS cs, AssetList al, String assetType, String assetID) {
    // Dependencies added without a type are exact (V). assetID must parse as a long.
    al.add(cs, assetType, new Long(assetID), DEPTYPE_EXACT);
  }

  public static void addToDepList(
          ICS cs, AssetList al, String assetType, String assetID,
          String depType
  ) {
    al.add(cs, assetType, new Long(assetID), depType);
  }

  public static void addToDepList(
          ICS cs, AssetList al, String assetType, String assetID,
          int depType
  ) {
    String dep;
    // Maps 0 to E (exists), 1 to G (greater) and 2 to V (exact). Any other value passes a null
    // dependency type on.
    switch (depType) {
      case 0:
        dep = DEPTYPE_EXISTS;
        break;
      case 1:
        dep = DEPTYPE_GREATER;
        break;
      case 2:
        dep = DEPTYPE_EXACT;
        break;
      default:
        dep = null;
        break;
    }
    addToDepList(cs, al, assetType, assetID, dep);
  }

  /**
   * Copy the attributes
   *
   */

  public static final void CopyFixDataForAssettype(
          ICS ics, String assettype, IReplicate rep, Hashtable fixedassettypes,
          StringBuffer errors) {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      am.copyFixDataForAssettype(rep, fixedassettypes, errors);
      ics.ClearErrno();
    } catch (AssetException e) {
      // The message is appended to errors as well as recorded on the ICS.
      errors.append(e.getMessage());
      SetError(ics, e);
    }
  }

  public static final void supercopyFixDataForAssettype(
          ICS ics, String assettype, IReplicate rep, Hashtable fixedassettypes,
          StringBuffer errors) throws AssetException {
    Asset.CopyFixDataForAssettype(ics, assettype, rep, fixedassettypes, errors);
    // The errno is not cleared first here, so a negative errno left by earlier code also throws.
    if (ics.GetErrno() < 0)
      throw new AssetException(getErrorMessage(ics), false);
  }

  public static final IAbstractBase Load(
          ICS ics,
          Long lObjectId,
          Integer iObjectVersion,
          boolean bLock,
          String sAssetType
  ) {
    // Defaults to dependency type -1 and lazy mode 2.
    return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType,
            new Integer(-1), 2);
  }

  public static final IAbstractBase Load(
          ICS ics,
          Long lObjectId,
          Integer iObjectVersion,
          boolean bLock,
          String sAssetType,
          int lazy
  ) {
    return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType,
            new Integer(-1), lazy);
  }

  public static final IAbstractBase Load(
          ICS ics,
          Long lObjectId,
          Integer iObjectVersion,
          boolean bLock,
          String sAssetType,
          Integer deptype
  ) {
    return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, deptype,
            2);
  }

  /*
  **   superLoad
  */

  public static final IAbstractBase Load
          (
                  ICS ics,              //the ICS Object to access the assettype
                  Long lObjectId,       // id of the asset
                  Integer iObjectVersion,  // version of the asset
                  boolean bLock,           // flag to lock the asset
                  String sAssetType,        // the name of the asset type
                  Integer deptype,          // dependent value type
                  int lazy
          ) {
    // Tries the asset cache first. On a hit, no read happens and only the dependencies are
    // recorded again.
    ComplexAsset ca =
            (ComplexAsset) Asset.getFromCache(ics,
                    new AssetIdImpl(sAssetType, lObjectId), lazy,
                    iObjectVersion);
    if (null == ca) {
      if (Asset.isAssetCacheAvailable(ics, sAssetType)) {
        // When a cache exists for the type, this variable is set before the read.
        ics.SetVar("forceUseRealFileName", "true");
      }
      try {
        IAssetManager am = getAssetManager(ics, sAssetType);
        ca = am.create();
        // deptype is unboxed here, so this path needs a non-null deptype. The cache-hit branch
        // treats null as -1.
        if (ca.Read(ics, lObjectId, iObjectVersion, bLock, deptype.intValue(),
                lazy) != 0) {
          return null;
        }
        // The read result is cached only when the loaded id matches the requested one.
        if (null != ca.GetObjectId() && ca.GetObjectId().equals(lObjectId)) {
          Asset.handleCachePostRead(ics, ca, lazy, iObjectVersion);
        }
        // Session tags come from "fwtags", split on ';'. For example, "a;b" gives [a, b], and a
        // missing or empty value gives an empty list.
        String tags = ics.GetVar("fwtags");
        if (tags != null && tags.length() > 0) {
          String[] tagArray = tags.split(";");
          ca.setTags(Arrays.asList(tagArray));
        }
        else
        {
        	ca.setTags(Collections.EMPTY_LIST);
          }
      } catch (AssetException e) {
        SetError(ics, e);
        return null;
      }
    } else {
      int depType = (deptype == null ? -1 : deptype.intValue());
      ca.trackCachedDependencies(ics, depType);
    }
    return ca;
  }

  @Override
  public void trackCachedDependencies(ICS ics, int dependencyType) {
    super.trackCachedDependencies(ics, dependencyType);

    // re-check for dependency changes.
    try {
      assetManager.trackDependencies(ics, dependencyType, this);
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  public static final IAbstractBase Load(
          ICS ics, String sField, String sValue, String sAssetType
  ) {
    // Defaults to dependency type -1, lazy mode 2 and no site.
    return Load(ics, sField, sValue, sAssetType, new Integer(-1),
            2, null);
  }

  public static final IAbstractBase Load(
          ICS ics, String sField, String sValue, String sAssetType, int lazy
  ) {
    return Load(ics, sField, sValue, sAssetType, new Integer(-1),
            lazy, null);
  }

  public static final IAbstractBase Load(
          ICS ics,
          String sField, String sValue,
          String sAssetType,
          Integer depType,
          String site
  ) {
    return Load(ics, sField, sValue, sAssetType, depType,
            2, site);
  }

  /**
   * Loads the asset whose field sField has the value sValue.
   * @param ics
   * @param sField the field to match
   * @param sValue the value of the field
   * @param sAssetType the asset type
   * @param deptype dependency type
   * @param lazy the lazy-load mode
   * @param site optional site
   * @return the loaded asset, or null on failure.
   */

  public static final IAbstractBase Load(
          ICS ics,                 // the ICS Object to access the assettype
          String sField,           // the field to match
          String sValue,           // the value of the field
          String sAssetType,        // the asset type
          Integer deptype,          // dependent value type
          int lazy,
          String site               // optional arg, for existing sites
  ) {
    try {

      IAssetManager am = getAssetManager(ics, sAssetType);
      ComplexAsset ca = am.create();
      FTValList list = new FTValList();
      // The lookup matches a single field. "site" is added only when one is given.
      list.setValString(sField, sValue);
      if (site != null) {
        list.setValString("site", site);
      }
      // deptype is unboxed here, so it must not be null.
      if (ca.Read(ics, list, deptype.intValue(), lazy) != 0) {
        return null;
      }
      return ca;

    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  /**
   * Does the implementation work for Load(String, String)
   */
  @Override
  public final int Read(ICS ics, FTValList list, int deptype, int lazy) {
    try {
      assetManager.read(this, list, deptype, lazy);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }

  }

  /**
   * Helper for method Load()
   * @param list See: IAssetManager.read
   * @param deptype dependency type (exact, group, exists) See: Asset.Read
   * @param lazyLoad See: Asset.Load
   */
  public final void superread
          (
                  ICS ics,
                  FTValList list,
                  int deptype,
                  int lazyLoad)
          throws AssetException {
    int result = super.Read(ics, list, deptype, lazyLoad);
    // Any result but 0, a missing row (-101) included, throws.
    if (result != 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Publishes this asset through its asset manager.
   * @param ics
   * @param pubSession
   * @param mq
   */
  @Override
  public final void mirror(ICS ics, IPubSession pubSession,
                           MirrorQueue mq) {
    try {
      assetManager.publishAsset(pubSession, mq, this);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  public final void superpublish(ICS ics, IPubSession session, MirrorQueue mq)
          throws AssetException {
    super.mirror(ics, session, mq);
  }

  public static boolean mirrorAbort(
          ICS ics, AssetType aType, IPubSession session, MirrorQueue mq) {
    String typeName = aType.getStorageName();
    try {
      IAssetManager am = getAssetManager(ics, typeName);
      am.abortPublishing(session, mq);
    } catch (AssetException e) {
      SetError(ics, e);
      return false;
    }
    return true;
  }

  public static final void superabortpublish(ICS ics, String assetType,
                                             IPubSession session, MirrorQueue mq)
          throws AssetException {
    // Asset's mirrorAbort reports failure by returning false. The errno detail then supplies the
    // message.
    AssetType aType = LookupAssetType(ics, assetType);
    if (!Asset.mirrorAbort(ics, aType, session, mq)) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final boolean mirrorEnd(
          ICS ics, AssetType aType, IPubSession session, MirrorQueue mq) {
    String typeName = aType.getStorageName();
    try {
      IAssetManager am = getAssetManager(ics, typeName);
      am.donePublishing(session, mq);
    } catch (AssetException e) {
      SetError(ics, e);
      return false;
    }
    return true;
  }

  public static final void superdonepublish(ICS ics, String assetType,
                                            IPubSession session, MirrorQueue mq)
          throws AssetException {
    AssetType aType = LookupAssetType(ics, assetType);
    if (!Asset.mirrorEnd(ics, aType, session, mq)) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Flush the data for the given session.
   * Throws an exception if it fails.
   * @param ics
   * @param assetType
   * @param session
   * @param mq
   */

  public static final void publishFlush(ICS ics,
                                        String assetType,
                                        IPubSession session,
                                        MirrorQueue mq)
          throws AssetException {

    // Unlike the other wrappers, this one lets the AssetException propagate unchanged.
    IAssetManager am = getAssetManager(ics, assetType);
    am.publishFlush(session, mq);
  }

  /**
   * Determines whether or not objects of the given asset type are revision-tracked.
   * @param ics
   * @param assetTypeName
   * @return true or false
   */

  public static final boolean isRevisionTracked(ICS ics, String assetTypeName) {
    // Answered by the object catalog, not by the asset manager.
    return ObjectCatalog.IsTracked(ics, assetTypeName);
  }

  /**
   * Reads the asset with the given id, checking it out first if bLock is set.
   */


  @Override
  public final int Read(
          ICS ics,
          Long lId,
          Integer iObjectVersion,
          boolean bLock,
          int deptype,
          int lazy) {
    try {
      // Any non-null version is rejected with errno generalError, so CheckOut below always receives
      // null.
      if (iObjectVersion != null) {
        ics.SetErrno(gtrErrors.generalError);
        throw new AssetException("Unimplemented functionality");
      }
      // With bLock set, the asset is checked out first, and a non-zero check-out result is
      // returned without reading.
      if (bLock) {
        int rval = CheckOut(ics, assetManager.getAssetTypeName(), lId,
                iObjectVersion);
        if (rval != 0) {
          return rval;
        }
      }
      assetManager.read(this, lId.toString(), deptype, lazy);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }

  }

  /**
   * Helper for method Load( ...)
   * @param assetID the id of the asset to read
   * @param deptype dependency type
   * @param lazyLoad the lazy-load mode
   * @see Asset.Load
   */
  public final void superread(ICS ics, String assetID, int deptype, int lazyLoad) throws AssetException {
    int result = super.Read(ics, new Long(assetID), null, false,
            deptype, lazyLoad);
    // Result 0 returns normally. For any other result, a missing row (-101) included, this throws
    // only when the ICS errno is negative.
    if (result != 0) {
      StringBuffer msg =
              new StringBuffer("FIXME: About to throw an exception " +
                      "that would ordinarly not produce a stack " +
                      "trace.  More info:  ");
      msg.append("Errno: ").append(ics.GetErrno()).
              append(" result of super.Read(): ")
              .append(result).append(" ");

      if (ics.GetErrno() < 0) {
        msg.append("This probably really is an error... ");
        msg.append("Error message: ").append('[').
                append(getErrorMessage(ics)).append(']');
        throw new AssetException(msg.toString(), false);
      } else {
        msg.append("Result indicates no rows returned by super.Read() ").
                append("which is not really an error in this case... ").
                append("Error message: ").append('[').
                append(getErrorMessage(ics)).append(']');
      }
    }
  }

  /*
  **
  **  Output methods both attached to the class and stand-alone.
  **
  */
  @Override
  public final int Save(ICS ics, boolean update) {
    try {
      // Session tags are applied before the manager saves. setAssetTags keeps tags that are
      // already set.
      setAssetTags(ics, this);
      assetManager.save(this, update);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public final void supersave(ICS ics, boolean update) throws AssetException {
    int result = super.Save(ics, update);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  @Override
  protected final int SaveNoPubLock(ICS ics, boolean update) {
    try {
      assetManager.saveNoPubLock(this, update);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public final void supersaveNoPubLock(ICS ics, boolean update)
          throws AssetException {
    int result = super.SaveNoPubLock(ics, update);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  @Override
  protected final int SaveNoLocks(ICS ics, boolean update,
                                  IAssetDataAccumulator ada) {
    try {
      assetManager.saveNoLocks(this, update, ada);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public final void supersaveNoLocks
          (
                  ICS ics,
                  boolean update,
                  IAssetDataAccumulator ada)
          throws AssetException {
    int result = super.SaveNoLocks(ics, update, ada);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /*
  ** Share the asset
  *
  */
  @Override
  public final int Share(ICS ics, String publist) {
    try {
      assetManager.share(this, publist);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public final void supershare(ICS ics, String publist) throws AssetException {
    int result = super.Share(ics, publist);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /*
  **
  **  Asset manipulation methods
  **
  */
  /**
   * Delete this asset.
   * *
   */
  @Override
  public final int Delete(ICS ics) {
    try {
      assetManager.delete(this);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper for Delete method()
   */
  public final void superdelete(ICS ics)
          throws AssetException {
    int result = super.Delete(ics);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Soft delete this asset.
   * set the dummy_name  to the asset name
   * @return errno
   */
  @Override
  public final int Void(ICS ics) {
    try {
      // The name is copied into dummy_name before the soft delete, so the manager sees both
      // fields.
      String dummy_name = Get("name");
      Set(DUMMY_NAME, dummy_name);

      assetManager.softDelete(this);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  /**
   * Helper for Void()
   *
   */
  public final void supersoftdelete(ICS ics)
          throws AssetException {
    int result = super.Void(ics);
    if (result != 0) {
      ics.SetErrno(result);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Get the id of the asset
   * @return assetid
   */
  @Override
  public final String getAssetID() {
    // Returns null for an asset that has no id yet.
    Long id = GetObjectId();
    if (id == null) {
      return null;
    }
    return id.toString();
  }

  public static final void notifyOfVoid(
          ICS ics,
          String assetType, Long id,
          String mainAssetType) {
    try {
      removeReferences(ics, mainAssetType, assetType, id.toString());
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  private static void removeReferences(ICS ics, String mainAssetType,
                                       String assetType, String assetID)
          throws AssetException {
    IAssetManager am = getAssetManager(ics, mainAssetType);
    am.removeAssetDependency(assetType, assetID);
  }

  /**
   * Helper for notifyOfVoid(ICS, String, Long, String)
   */
  public static void superRemoveReferences
          (ICS ics,
           String mainAssetType,
           String assetType,
           String assetID)
          throws AssetException {

    Asset.notifyOfVoid(ics, assetType, new Long(assetID), mainAssetType);
    // Any non-zero errno throws here, including a positive one.
    if (ics.GetErrno() != 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final void notifyOfGetReferring(ICS ics, String assetType,
                                                Long id, String mainAssetType,
                                                FTValList referringAssets) {
    try {
      listReferrers(ics, mainAssetType, assetType, id.toString(),
              referringAssets);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  private static final void listReferrers(ICS ics, String mainAssetType,
                                          String assetType, String assetID,
                                          FTValList referringAssets)
          throws AssetException {
    IAssetManager am = getAssetManager(ics, mainAssetType);
    am.listAssetReferers(assetType, assetID, referringAssets);
  }

  /**
   * Helper for method notifyOfGetReferring() *
   */
  public static final void superListReferrers
          (ICS ics,
           String mainAssetType,
           String assetType,
           String assetID,
           FTValList referringAssets)
          throws AssetException {
    Asset.notifyOfGetReferring(ics, assetType, new Long(assetID),
            mainAssetType, referringAssets);
    if (ics.GetErrno() != 0) {
      // Errno -500 is treated as no referrers and returns quietly. Any other non-zero errno
      // throws.
      if (ics.GetErrno() == -500) {
        return;
      }
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /*
  **
  **  Attribute manipulation methods
  **
  */
  /*
  ** Get the name attribute of the asset.
  *
  */
  @Override
  public String getName() {
    return this.Get("name");
  }

  /*
  ** Set the name attribute of the asset.
  ** @param name the new name of the asset
  *
  */
  @Override
  public void setName(String name) {
    this.Set("name", name);
  }

  @Override
  public void Reorder(ICS ics, String attributename, IList list) {
    // Failures are only logged: errno is neither set nor cleared, and the caller gets no signal.
    try {
      reorder(ics, attributename, list);
      ics.ClearErrno();
    } catch (Exception e) {
      getLog().error("Reordering failure", e);
    }
  }

  public void reorder(ICS ics, String attributename, IList list)
          throws NoSuchFieldException {
    super.Reorder(ics, attributename, list);
  }

  @Override
  public void RemoveMembers(ICS ics, String attributename, IList list) {
    try {
      removeMembers(ics, attributename, list);
      ics.ClearErrno();
    } catch (Exception e) {
      getLog().error("Failure removing members", e);
    }
  }

  public void removeMembers(ICS ics, String attributename, IList list)
          throws NoSuchFieldException {
    super.RemoveMembers(ics, attributename, list);
  }

  @Override
  public void AddMembers(ICS ics, String attributename, IList list) {
    try {
      addMembers(ics, attributename, list);
      ics.ClearErrno();
    } catch (Exception e) {
      getLog().error("Failure adding members", e);
    }
  }

  public void addMembers(ICS ics, String attributename, IList list)
          throws NoSuchFieldException {
    super.AddMembers(ics, attributename, list);
  }

  @Override
  public void ChangeRef(ICS ics, String attributename, IList list) {
    try {
      changeRef(ics, attributename, list);
      ics.ClearErrno();
    } catch (Exception e) {
      getLog().error("Failure changing ref", e);
    }
  }

  public void changeRef(ICS ics, String attributename, IList list)
          throws NoSuchFieldException {
    super.ChangeRef(ics, attributename, list);
  }


  @Override
  public final void Gather(
          ICS ics,
          String sPrefix,
          boolean excludeFlag,
          FTValList attributes) {
    try {
      gather(ics, sPrefix, excludeFlag, attributes);
      ics.ClearErrno();
    } catch (Exception e) {
      getLog().error("Failure in Gather", e);
    }
  }

  public void gather(
          ICS ics,
          String sPrefix,
          boolean excludeFlag,
          FTValList attributes) {
    super.Gather(ics, sPrefix, excludeFlag, attributes);
  }

  /**
   * Scatters Attributes from a FTValList
   * @param ics ICS Object
   * @param sPrefix  See: Asset.Scatter(ICS,String,boolean,FTValList
   * @param excludeFlag  See: Asset.Scatter(ICS,String,boolean,FTValList
   * @param attributes  See: Asset.Scatter(ICS,String,boolean,FTValList
   */
  @Override
  public final void Scatter
          (ICS ics,
           String sPrefix,
           boolean excludeFlag,
           FTValList attributes) {
    // Errno is cleared after every scatter.
    scatter(ics, sPrefix, excludeFlag, attributes);
    ics.ClearErrno();
  }

  /**
   * Helper for Scatter(ICS,String,boolean,FTValList).
   * *
   */
  public void scatter
          (ICS ics,
           String sPrefix,
           boolean excludeFlag,
           FTValList attributes) {
    super.Scatter(ics, sPrefix, excludeFlag, attributes);
  }

  /**
   * Set the asset subtype.
   * @param ics the ICS Object
   * @param subtype the subtype to set the asset
   */
  @Override
  public final void SetSubtype(ICS ics, String subtype) {
    // Errno is cleared after every subtype change.
    setSubtype(ics, subtype);
    ics.ClearErrno();
  }

  /**
   * Helper for SetSubtype(ICS, String)
   * Set the asset subtype
   */
  public void setSubtype(ICS ics, String subtype) {
    super.SetSubtype(ics, subtype);
  }

  /**
   * Override from IAsset
   * @param lt the LockTable Object
   */
  @Override
  public final void GetLockNamesOfRelations(LockTable lt) {
    // Final entry point. Subclasses extend getLockNamesOfRelations instead.
    getLockNamesOfRelations(lt);
  }

  /**
   * Override from IAsset-enhance the the LockTable with names from the objects relations.
   * @param lt a LockTable Object to load
   */
  @Override
  public void getLockNamesOfRelations(LockTable lt) {
    super.GetLockNamesOfRelations(lt);
  }

  /**
   * Final, so subclasses customise field writes through set.
   */
  @Override
  public final void Set(String fieldname, String strValue) {
    set(fieldname, strValue);
  }

  @Override
  public void set(String fieldname, String strValue) {
    super.Set(fieldname, strValue);
  }

  /**
   * Final, so subclasses customise field reads through get.
   */
  @Override
  public final String Get(String fieldname) {
    return get(fieldname);
  }

  @Override
  public String get(String fieldname) {
    return super.Get(fieldname);
  }

  public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics,
                                                               String typeName) {
    try {
      IAssetManager am = getAssetManager(ics, typeName);
      IAssetTypeDescriptor desc = am.createAssetTypeDescriptor();
      ics.ClearErrno();
      return desc;

    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  /*
  **
  **  Miscellaneous methods
  **
  */
  /**
   * Saves the auxiliary data of this asset into the specified output stream.<br>
   * @param x the objectOutputStream to dump
   */
  public void serializeMe(java.io.ObjectOutputStream objectOut)
          throws java.io.IOException {
    // if we are dealing with objects in the older format
    // the tmp variable value will be set, and we will not try to
    // serialize auxiliary data
    if (!"true".equals(Get("OlderFormatRevisionHackVar"))) {
      writeAuxiliaryBinaryData(objectOut);
    }
  }

  public void serializeMe(java.io.ObjectOutputStream objectOut, boolean fileNameOnly)
          throws java.io.IOException {
    serializeMe(objectOut);
  }

  /**
   * Falls back to the errno when no detail is set. For example, errno -100 gives "number-100 (No
   * description provided)".
   */
  public static String getErrorMessage(ICS ics) {
    String message = ics.GetVar("errdetail1");
    if (message == null) {
      return "number" + ics.GetErrno() + " (No description provided)";
    }
    return message;
  }

  private static IList QuerySQL(ICS csHandle, String sqlStmt, String tableName)
          throws AssetException {


    StringBuffer sqlError = new StringBuffer();
    // Clears errno before the call, so the errno read after a null result comes from this
    // statement alone.
    csHandle.ClearErrno();

    csHandle.SetVar("tablename", tableName);
    IList resultSet = csHandle.SQL(tableName, sqlStmt, dummyResultName, -1,
            true, sqlError);
    if (resultSet == null) {
      int sqlErrorNo = csHandle.GetErrno();
      throw new AssetException("SQL statement failed " + sqlErrorNo +
              ":" + sqlError);
    } else {

      // Unregisters the result name after a successful query, so each call can reuse
      // _DUMMYRESULT_. The caller holds the returned list directly.
      csHandle.RegisterList(dummyResultName, null);
      csHandle.ClearErrno();
      return resultSet;
    }
  }

  public boolean isVoided() {
	  // Only a status of exactly "VO" counts as voided. A missing status counts as not voided.
	  String property = this.get("status");
	  if (property == null) {
		  return false;
	  }

	  return (property.compareTo("VO") == 0);
  }

  public static IList findLegalAssets(ICS ics, String assetType, IList assetIDs)
          throws NoSuchFieldException, AssetException {
    // Makes two passes over assetIDs: the first counts the non-empty ids so that rvals can be
    // sized exactly, and the second fills it. Rows are addressed from 1, hence i + 1.
    int i = 0;      // row index
    int count = 0; // number of non-empty asset ids
    while (assetIDs.moveToRow(3, i + 1)) {
      String assetID = assetIDs.getValue(ASSETID);
      i = i + 1;
      if (assetID != null && assetID.length() != 0) count = count + 1;
    }

    // With no usable ids this returns an empty list and runs no query, so the statement never gets
    // an empty "IN ()".
    if (count == 0) {
      return new com.zalralix.assetframework.common.AssetList(0);
    }
    String[] rvals = new String[count];
    int filled = 0;
    i = 0;
    while (assetIDs.moveToRow(3, i + 1)) {
      String assetID = assetIDs.getValue(ASSETID);
      // This uses the same non-empty test as the counting pass, so filled ends equal to count and
      // no slot of rvals is left null.
      if (assetID != null && assetID.length() > 0) {
        rvals[filled++] = assetID;
      }
      i = i + 1;
    }
    // Sorts the ids as strings, not as numbers. For example, "3", "12", "" gives the list "12,3".
    Arrays.sort(rvals);

    StringBuffer sb = new StringBuffer();
    i = 0;
    while (i < count) {
      if (i > 0) sb.append(COMMA);
      // ids are numeric; only their parsed value goes into the statement
      try {
        // Only the parsed long goes into the statement, so " 7 " is written as 7. Any non-numeric
        // id stops the method with AssetException before a query runs.
        sb.append(Long.parseLong(rvals[i++].trim()));
      } catch (NumberFormatException e) {
        throw new AssetException("Illegal asset id");
      }
    }
    // Builds SELECT id AS assetid FROM <assetType> WHERE id IN (<ids>) AND status <> 'VO'. Voided
    // assets are therefore dropped from the result. assetType is appended as given.
    return QuerySQL(ics,
            SELECT_ + "id" + _AS_ASSETID + _FROM_ + assetType
                    + _WHERE_ + "id" + _IN_LP + sb.toString() + RP
                    + _AND_ + "status" + LTGT
                    + Properties.quoteSQLString(ics, "VO"),
            assetType);
  }

  public static boolean isLegalAsset(ICS ics, String assetType, String assetID)
          throws AssetException {
    if (assetID == null) {
      return false;
    }
    if (assetID.length() == 0) {
      return false;
    }
    // Types starting with "@@" count as legal without any lookup.
    if (assetType.startsWith("@@")) {
      return true;
    }
    // ids are numeric; only the parsed value goes into the statement
    long id;
    try {
      // The id is parsed to a long before it is concatenated, so only digits reach the WHERE
      // clause. Surrounding whitespace is trimmed first.
      id = Long.parseLong(assetID.trim());
    } catch (NumberFormatException e) {
      throw new AssetException("Illegal asset id");
    }
    IList result = null;
    try {
      result = QuerySQL(ics, SELECT_ + "status" + _FROM_ + assetType
              + _WHERE_ + "id" + EQUALS + id,
              assetType);
    } catch (AssetException e) {
      SetError(ics, e);
      throw e;
    }
    // No row for the id means the asset is not legal. A row counts as legal unless its status is
    // exactly "VO".
    if (!result.hasData()) {
      return false;
    }
    String state;
    try {
      state = result.getValue("status");
    } catch (NoSuchFieldException e) {
      ics.SetErrno(gtrErrors.generalError);
      throw new AssetException(e);
    }
    return state.compareTo("VO") != 0;
  }

  public static String normalize(String value) {
    // Turns null into "" and returns any other value unchanged.
    if (value == null) {
      return EMPTY;
    }
    return value;
  }

  public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
    try {
      IAssetManager am = getAssetManager(ics, sAssetType);
      IAssetTypeProperties atp = am.getAssetTypeProperties();
      ics.ClearErrno();
      return atp;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  @Override
  public IList LegalChildTypes(ICS ics, String attributename, String pubid)
          throws AssetException {
    return legalChildTypes(ics, attributename, pubid);
  }

  public IList legalChildTypes(ICS ics, String attributename, String pubid)
          throws AssetException {
    return super.LegalChildTypes(ics, attributename, pubid);
  }


  // These functions let you copy the assets and remap each anchor to any other asset.

  /**
   * CopyFrom - set this to be a copy of the specified asset
   *
   * @param ics      the ICS calling environment
   * @param assettype the run-time type of this asset that the copy will become
   * @param newname  the name of this asset that the copy will become
   * @param newpubid the publication id of the copy
   * @param src      the asset to copy from
   */
  @Override
  public void CopyFrom(ICS ics,
                       String assettype, String newname, String newpubid,
                       IAsset src, IReplicate replicate)
          throws AssetException {
    // src must be a ComplexAsset, or the cast throws ClassCastException.
    copyFrom(ics, assettype, newname, newpubid, (ComplexAsset) src,
            replicate);
  }

  /**
   * Helper for CopyFrom
   */
  public void copyFrom(ICS ics,
                       String assettype, String newname, String newpubid,
                       ComplexAsset src, IReplicate replicate)
          throws AssetException {
    super.CopyFrom(ics, assettype, newname, newpubid, src, replicate);
  }

  /**
   * CopyFixAssetData - make this asset a copy of the fixed data of the
   * specified asset.
   *
   * @param ics      the ICS calling environment
   * @param src      the asset to copy from
   * @param replicate the objecting adding the assets to the copy queue
   */
  @Override
  public void CopyFixAssetData(ICS ics, IAsset src, IReplicate replicate)
          throws AssetException {
    // src must be a ComplexAsset, or the cast throws ClassCastException.
    copyFixAssetData(ics, (ComplexAsset) src, replicate);
  }

  /**
   * Helper for CopyFixAssetData
   */
  public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate)
          throws AssetException {
    super.CopyFixAssetData(ics, src, replicate);
  }

  /**
   * ShareFixAssetData - shares the fixed asset data of this asset.
   *
   * @param ics      the ICS calling environment
   * @param replicate the replication queue
   * @return the result of the superclass implementation
   */
  @Override
  public boolean ShareFixAssetData(ICS ics, IReplicate replicate)
          throws AssetException {
    return shareFixAssetData(ics, replicate);
  }

  /**
   * Helper for ShareFixAssetData:
   */
  public boolean shareFixAssetData(ICS ics, IReplicate replicate)
          throws AssetException {
    return super.ShareFixAssetData(ics, replicate);
  }

  /**
   * This finds the new asset id.
   *
   * @param assetType the assetype of the specified asset id
   * @param assetID   the old asset id
   * @param rep       the object in which the mapping logic will be executed
   * @return the new asset id or the old id if the new id is not found
   */

  public static String mapAssetID(String assetType, String assetID,
                                  IReplicate rep) {
    // A null id stays null and an empty id is returned unchanged. When rep has no mapping, the old
    // id is kept.
    if (assetID == null) return null;
    if (assetID.length() == 0) return assetID;
    String newID = rep.getNewAssetId(assetID, assetType);
    if (newID == null) return assetID;
    return newID;
  }

  /**
   * This finds the new asset type.
   * @param assetType the old assetype
   * @param assetID the old asset id
   * @param rep the object in which the mapping logic will be executed
   * @return the new asset type or the old type if the new type is not found
   */

  public static String mapAssetType(String assetType, String assetID,
                                    IReplicate rep) {
    // A null type stays null and an empty type is returned unchanged. When rep has no mapping, the
    // old type is kept.
    if (assetType == null) return null;
    if (assetType.length() == 0) return assetType;
    String newType = rep.getNewAssetType(assetType);
    if (newType != null) return newType;
    return assetType;
  }

  /**
   * Throws an exception if a dangling reference is found in
   * a shared asset.
   * @param assetType the assetype of the specified asset id
   * @param assetID the old asset id
   * @param rep the object in which the mapping logic will be executed
   */

  public static void checkAssetRef(ICS ics,
                                   String assetType, String assetID,
                                   IReplicate rep)
          throws AssetException {
    // A null or empty id is not checked.
    if (assetID == null) return;
    if (assetID.length() == 0) return;
    rep.checkLegalReferenceInSharedAsset(ics, assetID, assetType);
  }

  /**
   * This finds the new asset type.
   * @param assetType the old assetype
   * @param rep the object in which the mapping logic will be executed
   * @return the new asset type or the old type if the new type is not found
   */

  public static String mapAssetType(String assetType, IReplicate rep) {
    if (assetType == null) return null;
    if (assetType.length() == 0) return assetType;
    String newType = rep.getNewAssetType(assetType);
    if (newType != null) return newType;
    return assetType;
  }

  /**
   * Throws an exception if the asset type is not legal in
   * a shared asset.
   * @param assetType the assetype of the specified asset id
   * @param rep the object in which the mapping logic will be executed
   */

  public static void checkAssetType(ICS ics, String assetType,
                                    IReplicate rep)
          throws AssetException {
    if (assetType == null) return;
    if (assetType.length() == 0) return;
    rep.checkLegalAssetTypeInSharedAsset(ics, assetType);
  }

  /**
   * Returns a new asset name.
   * @param assetType the old assetype
   * @param rep the object in which the mapping logic will be executed
   * @return the old name if there is no new name
   */

  public static String mapAssetName(String assetType, String assetName,
                                    IReplicate rep) {
    // A null name stays null and an empty name is returned unchanged. When rep has no mapping, the
    // old name is kept.
    if (assetName == null) return null;
    if (assetName.length() == 0) return assetName;
    String newName = rep.getNewAssetNameUsingName(assetName, assetType);
    if (newName != null) return newName;
    return assetName;
  }

  /**
   * Checks the new asset name in a shared asset.
   * @param assetType the assetype of the specified asset id
   * @param assetName the new asset name
   * @param rep the object in which the mapping logic will be executed
   */

  public static void checkAssetName(ICS ics,
                                    String assetType, String assetName,
                                    IReplicate rep)
          throws AssetException {
    // A null or empty name is not checked.
    if (assetName == null) return;
    if (assetName.length() == 0) return;
    rep.checkNewAssetNameInSharedAsset(ics, assetName, assetType);
  }

  /**
   * Checks the new asset name in a shared asset, within the given publication
   * if one is given.
   * @param pubid the publication id, may be null
   * @param assetType the assetype of the specified asset id
   * @param assetName the new asset name
   * @param rep the object in which the mapping logic will be executed
   */

  public static void checkAssetName(ICS ics,
                                    Long pubid,
                                    String assetType, String assetName,
                                    IReplicate rep)
          throws AssetException {
    // Only the path without a pubid skips null and empty names. With a pubid, the name goes to rep
    // unchanged.
    if (pubid == null)
      checkAssetName(ics, assetType, assetName, rep);
    else
      rep.checkNewAssetNameInSharedAsset(ics, pubid, assetType, assetName);
  }

  /**
   * Returns a new t name.
   * @param assetType the old assetype
   * @param assetName the old t name for which a new t name is looked up
   * @param rep the object in which the mapping logic will be executed
   * @return the old name if there is no new name
   */

  public static String mapTName(String assetType, String assetName,
                                IReplicate rep)
          throws AssetException {
    // A null name stays null and an empty name is returned unchanged. When rep has no mapping, the
    // old name is kept.
    if (assetName == null) return null;
    if (assetName.length() == 0) return assetName;
    String newName = rep.getNewTName(assetName, assetType);
    if (newName != null) return newName;
    return assetName;
  }

  /**
   * Does no check here.
   * @param assetType the assetype of the specified asset id
   * @param assetName the old, replaced t name
   * @param rep the object in which the mapping logic will be executed
   */

  public static void checkTName(ICS ics,
                                String assetType, String assetName,
                                IReplicate rep)
          throws AssetException {
    if (assetName == null) return;
    if (assetName.length() == 0) return;
  }

  /**
   * Delete the assets listed in assetTypeMap, without locking.
   * @param ics the ICS Object
   * @param assetType the assettype to delete
   * @param assetTypeMap the assets to delete
   * @return the errno
   */
  public static int DeleteHeterogeneousAssetsOneTypeNoLock
          (ICS ics,
           String assetType,
           Hashtable assetTypeMap) {
    try {
      IAssetManager am = getAssetManager(ics, assetType);
      am.deleteHeterogeneousAssetsOneTypeNoLock(assetTypeMap);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
    // Returns the errno in both the success and the failure case.
    return ics.GetErrno();
  }

  /**
   * Helper for DeleteHeterogeneousAssetsOneTypeNoLock
   */
  public static final void superdeleteHeterogeneousAssetsOneTypeNoLock
          (ICS ics,
           String assettype,
           Hashtable assetTypeMap)
          throws AssetException {
    int result =
            Asset.DeleteHeterogeneousAssetsOneTypeNoLock(ics, assettype,
                    assetTypeMap);
    // Only a negative errno counts as failure. The errno is cleared on success.
    if (result < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
    ics.ClearErrno();
  }

  /**
   * Delete the specified assets of type assettype
   * @param ics the ICS Object.
   * @param assettype the assetype
   * @param assetids List of asset ids.
   */

  public static final int DeleteAssets
          (ICS ics,
           String assettype,
           Map assetids) {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      am.deleteassets(assetids);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
    return ics.GetErrno();
  }

  /**
   * Deletes the specified assets of type assettype without locks.
   * @param ics the ICS Object
   * @param assettype the assetype
   * @param assetids List of asset ids.
   */

  public static final int DeleteAssetsNoLock
          (ICS ics,
           String assettype,
           Map assetids) {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      am.deleteassetsNoLocks(assetids);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
    return ics.GetErrno();
  }

  /**
   * Helper for DeleteAssets
   */
  public static final void superdeleteassets(ICS ics,
                                             String assettype,
                                             Map assetids)
          throws AssetException {
    int result = Asset.DeleteAssets(ics, assettype, assetids);
    // Only a negative errno counts as failure. The errno is cleared on success.
    if (result < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
    ics.ClearErrno();
  }

  /**
   * Helper for DeleteAssetsNoLock
   */
  public static final void superdeleteassetsNoLocks(ICS ics,
                                                    String assettype,
                                                    Map assetids)
          throws AssetException {
    int result = Asset.DeleteAssetsNoLock(ics, assettype, assetids);
    // Only a negative errno counts as failure. The errno is cleared on success.
    if (result < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
    ics.ClearErrno();
  }


  /**
   * Gets the authorization parents of the given assets.
   */
  public static final IList GetAuthParents(ICS ics, String assettype,
                                           String[] assetids) {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      IList rval = am.getAuthParents(assetids);
      ics.ClearErrno();
      return rval;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  public static final IList supergetAuthParents(ICS ics,
                                                String assetType,
                                                String[] assetids)
          throws AssetException {
    IList rval = Asset.GetAuthParents(ics, assetType, assetids);
    if (rval == null) throw new AssetException(getErrorMessage(ics), false);

    ics.ClearErrno();
    return rval;
  }

  public static final String GetSubtypeOfAsset(ICS ics, String assetType,
                                               String assetID) {
    try {
      IAssetManager am = getAssetManager(ics, assetType);
      String rval = am.getSubtypeOfAsset(assetID);
      ics.ClearErrno();
      return rval;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  public static final String superGetSubtypeOfAsset(ICS ics,
                                                    String assetType, String assetID)
          throws AssetException {
    String rval = Asset.GetSubtypeOfAsset(ics, assetType, assetID);
    if (rval == null)
      throw new AssetException(getErrorMessage(ics), false);
    else {
      ics.ClearErrno();
      return rval;
    }
  }


  public static final IAsset[] LoadAll(ICS ics,
                                       String sAssetType,
                                       String ids,
                                       char delim,
                                       Integer depType,
                                       int bLazyLoad
  ) {
    try {
      char[] d = new char[1];
      d[0] = delim;
      // Tokens are trimmed, and empty tokens are skipped. For example, "1, 2,,3" with ',' gives
      // ["1", "2", "3"]. A null ids string throws NullPointerException.
      StringTokenizer tok = new StringTokenizer(ids, new String(d));
      Vector<String> v = new Vector<String>();
      while (tok.hasMoreTokens()) {
        String id = tok.nextToken();
        v.addElement(id.trim());
      }
      String[] assetids = new String[v.size()];
      v.copyInto(assetids);
      IAssetManager am = getAssetManager(ics, sAssetType);
      IAsset[] rval = am.loadAll(assetids,
              (depType == null ? -1 : depType.intValue()), bLazyLoad);
      ics.ClearErrno();
      return rval;

    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  public static final ComplexAsset[] superLoadAll(ICS ics,
                                                  String sAssetType,
                                                  String[] assetids,
                                                  int depType,
                                                  int bLazyLoad
  )
          throws AssetException {
    int i = 0;
    StringBuffer sb = new StringBuffer();
    // Joins the ids with ",", and LoadAll then splits on ','. An id that contains a comma would
    // therefore split into two.
    while (i < assetids.length) {
      if (i > 0) sb.append(COMMA);
      sb.append(assetids[i++]);
    }
    // Calls Asset's LoadAll directly, not this class's LoadAll, which goes through the asset
    // manager.
    IAsset[] rval = Asset.LoadAll
            (ics, sAssetType, sb.toString(), ',', Integer.valueOf(depType),
                    bLazyLoad);
    if (rval == null)
      throw new AssetException(
              getErrorMessage(ics),
              false);
    else {
      ics.ClearErrno();
      ComplexAsset[] rval2 = new ComplexAsset[rval.length];
      // Every loaded asset must be a ComplexAsset, or the cast throws ClassCastException.
      for (i = 0; i < rval.length; i++) rval2[i] = (ComplexAsset) rval[i];
      return rval2;
    }
  }

  public static final ComplexAsset[] superLoadList(
          ICS ics,
          String sAssetType,
          String[] assetids,
          int depType,
          int bLazyLoad
  )
          throws AssetException {
    int i = 0;
    StringBuffer sb = new StringBuffer();
    while (i < assetids.length) {
      if (i > 0) sb.append(COMMA);
      sb.append(assetids[i++]);
    }
    // Same as superLoadAll, but goes through BulkAsset's LoadAll rather than Asset's.
    IAsset[] rval = BulkAsset.LoadAll(
            ics, sAssetType, sb.toString(), ',', new Integer(depType),
            bLazyLoad);
    if (rval == null)
      throw new AssetException(
              getErrorMessage(ics),
              false);
    else {
      ics.ClearErrno();
      ComplexAsset[] rval2 = new ComplexAsset[rval.length];
      for (i = 0; i < rval.length; i++) rval2[i] = (ComplexAsset) rval[i];
      return rval2;
    }
  }

  public static final IAsset[] LoadAll(ICS ics,
                                       String sAssetType,
                                       IList inputList,
                                       String idfield,
                                       Integer depType,
                                       int bLazyLoad
  ) {
    try {
      IAssetManager am = getAssetManager(ics, sAssetType);
      IAsset[] rval = am.loadAll(inputList, idfield,
              (depType == null ? -1 : depType.intValue()), bLazyLoad);
      ics.ClearErrno();
      return rval;
    } catch (NoSuchFieldException e) {
      ics.SetErrno(gtrErrors.generalError);
      SetError(ics, new AssetException(e));
      return null;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  public static final ComplexAsset[] superLoadAll(
          ICS ics,
          String sAssetType,
          IList inputList,
          String idfield,
          int depType,
          int bLazyLoad
  )
          throws AssetException, NoSuchFieldException {
    IAsset[] rval = Asset.LoadAll
            (ics, sAssetType, inputList, idfield, Integer.valueOf(depType),
                    bLazyLoad);
    if (rval == null)
      throw new AssetException(
              getErrorMessage(ics),
              false);
    else {
      ics.ClearErrno();
      ComplexAsset[] rval2 = new ComplexAsset[rval.length];
      for (int i = 0; i < rval.length; i++) rval2[i] = (ComplexAsset) rval[i];
      return rval2;
    }
  }

  public static final ComplexAsset[] superLoadList(
          ICS ics,
          String sAssetType,
          IList inputList,
          String idfield,
          int depType,
          int bLazyLoad
  )
          throws AssetException, NoSuchFieldException {
    IAsset[] rval = BulkAsset.LoadAll(ics, sAssetType, inputList, idfield,
            new Integer(depType), bLazyLoad);
    if (rval == null)
      throw new AssetException(
              getErrorMessage(ics),
              false);
    else {
      ics.ClearErrno();
      ComplexAsset[] rval2 = new ComplexAsset[rval.length];
      for (int i = 0; i < rval.length; i++) rval2[i] = (ComplexAsset) rval[i];
      return rval2;
    }
  }


  /**
   * Collects the publish dependencies of the given assets into list.
   * @param ics <b>ICS</b> method invoking object
   * @param assetType the asset type
   * @param assets <b>IAsset[]</b> the assets, each a <b>ComplexAsset</b>
   * @param list output <b>AssetList</b> dependency list
   * @param listname <b>String</b> the list name
   */
  public static final void getPubDepsAll(
          ICS ics, String assetType, IAsset[] assets,
          AssetList list, String listname) {
    try {
      // Every element must be a ComplexAsset, or the cast throws ClassCastException, which is not
      // caught here.
      ComplexAsset[] assetsC = new ComplexAsset[assets.length];
      for (int i = 0; i < assets.length; i++) {
        assetsC[i] = (ComplexAsset) assets[i];
      }
      IAssetManager am = getAssetManager(ics, assetType);
      am.getPubDepsAll(assetsC, list, listname);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  public static final void superGetPubDepsAll
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  AssetList list,
                  String listname
          )
          throws AssetException {
    // Clears errno first because getPubDepsAll returns nothing. Success is judged only by the
    // errno it leaves.
    ics.ClearErrno();
    Asset.getPubDepsAll(ics, assetType, assets, list, listname);
    if (ics.GetErrno() < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final void superGetPubDepsList
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  AssetList list,
                  String listname
          )
          throws AssetException {
    ics.ClearErrno();
    // Same as superGetPubDepsAll, but goes through BulkAsset.
    BulkAsset.getPubDepsAll(ics, assetType, assets, list, listname);
    if (ics.GetErrno() < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final int SaveAllNoLocks
          (
                  ICS ics,
                  String assetType,
                  IAsset[] assets,
                  boolean afterMirror,
                  IAssetDataAccumulator ada
          ) {
    try {
      ComplexAsset[] assetsC = new ComplexAsset[assets.length];
      for (int i = 0; i < assets.length; i++) {
        assetsC[i] = (ComplexAsset) assets[i];
      }
      IAssetManager am = getAssetManager(ics, assetType);
      am.saveAllNoLocks(assetsC, afterMirror, ada);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public static final void superSaveAllNoLocks
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  boolean afterMirror,
                  IAssetDataAccumulator ada
          )
          throws AssetException {
    // Calls Asset's SaveAllNoLocks directly, because this class's version routes to the asset
    // manager.
    int rval = Asset.SaveAllNoLocks(ics, assetType, assets, afterMirror, ada);
    if (rval < 0) {
      ics.SetErrno(rval);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final void superSaveListNoLocks
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  boolean afterMirror,
                  IAssetDataAccumulator ada
          )
          throws AssetException {
    // Same as superSaveAllNoLocks, but goes through BulkAsset.
    int rval = BulkAsset.SaveAllNoLocks(ics, assetType, assets, afterMirror,
            ada);
    if (rval < 0) {
      ics.SetErrno(rval);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }


  public static final int SaveAllNoPubLock(
          ICS ics,
          String assetType,
          IAsset[] assets,
          boolean afterMirror
  ) {
    try {
      ComplexAsset[] assetsC = new ComplexAsset[assets.length];
      for (int i = 0; i < assets.length; i++) {
        assetsC[i] = (ComplexAsset) assets[i];
      }
      IAssetManager am = getAssetManager(ics, assetType);
      am.saveAllNoPubLock(assetsC, afterMirror);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public static final void superSaveAllNoPubLock
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  boolean afterMirror
          )
          throws AssetException {
    int rval = Asset.SaveAllNoPubLock(ics, assetType, assets, afterMirror);
    if (rval < 0) {
      ics.SetErrno(rval);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final void superSaveListNoPubLock
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  boolean afterMirror
          )
          throws AssetException {
    // Same as superSaveAllNoPubLock, but goes through BulkAsset.
    int rval = BulkAsset.SaveAllNoPubLock(ics, assetType, assets, afterMirror);
    if (rval < 0) {
      ics.SetErrno(rval);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final int SaveAll(
          ICS ics,
          String assetType,
          IAsset[] assets,
          boolean afterMirror
  ) {
    try {
      ComplexAsset[] assetsC = new ComplexAsset[assets.length];
      for (int i = 0; i < assets.length; i++) {
        assetsC[i] = (ComplexAsset) assets[i];
      }
      IAssetManager am = getAssetManager(ics, assetType);
      am.saveAll(assetsC, afterMirror);
      // Unlike the other wrappers, success here returns the current errno rather than 0.
      // superSaveAll treats only a negative value as failure.
      return ics.GetErrno();
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public static final void superSaveAll
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  boolean afterMirror
          )
          throws AssetException {
    int rval = Asset.SaveAll(ics, assetType, assets, afterMirror);
    if (rval < 0) {
      ics.SetErrno(rval);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  public static final void superSaveList
          (
                  ICS ics,
                  String assetType,
                  ComplexAsset[] assets,
                  boolean afterMirror
          )
          throws AssetException {
    // Same as superSaveAll, but goes through BulkAsset.
    int rval = BulkAsset.SaveAll(ics, assetType, assets, afterMirror);
    if (rval < 0) {
      ics.SetErrno(rval);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }


  public static final String[] GetAssetTypeDependents(ICS ics,
                                                      String assetType) {
    try {
      IAssetManager am = getAssetManager(ics, assetType);
      String[] rval = am.getAssetTypeDependents();
      ics.ClearErrno();
      return rval;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  public static final String[] superGetAssetTypeDependents(ICS ics,
                                                           String assetType)
          throws AssetException {
    String[] rval = Asset.GetAssetTypeDependents(ics, assetType);
    if (rval == null)
      throw new AssetException(
              getErrorMessage(ics),
              false);
    return rval;
  }

  public static final void DeleteAssetType(ICS ics, String assetType) {
    try {
      IAssetManager am = getAssetManager(ics, assetType);
      am.deleteAssetType();
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  public static final void superDeleteAssetType(
          ICS ics,
          String assetType
  )
          throws AssetException {
    // getErrorMessage reads the errno left by DeleteAssetType, which returns nothing, so the errno
    // is cleared first.
    ics.ClearErrno();
    Asset.DeleteAssetType(ics, assetType);
    if (ics.GetErrno() < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Mirrors the selected assets and puts the log into the specified
   * mirror queue.
   */
  public static final void mirrorAll(
          ICS ics,
          IPubSession pubSession,
          MirrorQueue mirrorQueue,
          String sAssetType,
          String ids,
          char delim
  ) {
    try {
      char[] d = new char[1];
      d[0] = delim;
      // Tokens are not trimmed here, unlike in LoadAll. With ',' as the delimiter, "1, 2" passes "
      // 2" with its space.
      StringTokenizer tok = new StringTokenizer(ids, new String(d));
      Vector<String> v = new Vector<String>();
      while (tok.hasMoreTokens()) {
        String id = tok.nextToken();
        v.addElement(id);
      }
      String[] assetids = new String[v.size()];
      v.copyInto(assetids);
      IAssetManager am = getAssetManager(ics, sAssetType);
      am.mirrorAll(pubSession, mirrorQueue, assetids);
      ics.ClearErrno();
    } catch (AssetException e) {
      SetError(ics, e);
    }
  }

  public static final void superMirrorAll(
          ICS ics,
          IPubSession pubSession,
          MirrorQueue mirrorQueue,
          String sAssetType,
          String[] assetids
  )
          throws AssetException {
    int i = 0;
    StringBuffer sb = new StringBuffer();
    while (i < assetids.length) {
      if (i > 0) sb.append(COMMA);
      sb.append(assetids[i++]);
    }
    // Resets errno so that only a failure inside this mirrorAll call is seen below.
    ics.SetErrno(0);
    Asset.mirrorAll(ics, pubSession, mirrorQueue, sAssetType, sb.toString(),
            ',');
    if (ics.GetErrno() < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    } else
      ics.ClearErrno();
  }

  public static final void superMirrorList(
          ICS ics,
          IPubSession pubSession,
          MirrorQueue mirrorQueue,
          String sAssetType,
          String[] assetids
  )
          throws AssetException {
    int i = 0;
    StringBuffer sb = new StringBuffer();
    while (i < assetids.length) {
      if (i > 0) sb.append(COMMA);
      sb.append(assetids[i++]);
    }
    ics.SetErrno(0);
    // Same as superMirrorAll, but goes through BulkAsset.
    BulkAsset.mirrorAll(ics, pubSession, mirrorQueue, sAssetType,
            sb.toString(), ',');
    if (ics.GetErrno() < 0) {
      throw new AssetException(getErrorMessage(ics), false);
    } else
      ics.ClearErrno();
  }

  public static final String[] GetAssetTypesOnWhichIDepend(ICS ics,
                                                           String assettype) {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      String[] rval = am.getAssetTypesOnWhichIDepend();
      ics.ClearErrno();
      return rval;
    } catch (AssetException e) {
      SetError(ics, e);
      return null;
    }
  }

  public static final String[] superGetAssetTypesOnWhichIDepend(ICS ics,
                                                                String assettype)
          throws AssetException {
    String[] rval = Asset.GetAssetTypesOnWhichIDepend(ics, assettype);
    if (rval == null)
      throw new AssetException(
              getErrorMessage(ics),
              false);
    else {
      ics.ClearErrno();
      return rval;
    }
  }

  /**
   * Gets the assets that refer to the assets in the list.
   * @param ics ICS
   * @param assettype the asset type
   * @param assets the list of objects to look for
   * @param resultSet receives the referring assets
   */

  public static final int getAssetsReferringToAssets(ICS ics,
                                                     String assettype,
                                                     Hashtable assets,
                                                     FTValList resultSet ) {
    try {
      IAssetManager am = getAssetManager(ics, assettype);
      am.getAssetsReferringToAssets(assets, resultSet);
      ics.ClearErrno();
      return 0;
    } catch (AssetException e) {
      SetError(ics, e);
      return ics.GetErrno();
    }
  }

  public static final void superGetAssetsReferringToAssets(
          ICS ics, String assettype, Hashtable assets,
          FTValList referringAssets
  )
          throws AssetException {
    ics.ClearErrno();
    // The errno is returned by value and set again before the message is built.
    int errno = Asset.getAssetsReferringToAssets(ics, assettype, assets, referringAssets);
    if (errno < 0) {
      ics.SetErrno(errno);
      throw new AssetException(getErrorMessage(ics), false);
    }
  }

  /**
   * Quotes such that it can be consumed by Inspect.
   * Wraps the input in double quotes, escaping double quotes and backslashes.
   */
  public static final String quoteInspectString(String input) {
    // Escapes for Inspect by wrapping the input in double quotes and putting a backslash before
    // every double quote and every backslash. For example, a"b\c becomes "a\"b\\c", and an empty
    // input becomes two quote characters. A null input throws NullPointerException at the first
    // indexOf.
    final String quote = "\"";
    final String slash = "\\";
    StringBuffer sb = new StringBuffer();
    sb.append(quote);
    int pos = 0;
    while (true) {
      int quoteindex = input.indexOf(quote, pos);
      int slashindex = input.indexOf(slash, pos);
      if (quoteindex == -1 && slashindex == -1) {
        sb.append(input.substring(pos));
        sb.append(quote);
        return sb.toString();
      }
      if (quoteindex == -1) quoteindex = input.length();
      if (slashindex == -1) slashindex = input.length();
      // Picks whichever special character comes first. A -1 index was already replaced by the
      // input length, so a character that is absent never wins.
      if (quoteindex > slashindex) quoteindex = slashindex;
      sb.append(input.substring(pos, quoteindex));
      sb.append(slash);
      sb.append(input.substring(quoteindex, quoteindex + 1));
      // Restarts the scan just after the escaped character, so each quote or backslash is escaped
      // exactly once.
      pos = quoteindex + 1;
    }
  }

  @Override
  public void writeBinaryObject(java.io.ObjectOutputStream objectOut) throws java.io.IOException {
    // The base object is written before the auxiliary data. readBinaryObject reads them in that
    // same order.
    super.writeBinaryObject(objectOut);
    serializeMe(objectOut);

  }

  @Override
  public void readBinaryObject(java.io.ObjectInputStream objectIn) throws Exception {
    // Reads in the same order writeBinaryObject wrote: the base object first, then the auxiliary
    // data.
    super.readBinaryObject(objectIn);
    deSerializeMe(objectIn);

  }

  @Override
  public void writeBinaryObject(java.io.ObjectOutputStream objectOut, boolean fileNameOnly) throws java.io.IOException {
    // The base data is written first, then the auxiliary data. serializeMe ignores fileNameOnly,
    // so the auxiliary part is the same either way.
    super.writeBinaryObject(objectOut, fileNameOnly);
    serializeMe(objectOut, fileNameOnly);
  }

  @Override
  public void readBinaryObject(java.io.ObjectInputStream objectIn, boolean fileNameOnly) throws Exception {
    super.readBinaryObject(objectIn, fileNameOnly);
    deSerializeMe(objectIn, fileNameOnly);
  }

  /**
   * setting asset tags from session context to asset instance
   *
   * @param ics
   * @param asset
   */
  private static void setAssetTags(ICS ics, ComplexAsset asset) {
	  // Does nothing for a null ics or a null asset.
	  if (ics == null || asset == null) {
		  return;
	  }
	  List<String> tags = asset.getTags();
	  // Existing non-empty tags win over the session's "fwtags". Tags are filled only when absent
	  // or empty.
	  if (tags != null && tags.size() > 0) {
		  return;
	  }

	  String tagValues = ics.GetVar("fwtags");
	  if (tagValues != null && tagValues.length() > 0) {
		  String[] tagArray = tagValues.split(";");
		  asset.setTags(Arrays.asList(tagArray));
	  } else {
		  asset.setTags(Collections.EMPTY_LIST);
	  }

  }

  
}
