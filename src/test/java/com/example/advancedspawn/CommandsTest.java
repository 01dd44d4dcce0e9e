/*
 * Drives the commands as an op Admin, a non-op Steve and the console, and checks replies and
 * teleports in the server log with told and seen. Each test gets a new temporary folder, so spawns
 * set in one test are gone in the next. Teleports with the default countdown land only after the
 * scheduler is ticked, so some tests set teleport.delay-seconds to 0 through config, which also
 * reloads the plug-in.
 */
package com.example.advancedspawn;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Enable/disable, the setting and deleting commands, /advancedspawn, tab completion, permissions. */
class CommandsTest extends ServerTest {

    @Test
    void enableWritesTheConfigAndDisableCancelsPendingTeleports() throws Exception {
        assertTrue(new File(folder, "plugins/AdvancedSpawn/config.yml").isFile());
        Player steve = at("Steve", false, 40, 40);
        Player admin = at("Admin", true, 10, -5);
        run(admin, "setspawn");
        run(steve, "spawn");
        // Steve's teleport is still pending here; disabling before it is due and then running the
        // full 60 ticks must log no arrival.
        server.disable();
        tick(60);
        assertEquals(0, seen("Steve -> world 10.0 64.0 -5.0"));
        // Enabled again so the disable in stop finds a running plug-in.
        server.enable();
    }

    @Test
    void setspawnWorldSpawnAndFirstspawnAreSaved() {
        Player admin = at("Admin", true, 10, -5);
        run(admin, "setspawn");
        told(admin, "Spawn puesto en \u00a7eworld 10.0 64.0 -5.0");
        admin.location = loc("world", 1, 70, 2);
        run(admin, "setspawn world");
        // The world spawn is still saved while per-world.enabled is off, as the later check on
        // worldspawns.world.y shows; the reply only points at that setting.
        told(admin, "Activa \u00a7eper-world.enabled");
        admin.location = loc("world", 3, 75, 4);
        run(admin, "setfirstspawn");
        // Rereading config.yml makes the checks cover what was saved to the file, not only what is
        // held in memory.
        server.plugin.reloadConfig();
        assertEquals(10.0, server.plugin.getConfig().getDouble("spawn.x"));
        assertEquals(70.0, server.plugin.getConfig().getDouble("worldspawns.world.y"));
        assertEquals(4.0, server.plugin.getConfig().getDouble("firstspawn.z"));
    }

    @Test
    void delspawn() {
        Player admin = at("Admin", true, 10, -5);
        run(admin, "delspawn");
        told(admin, "No hay nada que borrar");
        run(admin, "setspawn");
        run(admin, "delspawn");
        told(admin, "Spawn borrado");
        run(admin, "setspawn");
        run(admin, "setfirstspawn");
        // With both the spawn and the first spawn set, a bare delspawn does not pick one to
        // delete.
        run(admin, "delspawn");
        told(admin, "Hay varios spawns");
        run(console, "delspawn world");
        told(console, "Uso: \u00a7c/delspawn world <mundo>");
        run(admin, "setspawn world");
        // The console may delete a world spawn by name; before, only the world argument was
        // missing.
        run(console, "delspawn world world");
        told(console, "Spawn del mundo \u00a7eworld \u00a7aborrado");
        run(admin, "setspawn world");
        // all removes the first spawn, every world spawn and, as the following /spawn shows, the
        // global spawn too.
        run(admin, "delspawn all");
        told(admin, "Spawn de primera entrada borrado");
        told(admin, "Borrados \u00a7e1 \u00a7aspawns de mundo");
        run(admin, "spawn");
        told(admin, "El spawn no esta puesto");
        run(admin, "delspawn todo");
        told(admin, "Uso: \u00a7c/delspawn [spawn|firstspawn|world|all]");
    }

    @Test
    void reloadAppliesTheConfigAndTpallSendsEveryone() {
        Player steve = at("Steve", false, 40, 40);
        Player admin = at("Admin", true, 10, -5);
        run(admin, "setspawn");
        config("teleport.delay-seconds", 0);
        told(console, "AdvancedSpawn recargado");
        run(steve, "spawn");
        // With the delay at 0 after the reload, /spawn lands at once without ticking.
        assertEquals(1, seen("Steve -> world 10.0 64.0 -5.0"));
        run(admin, "advancedspawn tpall");
        // tpall counts both online players, and Steve lands a second time.
        told(admin, "Mandados \u00a7e2");
        assertEquals(2, seen("Steve -> world 10.0 64.0 -5.0"));
        run(admin, "advancedspawn");
        told(admin, "Uso: \u00a7c/advancedspawn <reload|tpall>");
    }

    @Test
    void tabCompletion() {
        Player admin = at("Admin", true, 10, -5);
        Player steve = at("Steve", false, 40, 40);
        // Player names complete ignoring case, so s matches Steve; Steve himself gets nothing,
        // since he may not send others.
        assertEquals(asList("Steve"), server.tabComplete(admin, "spawn s"));
        assertEquals(asList(), server.tabComplete(steve, "spawn s"));
        assertEquals(asList("world"), server.tabComplete(admin, "setspawn "));
        assertEquals(asList("firstspawn"), server.tabComplete(admin, "delspawn f"));
        run(admin, "setspawn world");
        assertEquals(asList("world"), server.tabComplete(admin, "delspawn world "));
        assertEquals(asList("reload", "tpall"), server.tabComplete(admin, "advancedspawn "));
    }

    @Test
    void refusedWithoutPermissionOrFromTheConsole() {
        Player steve = at("Steve", false, 40, 40);
        for (String command : asList("setspawn", "setfirstspawn", "delspawn", "advancedspawn reload", "spawn Steve")) {
            run(steve, command);
        }
        // Counted rather than checked with told, since told demands exactly one matching line and
        // five refusals are logged.
        assertEquals(5, server.log.stream().filter(l -> l.startsWith("[Steve] \u00a7cNo tienes permiso")).count());
        for (String command : asList("setspawn", "setfirstspawn", "firstspawn")) {
            run(console, command);
        }
        assertEquals(3, server.log.stream().filter(l -> l.contains("solo lo puede usar un jugador")).count());
        // From the console /spawn needs a player name, so a bare one gets the usage.
        run(console, "spawn");
        told(console, "Uso: \u00a7c/spawn <jugador>");
    }
}
