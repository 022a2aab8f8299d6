package com.zalralix.assetframework.complexasset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.util.gtrErrors;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetTypeDescriptor;

/**
 * Type descriptor of a complex asset, adding the asset class and category.
 */
public class ComplexAssetTypeDescriptor extends AssetTypeDescriptor
{
	public String getComplexAssetClass()
	{
		return complexAssetClass;
	}

	String complexAssetClass = null;
	String assetCategory     = null;


	public ComplexAssetTypeDescriptor(String typename)
	{
		super(typename);
	}

	public void read(ICS ics) throws AssetException
	{
		super.read(ics);
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		IList assetTypeFieldsList = atm.getAsset(getAssetType());
		try
		{
			// Values come from row 1 of the type manager's list. A missing column sets errno
			// generalError and is rethrown as an AssetException.
			assetTypeFieldsList.moveToRow(3, 1);
			complexAssetClass = assetTypeFieldsList.getValue("classname");
			assetCategory = assetTypeFieldsList.getValue("categoryname");
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			ics.SetErrno(gtrErrors.generalError);
			throw new AssetException(e.getMessage());
		}
	}
	public void save(ICS ics) throws AssetException
	{
		super.save(ics);
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		// Both fields start null. save writes whatever read loaded.
		atm.setAsset(getAssetType(), complexAssetClass, assetCategory);
	}
}
