package com.example.advancedspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SpawnJobTest extends ServerTest {

    @Test
    void setspawnThenSpawnArrivesAfterTheDelay() {
        Player admin = at("Admin", true, 10, -5);
        run(admin, "setspawn");
        Player steve = at("Steve", false, 40, 40);
        run(steve, "spawn");
        tick(59);
        assertEquals(40, steve.getLocation().getX());
        tick(1);
        seen("Steve -> world 10.0 64.0 -5.0");
        seen("[Steve] \u00a7aTeletransportado al spawn.");
    }
}
