// Stand-in for the Bukkit server API: worlds, players, the one plug-in,
// its commands, events and scheduler, and a log of all that players and the console see.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final File folder;
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public boolean echo;
    public final CommandSender console = new CommandSender("console", true);
    public Map<String, Object> description;
    public JavaPlugin plugin;
    private final Map<String, World> worlds = new LinkedHashMap<String, World>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Set<String> seen = new HashSet<String>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** A server in that folder, with the world "world" (minimum height -64). */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        addWorld("world", -64);
    }

    public void log(String line) {
        log.add(line);
        if (echo) System.out.println(line);
    }

    public World addWorld(String name, int minHeight) {
        World world = new World(name, minHeight);
        worlds.put(name, world);
        return world;
    }

    /** Loads the plug-in named by plugin.yml's main and enables it. */
    public JavaPlugin enable() throws Exception {
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in; its listeners go, and its async work is waited for. */
    public void disable() {
        // Sync tasks stay scheduled here, while Bukkit cancels a disabled plug-in's tasks.
        plugin.onDisable();
        pluginManager.unregisterAll();
        scheduler.awaitAsync();
    }

    public Player join(String name, boolean op) {
        // A joining player always starts at the spawn of "world", and counts as having played
        // before only if that name already joined this Server; Bukkit takes both from saved player
        // data.
        Player player = new Player(name, op, !seen.add(name), getWorld("world").getSpawnLocation());
        players.put(name.toLowerCase(Locale.ROOT), player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        player.online = false;
    }

    public <T extends Event> T callEvent(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null || command.executor == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        // Unlike Bukkit, the plugin.yml permission is not tested and a false result sends no usage
        // message; the unknown-command reply also differs.
        return command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of the line (after a trailing space, an empty word). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null || command.completer == null || words.length < 2) return Collections.emptyList();
        return command.completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<Player>(players.values()); }
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    public World getWorld(String name) { return worlds.get(name); }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    public int broadcastMessage(String message) {
        for (Player player : players.values()) player.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }
}
