/*
 * Runs asset type manager tag methods against the manager cached in ICS. Unlike the object tags,
 * worker receives no target object. It fetches the shared manager through
 * AssetTypeManagerFactory.getATM, which creates and caches the manager when none is stored. It
 * then switches on the method code mapped from mMethods. The codes are protected so subclasses
 * such as the install tag can preselect one.
 */
package com.zalralix.assetframework.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;

import java.util.Hashtable;

/**
 * Controller assettype for providing install and deregister functionality.
 * Acts as a proxy from the tag interface to the asset type manager.
 */
public class AssetTypeManager extends BaseSeed {
    /** begin mandatory methods. */
    protected final static int install = 1;
    protected final static int deinstall = 2;
    protected final static int locate = 3;
    protected final static int set = 4;
    protected final static int getassets = 5;
    protected final static int getallcategories = 6;
    static Hashtable mMethods = new Hashtable();

    /**
     * Parameter name read by both the set and getassets cases.
     */
    protected final static String category = "CATEGORY";

    static {
        mMethods.put("install", new Integer(install));
        mMethods.put("deinstall", new Integer(deinstall));
        mMethods.put("locate", new Integer(locate));
        mMethods.put("set", new Integer(set));
        mMethods.put("getassets", new Integer(getassets));
        mMethods.put("getallcategories", new Integer(getallcategories));
    }

    /**
     * Dispatches the tag method to the asset type manager.
     */
    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
        IAssetTypeManager atm;

        // Fetched on every call. The factory returns the instance already stored in ICS, so
        // successive calls on the same ICS share one manager.
        atm = AssetTypeManagerFactory.getATM(ics);
        switch (mMethod) {
            case install:
                // ACL is required and becomes the acl argument of install.
                atm.install(getRequiredString(vIn, ACL));
                break;

            case deinstall:
                atm.deinstall();
                break;

            case locate:
                // The located manager is stored as an ICS object rather than a string variable,
                // under the name given by VARNAME.
                ics.SetObj(getRequiredString(vIn, VARNAME),
                    atm.locateAssetManager(getRequiredString(vIn, TYPE)));
                break;

            case set:
                // Only TYPE is required. The handler name from VALUE and the category may be
                // absent and are passed as read.
                atm.setAsset(
                    getRequiredString(vIn, TYPE),
                    vIn.getValString(VALUE),
                    vIn.getValString(category));
                break;

            case getassets:
                // FILTER is passed as the conditionJavaClassName argument of
                // getAllAssetManagerNames.
                ics.RegisterList(getRequiredString(vIn, LISTVARNAME),
                        atm.getAllAssetManagerNames(vIn.getValString(FILTER),
                                vIn.getValString(category)));
                break;

            case getallcategories:
                // No input beyond the list variable name is needed to list categories.
                ics.RegisterList(getRequiredString(vIn, LISTVARNAME), atm.getAllCategoryNames());
                break;

            default:
                throw new Exception("Invalid tag method!");
        }
        return null;
    }

    protected Hashtable getMethodHash() {
        return mMethods;
    }
}
