package com.zalralix.basic.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The seed-tag base. The host calls a tag by method name with its arguments; a page tag has its
 * method fixed and its arguments set on it. A failure sets the errno and errdetail1 on the ICS.
 */
public abstract class BaseSeed {
    protected static final String VARNAME = "VARNAME";
    protected static final String VALUE = "VALUE";
    protected static final String LISTVARNAME = "LISTVARNAME";
    protected static final String SITE = "SITE";
    protected static final String TYPE = "TYPE";
    protected static final String FILTER = "FILTER";
    protected static final String ACL = "ACL";
    private static final String NAME = "NAME";

    protected int mMethod;
    protected FTValList jspParams = new FTValList();

    protected abstract String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception;

    /** Lower-case tag method names to method codes. */
    protected abstract Hashtable getMethodHash();

    protected void setMethod(int methodCode) {
        mMethod = methodCode;
    }

    /** Runs the named tag method; an unknown name sets errno -12. */
    public String execute(ICS ics, String method, FTValList vIn, FTValList vOut) {
        Object code = getMethodHash().get(method.toLowerCase(Locale.ROOT));
        if (code == null) {
            ics.SetErrno(-12);
            ics.SetVar("errdetail1", "Invalid tag method: " + method);
            return null;
        }
        setMethod((Integer) code);
        return run(ics, vIn, vOut);
    }

    /** Runs the page tag's fixed method with the parameters set on it. */
    public String doTag(ICS ics) {
        return run(ics, jspParams, new FTValList());
    }

    private String run(ICS ics, FTValList vIn, FTValList vOut) {
        ics.ClearErrno();
        try {
            return worker(ics, vIn, vOut);
        } catch (Exception e) {
            if (ics.GetErrno() == 0) {
                ics.SetErrno(-100);
            }
            ics.SetVar("errdetail1", String.valueOf(e.getMessage()));
            return null;
        }
    }

    protected String getRequiredString(FTValList args, String name) throws AssetException {
        String value = args.getValString(name);
        if (value == null) {
            throw new AssetException("Missing required parameter " + name);
        }
        return value;
    }

    /** Sets the ICS variable that the argument varNameArg names. */
    protected void setVar(ICS ics, FTValList args, String varNameArg, String value) throws AssetException {
        ics.SetVar(getRequiredString(args, varNameArg), value);
    }

    /** The registered list that the argument names, or null without the argument. */
    protected IList getOptionalList(ICS ics, FTValList args, String name) {
        String listName = args.getValString(name);
        return listName == null ? null : ics.GetList(listName);
    }

    /** The ICS object that the NAME argument names. */
    protected Object getObject(ICS ics, FTValList args) throws AssetException {
        return ics.GetObj(getRequiredString(args, NAME));
    }
}
