package com.zalralix.assetframework.complexasset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.assetframework.util.Properties;
import com.zalralix.assetframework.util.gtrErrors;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

import java.util.Collections;

/**
 * Table holding the stored versions of assets.
 */
public class HistoryTable extends BaseTable
{
	private static final String dummyResultName = "_DUMMYRESULT_";

	/** The default appendix for this table */
	private static final String tableNameAppendix  = "_History";
	// The type of the id field
	private static final String idType          = "BIGINT";

	// The table's fields
	private static final String versionField   = "version";
	private static final String versionFieldType   = "BIGINT";

	private static final String objectData     = "urlobjectdata";
	private static final String assetField     = "asset";
	private static final String assetFieldType     = "BIGINT";

	private static final String _FILE="_file";
	private static final String _FOLDER="_folder";

	private static final String SELECT_          = "SELECT ";
	private static final String _AS_QOBJECTDATAQ_FROM_="\u0020AS\u0020" + objectData + "\u0020FROM\u0020";
	private static final String _WHERE_               =  "\u0020WHERE\u0020";
	private static final String EQUALS = "=";
	private static final String _FROM_ = "\u0020FROM\u0020";
	private static final String _AND_  = "\u0020AND\u0020";
	private static final String _AS_QVERSIONNUMQ_FROM_="\u0020AS\u0020versionnum\u0020FROM\u0020";
	private static final String DOH= "DOH!";
	private static final String SLASH = "/";
	
	protected static final String SystemInfo = "SystemInfo";

	/**
	 * The constructor of the class sets the base table.
	 * 
	 * @param cs
	 *        interface to Content Server.
	 *
	 * @param basicTableName asset manager table.
	 */
	public HistoryTable(ICS cs, String basicTableName)
	{
		// For example, a base table "Foo" gives "Foo_History".
		super(cs, (basicTableName + tableNameAppendix) );
	}

	protected boolean isTableExist() {
		// The table counts as existing when SystemInfo has a row whose tblname equals this table's
		// name.
		String tableExistSQL="SELECT * from SystemInfo where tblname='" + this.getTableName() + "'";
		boolean ret= false;
		
		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();
		
		IList result =  getICS().SQL(stmt, param, false);
		if(null != result && result.hasData())
			ret=true;
		return ret;
	}

	/**
	 * Installs this table and its indexes, unless the table already exists.
	 *
	 * @param aclList takes in an aclList
	 *
	 * @exception  com.zalralix.basic.interfaces.AssetException
	 */
	public void install(String aclList) throws AssetException
		{
			// Returning here makes install repeatable, so the indexes are not created twice.
			if (isTableExist()) 
				return;
			FTValList list = new FTValList();
			list.setValString("ftcmd",    "createtable");
			list.setValString("aclList",  aclList);
			list.setValString("systable", "obj");
			list.setValString("tablename",getTableName());
			// The data column's values are stored as files under this upload directory.
			list.setValString("uploadDir",Properties.getRequiredPath(getICS(), Properties.historyDataDir));
			// substitutable definitions for database-dependent syntax; char and primary are only required to be present
			String nullValue  = Properties.getRequiredProperty(getICS(), Properties.nullValue);
			// Fetched only so that a missing property fails the install.
			Properties.getRequiredProperty(getICS(), Properties.charValue);
			String varcharValue = Properties.getRequiredProperty(getICS(), Properties.varcharValue);
			Properties.getRequiredProperty(getICS(), "cc.primary");

			// create version field
			list.setValString("colname0", versionField);
			list.setValString("colvalue0", versionFieldType+" NOT NULL");
			// create asset field
			list.setValString("colname1", assetField);
			list.setValString("colvalue1", assetFieldType+" NOT NULL");
			// create the datafield too.
			list.setValString("colname2", objectData);
			// The data column uses the configured varchar type with length 128, followed by the
			// configured null clause.
			list.setValString("colvalue2", varcharValue + "(128) " + nullValue);

			callCatalogManager( list );
	
			//create the indexes on the table
			executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + assetField + "," + versionField + ")");
			executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + assetField + ")");
		}

	/**
	 * Deinstalls the table if it exists.
	 *
	 * @exception  com.zalralix.basic.interfaces.AssetException
	 */
	public void deinstall() throws AssetException
	{
		// Deinstalling a table that does not exist does nothing.
		if (!isTableExist()) 
			return;
		
		FTValList list = new FTValList();
		list.setValString("ftcmd",    "deletetable");
		list.setValString("tablename",getTableName());

		callCatalogManager( list );

	}

	/**
	 * addVersion Method adds a version of an asset to the Version table..
	 *
	 * @param assetID (ID of the asset)
	 * @param versionID (version of the asset)
	 * @param bytes the stored data of this version
	 *
	 * @exception  com.zalralix.basic.interfaces.AssetException
	 */
	public void addVersion(String assetID, String versionID, FTVAL bytes) throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd","addrow");
		list.setValString("tablename", getTableName());
		list.setValString(versionField, versionID);
		list.setValString(assetField, assetID);
		list.setVal(objectData, bytes);
        // Each row's data file is named by a fresh genID value, and its folder is derived from
        // that name.
        String idValue=getICS().genID(true);
		list.setValString(objectData+_FILE,idValue);		
		list.setValString(objectData+_FOLDER,Utilities.getBLOBDir(idValue));					
		callCatalogManager( list );
	}

	/**
	 * Method returns a table which list all the Versions of an asset
	 *
	 * @param assetID the asset id of the asset to return
	 *
	 * @return a table.
	 */
	public IListBasic getRevisions(String assetID) throws AssetException
	{
		// The version column is returned under the alias versionnum.
		String sql = SELECT_ + versionField + _AS_QVERSIONNUMQ_FROM_ + getTableName() + _WHERE_ + assetField + EQUALS + toNumericLiteral(assetID);
		return querySQL(sql);
	}

	/**
	 * Method readsOne version of the asset.
	 *
	 * @param assetID (current ID)
	 * @param versionID (revision ID)
	 *
	 * @return the stored data of the version, or null if there is none.
	 */
	public FTVAL readVersion(String assetID, String versionID) throws AssetException
	{

		// The alias equals objectData, which is the name getFileContents reads below.
		String sql = SELECT_ + objectData + _AS_QOBJECTDATAQ_FROM_ + getTableName() + _WHERE_ + assetField + EQUALS + toNumericLiteral(assetID) + _AND_ + versionField + EQUALS + toNumericLiteral(versionID);
		IListBasic result = querySQL(sql);

		// No matching row returns null instead of throwing.
		if (!result.hasData()) {
			return null;
		}
		try
		{
			return result.getFileContents(objectData);
		}
		catch (NoSuchFieldException e)
		{
			getICS().SetErrno(gtrErrors.generalError);
			throw new AssetException(e.getMessage());
		}

	}

	/**
	 * Deletes a version of an asset.
	 *
	 * @param assetID (current ID)
	 * @param versionID (deleted version ID)
	 *
	 * @throws  com.zalralix.basic.interfaces.AssetException
	 */
	public void deleteVersion(String assetID, String versionID) throws AssetException
	{
		// delete from this table the version with the given asset ID and version ID

		String sql = SELECT_ + "id" + _FROM_ + getTableName() + _WHERE_ + assetField + EQUALS + toNumericLiteral(assetID) + _AND_ + versionField + EQUALS + toNumericLiteral(versionID);
		// deleteSQL receives a select of the matching ids and the name of the id column.
		deleteSQL(sql, "id");
	}

	// renders a BIGINT key value as a numeric SQL literal
	private static String toNumericLiteral(String value) throws AssetException
	{
		// In standard SQL, "column = NULL" is never true, so a null id matches no rows.
		if (value == null)
		{
			return "NULL";
		}
		try
		{
			// The value is trimmed and reparsed, so " 0042 " becomes "42". A non-numeric value or
			// one beyond the long range throws an AssetException.
			return String.valueOf(Long.parseLong(value.trim()));
		}
		catch (NumberFormatException e)
		{
			throw new AssetException("Invalid numeric value: " + value);
		}
	}
}
