/*
 * Exposes one asset instance to tags. The inherited worker fetches the target object and passes it
 * here, where it is cast to IAssetInstance. The selected method code then either renames the asset
 * from VALUE or writes its name or ID into the variable named by VARNAME.
 */
package com.zalralix.assetframework.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.IAssetInstance;

import java.util.Hashtable;

public class AssetInstance extends BaseSeedObj {
    /* begin mandatory methods */
    static final int setname = 1;
    static final int getname = 2;
    static final int getid = 3;
    /* end mandatory methods */

    static Hashtable mMethods = new Hashtable();
    static {
        // Maps tag method names to the integer codes that worker switches on; getMethodHash
        // returns this table.
        mMethods.put("setname", new Integer(setname));
        mMethods.put("getname", new Integer(getname));
        mMethods.put("getid", new Integer(getid));
    }

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
        IAssetInstance asset;

        // A target object that is not an IAssetInstance fails here with ClassCastException before
        // any method runs.
        asset = (IAssetInstance) obj;
        switch(mMethod) {
            case setname:
                asset.setName(getRequiredString(vIn, VALUE));
                break;
            case getname:
                setVar(ics, vIn, VARNAME, asset.getName());
                break;

            case getid:
                setVar(ics, vIn, VARNAME, asset.getAssetID());
                break;

            default:
                // Reached when mMethod holds a code other than the three handled above.
                throw new Exception("Invalid tag method!");
        }
        return null;
    }

    protected Hashtable getMethodHash() {
        return mMethods;
    }
}
