/*
 * Dispatches asset manager tags to an IAssetManager passed in as the target object. Tag method
 * names map through mMethods to integer codes, and worker switches on the selected code. Each case
 * reads its parameters from vIn and calls one manager method. It then publishes the result either
 * as a string variable named by VARNAME or as a list registered with ICS under LISTVARNAME. Every
 * case returns null, so results leave only through ICS.
 */
package com.zalralix.assetframework.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetManager;

import java.util.Hashtable;

public class AssetManager extends BaseSeedObj {
    /* begin mandatory methods */
    static final int locate = 1;
    static final int saveobjects = 2;
    static final int getallassets = 3;
    static final int countallassets = 4;
    static final int getsortedlist = 5;
    static final int getassetsmodifiedbetweendates = 6;
    static final int getallassetssorted = 7;
    /* end mandatory methods */

    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("locate", new Integer(locate));
        mMethods.put("saveobjects", new Integer(saveobjects));
        mMethods.put("getallassets", new Integer(getallassets));
        mMethods.put("countallassets", new Integer(countallassets));
        mMethods.put("getsortedlist", new Integer(getsortedlist));
        mMethods.put("getassetsmodifiedbetweendates", new Integer(getassetsmodifiedbetweendates));
        mMethods.put("getallassetssorted", new Integer(getallassetssorted));
    }

    /**
     * Dispatches the tag method to the asset manager passed in as the object.
     */
    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
        IAssetManager am;

        // A target object that is not an IAssetManager fails here with ClassCastException.
        am = (IAssetManager) obj;
        switch(mMethod) {
            case locate:
                // VALUE is the asset name; the ID string that locate returns becomes the
                // variable's value.
                setVar(ics, vIn, VARNAME, am.locate(getRequiredString(vIn, VALUE)));
                break;

            case saveobjects:
                // Here VALUE is passed as the publishing session ID.
                am.savePublishedObjects(getRequiredString(vIn, VALUE));
                break;

            case getallassets:
                // SITE is read without the required check, so it may be absent when passed to the
                // manager.
                ics.RegisterList(getRequiredString(vIn, LISTVARNAME),
                        am.getAllAssetList(vIn.getValString(SITE)));
                break;

            case countallassets:
                // The int count is turned into text for setVar, e.g. 42 becomes "42".
                setVar(ics, vIn, VARNAME,
                        Integer.toString(am.countAllAssetList(vIn.getValString(SITE))));
                break;

            case getsortedlist:
                // The list to sort comes from the optional LIST parameter. A NoSuchFieldException
                // from sortAlphabetically propagates out of worker.
                ics.RegisterList(getRequiredString(vIn, LISTVARNAME),
                        am.sortAlphabetically(getOptionalList(ics, vIn, "LIST")));
                break;

            case getassetsmodifiedbetweendates:
                // Both date bounds are required while SITE stays optional. The date strings reach
                // the manager unchanged.
                IList assetList =
                        am.getAssetsModifiedBetweenDates(vIn.getValString(SITE),
                                getRequiredString(vIn, "AFTERDATE"),
                                getRequiredString(vIn, "BEFOREDATE"));

                ics.RegisterList(getRequiredString(vIn, LISTVARNAME), assetList);
                break;
            case getallassetssorted:
                // Same parameters as getallassets, but it calls the manager's sorted variant.
                ics.RegisterList(getRequiredString(vIn, LISTVARNAME),
                        am.getAllAssetListSorted(vIn.getValString(SITE)));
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
