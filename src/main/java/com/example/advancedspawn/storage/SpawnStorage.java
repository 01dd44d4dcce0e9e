package com.example.advancedspawn.storage;

import java.util.Map;

/**
 * Storage back-end for spawn locations. Implementations: YAML,
 * SQLite, MySQL.
 */
public interface SpawnStorage {

    /** Load every stored location keyed by its logical key (e.g. "spawn", "firstspawn", "world:lobby"). */
    Map<String, StoredLocation> loadAll() throws Exception;

    /**
     * Overwrites any location already stored under key. Must run on the main thread unless
     * supportsAsync is true.
     */
    void save(String key, StoredLocation loc) throws Exception;

    void delete(String key) throws Exception;

    /** True if the operations may run off the main thread. */
    boolean supportsAsync();

    void close();
}
