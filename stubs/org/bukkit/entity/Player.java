// Stand-in for the Bukkit server API: an online player who stands somewhere.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements Entity {
    private final UUID id;
    private final boolean playedBefore;
    public Location location;
    public float fallDistance;
    public boolean online = true;

    public Player(String name, boolean op, boolean playedBefore, Location location) {
        super(name, op);
        this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.playedBefore = playedBefore;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    public boolean hasPlayedBefore() { return playedBefore; }
    public boolean isOnline() { return online; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }
    public void setFallDistance(float distance) { fallDistance = distance; }

    /**
     * Always returns true and fires no PlayerTeleportEvent, whereas Bukkit calls that event and a
     * listener can refuse the move.
     */
    public boolean teleport(Location destination) {
        location = destination;
        Bukkit.getServer().log(getName() + " -> " + destination);
        return true;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        Bukkit.getServer().log(getName() + " hears " + sound + " " + volume + " " + pitch);
    }
}
