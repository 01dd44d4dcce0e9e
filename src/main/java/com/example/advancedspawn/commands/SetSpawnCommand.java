/*
 * One class serves both /setspawn and /setfirstspawn, chosen by the firstSpawn flag given at
 * construction. It refuses non-players, checks the matching permission, then has the spawn manager
 * store the player's position as the world spawn (setspawn world) or as the spawn or first spawn.
 * This class itself sends only the refusal messages.
 */
package com.example.advancedspawn.commands;

import com.example.advancedspawn.AdvancedSpawn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/** /setspawn [world] y /setfirstspawn: guardan la posicion del jugador. */
public class SetSpawnCommand implements CommandExecutor, TabCompleter {

    private final AdvancedSpawn plugin;
    /**
     * True for /setfirstspawn, where it picks the permission node, disables the world argument and
     * turns off completion.
     */
    private final boolean firstSpawn;

    public SetSpawnCommand(AdvancedSpawn plugin, boolean firstSpawn) {
        this.plugin = plugin;
        this.firstSpawn = firstSpawn;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            plugin.msg().send(sender, "player-only");
            return true;
        }
        if (!sender.hasPermission(firstSpawn ? "advancedspawn.setfirstspawn" : "advancedspawn.setspawn")) {
            plugin.msg().send(sender, "no-permission");
            return true;
        }
        Player player = (Player) sender;
        // The world argument is read only for /setspawn; /setfirstspawn world falls through to
        // setSpawnHere(player, true).
        if (!firstSpawn && args.length > 0 && args[0].equalsIgnoreCase("world")) {
            plugin.getSpawnManager().setWorldSpawnHere(player);
        } else {
            plugin.getSpawnManager().setSpawnHere(player, firstSpawn);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (firstSpawn || args.length != 1) {
            return Collections.emptyList();
        }
        return StringUtil.copyPartialMatches(args[0], Collections.singletonList("world"), new ArrayList<String>());
    }
}
