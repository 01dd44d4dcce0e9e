// Stand-in for the Bukkit server API: the sound names the config uses.
package org.bukkit;

public enum Sound { ENTITY_ENDERMAN_TELEPORT }
