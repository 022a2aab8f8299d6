/*
 * Stand-in for the host's asset layer (the content server can't be had here): a publish-dependency list of (type, id, dependency type).
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import java.util.ArrayList;
import java.util.List;

public class AssetList {
    private final List<String[]> entries = new ArrayList<>();

    public void add(ICS ics, String assetType, Long id, String depType) {
        entries.add(new String[] {assetType, String.valueOf(id), depType});
    }

    /** Each entry is {type, id, dependency type}. */
    public List<String[]> getEntries() {
        return entries;
    }
}
