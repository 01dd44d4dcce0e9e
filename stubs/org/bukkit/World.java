// Stand-in for the Bukkit server API: a named world with a minimum height.
package org.bukkit;

import java.util.HashSet;
import java.util.Set;

public class World {
    private final String name;
    private final int minHeight;
    final Set<String> loadedChunks = new HashSet<String>();

    World(String name, int minHeight) {
        this.name = name;
        this.minHeight = minHeight;
        loadedChunks.add("0,0");
    }

    public String getName() { return name; }
    public int getMinHeight() { return minHeight; }
    /**
     * Always the same point here, while Bukkit's world spawn can be moved with setSpawnLocation.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5, 0f, 0f); }

    public void spawnParticle(Particle particle, Location location, int count) {
        Bukkit.server.log("particles " + particle + " x" + count + " at " + location);
    }
}
