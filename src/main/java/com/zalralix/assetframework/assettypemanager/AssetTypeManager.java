package com.zalralix.assetframework.assettypemanager;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.util.gtrErrors;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Hashtable;

/**
 * Caches type name to AssetTypeItem in classHash. Entries stay for the life of this object; only
 * setAsset removes one.
 */
public class AssetTypeManager implements IAssetTypeManager {
	private ICS cs;
	private Hashtable classHash;
	private AssetMgr assetmgr;

	private static final String CLASSNAME = "classname";
	private static final String JAVALANGOBJECT = "java.lang.Object";
	private static final String TYPENAME = "typename";
	private static final String CATEGORY = "category";

	/**
	 * AssetTypeManager / constructor.
	 * <ul>
	 * <li>create a new asset type manager.
	 * <ul>
	 * @param ics
	 */
	public AssetTypeManager(ICS ics){
		cs = ics;
		assetmgr = new AssetMgr(ics);
		classHash = new Hashtable();
	}

	/**
	 * locateAssetManager / create an appropriate asset manager for the named
	 * asset type in the context of the environment provided by the ics
	 * <ul>
	 * <li>if we already have the classname in the cache, we do not have to query the db
	 * <li>otherwise all registered asset types are loaded into the cache.
	 * </ul>
	 * @param assetTypeName	The name of the asset type
	 * @return The appropriate manager, or null if non corresponding.
	 * @throws AssetException if any of the class loading/instantiation/db access stuff fails.
	 */
	@Override
	public IAssetManager locateAssetManager(String assetTypeName)
		throws AssetException {
		// On a cache miss, every registered type is loaded, not just the requested one, so a
		// single query fills the cache.
		AssetTypeItem item = (AssetTypeItem)classHash.get( assetTypeName );
		if( item == null )	{
			IList assetTypes = assetmgr.loadAll();
			try {
				// seek mode 3, rows are 1-based
				for( int i=0; assetTypes.moveToRow( 3, i+1 ); i++ ) {
					String className = assetTypes.getValue( CLASSNAME );
					String type = assetTypes.getValue( TYPENAME );
					AssetTypeItem existing = (AssetTypeItem)classHash.get( type );
					// Existing entries are left alone so an already created manager is not
					// replaced.
					if( existing == null )	{
						classHash.put( type, new AssetTypeItem( className ) );
					}
				}
			} catch ( NoSuchFieldException e )    {
				// The error number is set before throwing so callers can read it through the ICS.
				cs.SetErrno(gtrErrors.generalError);
				throw new AssetException (e.getMessage());
			}
			item = (AssetTypeItem)classHash.get( assetTypeName );
			// The type is not registered. No entry is cached for it, so each later lookup of this
			// name queries the table again.
			if( item == null )	{
				return null;
			}
		}
		IAssetManager rval = item.getAssetManager();
		if( rval == null )	{
			try	{
				Class assetClass = Class.forName( item.getClassName() );
				// Needs a public no-argument constructor. A class that does not implement
				// IAssetManager fails the cast with ClassCastException, which is not caught here.
				rval = (IAssetManager)assetClass.newInstance();
				item.setAssetManager( rval );
				rval.setupReferences( cs, this, assetTypeName );
			} catch( InstantiationException ie ) {
				cs.SetErrno(gtrErrors.assetClassError);
				throw new AssetException ("Asset class" + item.getClassName() + " not found");
			} catch( IllegalAccessException ia ) {
				cs.SetErrno(gtrErrors.assetClassError);
				throw new AssetException ("Cannot access class constructor for: " + item.getClassName());
			} catch (ClassNotFoundException e)  {
				cs.SetErrno(gtrErrors.assetClassError);
				throw new AssetException ("Asset class" + item.getClassName() + " not found");
			}
		}
		return rval;
	}

	/**
	 * install / create required constructs such as DB objects.
	 * @param aclList	the acl which applies to the asset type manager functions.  May be null.
	 */
	@Override
	public void install(String aclList) throws AssetException {
		assetmgr.install(aclList);
	}

	/**
	 * deinstall / remove required constructs such as DB objects.
	 */
	@Override
	public void deinstall() throws AssetException {
		assetmgr.deinstall();
	}

	/**
	 * setAsset( assetTypeName, javaClassName, category ) / create, update, or delete
	 *     the association of the assettypename <code>assetTypeName</code> with the class
	 * named in <code>javaClassName</code>.  Assumes that the java class name may be unbound
	 * in the environment used later to instantiate it.
	 * <ul>
	 * <li>if no row present && javaClassName parm == null do nothing.
	 * <li>if no row present && javaClassName parm != null add the row.
	 * <li>if row present && javaClassName parm == null delete the row.
	 * <li>else (row present && javaClassName parm != null) update the row.
	 * <ul>
	 *
	 * @param assetTypeName	the name of the asset type being updated
	 * @param javaClassName	the name of the java class to be associated with the asset type or null.
	 * @param category	the category of the asset type
	 */
	@Override
	public void setAsset(String assetTypeName,String javaClassName,String category)
		throws AssetException {
		//
		// If this class is in the cache, invalidate it, whatever
		// operation we are doing.
		classHash.remove(assetTypeName);
		// The query result is used only to test whether a row exists for this type.
		IList rs = assetmgr.load(assetTypeName);
		boolean doesRowExist = null != rs && rs.numRows() > 0;
		// With no row and a null class name, none of the branches runs and nothing is written.
		if( doesRowExist && javaClassName == null ) {
			assetmgr.deleteAssetType(assetTypeName);
		} else if( doesRowExist && javaClassName != null ) {
			assetmgr.updateAssetType(assetTypeName,javaClassName,category);
		} else if( !doesRowExist && javaClassName != null ) {
			assetmgr.addAssetType(assetTypeName,javaClassName,category);
		}
	}

	/**
	 * getAsset( AssetTypename ) / get the storage representation of
	 * the assettypename.
	 * <ul>
	 * <li>return the manager class name and category of the asset type
	 * <ul>
	 * @param assetTypeName	the assettypename to retrieve
	 * @return the loaded data
	 */
	@Override
	public IList getAsset(String assetTypeName) throws AssetException {
		return assetmgr.loadComplete(assetTypeName);
	}

	@Override
	public IList getAllAssetManagerNames( String conditionJavaClassName ) throws AssetException {
		// A null category means the list is not restricted by category.
		return getAllAssetManagerNames(conditionJavaClassName,null);
	}

	/**
	 * getAllAssetManagerNames / return a list containing all the asset types which can be
	 * serviced by an IAssetManager providing the specified interface.  The interface
	 * is specified as a class name.
	 * <ul>
	 * <li>set conditionJavaClassName to Object if the supplied name is null
	 * <li>return null if we cannot find the requested class
	 * <li>create the list of available asset types (to loaded asset managers)
	 * <ul>
	 * @param conditionJavaClassName the interface which managers to be returned must
	 *        implement or null to match all managers.
	 * @param requestedCategoryName the category to restrict to, or null for all categories.
	 * @return list of available AssetTypes.
	 */
	@Override
	public IList getAllAssetManagerNames(String conditionJavaClassName, String requestedCategoryName)
		throws AssetException {
		if( conditionJavaClassName == null ) {
			// Every object is an instance of Object, so a null condition matches all managers that
			// can be created.
			conditionJavaClassName = JAVALANGOBJECT;
		}
		Class conditionClass = null;
		try	{
			conditionClass = Class.forName( conditionJavaClassName );
		} catch( ClassNotFoundException e )	{
			// An unknown condition class gives null rather than an empty list.
			return null;
		}
		IList assetTypeFieldsList = assetmgr.loadAll();
		try {
			int rvalCount = 0;
			// First pass only counts matches to size the list. The second pass must apply exactly
			// the same filters, or setRow writes past the end or leaves rows unset.
			for( int i=0; assetTypeFieldsList.moveToRow( 3, i+1 ); i++ ) {
				String currentCategory = assetTypeFieldsList.getValue( CATEGORY );
				if( (requestedCategoryName == null) || (currentCategory.compareTo(requestedCategoryName) == 0) ) {
					String currentType = assetTypeFieldsList.getValue( TYPENAME );
					AssetTypeItem item = (AssetTypeItem)classHash.get( currentType );
					IAssetManager am = null;
					if( item != null ) {
						// A cached manager is reused when there is one. Otherwise a temporary
						// instance is made only for the isInstance test; it is not cached and
						// setupReferences is never called on it.
						am = item.getAssetManager();
					}
					if( am == null ) {
						String currentClass = assetTypeFieldsList.getValue( CLASSNAME );
						try	{
							Class assetClass = Class.forName( currentClass );
							am = (IAssetManager)assetClass.newInstance();
						} catch( Exception e ) {
							// managers that cannot be instantiated are skipped
						}
					}
					if( am != null && conditionClass.isInstance( am ) ) {
						rvalCount++;
					}
				}
			}
			AssetTypeList rval = new AssetTypeList( rvalCount );
			int outputRow = 0;
			for( int i=0; assetTypeFieldsList.moveToRow( 3, i+1 ); i++ ) {
				String currentCategory = assetTypeFieldsList.getValue( CATEGORY );
				if( (requestedCategoryName == null) || (currentCategory.compareTo(requestedCategoryName) == 0) ) {
					String currentType = assetTypeFieldsList.getValue( TYPENAME );
					AssetTypeItem item = (AssetTypeItem)classHash.get( currentType );
					IAssetManager am = null;
					if( item != null )	{
						am = item.getAssetManager();
					}
					if( am == null )	{
						String currentClass = assetTypeFieldsList.getValue( CLASSNAME );
						try {
							Class assetClass = Class.forName( currentClass );
							am = (IAssetManager)assetClass.newInstance();
						} catch( Exception e )	{
							// managers that cannot be instantiated are skipped
						}
					}
					if( am != null && conditionClass.isInstance( am ) )	{
						rval.setRow( outputRow++, currentType );
					}
				}
			}
			return rval;
		} catch (NoSuchFieldException e)    {
			cs.SetErrno(gtrErrors.generalError);
			throw new AssetException (e.getMessage());
		}
	}

	@Override
	public IList getAllCategoryNames() throws AssetException 	{
		return assetmgr.getAllCategoryNames();
	}
}
