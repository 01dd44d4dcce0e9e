package com.example.advancedspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in server with the plug-in loaded from plugin.yml, as the host does. */
abstract class ServerTest {

    /**
     * A fresh folder per test, so config.yml and spawns.db never carry over.
     */
    @TempDir
    File folder;
    Server server;
    CommandSender console;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        console = server.console;
        server.enable();
    }

    @AfterEach
    void stop() {
        server.disable();
    }

    void restart() throws Exception {
        server.disable();
        server.enable();
    }

    /** Changes config.yml (path, value, path, value...) and applies it with /advancedspawn reload. */
    void config(Object... pairs) {
        // Pairs must come as path then value; an odd count throws ArrayIndexOutOfBoundsException
        // and a path that is not a String throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) server.plugin.getConfig().set((String) pairs[i], pairs[i + 1]);
        server.plugin.saveConfig();
        // Each call adds one console reply, so told(console, ...) on that reply holds only after a
        // single call.
        run(console, "advancedspawn reload");
    }

    void run(CommandSender sender, String line) {
        server.dispatch(sender, line);
    }

    void tick(long ticks) {
        server.getScheduler().tick(ticks);
    }

    Location loc(String world, double x, double y, double z) {
        return new Location(server.getWorld(world), x, y, z, 0f, 0f);
    }

    /** A player who has joined and stands at x 64 z in "world". */
    Player at(String name, boolean op, double x, double z) {
        Player player = server.join(name, op);
        // The position is set only after the five ticks, so a join teleport cannot move the player
        // away from it.
        tick(5);
        player.location = loc("world", x, 64, z);
        return player;
    }

    /** How many log lines are that line. */
    long seen(String line) {
        // Counts whole-line matches only.
        return server.log.stream().filter(line::equals).count();
    }

    /** Asserts that the sender got one message holding that text. */
    void told(CommandSender sender, String text) {
        // Exactly one match is needed, so a text the sender was told twice fails.
        String prefix = "[" + sender.getName() + "] ";
        assertEquals(1, server.log.stream().filter(l -> l.startsWith(prefix) && l.contains(text)).count(),
                () -> text + " in " + server.log);
    }
}
