// Stand-in for the Bukkit server API: a configuration read from and saved to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Concrete here, while Bukkit's FileConfiguration is abstract and YamlConfiguration does the YAML
 * loading and saving.
 */
public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration() { super(new LinkedHashMap<String, Object>()); }

    public void load(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            Map<String, Object> read = new Yaml().load(in);
            map = read == null ? new LinkedHashMap<String, Object>() : read;
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(map, out);
        }
    }
}
