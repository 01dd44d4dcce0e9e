// Stand-in for the Bukkit server API: whoever runs a command (the console or a player).
package org.bukkit.command;

import java.util.Map;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;
    private final boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public void sendMessage(String message) { Bukkit.getServer().log("[" + name + "] " + message); }

    /** As the host does from plugin.yml's default: true, op, not op, false; a permission it lacks: ops only. */
    public boolean hasPermission(String permission) {
        Map<?, ?> permissions = (Map<?, ?>) Bukkit.getServer().description.get("permissions");
        Object entry = permissions == null ? null : permissions.get(permission);
        Object value = entry instanceof Map ? ((Map<?, ?>) entry).get("default") : null;
        String def = value == null ? "op" : String.valueOf(value);
        // Only true, op and not op are read; Bukkit also accepts names such as notop and isop.
        return def.equals("true") || (op ? def.equals("op") : def.equals("not op"));
    }
}
