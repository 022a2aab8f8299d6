package com.zalralix.assetframework.complexasset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.assetframework.util.Properties;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * Table holding the stored asset data of publish sessions.
 */
public class PublishTable extends BaseTable
{
	private static final String dummyResultName = "_DUMMYRESULT_";
    /**
     * this will be appended to base table name
     * to make the publish table name
     */
    private static final String tableNameAppendix  = "_Publish";
	// The type of the data
	private static final String idType          = "BIGINT";

	// the session ID field
	private static final String sessionIdField = "sessionid";
	// the asset ID field name
	private static final String assetIdField = "assetid";
	// the objectdata field name
	private static final String objectData = "urlobjectdata";

	private static final String _FILE="_file";
	private static final String _FOLDER="_folder";

	private static final String SELECT_          = "SELECT ";
	private static final String _AS_QURLVALUEQ_FROM_= "\u0020AS\u0020urlvalue\u0020FROM\u0020";
	private static final String _WHERE_               =  "\u0020WHERE\u0020";
	private static final String EQUALS = "=";
	private static final String _FROM_ = "\u0020FROM\u0020";
	private static final String SELECT_COUNTLP= "SELECT COUNT(";
	private static final String RP_FROM_="\u0029\u0020FROM\u0020";
	private static final String RP_AS_COUNTVAR_FROM_="\u0029\u0020AS\u0020countvar\u0020FROM\u0020";
	private static final String SELECT_STAR_FROM_="SELECT\u0020*\u0020FROM\u0020";
	private static final String SLASH = "/";

	/**
	 * The constructor of the class sets the base table.
	 * 
	 * @param cs
	 *        interface to Content Server.
	 *
	 * @param basicTableName asset manager table.
	 */
	public PublishTable(ICS cs, String basicTableName)
	{
		// For example, a base table "Foo" gives "Foo_Publish".
		super(cs, basicTableName + tableNameAppendix);
	}

	/**
	 * Installs this table.
	 *
	 * @param aclList takes in an aclList
	 *
	 * @exception  com.zalralix.basic.interfaces.AssetException
	 */
	public void install(String aclList) throws AssetException
	{
		// Unlike HistoryTable, install does not check whether the table exists and creates no
		// indexes.
		FTValList list = new FTValList();
		list.setValString("ftcmd","createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir",Properties.getRequiredPath(getICS(), Properties.publishDataDir));
		// substitutable definitions for database-dependent syntax; char and primary are only required to be present
		String nullValue      = Properties.getRequiredProperty(getICS(), Properties.nullValue);
		// Fetched only so that a missing property fails the install.
		Properties.getRequiredProperty(getICS(), Properties.charValue);
		String varcharValue = Properties.getRequiredProperty(getICS(), Properties.varcharValue);
		Properties.getRequiredProperty(getICS(), "cc.primary");

		// create the session id field
		list.setValString("colname0", sessionIdField);
		list.setValString("colvalue0", idType+" NOT NULL");
		// create the objectData field
		list.setValString("colname1", objectData);
		list.setValString("colvalue1", varcharValue + "(128) " + nullValue);

		// create the assetid field
		list.setValString("colname2", assetIdField);
		// Unlike sessionid, assetid is declared without NOT NULL.
		list.setValString("colvalue2", idType);

		callCatalogManager( list );

	}

	/**
	 * Deinstalls this table.
	 *
	 * @exception  com.zalralix.basic.interfaces.AssetException
	 */
	public void deinstall() throws AssetException
	{
		FTValList list = new FTValList();

		list.setValString("ftcmd","deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager( list );
	}

	/**
	 * Adds the data of an asset to a publish session.
	 *
	 * @param sessionID an id of the session to which the asset is added
	 * @param assetID an id of the asset
	 * @param bytes the stored data of the asset
     *
     * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void addObject(String sessionID, String assetID, FTVAL bytes)  throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd","addrow");
		list.setValString("tablename", getTableName());
		list.setValString(sessionIdField, sessionID);
		list.setValString(assetIdField, assetID);
		list.setVal(objectData, bytes);
        // Each row's data file is named by a fresh genID value, and its folder is derived from
        // that name.
        String idValue=getICS().genID(true);
		list.setValString(objectData+_FILE,idValue);		
		list.setValString(objectData+_FOLDER,Utilities.getBLOBDir(idValue));					
		callCatalogManager( list );
	}

	/**
	 * Adds the data of these assets to a publish session.
	 *
	 * @param sessionID an id of the session to which the assets are added
	 * @param assetIDs all the ids of the asset
	 * @param bytes bytes of the assets
     *
     * @exception com.zalralix.basic.interfaces.AssetException
	 */
	public void addObjects(String sessionID, String[] assetIDs, FTVAL[] bytes)  throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd","addrows");
		list.setValString("tablename", getTableName());
		int i;
		// The loop runs over bytes.length, so assetIDs must be at least as long. Field names carry
		// the row index, for example sessionid0, assetid0 and urlobjectdata0_file.
		for (i = 0; i < bytes.length; i++)
		{
			list.setValString(sessionIdField+i, sessionID);
			list.setValString(assetIdField+i, assetIDs[i]);
			list.setVal(objectData+i, bytes[i]);
            String idValue=getICS().genID(true);
			list.setValString(objectData+i+_FILE,idValue);		
			list.setValString(objectData+i+_FOLDER,Utilities.getBLOBDir(idValue));					
		}
		// An empty bytes array makes no catalog call.
		if (i > 0) {
			callCatalogManager( list );
		}
	}

	/**
	 * Reads the objects of a publish session.
	 *
	 * @param sessionID an id of the session to which the objects were added
	 *
	 * @return a IListBasic object with the asset ids and their data
	 * 
    */
	public IListBasic readObjects(String sessionID) throws AssetException
	{
		// The data column is returned under the alias urlvalue, not urlobjectdata, so readers of
		// this list must use urlvalue.
		String sql = SELECT_ + assetIdField + "," + objectData + _AS_QURLVALUEQ_FROM_ + getTableName() + _WHERE_ + sessionIdField + EQUALS + toNumericLiteral(sessionID);
		return querySQL(sql);
	}

	/**
	 * Deletes all the objects for a given session ID
	 *
	 * @param sessionID all objects will with this id will be deleted
	 *
	 * @throws AssetException
	 */
	public void deleteObjects(String sessionID) throws AssetException
	{
		String sql = SELECT_ + "id" + _FROM_ + getTableName() + _WHERE_ + sessionIdField + EQUALS + toNumericLiteral(sessionID);
		deleteSQL(sql, "id");
	}

	/**
	 * Counts all the objects for a given session ID
	 *
	 * @param sessionID all objects with this id will be counted
	 *
	 * @throws AssetException
	 */
	public int countObjects(String sessionID) throws AssetException
	{
		// The count is returned under the alias countvar.
		String sql = SELECT_COUNTLP + sessionIdField + RP_AS_COUNTVAR_FROM_ + getTableName() + _WHERE_ + sessionIdField + EQUALS + toNumericLiteral(sessionID);
		return countSQL(sql);
	}

	/**
	 * Sends all rows that belong to the sessionID to all application servers
	 *
	 * @param sessionID all the rows that belong to this sessionID will be sent
	 * @param mq MirrorQueue interface
	 *
	 */
	public void sendRows(String sessionID, MirrorQueue mq)
	{
		// Rows are selected for sending by the sessionid column.
		mq.sendRow(getICS(), getTableName(), sessionIdField, sessionID);
	}

	// renders a BIGINT key value as a numeric SQL literal
	private static String toNumericLiteral(String value) throws AssetException
	{
		if (value == null)
		{
			return "NULL";
		}
		try
		{
			// The value is trimmed and reparsed, so " 0042 " becomes "42". A non-numeric value or
			// one beyond the long range throws an AssetException, and a null value renders as
			// NULL, which matches no rows.
			return String.valueOf(Long.parseLong(value.trim()));
		}
		catch (NumberFormatException e)
		{
			throw new AssetException("Invalid numeric value: " + value);
		}
	}

}
