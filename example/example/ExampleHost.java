/*
 * Runs the host's whole sequence against an H2 database file in a temporary folder, and stops with
 * an exception at the first step that leaves a nonzero errno on the ICS. Tag calls go through tag,
 * which packs name/value pairs into an FTValList, runs the named method on a seed tag and then
 * calls check. The page-tag install and the direct ComplexAsset calls are checked one by one.
 * Later steps read what earlier ones stored: locate looks up the type that set registered, and the
 * sorted listing finds the manager through the articleManager object that locate stored.
 */
package example;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.jsp.atm.Install;
import com.zalralix.assetframework.seed.AssetManager;
import com.zalralix.assetframework.seed.AssetTypeManager;
import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.xcelerate.asset.Asset;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Plays the host's part on the stand-in ICS: a fresh H2 database in a temporary folder, the asset
 * type registry installed through the page tag, one example type registered and located through
 * the registry tag, the registered types and categories printed, then the type installed, three
 * assets created and saved, and listed sorted through the asset manager tag.
 */
public class ExampleHost {
    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("assetframework").toFile();
        // The ini file names the publish and history data folders, both inside the temporary
        // folder; toURI().getPath() writes them with forward slashes on every platform.
        Files.writeString(new File(dir, "assetframework.ini").toPath(),
                "afk.publishdata=" + new File(dir, "publish").toURI().getPath() + "\n"
                        + "afk.historydata=" + new File(dir, "history").toURI().getPath() + "\n");
        ICS ics = new ICS("jdbc:h2:" + new File(dir, "cs").getAbsolutePath(), dir);

        Install install = new Install();
        install.setACL("Browser");
        // doTag reports failure only through the errno and errdetail1 on the ICS, so check has to
        // follow it.
        install.doTag(ics);
        check(ics, "install");

        // Registers ExampleAssetManager as the manager class of type ExampleArticle, in category
        // content.
        tag(ics, "set", "TYPE", "ExampleArticle", "VALUE", ExampleAssetManager.class.getName(), "CATEGORY", "content");
        // Stores the type's manager object under the ICS object name articleManager; the printout
        // below and the sorted listing at the end both read it.
        tag(ics, "locate", "TYPE", "ExampleArticle", "VARNAME", "articleManager");
        System.out.println("located manager: " + ics.GetObj("articleManager").getClass().getName());

        // The results land in the ICS list named by LISTVARNAME, which print then reads by its
        // assettype column.
        tag(ics, "getassets", "FILTER", "com.zalralix.assetframework.interfaces.IAssetManager", "LISTVARNAME", "types");
        print("asset types", ics.GetList("types"), "assettype");
        tag(ics, "getallcategories", "LISTVARNAME", "categories");
        print("categories", ics.GetList("categories"), "category");

        // Registers ComplexAsset as the type's logic class before installing it.
        Asset.registerType(ics, "ExampleArticle", ComplexAsset.class.getName());
        Vector<String> schema = new Vector<>();
        schema.add("title VARCHAR(255)");
        // The arguments are the one-column schema, no upload folder, ACL Browser and no tracking.
        ComplexAsset.Install(ics, schema, null, "Browser", false, "ExampleArticle");
        check(ics, "install ExampleArticle");
        // Each asset gets its name and a title such as "News of the weather", and is saved and
        // checked before the next one is created.
        for (String name : new String[] {"Weather", "Harbour", "Market"}) {
            ComplexAsset asset = (ComplexAsset) ComplexAsset.Create(ics, "ExampleArticle");
            asset.setName(name);
            asset.Set("title", "News of the " + name.toLowerCase());
            asset.Save(ics, false);
            check(ics, "save " + name);
        }
        // This listing runs on a fresh seed AssetManager tag rather than the registry tag, and
        // reaches the manager through NAME articleManager.
        tag(ics, new AssetManager(), "getallassetssorted", "NAME", "articleManager", "LISTVARNAME", "sorted");
        print("assets", ics.GetList("sorted"), "name");
    }

    private static void tag(ICS ics, String method, String... nameValues) {
        tag(ics, new AssetTypeManager(), method, nameValues);
    }

    /**
     * nameValues must hold name/value pairs; the loop steps by two and reads each name with the
     * value after it.
     */
    private static void tag(ICS ics, BaseSeed tag, String method, String... nameValues) {
        FTValList in = new FTValList();
        for (int i = 0; i < nameValues.length; i += 2) {
            in.setValString(nameValues[i], nameValues[i + 1]);
        }
        // The output list is dropped, because results come back through the ICS variables and
        // lists that the arguments name.
        tag.execute(ics, method, in, new FTValList());
        check(ics, method);
    }

    /**
     * Turns a nonzero errno into an exception whose message carries the step name, the errno and
     * errdetail1.
     */
    private static void check(ICS ics, String what) {
        if (ics.GetErrno() != 0) {
            throw new IllegalStateException(what + " failed: errno " + ics.GetErrno() + " " + ics.GetVar("errdetail1"));
        }
    }

    private static void print(String title, IList list, String column) throws NoSuchFieldException {
        System.out.println(title + ":");
        // Rows are numbered from 1, and moveToRow returns false past the last row, which ends the
        // loop.
        for (int row = 1; list.moveToRow(3, row); row++) {
            System.out.println("  " + list.getValue(column));
        }
    }
}
