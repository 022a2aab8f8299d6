/*
 * Stand-in for the host's revision tracking (the content server can't be had here): the numbered
 * versions of each asset and its check-out, kept in the host tables AssetRevision and
 * AssetCheckout. A version, like a check-out, holds the asset's fields and tags as
 * writeAuxiliaryBinaryData writes them. Check-out records version 1 when the asset has none yet;
 * check-in saves the asset as the next version and keeps only as many of the newest versions as
 * the type's tracking depth (3 unless Track gave another).
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Revisions {
    /** Errno of a check-in or undo of an asset that is not checked out. */
    static final int NOT_CHECKED_OUT = -10015;
    private Revisions() {
    }

    private interface Step {
        int run() throws Exception;
    }

    /** Runs the step on the host's revision tables; 0 or the errno. */
    private static int run(ICS ics, Step step) {
        try {
            return step.run();
        } catch (Exception e) {
            return Asset.fail(ics, Asset.DB_ERROR, e.toString());
        }
    }

    private static String type(ICS ics, Asset asset) {
        return asset.getAssetType(ics).getStorageName();
    }

    /** The newest version number of the asset; 0 when it has none. */
    private static int newest(ICS ics, String assetType, Long assetId) throws SQLException {
        String max = Asset.select(ics, "SELECT MAX(versionnum) AS v FROM AssetRevision WHERE assettype = ? AND assetid = ?",
                assetType, assetId).get(0).get("v");
        return max == null ? 0 : Integer.parseInt(max);
    }

    /** The data of the version, or of the check-out when version is null; null when there is none. */
    private static String data(ICS ics, String assetType, Long assetId, Integer version) throws SQLException {
        List<Map<String, String>> rows = version == null
                ? Asset.select(ics, "SELECT data FROM AssetCheckout WHERE assettype = ? AND assetid = ?", assetType, assetId)
                : Asset.select(ics, "SELECT data FROM AssetRevision WHERE assettype = ? AND assetid = ? AND versionnum = ?",
                        assetType, assetId, version);
        return rows.isEmpty() ? null : rows.get(0).get("data");
    }

    /** The asset's fields and tags as text. */
    private static String snapshot(Asset asset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            asset.writeAuxiliaryBinaryData(out);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** Gives the asset the fields and tags of the snapshot. */
    private static void apply(Asset asset, String data) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            asset.readAuxiliaryBinaryData(in);
        }
    }

    private static int notCheckedOut(ICS ics, String assetType, Long assetId) {
        return Asset.fail(ics, NOT_CHECKED_OUT, "Asset " + assetType + ":" + assetId + " is not checked out");
    }

    private static int noRevision(ICS ics, String assetType, Long assetId, Integer version) {
        return Asset.fail(ics, Asset.NO_ROWS, "No revision " + version + " of asset " + assetType + ":" + assetId);
    }

    /** The asset's current revision; 0 when it has none or on failure (errno set). */
    static int current(ICS ics, Asset asset) {
        return Math.max(0, run(ics, () -> newest(ics, type(ics, asset), asset.GetObjectId())));
    }

    /** Keeps the stored asset's data as its check-out, and as version 1 when it has no versions. */
    static int checkOut(ICS ics, String assetType, Long assetId) {
        return run(ics, () -> {
            Asset asset = new Asset(ics, new AssetType(assetType), assetId);
            int result = asset.readRow(ics, assetId);
            if (result != 0) {
                return result;
            }
            String data = snapshot(asset);
            if (newest(ics, assetType, assetId) == 0) {
                Asset.update(ics, "INSERT INTO AssetRevision (assettype, assetid, versionnum, data) VALUES (?, ?, 1, ?)",
                        assetType, assetId, data);
            }
            Asset.update(ics, "MERGE INTO AssetCheckout (assettype, assetid, data) KEY (assettype, assetid)"
                    + " VALUES (?, ?, ?)", assetType, assetId, data);
            return 0;
        });
    }

    /** Saves the checked-out asset as its next version, dropping those beyond the host's depth. */
    static int checkIn(ICS ics, Asset asset, boolean leaveCheckedOut) {
        String assetType = type(ics, asset);
        Long assetId = asset.GetObjectId();
        return run(ics, () -> {
            if (data(ics, assetType, assetId, null) == null) {
                return notCheckedOut(ics, assetType, assetId);
            }
            int result = asset.store(ics, null);
            if (result != 0) {
                return result;
            }
            int next = newest(ics, assetType, assetId) + 1;
            Asset.update(ics, "INSERT INTO AssetRevision (assettype, assetid, versionnum, data) VALUES (?, ?, ?, ?)",
                    assetType, assetId, next, snapshot(asset));
            String kept = Asset.select(ics, "SELECT revisions FROM AssetType WHERE assettype = ?", assetType).get(0)
                    .get("revisions");
            Asset.update(ics, "DELETE FROM AssetRevision WHERE assettype = ? AND assetid = ? AND versionnum <= ?",
                    assetType, assetId, next - Integer.parseInt(kept));
            if (!leaveCheckedOut) {
                Asset.update(ics, "DELETE FROM AssetCheckout WHERE assettype = ? AND assetid = ?", assetType, assetId);
            }
            return 0;
        });
    }

    /** Ends the check-out; with revert the asset gets its checked-out data back, saved. */
    static int undoCheckOut(ICS ics, Asset asset, boolean revert) {
        String assetType = type(ics, asset);
        Long assetId = asset.GetObjectId();
        return run(ics, () -> {
            String data = data(ics, assetType, assetId, null);
            if (data == null) {
                return notCheckedOut(ics, assetType, assetId);
            }
            if (revert) {
                apply(asset, data);
                int result = asset.store(ics, null);
                if (result != 0) {
                    return result;
                }
            }
            Asset.update(ics, "DELETE FROM AssetCheckout WHERE assettype = ? AND assetid = ?", assetType, assetId);
            return 0;
        });
    }

    /** Saves the stored asset with the data of the version. */
    static int rollBack(ICS ics, String assetType, Long assetId, int version) {
        return run(ics, () -> {
            String data = data(ics, assetType, assetId, version);
            if (data == null) {
                return noRevision(ics, assetType, assetId, version);
            }
            Asset asset = new Asset(ics, new AssetType(assetType), assetId);
            apply(asset, data);
            return asset.store(ics, null);
        });
    }

    static int delete(ICS ics, String assetType, Long assetId, Integer version) {
        return run(ics, () -> Asset.update(ics, "DELETE FROM AssetRevision WHERE assettype = ? AND assetid = ?"
                + " AND versionnum = ?", assetType, assetId, version) == 0 ? noRevision(ics, assetType, assetId, version) : 0);
    }

    /** Reads the stored asset with the data of the version. */
    static int read(ICS ics, Asset asset, Long assetId, Integer version) {
        String assetType = type(ics, asset);
        return run(ics, () -> {
            int result = asset.readRow(ics, assetId);
            if (result != 0) {
                return result;
            }
            String data = data(ics, assetType, assetId, version);
            if (data == null) {
                return noRevision(ics, assetType, assetId, version);
            }
            apply(asset, data);
            return 0;
        });
    }
}
