package com.example.advancedspawn.util;

import org.bukkit.ChatColor;

/** Colores con '&' en los textos de config.yml. */
public final class Text {

    private Text() {
    }

    public static String color(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }
}
