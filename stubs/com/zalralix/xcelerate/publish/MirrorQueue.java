/*
 * Stand-in for the host's asset layer (the content server can't be had here): the publishing channel to a target ICS.
 * The target has its own database and the same upload folders, so a copied row's file path names the same file there.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MirrorQueue {
    /** The one page the target has: it saves the published objects of a session and an asset type. */
    private static final String SAVE_PAGE = "RemoteComplexAssetPublish";
    private final ICS target;

    public MirrorQueue(ICS target) {
        this.target = target;
    }

    /**
     * Copies the rows whose keyColumn is keyValue to the target, in place of the target's rows with
     * that key. On failure the errno and errdetail1 are set.
     */
    public void sendRow(ICS ics, String table, String keyColumn, String keyValue) {
        try (PreparedStatement select = ics.getConnection().prepareStatement(
                "SELECT * FROM " + table + " WHERE " + keyColumn + " = ?");
             PreparedStatement delete = target.getConnection().prepareStatement(
                     "DELETE FROM " + table + " WHERE " + keyColumn + " = ?")) {
            select.setString(1, keyValue);
            delete.setString(1, keyValue);
            delete.executeUpdate();
            try (ResultSet rs = select.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    columns.add(md.getColumnName(i));
                }
                try (PreparedStatement insert = target.getConnection().prepareStatement("INSERT INTO " + table + " ("
                        + String.join(", ", columns) + ") VALUES (" + "?, ".repeat(columns.size() - 1) + "?)")) {
                    while (rs.next()) {
                        for (int i = 1; i <= columns.size(); i++) {
                            insert.setObject(i, rs.getObject(i));
                        }
                        insert.executeUpdate();
                    }
                }
            }
        } catch (SQLException e) {
            ics.SetErrno(-100);
            ics.SetVar("errdetail1", e.getMessage());
        }
    }

    /**
     * Runs the page on the target: the save page locates the asset type's manager there and saves
     * the session's published objects. Answers ##SUCCESS##, or ##FAILURE## and the error; null when
     * the page can't be run (no such page, or the target's database can't be reached).
     */
    public String remoteExecute(ICS ics, String pageName, FTValList args) {
        try {
            if (!SAVE_PAGE.equals(pageName) || target.getConnection().isClosed()) {
                return null;
            }
            String assetType = args.getValString("assettype");
            IAssetManager manager = AssetTypeManagerFactory.getATM(target).locateAssetManager(assetType);
            if (manager == null) {
                return "##FAILURE##No asset manager for type " + assetType;
            }
            manager.savePublishedObjects(args.getValString("pubsession"));
            return "##SUCCESS##";
        } catch (AssetException e) {
            return "##FAILURE##" + e.getMessage();
        } catch (SQLException e) {
            return null;
        }
    }
}
