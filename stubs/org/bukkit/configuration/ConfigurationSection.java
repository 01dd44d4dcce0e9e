// Stand-in for the Bukkit server API: YAML values reached by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Bukkit's sections, a missing path never falls back to a defaults section, and getKeys
 * lists only direct keys even when deep is true.
 */
public class ConfigurationSection {
    protected Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> at = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && at != null; i++) {
            Object next = at.get(parts[i]);
            if (!(next instanceof Map) && create) at.put(parts[i], next = new LinkedHashMap<String, Object>());
            at = next instanceof Map ? (Map<String, Object>) next : null;
        }
        return at;
    }

    private Object get(String path) {
        Map<String, Object> at = parent(path, false);
        return at == null ? null : at.get(path.substring(path.lastIndexOf('.') + 1));
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public double getDouble(String path) { return getDouble(path, 0); }

    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        String key = path.substring(path.lastIndexOf('.') + 1);
        if (value == null) {
            Map<String, Object> at = parent(path, false);
            if (at != null) at.remove(key);
        } else {
            parent(path, true).put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    /** The keys right under this section. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<String>(map.keySet()); }
}
