/*
 * Teleports the calling player to the first-join spawn. The console and players without
 * advancedspawn.firstspawn are refused, and an unset first spawn gets its own message. Otherwise
 * the manager's doTeleport moves the player and "teleported" is sent.
 */
package com.example.advancedspawn.commands;

import com.example.advancedspawn.AdvancedSpawn;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /firstspawn: ir al spawn de primera entrada. */
public class FirstSpawnCommand implements CommandExecutor {

    private final AdvancedSpawn plugin;

    public FirstSpawnCommand(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The player check runs before the permission check, so the console always gets
        // player-only.
        if (!(sender instanceof Player)) {
            plugin.msg().send(sender, "player-only");
            return true;
        }
        if (!sender.hasPermission("advancedspawn.firstspawn")) {
            plugin.msg().send(sender, "no-permission");
            return true;
        }
        Location first = plugin.getSpawnManager().getFirstSpawn();
        if (first == null) {
            plugin.msg().send(sender, "firstspawn-not-set");
            return true;
        }
        // This calls doTeleport directly, while /spawn for oneself goes through requestTeleport.
        plugin.getSpawnManager().doTeleport((Player) sender, first);
        plugin.msg().send(sender, "teleported");
        return true;
    }
}
