package com.example.advancedspawn;

import com.example.advancedspawn.storage.SpawnStorage;
import com.example.advancedspawn.storage.StoredLocation;
import com.example.advancedspawn.storage.YamlStorage;
import com.example.advancedspawn.util.Compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Corazon del plugin: guarda/lee spawns, teleportaciones con delay y cooldown
 * y los efectos. Los spawns se reparten asi:
 *  - "spawn" y "firstspawn": globales.
 *  - "world:<MUNDO>": spawn por mundo.
 * Todos viven en el SpawnStorage y en una cache en memoria que se llena desde el storage.
 *
 * LEER es siempre sincronico desde la cache en memoria. ESCRIBIR va al storage
 * a traves de persistSave/persistDelete (la migracion, directo), que lanzan un hilo asincrono si el
 * backend lo admite y si no escriben directamente.
 */
public class SpawnManager {

    public static final String SPAWN = "spawn";
    public static final String FIRST_SPAWN = "firstspawn";
    private static final String WORLD_PREFIX = "world:";

    /** Clave de la cache en memoria para el spawn de un mundo concreto. */
    public static String worldKey(String world) { return WORLD_PREFIX + world; }

    private final AdvancedSpawn plugin;
    /**
     * Keys are "spawn", "firstspawn" or "world:<name>". Every read comes from here, and a write
     * updates this map before it reaches the storage.
     */
    private final Map<String, StoredLocation> cache = new HashMap<String, StoredLocation>();
    private SpawnStorage storage;

    private final Map<UUID, PendingTeleport> pending = new HashMap<UUID, PendingTeleport>();
    /**
     * Cooldowns hold epoch-millisecond times until which a new /spawn is refused.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<UUID, Long>();
    /**
     * These are epoch-millisecond times until which fall damage is ignored.
     */
    private final Map<UUID, Long> fallProtected = new HashMap<UUID, Long>();

    /**
     * start is where the player stood when the countdown began. task is assigned just after
     * construction.
     */
    public static class PendingTeleport {
        public final Location start;
        public BukkitTask task;
        public PendingTeleport(Location start) { this.start = start; }
    }

    public SpawnManager(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    /** Conecta el backend de persistencia y carga todo en la cache en memoria. */
    public void setStorage(SpawnStorage storage) {
        this.storage = storage;
        reloadFromStorage();
    }

    /** Vuelve a leer los spawns del storage a la cache. */
    public void reloadFromStorage() {
        cache.clear();
        try {
            cache.putAll(storage.loadAll());
        } catch (Exception e) {
            plugin.getLogger().severe("No se pudieron cargar los spawns: " + e.getMessage());
            // After a failed load the cache stays empty and nothing is migrated or deleted.
            return; // sin saber que hay en la BD no se migra: no machacar ni borrar nada
        }
        migrateFromYaml();
    }

    /**
     * Migracion automatica: los spawns puestos en config.yml se meten en la base
     * de datos (solo los que aun no existen alli, con las coordenadas tal cual)
     * y se borra esa entrada de config.yml una vez guardada (sin hilo asincrono).
     */
    private void migrateFromYaml() {
        if (storage instanceof YamlStorage) return; // el backend YAML ya los leyo de config.yml
        YamlStorage yaml = new YamlStorage(plugin);
        Map<String, StoredLocation> old = yaml.loadAll();
        boolean moved = false;
        for (Map.Entry<String, StoredLocation> e : old.entrySet()) {
            // An entry already in the database wins over the config.yml copy.
            if (cache.containsKey(e.getKey())) continue; // ya existe en la BD: no machacar
            // The cache is filled before saving, so the spawn is usable this session even if the
            // save fails.
            cache.put(e.getKey(), e.getValue());
            // The save is synchronous, so the config.yml entry is removed only after a confirmed
            // save. A failed entry stays there and is retried on the next reload.
            if (!trySave(e.getKey(), e.getValue())) continue; // si no se guardo, sigue en config.yml
            yaml.delete(e.getKey());
            moved = true;
        }
        if (moved) plugin.getLogger().info("Spawns migrados de config.yml a la base de datos.");
    }

    /** Escribe un spawn en el storage: en hilo asincrono si el backend lo admite, si no directo. */
    private void persistSave(final String key, final StoredLocation loc) {
        if (storage == null) return;
        if (storage.supportsAsync()) {
            // The cache is already updated. A failure in the background save is only logged, and
            // memory keeps the new value.
            Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                @Override public void run() { trySave(key, loc); }
            });
        } else {
            trySave(key, loc);
        }
    }

    /**
     * This returns false on failure so the migration can keep the config.yml copy.
     */
    private boolean trySave(String key, StoredLocation loc) {
        try { storage.save(key, loc); return true; }
        catch (Exception e) { plugin.getLogger().severe("Error guardando '" + key + "': " + e.getMessage()); return false; }
    }

    /** Borra un spawn del storage (mismo criterio asincrono que persistSave). */
    private void persistDelete(final String key) {
        if (storage == null) return;
        if (storage.supportsAsync()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable() {
                @Override public void run() { tryDelete(key); }
            });
        } else {
            tryDelete(key);
        }
    }

    private void tryDelete(String key) {
        try { storage.delete(key); }
        catch (Exception e) { plugin.getLogger().severe("Error eliminando '" + key + "': " + e.getMessage()); }
    }

    // ---------------- Spawns globales ----------------

    public Location getSpawn() {
        StoredLocation s = cache.get(SPAWN);
        return s == null ? null : s.toLocation();
    }

    public Location getFirstSpawn() {
        StoredLocation s = cache.get(FIRST_SPAWN);
        return s == null ? null : s.toLocation();
    }

    /** Primera entrada: firstspawn si esta puesto, y si no cae al spawn normal. */
    public Location getFirstSpawnOrDefault() {
        Location first = getFirstSpawn();
        return first != null ? first : getSpawn();
    }

    // ---------------- Spawn por mundo ----------------

    /** Spawn propio de un mundo, o {@code null} si no tiene uno puesto. */
    public Location getWorldSpawn(String world) {
        StoredLocation s = cache.get(worldKey(world));
        return s == null ? null : s.toLocation();
    }

    /** Nombres de los mundos que tienen spawn propio (copia segura de la cache). */
    public List<String> getWorldSpawnNames() {
        List<String> names = new ArrayList<String>();
        for (String key : cache.keySet()) {
            if (key.startsWith(WORLD_PREFIX)) names.add(key.substring(WORLD_PREFIX.length()));
        }
        return names;
    }

    /**
     * Donde manda el spawn normal para este mundo: primero el spawn propio del
     * mundo (si per-world esta activado), y si no hay, el spawn global.
     *
     * @return el destino, o {@code null} si no hay spawn para ese mundo.
     */
    public Location resolveSpawn(World from) {
        Settings cfg = plugin.settings();
        if (cfg.perWorldEnabled && from != null) {
            Location worldSpawn = getWorldSpawn(from.getName());
            if (worldSpawn != null) return worldSpawn;
            // In DENY mode a world without its own spawn never falls back to the global one.
            if (cfg.perWorldDeny) return null; // modo privado: sin mundo propio, no hay a donde ir
        }
        return getSpawn();
    }

    /** Manda "spawn no puesto" acertando con el mensaje: en modo per-world usa el de "spawn de mundo no puesto". */
    public void sendNoSpawn(CommandSender to, World world) {
        Settings cfg = plugin.settings();
        // These conditions mirror the DENY path of resolveSpawn, so the message matches the reason
        // there is no destination.
        if (cfg.perWorldEnabled && cfg.perWorldDeny && world != null
                && getWorldSpawn(world.getName()) == null) {
            plugin.msg().send(to, "world-spawn-not-set", "{world}", world.getName());
        } else {
            plugin.msg().send(to, "spawn-not-set");
        }
    }

    /** ¿Hay un spawn guardado con esa clave? */
    public boolean hasStored(String key) {
        return cache.containsKey(key);
    }

    /** Guarda el spawn de la posicion del jugador (en memoria + storage). */
    public void setSpawnHere(Player player, boolean firstSpawn) {
        String key = firstSpawn ? FIRST_SPAWN : SPAWN;
        StoredLocation stored = StoredLocation.of(player.getLocation());
        // The cache is updated first so /spawn sees the new point immediately, even while an
        // asynchronous save is still running.
        cache.put(key, stored);
        persistSave(key, stored);
        plugin.msg().send(player, firstSpawn ? "firstspawn-set" : "spawn-set",
                "{world}", stored.world, "{x}", fmt(stored.x), "{y}", fmt(stored.y), "{z}", fmt(stored.z));
    }

    /** Guarda el spawn propio del mundo donde esta el jugador (en memoria + storage). */
    public void setWorldSpawnHere(Player player) {
        StoredLocation stored = StoredLocation.of(player.getLocation());
        String key = worldKey(stored.world);
        cache.put(key, stored);
        persistSave(key, stored);
        plugin.msg().send(player, "world-spawn-set", "{world}", stored.world,
                "{x}", fmt(stored.x), "{y}", fmt(stored.y), "{z}", fmt(stored.z));
        if (!plugin.settings().perWorldEnabled) {
            plugin.msg().send(player, "per-world-disabled-hint");
        }
    }

    /**
     * Locale.ROOT always gives a '.' separator, so 12.345 becomes "12.3".
     */
    private String fmt(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    /**
     * Logica de /delspawn [spawn|firstspawn|world|all] [mundo]. Funciona sin jugador
     * (consola): el mundo del spawn de mundo hay que indicarlo si no eres jugador.
     */
    public void handleDelete(CommandSender sender, String whatArg, String worldArg) {
        boolean hasSpawn = hasStored(SPAWN);
        boolean hasFirst = hasStored(FIRST_SPAWN);
        List<String> worlds = getWorldSpawnNames();

        String what;
        if (whatArg == null || whatArg.trim().isEmpty()) {
            // All world spawns count as one. With only "spawn" set, the count is 1 and that spawn
            // is deleted. With "spawn" and "firstspawn" set, the count is 2 and the sender must
            // specify.
            int count = (hasSpawn ? 1 : 0) + (hasFirst ? 1 : 0) + (worlds.isEmpty() ? 0 : 1);
            if (count == 0) { plugin.msg().send(sender, "nothing-to-delete"); return; }
            // If any world spawn exists, the target is ambiguous, even when it is the only stored
            // spawn.
            if (count > 1 || !worlds.isEmpty()) { plugin.msg().send(sender, "delspawn-specify"); return; }
            what = hasSpawn ? SPAWN : FIRST_SPAWN;
        } else {
            what = whatArg.trim().toLowerCase(Locale.ROOT);
        }

        if (what.equals("world")) {
            String world;
            if (worldArg == null || worldArg.trim().isEmpty()) {
                if (!(sender instanceof Player)) {
                    plugin.msg().sendRaw(sender, "&7Uso: &c/delspawn world <mundo>");
                    return;
                }
                // A player who gives no world name targets the world they are standing in.
                world = ((Player) sender).getWorld().getName();
            } else {
                world = worldArg.trim();
            }
            String key = worldKey(world);
            if (!cache.containsKey(key)) {
                plugin.msg().send(sender, "world-spawn-not-set", "{world}", world);
                return;
            }
            cache.remove(key);
            persistDelete(key);
            plugin.msg().send(sender, "world-spawn-deleted", "{world}", world);
        } else if (what.equals("all")) {
            if (!hasSpawn && !hasFirst && worlds.isEmpty()) {
                plugin.msg().send(sender, "nothing-to-delete");
            } else {
                if (hasSpawn) deleteStored(SPAWN, sender);
                if (hasFirst) deleteStored(FIRST_SPAWN, sender);
                if (!worlds.isEmpty()) {
                    // worlds is a separate list built earlier, so removing from the cache while
                    // looping does not disturb the iteration.
                    for (String w : worlds) {
                        String key = worldKey(w);
                        cache.remove(key);
                        persistDelete(key);
                    }
                    plugin.msg().send(sender, "world-spawns-deleted", "{count}", String.valueOf(worlds.size()));
                }
            }
        } else if (what.equals(SPAWN) || what.equals(FIRST_SPAWN)) {
            if (!hasStored(what)) { plugin.msg().send(sender, "nothing-to-delete"); return; }
            deleteStored(what, sender);
        } else {
            plugin.msg().sendRaw(sender, "&7Uso: &c/delspawn [spawn|firstspawn|world|all]");
        }
    }

    private void deleteStored(String key, CommandSender sender) {
        cache.remove(key);
        persistDelete(key);
        plugin.msg().send(sender, key.equals(SPAWN) ? "spawn-deleted" : "firstspawn-deleted");
    }

    // ---------------- Teleportacion ----------------

    /** Inicia una teleportacion al spawn. Aplica delay y cooldown. */
    public void requestTeleport(Player player) {
        final UUID id = player.getUniqueId();
        // This is checked again in completeTeleport, because the spawn may be deleted or the
        // player may change world during the delay.
        if (resolveSpawn(player.getWorld()) == null) {
            sendNoSpawn(player, player.getWorld());
            return;
        }
        // Only one countdown runs per player at a time.
        if (pending.containsKey(id)) {
            plugin.msg().send(player, "already-teleporting");
            return;
        }

        final Settings cfg = plugin.settings();

        // Cooldown
        if (cfg.cooldownSeconds > 0 && !player.hasPermission("advancedspawn.bypass.cooldown")) {
            Long until = cooldowns.get(id);
            long now = System.currentTimeMillis();
            if (until != null && now < until) {
                // This rounds up so the message never shows 0 while still blocked. For example,
                // 1500 ms gives (1500+999)/1000 = 2, and 1 ms gives 1.
                long remaining = (until - now + 999) / 1000;
                plugin.msg().send(player, "cooldown", "{seconds}", String.valueOf(remaining));
                return;
            }
        }

        // Delay
        if (cfg.delaySeconds <= 0 || player.hasPermission("advancedspawn.bypass.delay")) {
            // A delay of 0 or below, or the bypass permission, teleports at once. The cooldown is
            // still applied by completeTeleport.
            completeTeleport(player);
            return;
        }

        plugin.msg().send(player, "teleporting", "{seconds}", String.valueOf(cfg.delaySeconds));
        final PendingTeleport slot = new PendingTeleport(player.getLocation());
        // The first run is after 20 ticks and then every 20. With a delay of 3, the player sees
        // "3" at once, "2" and "1" on the first two runs, and is teleported on the third.
        slot.task = new BukkitRunnable() {
            private int remaining = cfg.delaySeconds;
            @Override
            public void run() {
                // A player who logs out ends the countdown silently.
                if (!player.isOnline()) { cancelPending(id, null); return; }
                remaining--;
                if (remaining <= 0) {
                    // The entry is removed and the timer stopped before teleporting, so a new
                    // request is accepted right away.
                    pending.remove(id);
                    cancel();
                    completeTeleport(player);
                } else if (plugin.settings().countdownMessages) {
                    plugin.msg().send(player, "teleporting", "{seconds}", String.valueOf(remaining));
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
        pending.put(id, slot);
    }

    private void completeTeleport(Player player) {
        Location spawn = resolveSpawn(player.getWorld());
        if (spawn == null) { sendNoSpawn(player, player.getWorld()); return; }
        doTeleport(player, spawn);
        plugin.msg().send(player, "teleported");
        if (plugin.settings().cooldownSeconds > 0) {
            cooldowns.put(player.getUniqueId(),
                    System.currentTimeMillis() + plugin.settings().cooldownSeconds * 1000L);
        }
    }

    /** Teleporta de verdad y aplica efectos (sonido, particulas, proteccion de caida). */
    public void doTeleport(Player player, Location dest) {
        if (dest == null || dest.getWorld() == null) return;
        // The destination chunk is loaded before the teleport.
        if (!dest.getChunk().isLoaded()) dest.getChunk().load();
        // Fall distance gathered before the teleport is cleared so it is not applied at the
        // destination.
        player.setFallDistance(0f);
        player.teleport(dest);

        Settings cfg = plugin.settings();
        Compat.playSound(player, cfg.sound, cfg.soundVolume, cfg.soundPitch);
        Compat.spawnParticles(dest, cfg.particles, cfg.particleCount);

        if (cfg.noFallDamageSeconds > 0) {
            fallProtected.put(player.getUniqueId(),
                    System.currentTimeMillis() + cfg.noFallDamageSeconds * 1000L);
        }
    }

    /** Teletransporta al spawn a todos los jugadores conectados (inmediato, sin delay). */
    public int teleportAll() {
        int count = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("advancedspawn.bypass.tpall")) continue;
            // En modo per-world cada jugador se va a su propio spawn de mundo.
            Location spawn = resolveSpawn(player.getWorld());
            if (spawn == null) continue; // su mundo no tiene spawn (modo privado)
            // Any running countdown is stopped without a message so it cannot teleport the player
            // a second time.
            cancelPending(player.getUniqueId(), null);
            doTeleport(player, spawn);
            plugin.msg().send(player, "teleported");
            count++;
        }
        return count;
    }

    public boolean hasPending(UUID id) { return pending.containsKey(id); }
    public PendingTeleport getPending(UUID id) { return pending.get(id); }

    /** Cancela una teleportacion pendiente y, opcionalmente, avisa al jugador con esa clave. */
    public void cancelPending(UUID id, String messageKey) {
        // This does nothing when no teleport is pending, so callers need not check first.
        PendingTeleport p = pending.remove(id);
        if (p == null) return;
        if (p.task != null) p.task.cancel();
        if (messageKey != null) {
            // The message is sent only if the player is online.
            Player player = Bukkit.getPlayer(id);
            if (player != null) plugin.msg().send(player, messageKey);
        }
    }

    public void cancelAll() {
        // No player is notified here.
        for (PendingTeleport p : pending.values()) {
            if (p.task != null) p.task.cancel();
        }
        pending.clear();
    }

    /** Devuelve true si el jugador sigue protegido de fall damage; borra la proteccion ya caducada. */
    public boolean isFallProtected(UUID id) {
        Long until = fallProtected.get(id);
        if (until == null) return false;
        // At the exact expiry millisecond the player is still protected. Expired entries are
        // removed only when checked here.
        if (System.currentTimeMillis() > until) {
            fallProtected.remove(id);
            return false;
        }
        return true;
    }
}
