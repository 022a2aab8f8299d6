/*
 * Publishes Article assets from a source host to a target host that share one temporary data
 * directory; the target is installed with TargetManager and revision tracking. Mirroring stores
 * each asset as a session-7 row in the source's Article_Publish table. Either mirrorEnd, or
 * sendRows followed by the target's saveobjects tag, delivers those rows through the MirrorQueue.
 * The rows are gone after a successful end or an abort. The tests check batching, the published
 * content and the errnos left by failures.
 */
package com.zalralix.assetframework.complexasset;

import static com.zalralix.assetframework.TestHost.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.TestHost;
import com.zalralix.assetframework.seed.AssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MirrorQueue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class PublishTest {
    private static final String TYPE = "Article";
    private static final AssetType ASSET_TYPE = new AssetType(TYPE);
    /**
     * Every publish step uses this session, and its id 7 is what sessionRows counts.
     */
    private final IPubSession session = () -> 7L;
    private ICS source;
    private ICS target;
    private MirrorQueue queue;

    /** The target's manager: records the size of each batch of published assets it saves. */
    public static class TargetManager extends example.ExampleAssetManager {
        /**
         * Static, so it outlives each test instance; setUp clears it.
         */
        static final List<Integer> batches = new ArrayList<>();

        @Override
        public void saveAll(ComplexAsset[] assets, boolean afterPublish) throws AssetException {
            batches.add(assets.length);
            super.saveAll(assets, afterPublish);
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        File data = Files.createTempDirectory("afk").toFile();
        source = TestHost.newICS(data);
        target = TestHost.newICS(data);
        TestHost.installType(source, TYPE);
        TestHost.installType(target, TYPE, TargetManager.class.getName(), true);
        queue = new MirrorQueue(target);
        TargetManager.batches.clear();
    }

    private String create(String title) {
        ComplexAsset asset = (ComplexAsset) ComplexAsset.Create(source, TYPE);
        asset.Set("title", title);
        assertEquals(0, asset.Save(source, false));
        return asset.getAssetID();
    }

    private static ComplexAsset load(ICS ics, String id) {
        return (ComplexAsset) ComplexAsset.Load(ics, Long.valueOf(id), null, false, TYPE);
    }

    private int sessionRows() throws NoSuchFieldException {
        IList rows = source.SQL(TYPE + "_Publish", "SELECT COUNT(*) AS n FROM " + TYPE + "_Publish WHERE sessionid = 7",
                null, -1, false, new StringBuffer());
        rows.moveToRow(3, 1);
        return Integer.parseInt(rows.getValue("n"));
    }

    @Test
    void publishToTarget() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            ids.add(create("title " + i));
        }
        ComplexAsset first = load(source, ids.get(0));
        assertEquals(0, first.Share(source, "5"));
        first.mirror(source, session, queue);
        // mirrorAll takes the remaining 59 ids as one string split on ','.
        ComplexAsset.mirrorAll(source, session, queue, TYPE, String.join(",", ids.subList(1, 60)), ',');
        assertEquals(0, source.GetErrno());
        assertEquals(60, sessionRows());

        assertTrue(ComplexAsset.mirrorEnd(source, ASSET_TYPE, session, queue));
        // The 60 assets arrive in two saveAll batches, of 50 and 10.
        assertEquals(List.of(50, 10), TargetManager.batches);
        assertEquals(0, sessionRows());
        for (int i = 0; i < 60; i++) {
            assertEquals("title " + i, load(target, ids.get(i)).Get("title"));
        }
        // The share to site "5" made before mirroring reaches the target as well.
        assertEquals(ids.get(0), ((ComplexAsset) ComplexAsset.Load(target, "title", "title 0", TYPE, -1, "5")).getAssetID());
    }

    @Test
    void targetSavesThroughTheAssetManagerTag() throws Exception {
        String id = create("tagged");
        load(source, id).mirror(source, session, queue);
        // Sends session 7's rows to the queue without ending the session. The tag calls then place
        // the target's manager in variable "am" and save the queued objects for session 7 in a
        // single batch.
        new PublishTable(source, TYPE).sendRows("7", queue);
        tag(target, new AssetTypeManager(), "locate", "TYPE", TYPE, "VARNAME", "am");
        tag(target, new com.zalralix.assetframework.seed.AssetManager(), "saveobjects", "NAME", "am", "VALUE", "7");
        assertEquals(0, target.GetErrno());
        assertEquals(List.of(1), TargetManager.batches);
        assertEquals("tagged", load(target, id).Get("title"));
    }

    @Test
    void failures() throws Exception {
        String id = create("unsent");
        load(source, id).mirror(source, session, queue);
        // With the target type removed, mirrorEnd fails and sets -13055 with an SQL detail, and
        // the session row stays until mirrorAbort clears it.
        assertEquals(0, ComplexAsset.Deinstall(target, TYPE));
        assertFalse(ComplexAsset.mirrorEnd(source, ASSET_TYPE, session, queue));
        assertEquals(-13055, source.GetErrno());
        assertTrue(source.GetVar("errdetail1").contains("<br/>SQL statement failed"));
        assertEquals(1, sessionRows());
        assertTrue(ComplexAsset.mirrorAbort(source, ASSET_TYPE, session, queue));
        assertEquals(0, sessionRows());

        load(source, id).mirror(source, session, queue);
        // With the target's connection closed, publishFlush throws and leaves -13054.
        target.getConnection().close();
        assertThrows(AssetException.class, () -> ComplexAsset.publishFlush(source, TYPE, session, queue));
        assertEquals(-13054, source.GetErrno());
    }
}
