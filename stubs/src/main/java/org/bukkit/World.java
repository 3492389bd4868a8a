// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** The one flat world: bedrock at the minimum height, stone, dirt, grass at y=64 and air above. */
public class World {
    private static final int MAX_HEIGHT = 320;
    private static final int GROUND = 64;
    private final Map<List<Integer>, Block> changed = new HashMap<>();

    public int getMinHeight() {
        return -64;
    }

    public Block getBlockAt(int x, int y, int z) {
        return changed.computeIfAbsent(List.of(x, y, z), key -> new Block(generated(y)));
    }

    public int getHighestBlockYAt(int x, int z) {
        int y = MAX_HEIGHT - 1;
        while (y > getMinHeight() && typeAt(x, y, z) == Material.AIR) {
            y--;
        }
        return y;
    }

    private Material typeAt(int x, int y, int z) {
        Block block = changed.get(List.of(x, y, z));
        return block == null ? generated(y) : block.getType();
    }

    private Material generated(int y) {
        if (y < getMinHeight() || y > GROUND) {
            return Material.AIR;
        }
        if (y == getMinHeight()) {
            return Material.BEDROCK;
        }
        return y < GROUND - 3 ? Material.STONE : y < GROUND ? Material.DIRT : Material.GRASS_BLOCK;
    }

    public List<Player> getPlayers() {
        return Bukkit.getServer().getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
    }

    /** Shown to the players within 32 blocks, as a real server does. */
    public <T> void spawnParticle(Particle particle, Location location, int count,
            double offsetX, double offsetY, double offsetZ, T data) {
        for (Player player : getPlayers()) {
            if (player.getLocation().distanceSquared(location) <= 32 * 32) {
                player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, data);
            }
        }
    }

    public void strikeLightningEffect(Location location) {
        Bukkit.getServer().print("[world] lightning effect at " + location);
    }
}
