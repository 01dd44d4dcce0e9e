/*
 * Checks that spawns persist for each storage.type by setting a spawn, restarting the plug-in and
 * using /spawn again; the type is switched with config, which saves config.yml and reloads. It
 * also expects switching YAML to SQLITE to move saved spawns into spawns.db, a spawn the database
 * cannot write to stay in config.yml, and an unreachable MySQL server to fall back to YAML.
 */
package com.example.advancedspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Spawns kept in config.yml, SQLite and MySQL (the MariaDB server that .ci/run starts). */
class StorageTest extends ServerTest {

    /** Sets a spawn, restarts the plug-in and sees /spawn still go there; then the same for /delspawn. */
    private void spawnSurvivesRestart() throws Exception {
        Player admin = at("Admin", true, 10, -5);
        run(admin, "setspawn");
        restart();
        admin.location = loc("world", 0, 64, 0);
        // Admin, an op, skips the countdown, so no ticks are needed before checking the arrival.
        run(admin, "spawn");
        assertEquals(1, seen("Admin -> world 10.0 64.0 -5.0"));
        run(admin, "delspawn spawn");
        restart();
        run(admin, "spawn");
        told(admin, "El spawn no esta puesto");
    }

    @Test
    void yaml() throws Exception {
        spawnSurvivesRestart();
    }

    @Test
    void sqliteTakesTheSpawnsOfConfigYml() throws Exception {
        Player admin = at("Admin", true, 3, 3);
        run(admin, "setfirstspawn");
        config("storage.type", "SQLITE");
        assertEquals(1, seen("[AdvancedSpawn] INFO: Spawns migrados de config.yml a la base de datos."));
        // Migration leaves firstspawn.world as an empty string rather than removing the key.
        assertEquals("", server.plugin.getConfig().getString("firstspawn.world"));
        assertTrue(new File(folder, "plugins/AdvancedSpawn/spawns.db").isFile());
        spawnSurvivesRestart();
        run(admin, "firstspawn");
        assertEquals(1, seen("Admin -> world 3.0 64.0 3.0"));
    }

    @Test
    void aSpawnTheDatabaseCannotSaveStaysInConfigYml() throws Exception {
        config("storage.type", "SQLITE");
        config("storage.type", "YAML");
        run(at("Admin", true, 10, -5), "setspawn");
        // Switching to SQLITE and back created spawns.db and its table; this second connection's
        // uncommitted DELETE holds SQLite's write lock, so the plug-in's migration writes fail as
        // busy.
        try (Connection lock = DriverManager.getConnection("jdbc:sqlite:" + folder + "/plugins/AdvancedSpawn/spawns.db")) {
            lock.setAutoCommit(false);
            lock.createStatement().executeUpdate("DELETE FROM spawns");
            config("storage.type", "SQLITE");
        }
        assertEquals("world", server.plugin.getConfig().getString("spawn.world"));
        assertEquals(1, seen("[AdvancedSpawn] SEVERE: Error guardando 'spawn': [SQLITE_BUSY] The database file is locked (database is locked)"));
    }

    @Test
    void mysql() throws Exception {
        // A fresh table prefix for each run keeps spawns from earlier runs out of the database.
        config("storage.type", "MYSQL", "storage.mysql.database", "advancedspawn",
                "storage.mysql.username", "advancedspawn", "storage.mysql.password", "advancedspawn",
                "storage.mysql.table-prefix", "test" + System.nanoTime() + "_");
        assertEquals(1, seen("[AdvancedSpawn] INFO: Almacenamiento de spawns: MYSQL"));
        spawnSurvivesRestart();
        // Unlike the SQLite migration, which leaves an empty string, nothing is written under
        // spawn in config.yml.
        assertEquals(null, server.plugin.getConfig().getString("spawn.world"));
    }

    @Test
    void aDatabaseThatCannotBeOpenedFallsBackToYaml() throws Exception {
        int port;
        // Binding port 0 gives a free port, which is closed again so no server listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        config("storage.type", "MYSQL", "storage.mysql.port", port);
        assertTrue(server.log.stream().anyMatch(l -> l.contains("Se usara YAML")), server.log::toString);
        run(at("Admin", true, 10, -5), "setspawn");
        assertEquals("world", server.plugin.getConfig().getString("spawn.world"));
    }
}
