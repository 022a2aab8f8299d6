/*
 * Keeps one database table that maps each asset type name to a manager class name and an optional
 * category. Table creation, table deletion, row insert and row update are sent as named-argument
 * command lists through callCatalogManager, while row deletion and every query are plain SQL
 * strings built from the constants below and run with executeSQL or querySQL. install has to
 * create the table before any row method can work. Type names reach the SQL text only after
 * passing through quoteSQLString.
 */
package com.zalralix.assetframework.assettypemanager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.util.Properties;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;

public class AssetMgr extends BaseTable {
	/**
	 * These column names serve two purposes: they are argument keys in catalog commands and they
	 * are column names inside the SQL strings.
	 */
	public static final String ATMTableName = "ComplexAssets";
	public static final String ATMAssetTypeName = "assettypename";
	public static final String ATMManagerClassName = "class";
	public static final String ATMCategoryName = "category";

	public static final String ctObjectType = "BIGINT";

	/**
	 * Each fragment carries its own spaces, so plain concatenation yields valid SQL. EQUALS has no
	 * spaces, which SQL also accepts.
	 */
	public static final String DELETE_FROM_ = "delete from ";
	public static final String _WHERE_ = " where ";
	public static final String _EQUALS_ = " = ";

	public static final String SELECT_DISTINCT_ = "SELECT DISTINCT ";
	public static final String _AS_QCATEGORYQ_FROM_ = " AS category FROM ";
	public static final String _ORDER_BY_1_ASC = " ORDER BY 1 ASC";
	public static final String SELECT_ = "SELECT ";
	public static final String _AS_QCLASSNAMEQ_FROM_ = " AS classname FROM ";
	public static final String EQUALS = "=";

	public static final String _AS_QTYPENAMEQCOMMA = " AS typename,";
	public static final String _AS_QCLASSNAMEQCOMMA = " AS classname,";
	public static final String _AS_CATEGORYNAME_FROM_ = " AS categoryname FROM ";

	/**
	 *
	 * @param ics COM.FutureTense.Interfaces.ICS
	 */
	public AssetMgr(ICS ics){
		// Every instance works on the one fixed table, ComplexAssets.
		super(ics,ATMTableName);
	}

	/**
	 * Creates the asset type table.
	 * @param aclList	the acl list for the table
	 * @throws AssetException
	 */
	public void install(String aclList) throws AssetException {
		FTValList args = new FTValList();
		args.setValString("ftcmd","createtable");
		args.setValString("aclList",aclList);
		args.setValString("systable","obj");
		args.setValString("tablename",getTableName());
		args.setValString("uploadDir","\\");
		// SQL type names come from properties, so the column types follow the database in use. For
		// example, a varcharValue of "VARCHAR" turns colvalue0 into "VARCHAR(50) NOT NULL".
		String nullValue = Properties.getProperty(getICS(), Properties.nullValue);
		Properties.getProperty(getICS(), Properties.charValue);
		String varcharValue = Properties.getProperty(getICS(), Properties.varcharValue);
		Properties.getProperty(getICS(), "cc.primary");
		// Each colnameN is paired with the colvalueN of the same index.
		args.setValString("colname0",ATMAssetTypeName);
		args.setValString("colvalue0",varcharValue + "(50) NOT NULL");
		args.setValString("colname1",ATMManagerClassName);
		args.setValString("colvalue1",varcharValue + "(255) NOT NULL");
		args.setValString("colname2",ATMCategoryName);
		// Only category takes nullValue instead of NOT NULL, so a type can be registered without a
		// category.
		args.setValString("colvalue2",varcharValue + "(50) " + nullValue);

		callCatalogManager(args);
	}

	/**
	 * Deletes the asset type table, ignoring failures.
	 */
	public void deinstall() {
		FTValList args = new FTValList();
		args.setValString("ftcmd","deletetable");
		args.setValString("tablename",getTableName());
		// Any AssetException is swallowed, so deinstall returns normally even if the table cannot
		// be deleted.
		try{
			callCatalogManager(args);
		} catch (AssetException e) {
			//do nothing
		}
	}

	public void addAssetType(String typeName,String className,String category)
		throws AssetException {
		FTValList args = new FTValList();
		args.setValString("ftcmd","addrow");
		args.setValString("tablename",getTableName());
		// The column names double as argument keys, so each value lands in the column of the same
		// name.
		args.setValString(ATMAssetTypeName,typeName);
		args.setValString(ATMManagerClassName,className);
		args.setValString(ATMCategoryName,category);
		callCatalogManager(args);
	}

	public void updateAssetType(String typeName,String className,String category)
		throws AssetException {
		FTValList args = new FTValList();
		args.setValString("ftcmd","updaterow");
		args.setValString("tablename",getTableName());
		// tablekey names the key column and tablekeyvalue picks the row. Only the class and
		// category columns are overwritten.
		args.setValString("tablekey",ATMAssetTypeName);
		args.setValString("tablekeyvalue",typeName);
		args.setValString(ATMManagerClassName,className);
		args.setValString(ATMCategoryName,category);
		callCatalogManager(args);
	}

	public void deleteAssetType(String typeName) throws AssetException {
			// For example, typeName "Foo" gives "delete from ComplexAssets where assettypename = "
			// followed by quoteSQLString("Foo").
			String s = DELETE_FROM_ + getTableName() + _WHERE_ + ATMAssetTypeName + _EQUALS_ + quoteSQLString(typeName);
			executeSQL(s);
	}

	/**
	 *
	 * @return COM.FutureTense.Interfaces.IList
	 */
	public IList getAllCategoryNames() throws AssetException {
		// DISTINCT collapses repeated categories, and ORDER BY 1 sorts by the single selected
		// column.
		String s = SELECT_DISTINCT_ + ATMCategoryName + _AS_QCATEGORYQ_FROM_ + getTableName() + _ORDER_BY_1_ASC;
		return querySQL(s);
	}

	public IList load(String typeName) throws AssetException {
		String s = SELECT_ + ATMManagerClassName + _AS_QCLASSNAMEQ_FROM_ + getTableName() + _WHERE_ + ATMAssetTypeName + EQUALS + quoteSQLString(typeName);
		return querySQL(s);
	}

	/**
	 * loadAll / return a list of all AssetTypes registered in the system
	 * with their manager class names and categories.
	 * @return COM.FutureTense.Interfaces.IList
	 */
	public IList loadAll() throws AssetException {

		// The aliases typename, classname and category are the names AssetTypeManager reads from
		// each row. With no ORDER BY, rows come back in whatever order the database returns them.
		String s = SELECT_ + ATMAssetTypeName + _AS_QTYPENAMEQCOMMA +

			       ATMManagerClassName + _AS_QCLASSNAMEQCOMMA +
			       ATMCategoryName + _AS_QCATEGORYQ_FROM_ +

			       getTableName();

		return querySQL(s);
	}

	public IList loadComplete(String typeName) throws AssetException {
		// The category is aliased categoryname here, unlike category in loadAll, so callers must
		// read it by that name.
		String s = SELECT_ + ATMManagerClassName + _AS_QCLASSNAMEQCOMMA + ATMCategoryName + _AS_CATEGORYNAME_FROM_ + getTableName() + _WHERE_ + ATMAssetTypeName + EQUALS + quoteSQLString(typeName);
		return querySQL(s);
	}
}
