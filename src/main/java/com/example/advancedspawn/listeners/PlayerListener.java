/*
 * Reacts to player join, quit, move, damage and respawn events by sending players to spawn points
 * looked up from the plugin's SpawnManager and by cancelling that manager's pending delayed
 * teleports, which are keyed by player UUID. Each handler reads the current Settings from the
 * plugin when it runs, so changed settings apply from the next event on. Join schedules a teleport
 * two ticks later and sends first-join text. Movement and damage can cancel a pending teleport,
 * and movement also returns players who drop far enough below the world's minimum height. Respawn
 * replaces the respawn location unless a bed or anchor spawn should be kept.
 */
package com.example.advancedspawn.listeners;

import com.example.advancedspawn.AdvancedSpawn;
import com.example.advancedspawn.Settings;
import com.example.advancedspawn.SpawnManager;
import com.example.advancedspawn.util.Compat;
import com.example.advancedspawn.util.Text;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerListener implements Listener {

    private final AdvancedSpawn plugin;

    public PlayerListener(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------
    // Join
    // ------------------------------------------------------------------
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // hasPlayedBefore is false only on a player's first join, so firstTime picks the
        // first-spawn target and the first-join messages below.
        boolean firstTime = !player.hasPlayedBefore();
        Settings s = plugin.settings();

        // Teleport a couple of ticks after the join, once the player is in the world.
        if ((firstTime && s.joinFirst) || s.joinAlways) {
            // First joiners go to the first spawn or the manager's default, and others go to the
            // spawn resolved for the world they logged into. A null result skips the teleport
            // entirely.
            final Location target = firstTime
                    ? plugin.getSpawnManager().getFirstSpawnOrDefault()
                    : plugin.getSpawnManager().resolveSpawn(player.getWorld());
            if (target != null) {
                // The trailing 2L is the delay in server ticks before run() executes on the main
                // thread.
                Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        // The player may have quit during the two-tick delay, so the teleport is
                        // dropped for anyone no longer online.
                        if (!player.isOnline()) {
                            return;
                        }
                        // force chunk load so the floor actually exists on teleport
                        if (!target.getChunk().isLoaded()) {
                            target.getChunk().load();
                        }
                        // Clears fall distance built up before the teleport so it is not carried
                        // over to the destination.
                        player.setFallDistance(0f);
                        player.teleport(target);
                    }
                }, 2L);
            }
        }

        if (firstTime) {
            // A null or empty message disables it, and {player} is replaced with the joining
            // player's name.
            if (s.firstJoinMessage != null && !s.firstJoinMessage.isEmpty()) {
                plugin.msg().sendRaw(player, s.firstJoinMessage, "{player}", player.getName());
            }
            if (s.firstJoinBroadcast != null && !s.firstJoinBroadcast.isEmpty()) {
                // The name is substituted before the text is passed through Text.color, and the
                // result goes to everyone on the server.
                Bukkit.broadcastMessage(
                        Text.color(s.firstJoinBroadcast.replace("{player}", player.getName())));
            }
        }
    }

    // ------------------------------------------------------------------
    // Quit
    // ------------------------------------------------------------------
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops any pending delayed teleport for the leaving player, passing null where the other
        // callers pass a message key.
        plugin.getSpawnManager().cancelPending(event.getPlayer().getUniqueId(), null);
    }

    // ------------------------------------------------------------------
    // Movement: cancel delayed teleports, void safety net
    // ------------------------------------------------------------------
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location to = event.getTo();
        // Moves without a destination or destination world are ignored. ignoreCancelled on the
        // annotation already skips moves that another handler cancelled.
        if (to == null || to.getWorld() == null) {
            return;
        }
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        Settings s = plugin.settings();

        if (s.cancelOnMove && plugin.getSpawnManager().hasPending(uuid)) {
            // Only react when the player moved a full block, not on head rotation.
            SpawnManager.PendingTeleport pt = plugin.getSpawnManager().getPending(uuid);
            if (pt != null) {
                Location start = pt.start;
                // Positions are compared by block, so head turns and small steps are ignored.
                // Example: a teleport started at block (10, 64, -5) survives a move from x 10.2 to
                // 10.8, but x 11.0 or any world change (compared by reference) cancels it.
                if (start.getWorld() != to.getWorld()
                        || start.getBlockX() != to.getBlockX()
                        || start.getBlockY() != to.getBlockY()
                        || start.getBlockZ() != to.getBlockZ()) {
                    plugin.getSpawnManager().cancelPending(uuid, "teleport-cancelled-move");
                }
            }
        }

        // Void safety net (runs every move; cheap)
        if (s.voidEnabled && to.getY() < Compat.getMinHeight(to.getWorld()) - s.voidTriggerBelow) {
            // Reached when the destination Y is below the world's minimum height minus
            // voidTriggerBelow. For example, a minimum of -64 and a setting of 10 trigger below
            // -74. The spawn is resolved for the destination's world, and a null spawn leaves the
            // player where they are.
            Location spawn = plugin.getSpawnManager().resolveSpawn(to.getWorld());
            if (spawn != null) {
                plugin.getSpawnManager().doTeleport(player, spawn);
                plugin.msg().send(player, "void-teleport");
            }
        }
    }

    // ------------------------------------------------------------------
    // Cancel delayed teleports on damage
    // ------------------------------------------------------------------
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // Only players are handled. With ignoreCancelled, damage already cancelled elsewhere never
        // reaches this method.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getEntity();
        UUID uuid = player.getUniqueId();

        // Negate fall damage while the arrival fall protection is active.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && plugin.getSpawnManager().isFallProtected(uuid)) {
            // Fall damage is cancelled while the manager reports fall protection for this UUID.
            // Returning here means a protected fall never cancels a pending teleport.
            event.setCancelled(true);
            return;
        }

        // Any other damage cancels a pending teleport only when cancelOnDamage is on and a
        // teleport is pending for this player.
        if (!plugin.settings().cancelOnDamage || !plugin.getSpawnManager().hasPending(uuid)) {
            return;
        }
        plugin.getSpawnManager().cancelPending(uuid, "teleport-cancelled-damage");
    }

    // ------------------------------------------------------------------
    // Respawn: route players to spawn when respawn-at-spawn is on
    // ------------------------------------------------------------------
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Settings s = plugin.settings();
        // With respawnAtSpawn off, the server's own respawn location is left as it is.
        if (!s.respawnAtSpawn) {
            return;
        }

        // Leave a real bed / respawn anchor spawn untouched when respectBedSpawn is on.
        if (s.respectBedSpawn && (event.isBedSpawn() || Compat.isAnchorSpawn(event))) {
            // Anchor respawns are checked through Compat alongside isBedSpawn, and both are kept
            // only while respectBedSpawn is on.
            return;
        }

        // The spawn is resolved for the player's current world. A null result keeps whatever
        // respawn location the event already holds.
        Location target = plugin.getSpawnManager().resolveSpawn(event.getPlayer().getWorld());
        if (target != null) {
            event.setRespawnLocation(target);
        }
    }
}
