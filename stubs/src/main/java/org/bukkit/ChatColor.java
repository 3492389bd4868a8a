// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit;

public enum ChatColor {
    RED('c'), GOLD('6'), AQUA('b'), DARK_RED('4'), GRAY('7'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
