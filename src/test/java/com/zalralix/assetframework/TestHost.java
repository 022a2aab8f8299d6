package com.zalralix.assetframework;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.jsp.atm.Install;
import com.zalralix.assetframework.seed.AssetTypeManager;
import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.xcelerate.asset.Asset;

import example.ExampleAssetManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A stand-in ICS on a fresh in-memory database, with its data folders under a temporary folder.
 */
public final class TestHost {
    private TestHost() {
    }

    public static ICS newICS() throws IOException, SQLException {
        return newICS(Files.createTempDirectory("afk").toFile());
    }

    /** A stand-in ICS on its own fresh database whose data folders are under the given folder. */
    public static ICS newICS(File data) throws IOException, SQLException {
        File dir = Files.createTempDirectory("afk").toFile();
        Files.writeString(new File(dir, "assetframework.ini").toPath(),
                "afk.publishdata=" + data.toURI().getPath() + "publish/\nafk.historydata=" + data.toURI().getPath()
                        + "history/\n");
        return new ICS("jdbc:h2:mem:" + dir.getName() + ";DB_CLOSE_DELAY=-1", dir);
    }

    /**
     * Plays the host's part for one type: the registry installed, the type registered with the
     * manager class and with ComplexAsset as its logic class, and installed with a title column.
     */
    public static void installType(ICS ics, String type, String managerClass, boolean tracked) throws SQLException {
        Install page = new Install();
        page.setACL("Browser");
        page.doTag(ics);
        tag(ics, new AssetTypeManager(), "set", "TYPE", type, "VALUE", managerClass, "CATEGORY", "content");
        Asset.registerType(ics, type, ComplexAsset.class.getName());
        Vector<String> schema = new Vector<>();
        schema.add("title VARCHAR(255)");
        if (ComplexAsset.Install(ics, schema, null, "Browser", tracked, type) != 0) {
            throw new IllegalStateException(ComplexAsset.getErrorMessage(ics));
        }
    }

    public static void installType(ICS ics, String type) throws SQLException {
        installType(ics, type, ExampleAssetManager.class.getName(), false);
    }

    /** One column of a list, row by row. */
    public static List<String> values(IList list, String column) throws NoSuchFieldException {
        List<String> values = new ArrayList<>();
        for (int row = 1; list.moveToRow(3, row); row++) {
            values.add(list.getValue(column));
        }
        return values;
    }

    /** One column of a registered list, row by row. */
    public static List<String> column(ICS ics, String listName, String column) throws NoSuchFieldException {
        return values(ics.GetList(listName), column);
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
