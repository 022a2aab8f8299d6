package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.util.Properties;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssetDataAccumulatorFactory;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockException;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.LockTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A convenience class for asset managers that creates and destroys local data
 * transactionally with the asset data.
 */
public abstract class TransactionalAssetManager extends AssetManager
{
	/**
	 * Stays null until setupReferences runs; every save, read and delete path dereferences it, so
	 * setupReferences must be called first.
	 */
	protected ILockManager lockManager = null;

	/**
	 * Primes the asset manager, making it ready to operate on a complex asset.
	 * Indicates to the TransactionalAssetManager what complex asset it's working with,
	 * provides handles to various Content Server resources and the lock manager
	 * @param cs the ICS Interface which provides connectivity to Content Server
	 * @param assetTypeManager a reference to the AssetTypeManager caching manager
	 * @param assetTypeName the name of the asset type
	 * @exception AssetException thrown by any of the method calls to instantiate the objects of the system
	 */
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetTypeName) throws AssetException
	{
		super.setupReferences(cs, assetTypeManager, assetTypeName);
		// Built from the same ICS handle that was passed to the base class.
		lockManager = LockManagerFactory.make(cs);
	}

	/**
	 * Template method. Allows you to respond to the data passed in ComplexAsset in any way you'd like.
	 * This is called before the asset's data and its local data are written. You can change
	 * instance; the changed version of the data will be saved.
	 * @param instance the object that will be checked in to the system
	 * @param afterPublishWrite if this is a write after a publish has completed or in normal use
	 * @exception AssetException if the instance cannot be processed
	 */
	protected void processInstance(TransactionalAssetInstance instance, boolean afterPublishWrite) throws AssetException
	{
	}

	/**
	 * Writes the data passed in addition to the complex asset.
	 * It should succeed or throw.
	 * @param instance the newly created asset whose local data is written
	 * @param ada an accumulator object to collect writes for this asset.
	 * @exception AssetException if the auxillary data write is a failure
	 */
	protected void createLocalData(TransactionalAssetInstance instance, IAssetDataAccumulator ada) throws AssetException
	{
	}

	/**
	 * Update all the local data (e.g., don't delete data that should be there,
	 * remove data that should not be there, replace old version of data with new
	 * version)
	 * @param newInstance the new version of the asset to replace the old version
	 * @param oldInstance the old version of the asset to be removed
	 * @param afterPublishWrite if this is a write after a publish has completed or in normal use
	 * @param ada an accumulator object to collect writes for this asset.
	 * @exception AssetException if the update of the local data is a failure
	 */
	protected void writeLocalData(TransactionalAssetInstance newInstance, TransactionalAssetInstance oldInstance, boolean afterPublishWrite, IAssetDataAccumulator ada) throws AssetException
	{
	}

	/**
	 * Reads the data which is passed in addition to the complex asset.
	 * NOTE: if the method returns successfully then all data was retrieved without error.
	 * If there are errors, it should throw the error code in as an exception
	 * 
	 * @param target
	 *        defines the object that is to have the additional information performed.
	 * 
	 * @param isLocalRead
	 *        tells the called method if the read is a local read. A local read
	 *        is done during the save process when all locks are already in place.
	 * @param deptype the dependency type if a getDependants occured.
	 * @param lazyRead the lazy read flag passed on from the asset read
	 * @exception AssetException if an error occurs
	 */
	protected void readLocalData(TransactionalAssetInstance target, boolean isLocalRead , int deptype, int lazyRead) throws AssetException
	{
	}

	/**
	 * Delete the local data. Assume it should be there.
	 * @param instance the asset to be deleted
	 * @exception AssetException if the delets is a failure
	 */
	protected void removeLocalData(TransactionalAssetInstance instance) throws AssetException
	{
	}

	/**
	 * Template method. For locking purposes. It is the responsibility of this method
	 * to insure that any other locks necessary for reading are acquired. The
	 * standard way to call the addLock method (several times for different
	 * objects) is as follows:
	 * <pre>
	 * super.addLock(lockTable, SOME_OTHER_ASSET_TYPE, optionalrelatedassetID);
	 * </pre>
	 * or
	 * <pre>
	 * built-in-asset-manager.addLock(lockTable, BuiltInAssetManager.RELATION_ASSET_TYPE, optionalRelationID);
	 * </pre>
	 *
	 * Note, if no asset ID is passed to addLock, no lock is added.
	 * @param lockTable an object to add the lock names to
	 * @param instance the asset to be operated on
	 * @exception AssetException if the lock cannot be determined
	 */
	protected void getSaveReadLocks(LockTable lockTable, TransactionalAssetInstance instance) throws AssetException
	{
	}

	/**
	 * Add the lock names required by this object to the lock table object.
	 * Adds the locks needed by the save method minus the lock for the asset
	 * itself.
	 * @param lockTable an object to add the lock names to
	 * @param instance the asset to be operated on
	 */
	public void getSaveLockNames(LockTable lockTable, TransactionalAssetInstance instance) 
	{
		// A failure in the read-lock template is logged and swallowed, so the caller gets a
		// possibly partial lock table instead of an exception.
		try
		{
			getSaveReadLocks(lockTable, instance);
		}
		catch (AssetException e)
		{
			Log log = LogFactory.getLog(Properties.ASSET_FRAMEWORK_LOGGER);
			// The errno logged is whatever the ICS handle holds when the template fails.
			log.error("Error getting lock names: " + csHandle.GetErrno() + "; continuing", e);
		}
	}

	/**
	 * Save all assets in the list delegating the save operations to saveNoPubLock().
	 * Stops at the first failure and throws its AssetException.
	 * @param assets an array of all the assets to be saved
	 * @param afterPublishWrite if this is a write after a publish has completed or in normal use
	 * @exception AssetException if an error occurs saving one of the assets
	 */
	public final void saveAllNoPubLock(ComplexAsset[] assets, boolean afterPublishWrite) throws AssetException
	{
		// Stops at the first AssetException and leaves earlier assets saved and later ones
		// untouched. An empty array saves nothing.
		for (int i = 0; i < assets.length;)
		{
			saveNoPubLock(assets[i++], afterPublishWrite);
		}
	}

	/**
	 * Template method. Starts the entry for this asset in the primary asset table
	 * of the accumulator; override to change how the entry is cleared.
	 * @param assetInstance the asset to be operated on
	 * @param ada an accumulator object eventually to be used to remove this data
	 */
	protected void clearEntry(ComplexAsset assetInstance, IAssetDataAccumulator ada)
	{
		String aid = assetInstance.getAssetID();
		// Each save path calls this before super.saveNoLocks, so the base save and the local
		// writes are collected under one entry keyed by the primary table and asset id.
		ada.beginAsset(assetPrimaryTableName, aid);
	}

	/**
	 * Transactional save method. All changes are done while holding the locks
	 * of the asset and its relations; entering the locks is retried until it
	 * succeeds. Creates new assets, updates existing ones and backs out the
	 * changes of a failed save.
	 * 
	 * @param assetInstance
	 *        the instance being saved to.
	 * 
	 * @param afterPublishWrite
	 *        Tells whether or not this write is occurring after a publish.
	 *
	 *  @exception AssetException if the save is a failure
	 */
	public final void saveNoPubLock(ComplexAsset assetInstance, boolean afterPublishWrite) throws AssetException
	{
		TransactionalAssetInstance prodInst = (TransactionalAssetInstance) assetInstance;
		LockTable lt = new LockTable();
		// The relations' locks are gathered first and the asset's own key is added as a write
		// lock, so one enterLocks call takes the whole set.
		prodInst.getLockNamesOfRelations(lt);
		String assetID = prodInst.getAssetID();
		String lockKey = makeLockKey(assetID);

		lt.addWriteLock(lockKey);
		// Built once, outside the retry loop, so every retry requests the same locks.
		String[] readlocks = lt.getReadLocks();
		String[] writelocks = lt.getWriteLocks();
		// Retries until the locks are entered. A LockException from enterLocks or enterLocksNoWait
		// releases whatever was entered, waits, and reruns the whole save.
		while (true)
		{
			try
			{
				lockManager.enterLocks(readlocks, writelocks);
				try
				{
					// A voided instance loses its local data before the base save. This path has
					// no rollback.
					if (prodInst.isVoided())
					{
						IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(csHandle, afterPublishWrite);
						clearEntry(prodInst, ada);
						removeLocalData(prodInst);
						super.saveNoLocks(assetInstance, afterPublishWrite, ada);
						ada.updateAll();
						return;
					}

					// Null when the asset is not stored yet, which selects the create path below.
					TransactionalAssetInstance oldInst = loadLocalAsset(assetID);
					if (oldInst != null)
					{
						// The stored version's relations may differ from the new ones. Taking
						// their locks without waiting turns a conflict into a LockException and a
						// full retry, instead of blocking while the main locks are held.
						LockTable lt2 = new LockTable();
						oldInst.getLockNamesOfRelations(lt2);
						String[] extraReadLocks = lt2.getReadLocks();
						String[] extraWriteLocks = lt2.getWriteLocks();
						lockManager.enterLocksNoWait(extraReadLocks, null, extraWriteLocks);
						try
						{
							// Set just before the base save, so the rollback re-saves the old base
							// data only when that save was reached.
							boolean updateSaveHappened = false;
							// Runs outside the rollback try, so a failure here propagates with
							// nothing restored.
							processInstance(prodInst, afterPublishWrite);
							try
							{
								IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(csHandle, afterPublishWrite);
								clearEntry(prodInst, ada);
								updateSaveHappened = true;
								super.saveNoLocks(prodInst, afterPublishWrite, ada);
								writeLocalData(prodInst, oldInst, afterPublishWrite, ada);
								ada.updateAll();
							}
							catch (AssetException e)
							{
								// Captured first because the restore calls overwrite errno. It is
								// restored before the rethrow, so the caller sees the original
								// failure's code.
								int errno = csHandle.GetErrno();
								//If we fail, replace the changed data with the old data.
								prodInst = oldInst;
								//Write the old local data back over whatever is stored now
								TransactionalAssetInstance newOldInst = loadLocalAsset(assetID);
								// A fresh accumulator is used for the restore. The failed one is
								// dropped without updateAll.
								IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(csHandle, afterPublishWrite);
								if (prodInst.getAssetID() != null)
								{
									clearEntry(prodInst, ada);
									// The old version is passed as the new data and what is stored
									// now as the old, so local data returns to its state before
									// the save.
									writeLocalData(prodInst, newOldInst, afterPublishWrite, ada);
								}

								if (updateSaveHappened)
								{
									if (oldInst == null)
									{
										unsaveAsset(prodInst);
									}
									else
									{
										// The old base data goes into the same accumulator as the
										// restored local data and is committed by the single
										// updateAll below.
										super.saveNoLocks(prodInst, afterPublishWrite, ada);
									}
								}
								ada.updateAll();
								csHandle.SetErrno(errno);

								throw e;
							}
							return;
						}
						finally
						{
							// Runs before the outer finally, so the old version's relation locks
							// are released first.
							lockManager.leaveLocks(extraReadLocks, null, extraWriteLocks);
						}
					}
					// Create path: nothing is stored for this asset id.
					processInstance(prodInst, afterPublishWrite);
					boolean saveHappened = false;
					try
					{
						IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(csHandle, afterPublishWrite);
						clearEntry(prodInst, ada);
						// Set before the base save, so a failure in the factory or clearEntry
						// skips unsaveAsset.
						saveHappened = true;
						super.saveNoLocks(assetInstance, afterPublishWrite, ada);
						createLocalData(prodInst, ada);
						ada.updateAll();
					}
					catch (AssetException e)
					{
						int errno = csHandle.GetErrno();
						// Runs on every create failure, including failures that happen before any
						// local data was written.
						removeLocalData(prodInst);
						if (saveHappened)
						{
							unsaveAsset(assetInstance);
						}
						csHandle.SetErrno(errno);
						throw e;
					}
					return;
				}
				finally
				{
					lockManager.leaveLocks(readlocks, writelocks);
				}
			}
			catch (LockException lockException)
			{
				// By now the locks of the failed attempt have been left. The loop then retries
				// from enterLocks.
				lockManager.timedWait(1);
			}
		}
	}

	/**
	 * Calls the base delete directly, so it takes no write lock and removes no local data.
	 * saveNoPubLock calls it while already holding the asset's write lock.
	 */
	protected final void unsaveAsset(ComplexAsset assetInstance) throws AssetException
	{
		super.delete(assetInstance);
	}

	/**
	 * Reads the standard asset from Content Server and all the local data
	 * 
	 * @param assetInstance
	 *        the asset being read
	 * 
	 * @param assetID
	 *        the asset that is to be read
	 * 
	 * @param deptype
	 *        the dependency type if a getDependants occured.
	 * 
	 * @param lazy
	 *        the lazy read flag
	 * 
	 * @exception  AssetException if the read is a failure
	 */
	public final void read(ComplexAsset assetInstance, String assetID, int deptype, int lazy)  throws AssetException
	{
		String lockKey = makeLockKey(assetID);
		// The read lock is held across the base read and the local read, so a save holding the
		// write lock on the same key cannot interleave.
		lockManager.enterReadLock(lockKey);

		try
		{
			super.read(assetInstance, assetID, deptype, lazy);
			// A new object has no stored local data to read.
			if (assetInstance.newObject())
				return;

			// isLocalRead is false because this read runs outside a save.
			readLocalData((TransactionalAssetInstance) assetInstance, false, deptype, lazy);
		}
		finally
		{
			lockManager.leaveReadLock(lockKey);
		}
	}

	/**
	 * Reads the asset and all local data
	 * 
	 * @param assetInstance
	 *        the asset instance being read
	 * 
	 * @param row
	 *        the FTValList with the required data to instantiate the instance
	 * 
	 * @param deptype
	 *        the dependency type if a getDependants occured.
	 * 
	 * @param lazy
	 *        the lazy read flag
	 * 
	 * @exception AssetException if the read is a failure
	 */
	public final void read(ComplexAsset assetInstance, FTValList row, int deptype, int lazy) throws AssetException
	{
		// The base read from a row takes no lock. Only the local read is locked, and it is skipped
		// when the row gives no asset id.
		super.read(assetInstance, row, deptype, lazy);
		if (assetInstance.newObject())
			return;
		String assetID = assetInstance.getAssetID();
		if (assetID != null)
		{
			String lockKey = makeLockKey(assetID);
			lockManager.enterReadLock(lockKey);

			try
			{
				readLocalData((TransactionalAssetInstance) assetInstance, false, deptype, lazy);
			}
			finally
			{
				lockManager.leaveReadLock(lockKey);
			}
		}
	}

	/**
	 * Removes the asset instance and all the local data.
	 *
	 * @param assetInstance the instance to remove
	 * @exception AssetException if the delete is a failure
	 */
	public final void delete(ComplexAsset assetInstance) throws AssetException
	{
		String assetID = assetInstance.getAssetID();
		String lockKey = makeLockKey(assetID);
		// The write lock keeps reads and saves of this asset out while local data and then the
		// base asset are removed.
		lockManager.enterWriteLock(lockKey);
		try
		{
			removeLocalData((TransactionalAssetInstance) assetInstance);
			super.delete(assetInstance);
		}
		finally
		{
			lockManager.leaveWriteLock(lockKey);
		}
	}

	//loads the stored asset with its local data, or null if it does not exist (errno -101)
	protected TransactionalAssetInstance loadLocalAsset(String assetID) throws AssetException
	{
		// An empty instance that the base read fills in.
		TransactionalAssetInstance oldInst = (TransactionalAssetInstance) create();
		try
		{
			super.read(oldInst, assetID, -1, 1);
		}
		catch (AssetException ex)
		{
			// Any other failure is rethrown.
			if (csHandle.GetErrno() == -101)
			{
				return null;
			}
			throw ex;
		}
		// isLocalRead is true because this is called from the save while its locks are held.
		readLocalData(oldInst, true, -1, 1);
		return oldInst;
	}

	/**
	 *  Add a lock name to the lock table.
	 *
	 *@param  lockTable an object to add the lock names to
	 *@param assetType the asset type of a lock to be added
	 *@param assetID the ID of the asset to be locked
	 */
	protected void addLock(LockTable lockTable, String assetType, String assetID)
	{
		// A null or empty id adds no lock. A non-numeric id throws NumberFormatException from the
		// Long constructor.
		if ((assetID != null) && (assetID.length() > 0))
		{
			String lockName = ComplexAsset.GetLockName(assetType, new Long(assetID));
			if (lockName != null)
			{
				lockTable.addLock(lockName);
			}
		}
	}
}
