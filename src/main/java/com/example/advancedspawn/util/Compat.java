package com.example.advancedspawn.util;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Lo que 1.8.8 no tiene se busca por reflexion y se omite si no existe:
 * World#getMinHeight, PlayerRespawnEvent#isAnchorSpawn, org.bukkit.Particle.
 * Un sonido o particula vacio o desconocido no hace nada.
 */
public final class Compat {

    private Compat() {
    }

    public static int getMinHeight(World world) {
        try {
            return (Integer) World.class.getMethod("getMinHeight").invoke(world);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isAnchorSpawn(PlayerRespawnEvent event) {
        try {
            return (Boolean) PlayerRespawnEvent.class.getMethod("isAnchorSpawn").invoke(event);
        } catch (Exception e) {
            return false;
        }
    }

    public static void playSound(Player player, String name, float volume, float pitch) {
        if (name == null || name.trim().isEmpty()) return;
        try {
            player.playSound(player.getLocation(), Sound.valueOf(name.trim().toUpperCase(Locale.ROOT)), volume, pitch);
        } catch (IllegalArgumentException e) {
            // sonido que esta version no tiene
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void spawnParticles(Location loc, String name, int count) {
        if (name == null || name.trim().isEmpty()) return;
        try {
            Class particle = Class.forName("org.bukkit.Particle");
            Object value = Enum.valueOf(particle, name.trim().toUpperCase(Locale.ROOT));
            World.class.getMethod("spawnParticle", particle, Location.class, int.class)
                    .invoke(loc.getWorld(), value, loc, count);
        } catch (Exception e) {
            // sin particulas en esta version, o nombre desconocido
        }
    }
}
