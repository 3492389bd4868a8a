// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, BEDROCK, STONE, DIRT, GRASS_BLOCK,
    IRON_ORE, COAL_ORE, GOLD_ORE, DIAMOND_ORE, EMERALD_ORE, LAPIS_ORE, REDSTONE_ORE, COPPER_ORE;

    public boolean isSolid() {
        return this != AIR;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
