// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Queues itself on the server, whose ticks run it. */
public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(this, delay, Math.max(1, period));
    }

    public void runTaskLater(JavaPlugin plugin, long delay) {
        Bukkit.getServer().schedule(this, delay, 0);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
