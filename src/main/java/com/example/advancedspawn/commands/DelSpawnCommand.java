/*
 * Lets players or the console delete stored spawns: after the advancedspawn.delspawn check, the
 * first two arguments go to the spawn manager's handleDelete, and nothing else is sent from here.
 * Completion offers the four kinds, and after world a second word from the stored world-spawn
 * names.
 */
package com.example.advancedspawn.commands;

import com.example.advancedspawn.AdvancedSpawn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

/** /delspawn [spawn|firstspawn|world|all] [mundo], tambien desde la consola. */
public class DelSpawnCommand implements CommandExecutor, TabCompleter {

    private final AdvancedSpawn plugin;

    public DelSpawnCommand(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("advancedspawn.delspawn")) {
            plugin.msg().send(sender, "no-permission");
            return true;
        }
        // Missing arguments become null, not empty strings: /delspawn world passes ("world", null)
        // and a bare /delspawn passes (null, null).
        plugin.getSpawnManager().handleDelete(sender,
                args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0],
                    Arrays.asList("spawn", "firstspawn", "world", "all"), new ArrayList<String>());
        }
        // World names are offered only when the first word is world, compared ignoring case, so
        // WORLD also qualifies.
        if (args.length == 2 && args[0].equalsIgnoreCase("world")) {
            return StringUtil.copyPartialMatches(args[1],
                    plugin.getSpawnManager().getWorldSpawnNames(), new ArrayList<String>());
        }
        return Collections.emptyList();
    }
}
