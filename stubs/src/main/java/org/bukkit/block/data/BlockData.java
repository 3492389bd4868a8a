// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material material) {
}
