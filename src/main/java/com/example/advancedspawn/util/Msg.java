package com.example.advancedspawn.util;

import com.example.advancedspawn.AdvancedSpawn;

import org.bukkit.command.CommandSender;

/** Mensajes de config.yml (seccion messages) con placeholders y colores. */
public class Msg {

    private final AdvancedSpawn plugin;

    public Msg(AdvancedSpawn plugin) {
        this.plugin = plugin;
    }

    /** Envia {@code messages.<key>}; pairs = placeholder, valor, placeholder, valor... */
    public void send(CommandSender to, String key, String... pairs) {
        String text = plugin.getConfig().getString("messages." + key, "");
        if (text == null || text.isEmpty()) return; // mensaje vacio: desactivado
        sendRaw(to, text, pairs);
    }

    public void sendRaw(CommandSender to, String text, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        to.sendMessage(Text.color(text));
    }
}
