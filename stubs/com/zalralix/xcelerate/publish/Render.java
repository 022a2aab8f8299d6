/*
 * Stand-in for the host's asset layer (the content server can't be had here): render dependency
 * tracking. The dependencies of the request are kept on the ICS, in the list object DEPENDENCIES.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import java.util.ArrayList;
import java.util.List;

public class Render {
    /** The ICS object that lists the request's dependencies, each "type:id depType status updateddate". */
    public static final String DEPENDENCIES = "renderdependencies";

    private Render() {
    }

    @SuppressWarnings("unchecked")
    public static void TrackDependencies(ICS ics, int depType, String assetType, Long id, String fifth,
                                         String updatedDate, String status) {
        List<String> dependencies = (List<String>) ics.GetObj(DEPENDENCIES);
        if (dependencies == null) {
            dependencies = new ArrayList<>();
            ics.SetObj(DEPENDENCIES, dependencies);
        }
        dependencies.add(assetType + ":" + id + " " + depType + " " + status + " " + updatedDate);
    }
}
