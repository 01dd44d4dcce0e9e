/*
 * Stores spawn locations as rows of one SQL table, held either in a SQLite file under the plugin's
 * data folder or in a MySQL database, as chosen by the constructor flag. The constructor reads
 * connection settings from the plugin config, loads a JDBC driver and creates the table, so a
 * failure in any of these steps makes construction throw. Each later load, save or delete opens
 * its own connection and closes it with try-with-resources. These three methods are synchronized
 * on the instance, so calls from several threads run one at a time.
 */
package com.example.advancedspawn.storage;

import com.example.advancedspawn.AdvancedSpawn;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLite / MySQL storage back-end.
 */
public class SqlStorage implements SpawnStorage {

    /**
     * Selects the MySQL or SQLite branch both in the constructor and in open().
     */
    private final boolean mysql;
    private final String url;
    private final String user;
    private final String password;
    private final String table;

    public SqlStorage(AdvancedSpawn plugin, boolean mysql) throws Exception {
        this.mysql = mysql;
        if (mysql) {
            String host = plugin.getConfig().getString("storage.mysql.host", "localhost");
            int port = plugin.getConfig().getInt("storage.mysql.port", 3306);
            String db = plugin.getConfig().getString("storage.mysql.database", "minecraft");
            boolean ssl = plugin.getConfig().getBoolean("storage.mysql.use-ssl", false);
            this.user = plugin.getConfig().getString("storage.mysql.username", "root");
            this.password = plugin.getConfig().getString("storage.mysql.password", "");
            // safeName keeps only letters, digits and underscores. For example, "my-prefix!"
            // becomes "myprefix", which gives the table name "myprefixspawns".
            String prefix = safeName(plugin.getConfig().getString("storage.mysql.table-prefix", "advancedspawn_"));
            this.table = prefix + "spawns";
            this.url = "jdbc:mysql://" + host + ":" + port + "/" + db
                    + "?useSSL=" + ssl + "&autoReconnect=true&characterEncoding=UTF-8";
            // The class names are tried in order, and the first one that loads is used.
            loadDriver("com.mysql.cj.jdbc.Driver", "com.mysql.jdbc.Driver");
        } else {
            File folder = plugin.getDataFolder();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String file = plugin.getConfig().getString("storage.sqlite.file", "spawns.db");
            this.user = null;
            this.password = null;
            this.table = "spawns";
            // The file name from config is resolved inside the data folder and made absolute, so
            // the URL does not depend on the server's working directory.
            this.url = "jdbc:sqlite:" + new File(folder, file).getAbsolutePath();
            loadDriver("org.sqlite.JDBC");
        }
        createTable();
    }

    /** Accept only a simple identifier for use as a table-name prefix. */
    private static String safeName(String value) {
        // A null prefix becomes "", which leaves the MySQL table name as just "spawns".
        return value == null ? "" : value.replaceAll("[^A-Za-z0-9_]", "");
    }

    private static void loadDriver(String... candidates) throws ClassNotFoundException {
        // Keeps the latest failure, so when no candidate loads, the thrown exception is the one
        // for the last class tried.
        ClassNotFoundException last = null;
        for (String driver : candidates) {
            try {
                Class.forName(driver);
                return;
            } catch (ClassNotFoundException ex) {
                last = ex;
            }
        }
        throw last;
    }

    /**
     * SQLite is opened without credentials, which is why user and password are null on that
     * branch.
     */
    private Connection open() throws SQLException {
        return mysql ? DriverManager.getConnection(url, user, password)
                : DriverManager.getConnection(url);
    }

    private void createTable() throws SQLException {
        try (Connection c = open(); Statement st = c.createStatement()) {
            // IF NOT EXISTS lets this run on every start without failing on an existing table.
            // Because name is the primary key, each logical key has at most one row.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + "name VARCHAR(128) NOT NULL PRIMARY KEY,"
                    + "world VARCHAR(128) NOT NULL,"
                    + "x DOUBLE NOT NULL, y DOUBLE NOT NULL, z DOUBLE NOT NULL,"
                    + "yaw FLOAT NOT NULL, pitch FLOAT NOT NULL)");
        }
    }

    @Override
    public synchronized Map<String, StoredLocation> loadAll() throws Exception {
        Map<String, StoredLocation> out = new HashMap<String, StoredLocation>();
        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT name, world, x, y, z, yaw, pitch FROM " + table);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Column indexes follow the SELECT order, and the name column becomes the map key,
                // so the result has one entry per row.
                out.put(rs.getString(1), new StoredLocation(
                        rs.getString(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5),
                        rs.getFloat(6), rs.getFloat(7)));
            }
        }
        return out;
    }

    @Override
    public synchronized void save(String key, StoredLocation loc) throws Exception {
        // REPLACE INTO writes a new row or overwrites the row with the same primary-key name, so
        // saving an existing key updates it instead of failing.
        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement(
                     "REPLACE INTO " + table
                   + " (name, world, x, y, z, yaw, pitch) VALUES (?,?,?,?,?,?,?)")) {
            // The table-name prefix is a sanitized config value (safeName), not untrusted input.
            ps.setString(1, key);
            ps.setString(2, loc.world);
            ps.setDouble(3, loc.x);
            ps.setDouble(4, loc.y);
            ps.setDouble(5, loc.z);
            ps.setFloat(6, loc.yaw);
            ps.setFloat(7, loc.pitch);
            ps.executeUpdate();
        }
    }

    @Override
    public synchronized void delete(String key) throws Exception {
        try (Connection c = open();
             PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE name = ?")) {
            // A key with no matching row affects zero rows and does not throw.
            ps.setString(1, key);
            ps.executeUpdate();
        }
    }

    @Override
    public boolean supportsAsync() {
        // Tells callers these operations may run off the main thread, with the synchronized
        // methods keeping concurrent calls from overlapping.
        return true;
    }

    @Override
    public void close() {
        // JDBC connections are opened/closed per-call; nothing to release here.
    }
}
