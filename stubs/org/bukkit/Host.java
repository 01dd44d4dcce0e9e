// Stand-in host, not the Minecraft server: starts the stand-in Server with the world "world",
// enables the plug-in from plugin.yml and plays the lines read from standard input (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public final class Host {
    private Host() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.echo = true;
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] w = line.split(" +", 3);
            try {
                run(server, w, line);
            } catch (RuntimeException e) {
                System.out.println("? " + line + " (" + e + ")");
            }
        }
        server.disable();
    }

    private static void run(Server server, String[] w, String line) {
        Player player = w.length > 1 ? server.getPlayerExact(w[1]) : null;
        String rest = w.length > 2 ? line.substring(line.indexOf(' ', w[0].length() + 1) + 1) : "";
        switch (w[0]) {
            case "join": server.join(w[1], line.endsWith(" op")); break;
            case "quit": server.quit(player); break;
            case "as": server.dispatch(player, rest); break;
            case "console": server.dispatch(server.console, line.substring(8)); break;
            case "tab": System.out.println(server.tabComplete(player, rest)); break;
            case "world": server.addWorld(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
            // Advances the scheduler by that many ticks at once, while a server runs about 20
            // ticks per second in real time.
            case "wait": server.getScheduler().tick(Long.parseLong(w[1])); break;
            case "move": {
                String[] p = rest.split(" +");
                Location from = player.getLocation();
                Location to = new Location(p.length > 3 ? server.getWorld(p[3]) : from.getWorld(), Double.parseDouble(p[0]),
                        Double.parseDouble(p[1]), Double.parseDouble(p[2]), from.getYaw(), from.getPitch());
                // A handler that teleports the player has the last word, as on a server.
                if (!server.callEvent(new PlayerMoveEvent(player, to)).isCancelled() && player.location == from) player.location = to;
                System.out.println(player.getName() + " at " + player.getLocation());
                break;
            }
            case "damage": {
                EntityDamageEvent.DamageCause cause = EntityDamageEvent.DamageCause.valueOf(rest.toUpperCase(Locale.ROOT));
                boolean cancelled = server.callEvent(new EntityDamageEvent(player, cause)).isCancelled();
                System.out.println(player.getName() + " " + cause + " damage " + (cancelled ? "cancelled" : "taken"));
                break;
            }
            case "respawn": {
                PlayerRespawnEvent event = server.callEvent(new PlayerRespawnEvent(player,
                        player.getWorld().getSpawnLocation(), rest.equals("bed"), rest.equals("anchor")));
                player.teleport(event.getRespawnLocation());
                break;
            }
            default: System.out.println("? " + line);
        }
    }
}
