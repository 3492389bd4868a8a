/*
 * Sends each joining operator one grey chat line naming the plugin as active, through a join
 * listener registered for the plugin; other players get nothing.
 */
package com.dravinia.seismiccore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tells an operator who joins, in one line, that the plugin is active.
 */
public final class DraviniaAdminNotice {

    private DraviniaAdminNotice() {
    }

    /**
     * Each call registers a fresh listener, so calling it twice sends an operator the line twice
     * per join.
     */
    static void register(JavaPlugin plugin) {
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                if (event.getPlayer().isOp()) {
                    event.getPlayer().sendMessage(ChatColor.GRAY + plugin.getName() + " is active.");
                }
            }
        }, plugin);
    }
}
