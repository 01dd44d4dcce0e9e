/*
 * Keeps spawn locations inside the plugin's main config under fixed YAML paths, translating the
 * logical keys "spawn", "firstspawn" and "world:<name>" to and from those paths. Every save and
 * delete writes the whole config back through saveConfig. For that reason the class reports that
 * its calls must stay on the main thread.
 */
package com.example.advancedspawn.storage;

import com.example.advancedspawn.AdvancedSpawn;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * YAML file storage. Persists directly into {@code config.yml} under
 * {@code spawn}, {@code firstspawn} and {@code worldspawns.<world>}.
 */
public class YamlStorage implements SpawnStorage {

    /**
     * Logical keys with this prefix map to child sections under worldspawns.
     */
    private static final String WORLD_PREFIX = "world:";

    private final AdvancedSpawn plugin;

    public YamlStorage(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    /** Map a logical spawn key to its YAML path. */
    private static String toPath(String key) {
        // For example, "world:lobby" becomes "worldspawns.lobby", while any other key is used as
        // the path unchanged.
        if (key.startsWith(WORLD_PREFIX)) {
            return "worldspawns." + key.substring(WORLD_PREFIX.length());
        }
        return key; // "spawn" / "firstspawn"
    }

    @Override
    public Map<String, StoredLocation> loadAll() {
        Map<String, StoredLocation> out = new HashMap<String, StoredLocation>();
        StoredLocation main = read(plugin, "spawn");
        if (main != null) {
            out.put("spawn", main);
        }
        StoredLocation first = read(plugin, "firstspawn");
        if (first != null) {
            out.put("firstspawn", first);
        }
        ConfigurationSection ws =
                plugin.getConfig().getConfigurationSection("worldspawns");
        // Each direct child of worldspawns is read as one world and re-keyed with the prefix, so
        // loadAll returns the same keys that save accepts.
        if (ws != null) {
            for (String world : ws.getKeys(false)) {
                StoredLocation loc = read(plugin, "worldspawns." + world);
                if (loc != null) {
                    out.put(WORLD_PREFIX + world, loc);
                }
            }
        }
        return out;
    }

    /** Read a location at a raw YAML path; null if no world is set there. */
    public static StoredLocation read(AdvancedSpawn plugin, String path) {
        FileConfiguration cfg = plugin.getConfig();
        // A missing or blank world yields null, which is how a cleared spawn or firstspawn entry
        // reads as unset.
        String world = cfg.getString(path + ".world", "");
        if (world == null || world.isEmpty()) {
            return null;
        }
        // Coordinates that are absent read as 0. Yaw and pitch are stored as doubles and narrowed
        // back to float here.
        return new StoredLocation(world,
                cfg.getDouble(path + ".x"),
                cfg.getDouble(path + ".y"),
                cfg.getDouble(path + ".z"),
                (float) cfg.getDouble(path + ".yaw"),
                (float) cfg.getDouble(path + ".pitch"));
    }

    @Override
    public void save(String key, StoredLocation loc) {
        String path = toPath(key);
        FileConfiguration cfg = plugin.getConfig();
        cfg.set(path + ".world", loc.world);
        cfg.set(path + ".x", loc.x);
        cfg.set(path + ".y", loc.y);
        cfg.set(path + ".z", loc.z);
        // Yaw and pitch are widened to double so that read() can load them with getDouble.
        cfg.set(path + ".yaw", (double) loc.yaw);
        cfg.set(path + ".pitch", (double) loc.pitch);
        plugin.saveConfig();
    }

    @Override
    public void delete(String key) {
        // World spawns are removed as a whole section. Spawn and firstspawn keep their coordinates
        // and only get a blank world, which read() then treats as no location.
        if (key.startsWith(WORLD_PREFIX)) {
            plugin.getConfig().set(toPath(key), null);
        } else {
            plugin.getConfig().set(key + ".world", "");
        }
        plugin.saveConfig();
    }

    @Override
    public boolean supportsAsync() {
        return false; // must run on the main thread
    }

    @Override
    public void close() {
        // nothing to release
    }
}
