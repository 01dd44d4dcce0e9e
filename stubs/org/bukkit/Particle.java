// Stand-in for the Bukkit server API: the particle names the config uses.
package org.bukkit;

public enum Particle { PORTAL }
