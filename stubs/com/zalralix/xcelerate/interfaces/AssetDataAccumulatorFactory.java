/*
 * Stand-in for the host's asset layer (the content server can't be had here): an accumulator that
 * queues the row writes of SaveNoLocks and carries them out in updateAll.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

public class AssetDataAccumulatorFactory {
    private AssetDataAccumulatorFactory() {
    }

    public static IAssetDataAccumulator make(ICS ics, boolean afterPublish) {
        return new Accumulator(ics);
    }

    /** Queued writes, each giving 0 or an errno. */
    public static class Accumulator implements IAssetDataAccumulator {
        private final ICS ics;
        private final List<IntSupplier> writes = new ArrayList<>();

        Accumulator(ICS ics) {
            this.ics = ics;
        }

        public void queue(IntSupplier write) {
            writes.add(write);
        }

        public void beginAsset(String table, String assetId) {
        }

        /** Carries out the queued writes in order; the first failure stops them. */
        public void updateAll() throws AssetException {
            List<IntSupplier> pending = new ArrayList<>(writes);
            writes.clear();
            for (IntSupplier write : pending) {
                if (write.getAsInt() != 0) {
                    throw new AssetException("Accumulated write failed: errno " + ics.GetErrno());
                }
            }
        }
    }
}
