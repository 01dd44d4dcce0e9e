/*
 * Handles /spawn in two ways. With no argument, a player holding advancedspawn.spawn asks the
 * spawn manager for a teleport of themselves, while the console is shown the usage. With a name,
 * advancedspawn.spawn.others lets the sender send that online player to the spawn resolved for the
 * target's world. Completion lists online names only for senders holding the others permission.
 */
package com.example.advancedspawn.commands;

import com.example.advancedspawn.AdvancedSpawn;
import com.example.advancedspawn.SpawnManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/** /spawn: ir al spawn (con delay y cooldown), o {@code /spawn <jugador>} para mandar a otro. */
public class SpawnCommand implements CommandExecutor, TabCompleter {

    private final AdvancedSpawn plugin;

    public SpawnCommand(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                // Only a Player can be teleported, so the console is told to name one.
                plugin.msg().sendRaw(sender, "&7Uso: &c/spawn <jugador>");
            } else if (!sender.hasPermission("advancedspawn.spawn")) {
                plugin.msg().send(sender, "no-permission");
            } else {
                plugin.getSpawnManager().requestTeleport((Player) sender);
            }
            return true;
        }
        // Any argument at all switches to the others branch, and arguments after the first are
        // ignored.
        if (!sender.hasPermission("advancedspawn.spawn.others")) {
            plugin.msg().send(sender, "no-permission");
            return true;
        }
        // The name must be exact apart from case and belong to an online player, so a partial name
        // such as "Ste" gets player-not-found.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            plugin.msg().send(sender, "player-not-found", "{player}", args[0]);
            return true;
        }
        SpawnManager manager = plugin.getSpawnManager();
        // The spawn is resolved for the target's world, not the sender's; null is reported to the
        // sender through sendNoSpawn.
        Location spawn = manager.resolveSpawn(target.getWorld());
        if (spawn == null) {
            manager.sendNoSpawn(sender, target.getWorld());
            return true;
        }
        // Unlike the self case, this calls doTeleport directly instead of requestTeleport.
        manager.doTeleport(target, spawn);
        plugin.msg().send(sender, "spawn-sent", "{player}", target.getName());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1 || !sender.hasPermission("advancedspawn.spawn.others")) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<String>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            names.add(player.getName());
        }
        return StringUtil.copyPartialMatches(args[0], names, new ArrayList<String>());
    }
}
