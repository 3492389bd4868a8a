// Stand-in for the Minecraft server (see README.md): holds the world, the players and the plug-ins' tasks.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        final BukkitRunnable runnable;
        final long period;
        long due;

        Task(BukkitRunnable runnable, long period, long due) {
            this.runnable = runnable;
            this.period = period;
            this.due = due;
        }
    }

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** Queues a task to run after delay ticks (at least one), then every period ticks unless period is 0. */
    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, period, currentTick + Math.max(1, delay)));
    }

    /** Prints one line of what players see or hear, without colour codes. */
    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }
}
