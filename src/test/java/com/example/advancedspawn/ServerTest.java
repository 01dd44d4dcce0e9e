package com.example.advancedspawn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in server with the plug-in loaded from plugin.yml, as the host does. */
abstract class ServerTest {

    @TempDir
    File folder;
    Server server;
    AdvancedSpawn plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        plugin = (AdvancedSpawn) server.enable();
    }

    @AfterEach
    void stop() {
        server.disable();
    }

    /** Changes config.yml and applies it with /advancedspawn reload. */
    void config(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.saveConfig();
        run(server.console, "advancedspawn reload");
    }

    void run(org.bukkit.command.CommandSender sender, String line) {
        server.dispatch(sender, line);
    }

    void tick(long ticks) {
        server.getScheduler().tick(ticks);
    }

    /** A player standing at x 64 z in "world". */
    Player at(String name, boolean op, double x, double z) {
        Player player = server.join(name, op);
        tick(5);
        player.location = new Location(server.getWorld("world"), x, 64, z, 0f, 0f);
        return player;
    }

    void seen(String line) {
        assertTrue(server.log.contains(line), () -> "missing: " + line + "\nlog: " + server.log);
    }
}
