// Stand-in for the Bukkit server API: a plug-in with its data folder,
// config.yml, logger and the commands of its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * The name and commands are read from Server.description at construction, so Server.enable must
 * load plugin.yml first; Bukkit gives the description through its plug-in loader.
 */
public abstract class JavaPlugin implements Plugin {
    private final Server server = Bukkit.getServer();
    private final String name = (String) server.description.get("name");
    private final File dataFolder = new File(server.folder, "plugins/" + name);
    private final File configFile = new File(dataFolder, "config.yml");
    private final Map<?, ?> commands = (Map<?, ?>) server.description.get("commands");
    private final Map<String, PluginCommand> made = new HashMap<String, PluginCommand>();
    private FileConfiguration config;
    private final Logger logger = new Logger(name, null) {
        @Override
        public void log(LogRecord record) { server.log("[" + name + "] " + record.getLevel() + ": " + record.getMessage()); }
    };

    public void onEnable() {}
    public void onDisable() {}

    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }

    /** The command plugin.yml declares under that name, or null. */
    public PluginCommand getCommand(String command) {
        if (commands == null || !commands.containsKey(command)) return null;
        if (!made.containsKey(command)) made.put(command, new PluginCommand(command));
        return made.get(command);
    }

    /** Copies the bundled config.yml into the data folder when there is none yet. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, no defaults are set from the bundled config.yml, so a key missing from the
     * file gets only the caller's fallback value.
     */
    public void reloadConfig() {
        config = new FileConfiguration();
        try {
            if (configFile.exists()) config.load(configFile);
        } catch (IOException e) {
            logger.severe("Cannot load " + configFile + ": " + e.getMessage());
        }
    }

    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.severe("Could not save config to " + configFile + ": " + e.getMessage());
        }
    }
}
