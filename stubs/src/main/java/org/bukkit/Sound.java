// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_HAT, ENTITY_GENERIC_EXPLODE
}
