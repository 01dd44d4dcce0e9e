/*
 * Boots the spawn plugin. onEnable writes the default config, builds Settings, Msg and
 * SpawnManager, picks a storage backend, and only then registers the commands and the player
 * listener, which reach that state through the getters. onDisable works in reverse, cancelling
 * pending teleports before closing storage.
 */
package com.example.advancedspawn;

import com.example.advancedspawn.commands.AdminCommand;
import com.example.advancedspawn.commands.DelSpawnCommand;
import com.example.advancedspawn.commands.FirstSpawnCommand;
import com.example.advancedspawn.commands.SetSpawnCommand;
import com.example.advancedspawn.commands.SpawnCommand;
import com.example.advancedspawn.listeners.PlayerListener;
import com.example.advancedspawn.storage.SpawnStorage;
import com.example.advancedspawn.storage.SqlStorage;
import com.example.advancedspawn.storage.YamlStorage;
import com.example.advancedspawn.util.Msg;

import java.util.Locale;

import org.bukkit.plugin.java.JavaPlugin;

public final class AdvancedSpawn extends JavaPlugin {

    private Settings settings;
    private Msg msg;
    private SpawnManager spawnManager;
    private SpawnStorage storage;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        this.settings = new Settings(this);
        this.msg = new Msg(this);
        this.spawnManager = new SpawnManager(this);

        // Must run after SpawnManager exists, since setupStorage passes the new backend to it and
        // that immediately loads the spawn cache.
        setupStorage();

        // Comandos
        SpawnCommand spawnCommand = new SpawnCommand(this);
        getCommand("spawn").setExecutor(spawnCommand);
        getCommand("spawn").setTabCompleter(spawnCommand);

        SetSpawnCommand setSpawn = new SetSpawnCommand(this, false);
        getCommand("setspawn").setExecutor(setSpawn);
        getCommand("setspawn").setTabCompleter(setSpawn);

        // The same command class serves /setfirstspawn with the flag set to true; unlike /setspawn
        // it gets no tab completer.
        SetSpawnCommand setFirst = new SetSpawnCommand(this, true);
        getCommand("setfirstspawn").setExecutor(setFirst);

        getCommand("firstspawn").setExecutor(new FirstSpawnCommand(this));

        DelSpawnCommand delSpawn = new DelSpawnCommand(this);
        getCommand("delspawn").setExecutor(delSpawn);
        getCommand("delspawn").setTabCompleter(delSpawn);

        AdminCommand admin = new AdminCommand(this);
        getCommand("advancedspawn").setExecutor(admin);
        getCommand("advancedspawn").setTabCompleter(admin);

        // Listener unico de eventos de jugador
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        getLogger().info("AdvancedSpawn habilitado. Compatible con 1.8.8+ (Java) y Bedrock via Geyser/Floodgate.");
    }

    @Override
    public void onDisable() {
        // Each field is checked for null because onDisable can run after an onEnable that stopped
        // before assigning it.
        if (spawnManager != null) spawnManager.cancelAll();
        if (storage != null) storage.close();
    }

    /** Elige el backend de almacenamiento segun config (YAML por defecto, SQLite o MySQL). */
    public void setupStorage() {
        // setupStorage is public and can run again on a live plugin, so the previous backend is
        // closed before a new one replaces it.
        if (storage != null) storage.close();

        String type = getConfig().getString("storage.type", "YAML");
        // Trimmed and upper-cased so " sqlite " matches SQLITE; any other value, such as an
        // unknown type, ends up on YAML.
        type = (type == null) ? "YAML" : type.trim().toUpperCase(Locale.ROOT);

        SpawnStorage next;
        if (type.equals("SQLITE") || type.equals("MYSQL")) {
            try {
                next = new SqlStorage(this, type.equals("MYSQL"));
                getLogger().info("Almacenamiento de spawns: " + type);
            } catch (Exception e) {
                // Si la base de datos falla, se vuelve a YAML.
                getLogger().severe("No se pudo iniciar el almacenamiento " + type
                        + " (" + e.getMessage() + "). Se usara YAML (config.yml).");
                next = new YamlStorage(this);
            }
        } else {
            next = new YamlStorage(this);
        }
        this.storage = next;
        // Handing over the backend reloads SpawnManager's cache from it, so swapping storage also
        // refreshes the spawns in memory.
        spawnManager.setStorage(next);
    }

    public SpawnManager getSpawnManager() { return spawnManager; }
    public Settings settings() { return settings; }
    public Msg msg() { return msg; }
}
