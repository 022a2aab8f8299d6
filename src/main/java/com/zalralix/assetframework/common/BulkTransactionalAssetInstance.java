/*
 * An abstract complex-asset instance whose lock-name collection adds its manager's save lock names
 * to the relation locks. Both constructors pass through to ComplexAsset, and the two-argument form
 * supplies a null asset id.
 */
package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.xcelerate.interfaces.LockTable;

public abstract class BulkTransactionalAssetInstance extends ComplexAsset {

	private static final long serialVersionUID = -247600494899380235L;

	protected BulkTransactionalAssetInstance(ICS ics, String assetinfo_id) {
		this(ics, assetinfo_id, null);
	}

	protected BulkTransactionalAssetInstance(ICS ics, String assetinfo_id,
			Long assetid) {
		super(ics, assetinfo_id, assetid);
	}
	
	/**
	 * It is final so subclasses keep both steps. The cast throws ClassCastException unless
	 * assetManager is a BulkTransactionalAssetManager, and getSaveLockNames logs AssetException
	 * instead of throwing.
	 */
	@Override
	public final void getLockNamesOfRelations(LockTable lt) {
		super.getLockNamesOfRelations(lt);
		((BulkTransactionalAssetManager)assetManager).getSaveLockNames(lt, this);
	}
}
