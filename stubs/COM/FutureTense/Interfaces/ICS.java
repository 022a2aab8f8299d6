/*
 * Stand-in for the content server's per-request context (ICS), which can't be had here. It is a
 * plain host over one JDBC database (H2) and a folder of ini files, not a content server: it holds
 * variables, objects, registered lists and an errno, reads properties, runs SQL, and carries out
 * the catalog-manager commands the module sends.
 */
package COM.FutureTense.Interfaces;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

public class ICS {
    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());
    private static final String SYSTEM_INFO = "SystemInfo";

    private final Connection conn;
    private final File iniDir;
    private final Map<String, Properties> iniFiles = new HashMap<>();
    private final Map<String, String> vars = new HashMap<>();
    private final Map<String, Object> objs = new HashMap<>();
    private final Map<String, IList> lists = new HashMap<>();
    private int errno;

    /**
     * @param jdbcUrl the database, for example jdbc:h2:mem:cs
     * @param iniDir the folder whose ini files are read before the ones on the class path
     */
    public ICS(String jdbcUrl, File iniDir) throws SQLException {
        this.conn = DriverManager.getConnection(jdbcUrl);
        this.iniDir = iniDir;
        update("CREATE TABLE IF NOT EXISTS " + SYSTEM_INFO
                + " (tblname VARCHAR(255) PRIMARY KEY, systable VARCHAR(16), uploaddir VARCHAR(1024))");
        // the asset layer's tables: types with their logic class and tracking, sites, revisions
        update("CREATE TABLE IF NOT EXISTS AssetType (assettype VARCHAR(255) PRIMARY KEY, logic VARCHAR(255),"
                + " tracked BOOLEAN DEFAULT FALSE, revisions INT DEFAULT 3)");
        update("CREATE TABLE IF NOT EXISTS AssetPublication (id BIGINT PRIMARY KEY, assetid BIGINT, pubid BIGINT)");
        update("CREATE TABLE IF NOT EXISTS AssetRevision (assettype VARCHAR(255), assetid BIGINT,"
                + " versionnum INT, data CLOB, PRIMARY KEY (assettype, assetid, versionnum))");
        update("CREATE TABLE IF NOT EXISTS AssetCheckout (assettype VARCHAR(255), assetid BIGINT,"
                + " data CLOB, PRIMARY KEY (assettype, assetid))");
    }

    public Connection getConnection() {
        return conn;
    }

    public Object GetObj(String name) {
        return objs.get(name);
    }

    public void SetObj(String name, Object value) {
        objs.put(name, value);
    }

    public void SetErrno(int value) {
        errno = value;
    }

    public int GetErrno() {
        return errno;
    }

    public void ClearErrno() {
        errno = 0;
    }

    /** A null list unregisters the name. */
    public void RegisterList(String name, IList list) {
        if (list == null) {
            lists.remove(name);
        } else {
            lists.put(name, list);
        }
    }

    public IList GetList(String name) {
        return lists.get(name);
    }

    public void SetVar(String name, String value) {
        vars.put(name, value);
    }

    public String GetVar(String name) {
        return vars.get(name);
    }

    public void RemoveVar(String name) {
        vars.remove(name);
    }

    /** A unique, increasing id. */
    public String genID(boolean cluster) {
        // The cluster argument is ignored in this stub: ids come from one in-process counter
        // seeded with the current time, whereas the host's genID takes the cluster flag into
        // account when making the id.
        return String.valueOf(lastId.incrementAndGet());
    }

    /** The first of the semicolon-separated ini files that has the property gives its value. */
    public String GetProperty(String name, String files, boolean substitute) {
        for (String file : files.split(";")) {
            String value = ini(file.trim()).getProperty(name);
            if (value != null) {
                return value.trim();
            }
        }
        return null;
    }

    private Properties ini(String file) {
        return iniFiles.computeIfAbsent(file, f -> {
            Properties p = new Properties();
            File local = iniDir == null ? null : new File(iniDir, f);
            try (InputStream in = local != null && local.isFile() ? Files.newInputStream(local.toPath())
                    : ICS.class.getClassLoader().getResourceAsStream(f)) {
                if (in != null) {
                    p.load(in);
                }
            } catch (IOException e) {
                // an unreadable file has no properties
            }
            return p;
        });
    }

    /**
     * Runs one statement. A query gives its rows as a list registered under listName; any other
     * statement gives an empty list. Null on failure, with errno set and the message appended.
     */
    public IList SQL(String tables, String sql, String listName, int limit, boolean cache, StringBuffer errors) {
        // limit and cache are ignored in this stub, so every row is returned and nothing is
        // cached, whereas the host caps the rows at limit and may cache the result when cache is
        // true.
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            return result(st, tables.split(",")[0].trim(), listName);
        } catch (SQLException e) {
            return failed(e, errors);
        }
    }

    public IList SQL(PreparedStmt stmt, StatementParam param, boolean cache) {
        // cache is ignored here as well, and every parameter is bound as a string whatever its
        // column type.
        try (PreparedStatement st = conn.prepareStatement(stmt.getSql())) {
            List<String> values = param.getValues();
            for (int i = 0; i < values.size(); i++) {
                st.setString(i + 1, values.get(i));
            }
            return result(st, stmt.getTables().isEmpty() ? "" : stmt.getTables().get(0), null);
        } catch (SQLException e) {
            return failed(e, null);
        }
    }

    private IList result(PreparedStatement st, String table, String listName) throws SQLException {
        Rows rows = new Rows(listName, uploadDir(table));
        if (st.execute()) {
            try (ResultSet rs = st.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    rows.columns.add(md.getColumnLabel(i).toLowerCase(Locale.ROOT));
                }
                while (rs.next()) {
                    String[] row = new String[md.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.rows.add(row);
                }
            }
        }
        if (listName != null) {
            RegisterList(listName, rows);
        }
        return rows;
    }

    private IList failed(SQLException e, StringBuffer errors) {
        SetErrno(-100);
        if (errors != null) {
            errors.append(e.getMessage());
        }
        return null;
    }

    private void update(String sql, Object... params) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            st.executeUpdate();
        }
    }

    private File uploadDir(String table) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(
                "SELECT uploaddir FROM " + SYSTEM_INFO + " WHERE UPPER(tblname) = UPPER(?)")) {
            st.setString(1, table);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() && rs.getString(1) != null ? new File(rs.getString(1)) : null;
            }
        }
    }

    private List<String> columns(String table) throws SQLException {
        List<String> names = new ArrayList<>();
        try (PreparedStatement st = conn.prepareStatement("SELECT * FROM " + table + " WHERE 1=0");
             ResultSet rs = st.executeQuery()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                names.add(rs.getMetaData().getColumnName(i).toLowerCase(Locale.ROOT));
            }
        }
        return names;
    }

    /**
     * Carries out the catalog command named by ftcmd: createtable, deletetable, addrow, addrows,
     * updaterow and updaterows2. False on failure, with errno set.
     */
    public boolean CatalogManager(FTValList args) {
        String table = args.getValString("tablename");
        try {
            // Only these six commands are carried out in this stub; any other ftcmd, such as
            // deleterow, fails with errno -12, whereas the host's catalog manager handles it.
            switch (String.valueOf(args.getValString("ftcmd")).toLowerCase(Locale.ROOT)) {
                case "createtable":
                    createTable(table, args);
                    return true;
                case "deletetable":
                    update("DROP TABLE " + table);
                    update("DELETE FROM " + SYSTEM_INFO + " WHERE UPPER(tblname) = UPPER(?)", table);
                    return true;
                case "addrow":
                    addRow(table, args, "");
                    return true;
                case "addrows":
                    for (int i = 0; addRow(table, args, String.valueOf(i)); i++) {
                        // one row per index until an index has no values
                    }
                    return true;
                case "updaterow":
                    updateRow(table, args);
                    return true;
                case "updaterows2":
                    for (int i = 0; args.getValString("id" + i) != null; i++) {
                        StringBuilder sql = new StringBuilder("UPDATE " + table + " SET ");
                        for (String column : args.getValString("updaterowNullColumns").split(",")) {
                            sql.append(column.trim()).append(" = NULL,");
                        }
                        sql.setLength(sql.length() - 1);
                        update(sql + " WHERE id = ?", Long.valueOf(args.getValString("id" + i)));
                    }
                    return true;
                default:
                    SetErrno(-12);
                    return false;
            }
        } catch (SQLException | IOException | RuntimeException e) {
            SetErrno(-100);
            return false;
        }
    }

    private void createTable(String table, FTValList args) throws SQLException {
        boolean obj = "obj".equalsIgnoreCase(args.getValString("systable"));
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        if (obj) {
            sql.append("id BIGINT PRIMARY KEY, ");
        }
        for (int i = 0; args.getValString("colname" + i) != null; i++) {
            sql.append(args.getValString("colname" + i)).append(' ').append(args.getValString("colvalue" + i)).append(", ");
        }
        sql.setLength(sql.length() - 2);
        update(sql + ")");
        String uploadDir = args.getValString("uploadDir");
        update("MERGE INTO " + SYSTEM_INFO + " KEY (tblname) VALUES (?, ?, ?)", table,
                args.getValString("systable"), uploadDir == null || uploadDir.equals("\\") ? null : uploadDir);
    }

    /** The column values that the arguments give, each name followed by the suffix. */
    private Map<String, Object> values(String table, FTValList args, String suffix) throws SQLException, IOException {
        Map<String, Object> values = new HashMap<>();
        for (String column : columns(table)) {
            for (String name : args.keySet()) {
                if (name.equalsIgnoreCase(column + suffix)) {
                    values.put(column, column.startsWith("url") ? storeFile(table, args, name) : args.getValString(name));
                }
            }
        }
        return values;
    }

    /** Writes an upload column's bytes to its file under the table's upload folder. */
    private String storeFile(String table, FTValList args, String name) throws SQLException, IOException {
        FTVAL data = args.getVal(name);
        if (data == null) {
            return null;
        }
        String folder = args.getValString(name + "_folder");
        String file = args.getValString(name + "_file");
        String path = (folder == null ? "" : folder) + (file == null ? genID(true) : file);
        File target = new File(uploadDir(table), path);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), data.getBlob());
        return path;
    }

    private boolean addRow(String table, FTValList args, String suffix) throws SQLException, IOException {
        Map<String, Object> values = values(table, args, suffix);
        if (values.isEmpty()) {
            return false;
        }
        if (!values.containsKey("id") && columns(table).contains("id")) {
            values.put("id", genID(true));
        }
        update("INSERT INTO " + table + " (" + String.join(",", values.keySet()) + ") VALUES ("
                + "?,".repeat(values.size() - 1) + "?)", values.values().toArray());
        return true;
    }

    private void updateRow(String table, FTValList args) throws SQLException, IOException {
        String key = args.getValString("tablekey");
        Map<String, Object> values = values(table, args, "");
        values.remove(key.toLowerCase(Locale.ROOT));
        List<Object> params = new ArrayList<>(values.values());
        params.add(args.getValString("tablekeyvalue"));
        update("UPDATE " + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE " + key + " = ?",
                params.toArray());
    }

    /** Tracking in the host's own revision format is off here. */
    public boolean IsTrackedNewFormat(String assetType) {
        // Always false in this stub, whereas the host reports for each asset type whether it is
        // tracked in its newer revision format.
        return false;
    }

    public IList RTHistory(String table, String assetId, String a, String b, String c, String d, String listName) {
        // the versions the host's revision records (AssetRevision) hold of the asset
        try (PreparedStatement st = conn.prepareStatement(
                "SELECT versionnum FROM AssetRevision WHERE assettype = ? AND assetid = ? ORDER BY versionnum")) {
            st.setString(1, table);
            st.setString(2, assetId);
            return result(st, "AssetRevision", listName);
        } catch (SQLException e) {
            return failed(e, null);
        }
    }

    public int getTrackingStatus(String assetType, String assetId) {
        // 1 while the asset is checked out (AssetCheckout has it), else 0, also before any check-out
        try (PreparedStatement st = conn.prepareStatement(
                "SELECT COUNT(*) FROM AssetCheckout WHERE assettype = ? AND assetid = ?")) {
            st.setString(1, assetType);
            st.setString(2, assetId);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0 ? 1 : 0;
            }
        } catch (SQLException e) {
            return 0;
        }
    }

    /** A materialised result: column names in lower case, matched without regard to case. */
    static class Rows implements IList {
        private String name;
        private final File uploadDir;
        final List<String> columns = new ArrayList<>();
        final List<String[]> rows = new ArrayList<>();
        private int current;

        Rows(String name, File uploadDir) {
            this.name = name;
            this.uploadDir = uploadDir;
        }

        public boolean moveToRow(int mode, int row) {
            // The mode is ignored in this stub and every call seeks to an absolute row, whereas
            // the host's lists also accept modes for relative moves such as next or last.
            return moveTo(row);
        }

        public boolean moveTo(int row) {
            if (row < 1 || row > rows.size()) {
                return false;
            }
            current = row - 1;
            return true;
        }

        public String getValue(String column) throws NoSuchFieldException {
            int index = columns.indexOf(column.toLowerCase(Locale.ROOT));
            if (index < 0) {
                throw new NoSuchFieldException(column);
            }
            return rows.isEmpty() ? null : rows.get(current)[index];
        }

        public boolean hasData() {
            return !rows.isEmpty();
        }

        public int numRows() {
            return rows.size();
        }

        public String getName() {
            return name;
        }

        public void flush() {
            rows.clear();
        }

        public String getColumnName(int index) {
            return columns.get(index);
        }

        public int numColumns() {
            return columns.size();
        }

        private List<String> indirect() {
            List<String> names = new ArrayList<>();
            for (String column : columns) {
                if (uploadDir != null && column.startsWith("url")) {
                    names.add(column);
                }
            }
            return names;
        }

        public int numIndirectColumns() {
            return indirect().size();
        }

        public String getIndirectColumnName(int index) {
            return indirect().get(index);
        }

        /** The bytes of the file the upload column names. */
        public FTVAL getFileContents(String column) throws NoSuchFieldException {
            String path = getValue(column);
            try {
                return path == null || uploadDir == null ? null
                        : new FTVAL(Files.readAllBytes(new File(uploadDir, path).toPath()));
            } catch (IOException e) {
                return null;
            }
        }
    }
}
