/*
 * An abstract complex-asset instance that adds its manager's save lock names to the relation lock
 * names. Both constructors pass through to ComplexAsset, and the two-argument form supplies a null
 * asset id.
 */
package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.xcelerate.interfaces.LockTable;

/**
 * Base class for complex asset instances handled by a TransactionalAssetManager.
 * The class inherits from ComplexAsset.
 */
public abstract class TransactionalAssetInstance extends ComplexAsset {

	private static final long serialVersionUID = -8430388916247325751L;

	protected TransactionalAssetInstance(ICS ics, String assetinfo_id) {
		this(ics, assetinfo_id, null);
	}
	
	protected TransactionalAssetInstance(ICS ics, String assetinfo_id, Long assetid) {
		super(ics, assetinfo_id, assetid);
	}
	
	/**
	 * It adds ComplexAsset's relation locks first, then casts assetManager to
	 * TransactionalAssetManager and fills the same table. Any other manager type makes the cast
	 * throw ClassCastException. It is final so both steps stay.
	 */
	@Override
	public final void getLockNamesOfRelations(LockTable lt) {
		super.getLockNamesOfRelations(lt);
		((TransactionalAssetManager)assetManager).getSaveLockNames(lt, this);
	}
}
