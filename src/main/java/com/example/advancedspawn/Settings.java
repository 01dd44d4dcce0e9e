/*
 * Copies config.yml options into public fields that the rest of the plugin reads directly; the
 * constructor calls load once, and calling load again re-reads the current config into the same
 * object, with a default for each missing key.
 */
package com.example.advancedspawn;

import org.bukkit.configuration.file.FileConfiguration;

/** Opciones cargadas desde config.yml (sin guardar spawns, eso es cosa del SpawnManager). */
public class Settings {

    private final AdvancedSpawn plugin;

    /**
     * Seconds before a /spawn teleport runs; SpawnManager teleports at once when this is zero or
     * less.
     */
    public int delaySeconds;
    public boolean countdownMessages;
    public boolean cancelOnMove;
    public boolean cancelOnDamage;
    public int cooldownSeconds;
    public String sound;
    public float soundVolume;
    public float soundPitch;
    public String particles;
    public int particleCount;
    public int noFallDamageSeconds;
    public boolean joinFirst;
    public boolean joinAlways;
    public String firstJoinMessage;
    public String firstJoinBroadcast;
    public boolean respawnAtSpawn;
    public boolean respectBedSpawn;
    public boolean voidEnabled;
    public int voidTriggerBelow;
    public boolean perWorldEnabled;
    public boolean perWorldDeny;

    public Settings(AdvancedSpawn plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        FileConfiguration c = plugin.getConfig();

        delaySeconds = c.getInt("teleport.delay-seconds", 3);
        countdownMessages = c.getBoolean("teleport.countdown-messages", true);
        cancelOnMove = c.getBoolean("teleport.cancel-on-move", true);
        cancelOnDamage = c.getBoolean("teleport.cancel-on-damage", true);
        // Zero, the default, turns the teleport cooldown off in SpawnManager.
        cooldownSeconds = c.getInt("teleport.cooldown-seconds", 0);
        sound = c.getString("teleport.sound", "ENTITY_ENDERMAN_TELEPORT");
        // Config numbers are read as double and narrowed to float for the sound call.
        soundVolume = (float) c.getDouble("teleport.sound-volume", 1.0);
        soundPitch = (float) c.getDouble("teleport.sound-pitch", 1.0);
        particles = c.getString("teleport.particles", "PORTAL");
        particleCount = c.getInt("teleport.particle-count", 40);
        noFallDamageSeconds = c.getInt("teleport.no-fall-damage-seconds", 2);

        joinFirst = c.getBoolean("join.teleport-first-join", true);
        joinAlways = c.getBoolean("join.teleport-always", false);
        firstJoinMessage = c.getString("join.first-join-message", "");
        firstJoinBroadcast = c.getString("join.first-join-broadcast", "");

        respawnAtSpawn = c.getBoolean("respawn.teleport-to-spawn", true);
        respectBedSpawn = c.getBoolean("respawn.respect-bed-spawn", true);

        voidEnabled = c.getBoolean("void.enabled", true);
        voidTriggerBelow = c.getInt("void.trigger-below", 4);

        // When on, SpawnManager prefers a world's own spawn over the global one.
        perWorldEnabled = c.getBoolean("per-world.enabled", false);
        String fallback = c.getString("per-world.fallback", "GLOBAL");
        // Only DENY, in any case and with surrounding spaces, sets deny mode, so " deny " gives
        // true while GLOBAL, any other text or a null value keeps the fallback to the global
        // spawn.
        perWorldDeny = (fallback != null && fallback.trim().equalsIgnoreCase("DENY"));
    }
}
