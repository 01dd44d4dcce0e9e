// Stand-in for the Bukkit server API: a chunk that a world marks as loaded.
package org.bukkit;

public class Chunk {
    private final World world;
    private final String key;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.key = x + "," + z;
    }

    public boolean isLoaded() { return world.loadedChunks.contains(key); }

    public boolean load() {
        Bukkit.server.log("chunk " + key + " of " + world.getName() + " loaded");
        return world.loadedChunks.add(key);
    }
}
