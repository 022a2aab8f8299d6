package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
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

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
 * Base class for managers of complex assets that are saved in bulk.
 * The class provides exclusion of bulk updates with other updates.
 * It also allows overriding of Lock Names and additional methods
 * for saving and reading data in the field tables of the Complex asset.
 * The Concurrency with other updates is coordinated through Lock Names:
 *
 *   The method getSaveReadLocks calls
 * lockTable.addLock with complex asset names.
 *
 *   Methods are provided to do the updating of the field tables after
 * writing the asset and to do the reading of the field tables after reading
 * the asset.
 */
public abstract class BulkTransactionalAssetManager extends AssetManager {

	/**
	 * Null until setupReferences runs, and every locking method below depends on it.
	 */
	protected ILockManager lockManager = null;
	
	/**
	 * base constructor for subclasses.
	 */
	protected BulkTransactionalAssetManager() {
		super();
	}
	
	/**
	 * Runs the per-instance hook in array order; an empty array does nothing.
	 */
	protected void createLocalData(BulkTransactionalAssetInstance[] instances, IAssetDataAccumulator ada, boolean isPublish) throws AssetException {
		for (int i=0; i<instances.length; i++) {
			createLocalData(instances[i], ada, isPublish);
		}
	}
	
	/**
	 * called after assets data and all links are inserted.
	 * it should be used to create data in the Complex asset field tables.
	 */
	protected void createLocalData(BulkTransactionalAssetInstance instance, IAssetDataAccumulator ada) throws AssetException {
	}

	/**
	 * called after assets data and all links are inserted.
	 * it should be used to create data in the Complex asset field tables.
	 */
	protected void createLocalData(BulkTransactionalAssetInstance instance, IAssetDataAccumulator ada, boolean afterPublishWrite) throws AssetException {
		// By default afterPublishWrite is dropped and the two-argument hook runs, so a subclass
		// may override either form.
		createLocalData(instance, ada);
	}

	/**
	 * Pairs each instance with the stored copy that has the same asset id. An instance with no
	 * stored copy gets createLocalData instead. If dbinstances repeats an id, the last copy wins.
	 */
	protected void writeLocalData(BulkTransactionalAssetInstance[] instances, BulkTransactionalAssetInstance[] dbinstances, boolean afterPublishWrite, IAssetDataAccumulator ada) throws AssetException {
		Hashtable ht = new Hashtable();
		int i;
		for (i=0; i<dbinstances.length; i++) {
			ht.put(dbinstances[i].getAssetID(), dbinstances[i]);
		}
		for (i=0; i<instances.length; i++) {
			BulkTransactionalAssetInstance oldinst = (BulkTransactionalAssetInstance) ht.get(instances[i].getAssetID());
			if (oldinst != null) {
				writeLocalData(instances[i], oldinst, afterPublishWrite, ada);
			} else {
				createLocalData(instances[i], ada, afterPublishWrite);
			}
		}
	}
	
	/**
	 * called after assets datat and all links are updated.
	 * it should be used to change/create/delete data in the Complex asset
	 * field tables.
	 */
	protected void writeLocalData(BulkTransactionalAssetInstance instance, BulkTransactionalAssetInstance dbinstanceToDiffAgainst, boolean afterPublishWrite, IAssetDataAccumulator ada) throws AssetException {
	}

	
	protected void readLocalData(BulkTransactionalAssetInstance[] instances, boolean deletedAsset, int depType, int lazyLink) throws AssetException {
		for (int i=0; i<instances.length; i++) {
			readLocalData(instances[i], deletedAsset, depType, lazyLink);
		}
	}
	
	/**
	 * called after asset data and all links are read.
	 * it should be used to read data in the Complex asset field tables,
	 * allowing it to be cached in the instance.
	 * The extra params:
	 * 		deletedAsset is true when the instance is the stored copy
	 * 			loaded during a save.
	 * 		depType, lazyLink are the dependency type and lazy read mode
	 * 			of the load.
	 */
	protected void readLocalData(BulkTransactionalAssetInstance instance, boolean deletedAsset, int depType, int lazyLink) throws AssetException {
	}
	
	protected void removeLocalData(BulkTransactionalAssetInstance[] instances) throws AssetException {
		for (int i=0; i<instances.length; i++) {
			removeLocalData(instances[i]);
		}
	}

	/**
	 * called before the data in the asset is deleted.
	 * it can be used to delete the entries in field tables
	 * for this Complex asset
	 */
	protected void removeLocalData(BulkTransactionalAssetInstance dbinstance) throws AssetException {
	}

	/**
	 * Hook run for each new and updated instance once all locks are held and before anything is
	 * written.
	 */
	protected void processInstance(BulkTransactionalAssetInstance instance, boolean afterPublish) throws AssetException {
		
	}
	
	/**
	 * allows the Complex asset manager's BaseClass to
	 * have a hook a to compute read locks for save.
	 * the lockTable methods:
	 *		lockTable.addLock(lockname)
	 * should be used to add lockname to the read locks set
	 */
	protected void getSaveReadLocks(LockTable lockTable, BulkTransactionalAssetInstance instance) throws AssetException {
	}
	
	/**
	 * collects the read lock names needed to save the instance;
	 * errors are logged and ignored.
	 */
	public void getSaveLockNames(LockTable lockTable, BulkTransactionalAssetInstance instance) {
		// A failure here must not abort the save, so it is logged. The lock table keeps whatever
		// was added before the exception.
		try {
			getSaveReadLocks(lockTable, instance);
		}
		catch (AssetException ex) {
			LogFactory.getLog(Properties.ASSET_FRAMEWORK_LOGGER)
					.error(
							"Error getting lock names: " + csHandle.GetErrno()
									+ "; continuing", ex);
		}
	}
	
	@Override
	public void setupReferences(ICS ics, IAssetTypeManager atm, String assetTypeName) throws AssetException {
		super.setupReferences(ics, atm, assetTypeName);
		// Methods that take locks cannot work until this has run.
		lockManager = LockManagerFactory.make(ics);
	}

	/**
	 * Opens an accumulator entry in the primary table for each asset. It is called before each
	 * group is saved through ada.
	 */
	protected void clearEntries(ComplexAsset[] dbinstances, IAssetDataAccumulator ada) {
		for (int i = 0; i < dbinstances.length; i++) {
			String assetID = dbinstances[i].getAssetID();
			ada.beginAsset(assetPrimaryTableName, assetID);
		}
	}

	/**
	 * Saves the assets under their locks, retrying while a lock conflict occurs.
	 */
	@Override
	public final void saveAllNoPubLock(ComplexAsset[] instances_generic, boolean fromPublish) throws AssetException {
		// Lock set: a write lock on each asset's own key, plus the relation locks the instance
		// reports.
		BulkTransactionalAssetInstance[] instances = new BulkTransactionalAssetInstance[instances_generic.length];
		LockTable lt = new LockTable();
		for (int i=0; i<instances_generic.length; i++) {
			instances[i] = (BulkTransactionalAssetInstance) instances_generic[i];
			lt.addWriteLock(makeLockKey(instances[i].getAssetID()));
			instances[i].getLockNamesOfRelations(lt);
		}
		String[] rd1 = lt.getReadLocks();
		String[] wr1 = lt.getWriteLocks();
		
		// Retries the whole save until the locks are obtained. A LockException releases any held
		// locks through the finally blocks, waits, and starts over with the first lock set.
		while(true) {
			try {
				lockManager.enterLocks(rd1, null, wr1);
				try {
					Vector NewAssetsVec = new Vector();
					Vector VoidAssetsVec = new Vector();
					Vector UpdateAssetsVec = new Vector();
					int i;
					for (i=0; i<instances.length; i++) {
						BulkTransactionalAssetInstance inst = instances[i];
						// New assets form their own group. Voided state is checked only for
						// assets that are not new.
						if (inst.newObject()) {
							NewAssetsVec.addElement(inst);
						}
						else {
							if (inst.isVoided())
								VoidAssetsVec.addElement(inst);
							else
								UpdateAssetsVec.addElement(inst);
						}
					}
					BulkTransactionalAssetInstance[] NewAssetsArray = new BulkTransactionalAssetInstance[NewAssetsVec.size()];
					BulkTransactionalAssetInstance[] VoidAssetsArray = new BulkTransactionalAssetInstance[VoidAssetsVec.size()];
					BulkTransactionalAssetInstance[] UpdateAssetsArray = new BulkTransactionalAssetInstance[UpdateAssetsVec.size()];
					NewAssetsVec.copyInto(NewAssetsArray);
					VoidAssetsVec.copyInto(VoidAssetsArray);
					UpdateAssetsVec.copyInto(UpdateAssetsArray);
					
					// load the local assets that need to be updated
					String[] updlst = new String[UpdateAssetsArray.length];
					for (i=0; i<updlst.length; i++)
						updlst[i] = UpdateAssetsArray[i].getAssetID();
					// The stored copies are read before anything is written. They are the diff
					// baseline for writeLocalData and the state restored on failure.
					BulkTransactionalAssetInstance[] oldUpdateAssetsArray = loadLocalAssets(updlst);
					LockTable lt2 = new LockTable();
					i = 0;
					// The stored relations may name locks that the new instances do not.
					while (i < oldUpdateAssetsArray.length) {
						oldUpdateAssetsArray[i++].getLockNamesOfRelations(lt2);
					}
					String[] r2 = lt2.getReadLocks();
					String[] w2 = lt2.getWriteLocks();
					
					// Taken without waiting while the first set is held; a conflict throws
					// LockException and the outer loop retries.
					lockManager.enterLocksNoWait(r2, null, w2);
					try {
						
						// call any processInstance
						for (i=0; i<NewAssetsArray.length; i++) {
							processInstance(NewAssetsArray[i], fromPublish);
						}
						for (i=0; i<UpdateAssetsArray.length; i++) {
							processInstance(UpdateAssetsArray[i], fromPublish);
						}
						
						boolean newSaveHappened = false;
						boolean updateSaveHappened = false;
						
						// Groups are saved in this order: new, then voided, then updated.
						// ada.updateAll runs only after all three groups are saved.
						try {
							IAssetDataAccumulator ada = AssetDataAccumulatorFactory.make(csHandle, fromPublish);
							
							// save the new assets
							clearEntries(NewAssetsArray, ada);
							// Set before the save, so a save that fails partway is still undone.
							newSaveHappened = true;
							super.saveListNoLocks(NewAssetsArray, fromPublish, ada);
							createLocalData(NewAssetsArray, ada, fromPublish);
							
							try {
								clearEntries(VoidAssetsArray, ada);
								// Local data of voided assets is removed before their asset rows
								// are saved.
								removeLocalData(VoidAssetsArray);
								super.saveListNoLocks(VoidAssetsArray, fromPublish, ada);

								try {
									clearEntries(UpdateAssetsArray, ada);
									updateSaveHappened = true;
									super.saveListNoLocks(UpdateAssetsArray, fromPublish, ada);
									writeLocalData(UpdateAssetsArray, oldUpdateAssetsArray, fromPublish, ada);
									ada.updateAll();
									
									for (int idx = 0; idx < UpdateAssetsArray.length; idx++) {
										UpdateAssetsArray[idx].updateAssetUrls(csHandle, fromPublish);
									}
								} catch (AssetException ex) {
									// outside a transaction, undo the writes here and cascade
									TransactionBlock block = TransactionBlockFct.getCurrentBlock();
									// Work is undone here only when no transaction block encloses
									// the save. Inside a block, the rethrown exception lets the
									// block back out.
									if (null == block) {
										// The errno is saved now and restored after the undo
										// steps, so the caller sees the code of the original
										// failure.
										int errno = csHandle.GetErrno();
										int i1;
										// if in transaction block, wait for block to cascade exception
										// so it can back out.
										// remove the local entries we already wrote
										Hashtable ht = new Hashtable();
										Vector vec = new Vector();
										// Updated assets with no stored copy did not exist before
										// this save. They are removed and deleted outright instead
										// of restored.
										for (i1=0; i1<oldUpdateAssetsArray.length; i1++) {
											ht.put(oldUpdateAssetsArray[i1].getAssetID(), oldUpdateAssetsArray[i1]);
										}
										i1=0;
										while (i1<UpdateAssetsArray.length) {
											BulkTransactionalAssetInstance ai = UpdateAssetsArray[i1++];
											if (ht.get(ai.getAssetID()) == null)
												vec.addElement(ai);
										}
										BulkTransactionalAssetInstance[] removelst = new BulkTransactionalAssetInstance[vec.size()];
										vec.copyInto(removelst);
										// Errors while removing are ignored so that the stored
										// copies are still rewritten.
										try {
											removeLocalData(removelst);
											if (updateSaveHappened) {
												unsaveAssetsList(removelst);
											}
										}
										catch (AssetException ex1) {}
										// set UpdateAssetsArray to be the old instances from local database
										// and refresh the DB from the original data
										UpdateAssetsArray = oldUpdateAssetsArray;
										oldUpdateAssetsArray = loadLocalAssets(updlst);
										ada = AssetDataAccumulatorFactory.make(csHandle, fromPublish);
										clearEntries(UpdateAssetsArray, ada);
										if (updateSaveHappened) {
											super.saveListNoLocks(UpdateAssetsArray, fromPublish, ada);
										}
										writeLocalData(UpdateAssetsArray, oldUpdateAssetsArray, fromPublish, ada);
										ada.updateAll();
										csHandle.SetErrno(errno);
									}
									throw ex;
								}
							} catch (AssetException ex) {
								// Failures from the voided or update groups reach the outer
								// handler, which then undoes the new assets.
								throw ex;
							}
						}
						catch (AssetException ex) {
							// outside a transaction, undo the new assets here and cascade
							TransactionBlock block = TransactionBlockFct.getCurrentBlock();
							if (null == block) {
								int errno = csHandle.GetErrno();
								removeLocalData(NewAssetsArray);
								if (newSaveHappened) {
									unsaveAssetsList(NewAssetsArray);
								}
								csHandle.SetErrno(errno);
							}
							throw ex;
						}
					} finally {
						lockManager.leaveLocks(r2, null, w2);
					}
				} finally {
					lockManager.leaveLocks(rd1, null, wr1);
				}
				return;
			} catch (LockException ex) {
				lockManager.timedWait(1);
			}
		}
	}
	
	/**
	 * Deletes the given assets without taking locks;
	 * used to back out a failed save.
	 */

	protected final void unsaveAssetsList(ComplexAsset[] dbinstances) throws AssetException {
		// Empty input returns without calling the delete.
		if (dbinstances.length == 0)
			return;
		Map deletedAssets = new HashMap();

		int i = 0;
		while (i < dbinstances.length) {
			String assetID = dbinstances[i++].getAssetID();
			// Both key and value are the asset id; a repeated id is stored once.
			deletedAssets.put(assetID, assetID);
		}
		super.deleteassetsNoLocks(deletedAssets);
	}

	/**
	 * Saves a single asset through saveAll.
	 */
	@Override
	public void save(ComplexAsset assetInstance, boolean fromPublish) throws AssetException {
		// Wraps the single asset in a one-element array for saveAll.
		ComplexAsset[] ciarray = new ComplexAsset[1];
		ciarray[0] = assetInstance;
		saveAll(ciarray, fromPublish);
	}

	@Override
	public ComplexAsset[] loadAll(String[] assetidsarray, int depType, int lazyLink) throws AssetException {
		// A read lock on each asset's key covers both the asset load and the local data read.
		String[] rd1 = new String[assetidsarray.length];
		int i;
		for (i=0; i<rd1.length; i++) {
			rd1[i] = makeLockKey(assetidsarray[i]);
		}
		lockManager.enterLocks(rd1, null, null);
		try {
			ComplexAsset[] rval1 = super.loadList(assetidsarray, depType, lazyLink);
			BulkTransactionalAssetInstance[] rval = new BulkTransactionalAssetInstance[rval1.length];
			for (i=0; i<rval1.length; i++) {
				rval[i] = (BulkTransactionalAssetInstance) rval1[i];
			}
			readLocalData(rval, false, depType, lazyLink);
			return rval;
		}
		finally {
			lockManager.leaveLocks(rd1, null, null);
		}
	}
	
	@Override
	public ComplexAsset[] loadAll(IList assetidslist, String idFieldName, int depType, int lazyLink) throws AssetException, NoSuchFieldException {
		String[] rd1 = new String[assetidslist.numRows()];
		int i = 0;
		// Rows are addressed from 1 while rd1 fills from index 0. The loop stops when moveToRow
		// returns false.
		while (assetidslist.moveToRow(3, (i + 1))) {
			rd1[i++] = makeLockKey(assetidslist.getValue(idFieldName));
		}
		lockManager.enterLocks(rd1, null, null);
		try {
			ComplexAsset[] rval1 = super.loadList(assetidslist, idFieldName, depType, lazyLink);
			BulkTransactionalAssetInstance[] rval = new BulkTransactionalAssetInstance[rval1.length];
			for (i=0; i<rval1.length; i++) {
				rval[i] = (BulkTransactionalAssetInstance) rval1[i];
			}
			readLocalData(rval, false, depType, lazyLink);
			return rval;
		}
		finally {
			lockManager.leaveLocks(rd1, null, null);
		}
	}
	
	@Override
	public final void read(ComplexAsset ai, String id, int depType, int lazyLink) throws AssetException {
		// The lock is taken before super.read, so the asset row and its local data are read under
		// the same lock.
		String rd1 = makeLockKey(id);
		lockManager.enterReadLock(rd1);
		try {
			super.read(ai, id, depType, lazyLink);
			// a new asset object has no stored local data, so just return now.
			if (ai.newObject())
				return;
			BulkTransactionalAssetInstance[] ar = new BulkTransactionalAssetInstance[1];
			ar[0] = (BulkTransactionalAssetInstance) ai;
			readLocalData(ar, false, depType, lazyLink);
		}
		finally {
			lockManager.leaveReadLock(rd1);
		}
	}
	
	/**
	 * read this asset from a value list.
	 */
	@Override
	public final void read(ComplexAsset ai, FTValList criteria, int depType, int lazyLink) throws AssetException {
		// The id is known only after this read, so the asset row is read unlocked. Only the local
		// data read is locked, and it is skipped when the id is null.
		super.read(ai, criteria, depType, lazyLink);
		// a new asset object has no stored local data, so just return now.
		if (ai.newObject())
			return;
		String assetID = ai.getAssetID();
		if (assetID != null) {
			String rd1 = makeLockKey(assetID);
			lockManager.enterReadLock(rd1);
			try {
				BulkTransactionalAssetInstance[] ar = new BulkTransactionalAssetInstance[1];
				ar[0] = (BulkTransactionalAssetInstance) ai;
				readLocalData(ar, false, depType, lazyLink);
			}
			finally {
				lockManager.leaveReadLock(rd1);
			}
		}
	}
	
	/**
	 * delete the asset and its local data under its write lock.
	 */
	@Override
	public final void delete(ComplexAsset ai) throws AssetException {
		String assetID = ai.getAssetID();
		String wr = makeLockKey(assetID);
		lockManager.enterWriteLock(wr);
		try {
			BulkTransactionalAssetInstance[] ar = new BulkTransactionalAssetInstance[1];
			ar[0] = (BulkTransactionalAssetInstance) ai;
			// Local data is removed before the asset itself, both under the asset's write lock.
			removeLocalData(ar);
			super.delete(ai);
		}
		finally {
			lockManager.leaveWriteLock(wr);
		}
	}
		
	protected BulkTransactionalAssetInstance[] loadLocalAssets(String[] assetids) throws AssetException {
		// Empty input returns an empty array without loading.
		if (assetids.length == 0)
			return new BulkTransactionalAssetInstance[0];
		ComplexAsset[] rval1 = super.loadList(assetids, -1, 1);
		BulkTransactionalAssetInstance[] rval = new BulkTransactionalAssetInstance[rval1.length];
		for (int i=0; i<rval1.length; i++) {
			rval[i] = (BulkTransactionalAssetInstance) rval1[i];
		}
		// deletedAsset is true here, marking these instances as stored copies loaded during a
		// save.
		readLocalData(rval, true, -1, 1);
		return rval;
	}
	
	protected void addLock(LockTable lockTable, String assetType, String anAssetID) {
		// A null or empty id adds nothing. A non-numeric id throws NumberFormatException from the
		// Long constructor.
		if (anAssetID != null && anAssetID.length() > 0) {
			String fiLockName = ComplexAsset.GetLockName(assetType, new Long(anAssetID));
			// A null lock name is skipped.
			if (fiLockName != null) {
				lockTable.addLock(fiLockName);
			}
		}
	}

	
	
}
