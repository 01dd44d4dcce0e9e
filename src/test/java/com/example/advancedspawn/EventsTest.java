/*
 * Raises join and respawn events and checks where the listeners send players: new ones to the
 * first spawn or else the spawn, returning ones only with join.teleport-always, and respawns to
 * the spawn unless a bed or anchor point is respected.
 */
package com.example.advancedspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.junit.jupiter.api.Test;

/** Join and respawn. */
class EventsTest extends ServerTest {

    @Test
    void joinSendsNewPlayersToFirstspawnElseSpawnAndReturningOnesOnlyWithTeleportAlways() {
        Player admin = at("Admin", true, 10, -5);
        run(admin, "setspawn");
        Player alex = server.join("Alex", false);
        tick(2);
        assertEquals(1, seen("Alex -> world 10.0 64.0 -5.0"));
        told(alex, "Bienvenido al servidor, \u00a76Alex");
        told(admin, "\u00a76Alex \u00a7eha entrado por primera vez");
        admin.location = loc("world", 7, 90, 7);
        run(admin, "setfirstspawn");
        server.join("Bob", false);
        tick(2);
        assertEquals(1, seen("Bob -> world 7.0 90.0 7.0"));
        server.quit(alex);
        alex = server.join("Alex", false);
        tick(2);
        // The count stays at 1: Alex is no longer new and teleport-always is still off, so the
        // rejoin moves him nowhere.
        assertEquals(1, seen("Alex -> world 10.0 64.0 -5.0"));
        server.quit(alex);
        config("join.teleport-always", true);
        server.join("Alex", false);
        tick(2);
        assertEquals(2, seen("Alex -> world 10.0 64.0 -5.0"));
    }

    @Test
    void respawnAtSpawnKeepsBedAndAnchorOnlyWhenRespected() {
        Player admin = at("Admin", true, 10, -5);
        run(admin, "setspawn");
        Location bed = loc("world", 50, 64, 50);
        // The bed point comes back as the very same object, which Location here compares by
        // identity.
        assertEquals(bed, respawn(admin, bed, true, false));
        assertEquals(bed, respawn(admin, bed, false, true));
        assertEquals(10.0, respawn(admin, bed, false, false).getX());
        config("respawn.respect-bed-spawn", false);
        // With respect-bed-spawn off, even a bed respawn goes to the spawn at x 10.
        assertEquals(10.0, respawn(admin, bed, true, false).getX());
    }

    private Location respawn(Player player, Location at, boolean bed, boolean anchor) {
        return server.callEvent(new PlayerRespawnEvent(player, at, bed, anchor)).getRespawnLocation();
    }
}
