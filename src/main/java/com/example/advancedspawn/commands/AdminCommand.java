/*
 * Runs the admin command: after the advancedspawn.admin check, the first argument picks reload or
 * tpall, and anything else gets the usage line. Reload re-reads config.yml, then reloads the
 * settings, then sets up storage again, and confirms last. Tpall teleports everyone through the
 * spawn manager and reports how many were moved. Tab completion offers those two words.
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

/** /advancedspawn reload|tpall. */
public class AdminCommand implements CommandExecutor, TabCompleter {

    private final AdvancedSpawn plugin;

    public AdminCommand(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("advancedspawn.admin")) {
            plugin.msg().send(sender, "no-permission");
            return true;
        }
        // With no arguments, sub is empty, so it matches neither branch and ends in the usage
        // line.
        String sub = args.length > 0 ? args[0] : "";
        if (sub.equalsIgnoreCase("reload")) {
            plugin.reloadConfig();
            plugin.settings().load();
            plugin.setupStorage();
            plugin.msg().send(sender, "reloaded");
        } else if (sub.equalsIgnoreCase("tpall")) {
            int count = plugin.getSpawnManager().teleportAll();
            plugin.msg().send(sender, "tpall", "{count}", String.valueOf(count));
        } else {
            // The usage line is sent raw, so it shows even when config.yml leaves a messages entry
            // empty, which would make send print nothing.
            plugin.msg().sendRaw(sender, "&7Uso: &c/advancedspawn <reload|tpall>");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return Collections.emptyList();
        }
        // Only the first argument is completed, by case-insensitive prefix: "t" gives tpall, and
        // an empty word gives both.
        return StringUtil.copyPartialMatches(args[0], Arrays.asList("reload", "tpall"), new ArrayList<String>());
    }
}
