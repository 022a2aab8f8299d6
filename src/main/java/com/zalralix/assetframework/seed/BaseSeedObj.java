package com.zalralix.assetframework.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

/**
 *  Base class handling the boilerplate of retrieving an object from ICS.
 */
public abstract class BaseSeedObj extends BaseSeed {
    /**
     *  Worker method to implement in your instance of this abstract class
     */
    protected abstract String worker(ICS ics, Object o, FTValList vIn,
                            FTValList vOut) throws Exception;

    /**
     *  Looks up the target object and passes it to the object worker.
     */
    protected String worker(ICS ics, FTValList vin, FTValList vout) throws Exception{
        // The target object is looked up once from the tag arguments, then handed to the subclass
        // worker, which casts it to its own interface.
        Object o = getObject(ics,  vin);
        return worker(ics,  o, vin, vout);
    }
}
