/*
 * Runs /spawn, /spawn <player> and /firstspawn with an op Admin at 10, 64, -5, who skips the
 * countdown, and a non-op Steve, who waits it, then feeds moves and damage in as events. Most
 * spawns are set at Admin's place, so arrivals are counted as the log line Steve -> world 10.0
 * 64.0 -5.0. The default countdown is 60 ticks: after 59 Steve is told 1, and he lands on the
 * 60th.
 */
package com.example.advancedspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /spawn, /spawn <player>, /firstspawn, and what cancels or guards a teleport. */
class TeleportTest extends ServerTest {

    Player admin;
    Player steve;

    @BeforeEach
    void players() {
        admin = at("Admin", true, 10, -5);
        // Steve stands at .2 inside block 40, 40, so the move tests can stay in that block or
        // cross into block 41.
        steve = at("Steve", false, 40.2, 40.2);
    }

    @Test
    void setspawnThenSpawnArrivesAfterTheCountdown() {
        run(admin, "setspawn");
        run(steve, "spawn");
        tick(59);
        told(steve, "Teletransportando en \u00a7e1");
        assertEquals(40.2, steve.getLocation().getX());
        tick(1);
        assertEquals(1, seen("Steve -> world 10.0 64.0 -5.0"));
        // Sound and particles follow the arrival, the particles at the spawn rather than where
        // Steve started.
        assertEquals(1, seen("Steve hears ENTITY_ENDERMAN_TELEPORT 1.0 1.0"));
        assertEquals(1, seen("particles PORTAL x40 at world 10.0 64.0 -5.0"));
        told(steve, "Teletransportado al spawn");
    }

    @Test
    void spawnRules() throws Exception {
        run(steve, "spawn");
        told(steve, "El spawn no esta puesto");
        run(admin, "setspawn");
        run(admin, "spawn");
        assertEquals(1, seen("Admin -> world 10.0 64.0 -5.0"), "the delay bypass teleports at once");
        run(steve, "spawn");
        run(steve, "spawn");
        told(steve, "Ya te estas teletransportando");
        // Lets the first of the two requests land before the rules change.
        tick(60);
        config("teleport.delay-seconds", 0, "teleport.cooldown-seconds", 1);
        run(steve, "spawn");
        run(steve, "spawn");
        told(steve, "Espera \u00a7e1s");
        // The cooldown runs on real time, not scheduler ticks, since no tick is run here and only
        // the sleep lets the next request through.
        Thread.sleep(1100);
        run(steve, "spawn");
        // Three arrivals: the delayed one, the first with no delay, and the one after the
        // cooldown.
        assertEquals(3, seen("Steve -> world 10.0 64.0 -5.0"));
    }

    @Test
    void perWorldSpawnThenGlobalThenDeny() {
        server.addWorld("nether", 0);
        run(admin, "setspawn");
        admin.location = loc("world", 3, 80, 3);
        run(admin, "setspawn world");
        told(admin, "per-world.enabled");
        config("per-world.enabled", true, "teleport.delay-seconds", 0);
        run(steve, "spawn");
        assertEquals(1, seen("Steve -> world 3.0 80.0 3.0"));
        // The nether has no world spawn of its own, so Steve gets the global spawn.
        steve.location = loc("nether", 0, 70, 0);
        run(steve, "spawn");
        assertEquals(1, seen("Steve -> world 10.0 64.0 -5.0"));
        // Put back in the nether, since the previous /spawn moved him to world.
        steve.location = loc("nether", 0, 70, 0);
        config("per-world.fallback", "DENY");
        run(steve, "spawn");
        told(steve, "El mundo \u00a7enether \u00a7cno tiene spawn");
    }

    @Test
    void spawnOthersAndFirstspawn() {
        run(admin, "spawn Steve");
        told(admin, "El spawn no esta puesto");
        run(admin, "setspawn");
        run(admin, "spawn Nadie");
        told(admin, "Nadie \u00a7cno esta conectado");
        // Lower-case steve still finds Steve, and sending another player lands at once without
        // ticks.
        run(admin, "spawn steve");
        assertEquals(1, seen("Steve -> world 10.0 64.0 -5.0"));
        told(admin, "Has mandado a \u00a7eSteve");
        run(steve, "firstspawn");
        told(steve, "primera entrada no esta puesto");
        admin.location = loc("world", 7, 90, 7);
        run(admin, "setfirstspawn");
        run(steve, "firstspawn");
        assertEquals(1, seen("Steve -> world 7.0 90.0 7.0"));
    }

    @Test
    void headTurnKeepsTheTeleportWhileABlockDamageOrQuitCancelIt() {
        run(admin, "setspawn");
        run(steve, "spawn");
        // A move staying inside block 40, 64, 40 keeps the teleport.
        server.callEvent(new PlayerMoveEvent(steve, loc("world", 40.9, 64.5, 40.1)));
        tick(60);
        assertEquals(1, seen("Steve -> world 10.0 64.0 -5.0"));
        // Back at the start, since the first teleport moved him.
        steve.location = loc("world", 40.2, 64, 40.2);
        run(steve, "spawn");
        // Crossing into block 41 cancels.
        server.callEvent(new PlayerMoveEvent(steve, loc("world", 41.1, 64, 40.2)));
        told(steve, "te has movido");
        run(steve, "spawn");
        server.callEvent(new EntityDamageEvent(steve, DamageCause.ENTITY_ATTACK));
        told(steve, "has recibido dano");
        run(steve, "spawn");
        // Quitting drops the pending teleport: after the rejoin the count grows only by the new
        // request.
        server.quit(steve);
        steve = server.join("Steve", false);
        run(steve, "spawn");
        tick(60);
        assertEquals(2, seen("Steve -> world 10.0 64.0 -5.0"));
    }

    @Test
    void fallDamageIsCancelledOnlyAfterArrival() {
        run(admin, "setspawn");
        assertFalse(server.callEvent(new EntityDamageEvent(admin, DamageCause.FALL)).isCancelled());
        run(admin, "spawn");
        // After arriving by /spawn, fall damage is cancelled, but attack damage is not.
        assertTrue(server.callEvent(new EntityDamageEvent(admin, DamageCause.FALL)).isCancelled());
        assertFalse(server.callEvent(new EntityDamageEvent(admin, DamageCause.ENTITY_ATTACK)).isCancelled());
    }

    @Test
    void voidRescueBelowMinimumHeightLessTriggerBelow() {
        run(admin, "setspawn");
        // At y -68 nothing happens, while -68.5 sends Steve to the spawn and tells him about the
        // void.
        server.callEvent(new PlayerMoveEvent(steve, loc("world", 40, -68, 40)));
        assertEquals(0, seen("Steve -> world 10.0 64.0 -5.0"));
        server.callEvent(new PlayerMoveEvent(steve, loc("world", 40, -68.5, 40)));
        assertEquals(1, seen("Steve -> world 10.0 64.0 -5.0"));
        told(steve, "vacio");
    }
}
