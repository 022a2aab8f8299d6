package com.zalralix.assetframework;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.seed.BaseSeed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;

/**
 * A stand-in ICS on a fresh in-memory database, with its data folders under a temporary folder.
 */
public final class TestHost {
    private TestHost() {
    }

    public static ICS newICS() throws IOException, SQLException {
        File dir = Files.createTempDirectory("afk").toFile();
        Files.writeString(new File(dir, "assetframework.ini").toPath(),
                "afk.publishdata=" + dir.toURI().getPath() + "publish/\nafk.historydata=" + dir.toURI().getPath()
                        + "history/\n");
        return new ICS("jdbc:h2:mem:" + dir.getName() + ";DB_CLOSE_DELAY=-1", dir);
    }

    /** Runs a tag method with name/value arguments. */
    public static void tag(ICS ics, BaseSeed tag, String method, String... nameValues) {
        FTValList in = new FTValList();
        for (int i = 0; i < nameValues.length; i += 2) {
            in.setValString(nameValues[i], nameValues[i + 1]);
        }
        tag.execute(ics, method, in, new FTValList());
    }
}
