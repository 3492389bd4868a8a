/*
 * Adds earthquake play to a Bukkit server: commands start timed tremors that hurt idle players and
 * then carve fissures, and let calibrated players ask for a delayed, randomly placed epicenter
 * prediction. onCommand routes /quake and /seismograph to their handlers; a trigger clamps its
 * arguments and starts a repeating task that, once magnitude × 20 ticks have passed, calls
 * createFissures and drops its epicenter from activeQuakeZones, the list the move listener reads.
 * A prediction needs an earlier calibration entry; it stores a PendingPrediction under the
 * player's UUID, and a task 40 ticks later delivers and removes it, with the join handler retrying
 * for players who were offline then. Config values are read once at enable, and all state is held
 * in memory and cleared on disable.
 */
package com.dravinia.seismiccore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * SeismicCore -- Earthquake mechanics for Minecraft.
 *
 * Commands:
 *   /quake trigger [magnitude] [radius] -- Trigger a localized earthquake.
 *   /quake predict [region]             -- Predict future quake epicenters (requires seismograph).
 *   /seismograph calibrate              -- Calibrate a seismograph to sense tremors.
 */
public class SeismicCore extends JavaPlugin implements Listener {

    // --- State ---
    private final Map<UUID, Long> calibratedSeismographs = new HashMap<>();
    /**
     * At most one prediction per player: a new /quake predict overwrites the entry, and only
     * deliverPrediction removes it.
     */
    private final Map<UUID, PendingPrediction> pendingPredictions = new HashMap<>();
    /**
     * Epicenters of quakes still shaking, each added by triggerEarthquake and removed by its own
     * task just before it cancels.
     */
    private final List<Location> activeQuakeZones = new ArrayList<>();
    private final Random random = new Random();

    // --- Config ---
    private double defaultMagnitude;
    private int defaultRadius;
    private int fissureDepth;
    private boolean exposeOres;
    private double tremorDamage;
    /**
     * Read only to print the window length, in seconds, in a delivered prediction.
     */
    private int predictionCooldown;
    private double oreExposureChance;
    /**
     * Tremor effects reach radius × this value blocks, so the default radius 20 with multiplier 2
     * gives 40 blocks.
     */
    private int tremorRangeMultiplier;

    @Override
    public void onEnable() {
        DraviniaAdminNotice.register(this);
        // Writes the bundled config.yml only if none exists yet, so the reads in loadConfigValues
        // find the file's keys and fall back to the coded defaults only for missing ones.
        saveDefaultConfig();
        loadConfigValues();
        // Registered after the config values are loaded, so the join and move handlers never run
        // before those fields are set.
        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("SeismicCore activated. The ground trembles...");
    }

    @Override
    public void onDisable() {
        calibratedSeismographs.clear();
        pendingPredictions.clear();
        activeQuakeZones.clear();
        getLogger().info("SeismicCore deactivated. The earth is still.");
    }

    /**
     * Values are read once here; config edits made later take effect only after the plugin is
     * enabled again.
     */
    private void loadConfigValues() {
        defaultMagnitude = getConfig().getDouble("quake.default-magnitude", 5.0);
        defaultRadius = getConfig().getInt("quake.default-radius", 20);
        fissureDepth = getConfig().getInt("quake.fissure-depth", 15);
        exposeOres = getConfig().getBoolean("quake.expose-ores", true);
        tremorDamage = getConfig().getDouble("quake.tremor-damage", 2.0);
        oreExposureChance = getConfig().getDouble("quake.ore-exposure-chance", 0.05);
        tremorRangeMultiplier = getConfig().getInt("quake.tremor-range-multiplier", 2);
        predictionCooldown = getConfig().getInt("seismograph.prediction-cooldown", 300);
    }

    // =========================================================================
    // Commands
    // =========================================================================

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("quake")) {
            return handleQuakeCommand(sender, args);
        }
        if (cmd.getName().equalsIgnoreCase("seismograph")) {
            return handleSeismographCommand(sender, args);
        }
        // Returning false lets Bukkit reply with the command's usage text from plugin.yml.
        return false;
    }

    private boolean handleQuakeCommand(CommandSender sender, String[] args) {
        // Every reply from here on returns true, so bad input gets its own message rather than
        // Bukkit's usage text.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Usage: /quake <trigger|predict>");
            return true;
        }

        if (args[0].equalsIgnoreCase("trigger")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Only players can trigger quakes.");
                return true;
            }

            // With no arguments, the config defaults apply; any arguments past the third are
            // ignored.
            double magnitude = defaultMagnitude;
            int radius = defaultRadius;
            if (args.length >= 2) {
                try {
                    magnitude = Double.parseDouble(args[1]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "Invalid magnitude.");
                    return true;
                }
            }
            if (args.length >= 3) {
                try {
                    radius = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "Invalid radius.");
                    return true;
                }
            }

            // Clamps both values, so /quake trigger 12 3 runs with magnitude 10.0 and radius 5,
            // and the radius is never zero for nextInt in createFissures.
            magnitude = Math.max(1.0, Math.min(10.0, magnitude));
            radius = Math.max(5, Math.min(100, radius));

            // The epicenter is the sender's own position, so the sender always stands inside the
            // tremor range.
            triggerEarthquake(player.getLocation(), magnitude, radius);
            sender.sendMessage(ChatColor.GOLD + "Earthquake triggered! Magnitude: " +
                magnitude + ", Radius: " + radius);
            return true;
        }

        if (args[0].equalsIgnoreCase("predict")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Only players can predict quakes.");
                return true;
            }

            // The region is free text, shown back in messages only; it has no effect on where the
            // prediction lands.
            String region = args.length >= 2 ? args[1] : "local";
            predictQuake(player, region);
            return true;
        }

        sender.sendMessage(ChatColor.RED + "Unknown subcommand: " + args[0]);
        return true;
    }

    private boolean handleSeismographCommand(CommandSender sender, String[] args) {
        // Calibration is the only subcommand; anything else, or no argument, gets the usage line.
        if (args.length == 0 || !args[0].equalsIgnoreCase("calibrate")) {
            sender.sendMessage(ChatColor.RED + "Usage: /seismograph calibrate");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can calibrate seismographs.");
            return true;
        }

        // Calibrating again just overwrites the time. The predict and move handling check only
        // whether the UUID is present.
        calibratedSeismographs.put(player.getUniqueId(), System.currentTimeMillis());
        player.sendMessage(ChatColor.AQUA + "Seismograph calibrated. You will now sense distant tremors.");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1.0f, 1.0f);
        return true;
    }

    // =========================================================================
    // Earthquake Mechanics
    // =========================================================================

    private void triggerEarthquake(Location center, double magnitude, int radius) {
        World world = center.getWorld();
        if (world == null) return;

        // A copy, so the epicenter stays fixed as the player walks away, and this same object is
        // what the task later removes from activeQuakeZones.
        Location quakeRef = center.clone();
        activeQuakeZones.add(quakeRef);
        int range = radius * tremorRangeMultiplier;

        BukkitRunnable task = new BukkitRunnable() {
            int ticks = 0;
            // Magnitude 5.0 gives 100 ticks: runs at tick counts 0, 5, …, 95 are 20 tremor passes,
            // and the 21st run, at 100, makes the fissures.
            final int totalTicks = (int) (magnitude * 20);
            // Where each player stood at the last pass, from the trigger on. The server's player
            // velocity leaves out walking, so walking shows only as a change of place.
            final Map<UUID, Location> lastSeen = new HashMap<>();

            {
                // Seeded at trigger time so a player already standing still is caught on the very
                // first pass; anyone who enters the world later has no entry and counts as still
                // on their first pass.
                world.getPlayers().forEach(p -> lastSeen.put(p.getUniqueId(), p.getLocation()));
            }

            @Override
            public void run() {
                if (ticks >= totalTicks) {
                    createFissures(quakeRef, magnitude, radius);
                    // Removal goes by Location equality, so the first entry with the same world
                    // and coordinates is the one taken out.
                    activeQuakeZones.remove(quakeRef);
                    cancel();
                    return;
                }

                // Tremor sound and particles for nearby players
                for (Player p : world.getPlayers()) {
                    // Recorded for every player in the world, in range or not, so the next pass
                    // compares against this pass's position.
                    Location before = lastSeen.put(p.getUniqueId(), p.getLocation());
                    // The players come from the quake's own world, so distanceSquared never
                    // compares Locations from two worlds, which Bukkit rejects with an exception.
                    if (p.getLocation().distanceSquared(quakeRef) <= (double) range * range) {
                        p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.3f, 0.5f);
                        world.spawnParticle(Particle.BLOCK, p.getLocation(), 20,
                            radius / 4.0, 1, radius / 4.0, Material.DIRT.createBlockData());

                        // Damage players who stand still without sneaking
                        if (!p.isSneaking() && (before == null || before.distanceSquared(p.getLocation()) < 0.01)) {
                            // A squared distance below 0.01 means under 0.1 blocks since the last
                            // pass, so a player standing still and not sneaking takes damage on
                            // every 5-tick pass.
                            p.damage(tremorDamage);
                            p.sendMessage(ChatColor.RED + "You were caught by the tremor! Move or sneak to dodge.");
                        }
                    }
                }
                // Advances by the timer's 5-tick period, so ticks tracks time elapsed since the
                // trigger.
                ticks += 5;
            }
        };
        // No initial delay, so the first pass runs on the next server tick.
        task.runTaskTimer(this, 0, 5);
    }

    private void createFissures(Location center, double magnitude, int radius) {
        World world = center.getWorld();
        if (world == null) return;

        // Create random radial fissures in the terrain
        int numFissures = (int) Math.max(1, magnitude / 2);
        // One fissure per two magnitude points, rounded down, with a floor of one: magnitude 5.0
        // gives 2, magnitude 1.0 gives 1.
        for (int f = 0; f < numFissures; f++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Lengths run from radius to 2 × radius − 1 blocks out from the epicenter along a
            // random bearing.
            int length = radius + random.nextInt(Math.max(1, radius));
            // The cut spans 2 × width + 1 columns across the line, so 3, 5 or 7 blocks wide.
            int width = 1 + random.nextInt(3);

            for (int i = 0; i < length; i++) {
                int x = center.getBlockX() + (int) (Math.cos(angle) * i);
                int z = center.getBlockZ() + (int) (Math.sin(angle) * i);

                // Find ground level
                int topY = world.getHighestBlockYAt(x, z);
                // With the default depth 15 and magnitude 5.0, columns are cut 20 blocks down from
                // their top block.
                int depth = (int) (fissureDepth + magnitude);
                // Keeps the cut at least 5 blocks above the world's minimum height, whatever the
                // surface height.
                int floor = Math.max(world.getMinHeight() + 5, topY - depth);

                // Offsets along the bearing plus 90 degrees, so each step of the fissure is
                // widened sideways to its direction.
                for (int w = -width; w <= width; w++) {
                    int xOff = x + (int) (Math.cos(angle + Math.PI / 2) * w);
                    int zOff = z + (int) (Math.sin(angle + Math.PI / 2) * w);

                    // Clears from the top block down to one above floor; floor itself is left in
                    // place.
                    for (int y = topY; y > floor; y--) {
                        Block b = world.getBlockAt(xOff, y, zOff);
                        // Bedrock is left in place, but the cut carries on below it.
                        if (b.getType() == Material.BEDROCK) continue;

                        // Each cleared block has its own oreExposureChance roll, so at the default
                        // 0.05 about one in twenty becomes a random ore rather than air.
                        if (exposeOres && random.nextDouble() < oreExposureChance) {
                            b.setType(getRandomOre());
                        } else {
                            b.setType(Material.AIR);
                        }
                    }
                }
            }
        }

        // Final effect
        world.strikeLightningEffect(center);
        for (Player p : world.getPlayers()) {
            // Players within three times the radius are told, in int math; radius is at most 100,
            // so the square stays at or below 90000.
            if (p.getLocation().distanceSquared(center) <= (radius * 3) * (radius * 3)) {
                p.sendMessage(ChatColor.DARK_RED + "The earth has been scarred forever.");
            }
        }
    }

    private Material getRandomOre() {
        Material[] ores = {
            Material.IRON_ORE, Material.COAL_ORE, Material.GOLD_ORE,
            Material.DIAMOND_ORE, Material.EMERALD_ORE,
            Material.LAPIS_ORE, Material.REDSTONE_ORE, Material.COPPER_ORE
        };
        // Each of the eight ores is equally likely.
        return ores[random.nextInt(ores.length)];
    }

    // =========================================================================
    // Quake Prediction
    // =========================================================================

    private void predictQuake(Player player, String region) {
        // Only calibrated players may predict; the stored calibration time plays no part.
        if (!calibratedSeismographs.containsKey(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You must calibrate your seismograph first: /seismograph calibrate");
            return;
        }

        Location predicted = findPredictionLocation(player);
        // Stored before the delay so the later delivery, or a join-time retry, can find it by
        // UUID.
        pendingPredictions.put(player.getUniqueId(), new PendingPrediction(predicted, region, System.currentTimeMillis()));

        player.sendMessage(ChatColor.GRAY + "Analyzing seismic data for region: " + region + "...");

        // Delayed prediction delivery (simulating data analysis)
        new BukkitRunnable() {
            @Override
            public void run() {
                // Delivery goes through the map, so if predict ran twice, the first task delivers
                // the newer prediction and the second finds nothing.
                deliverPrediction(player);
            }
        }.runTaskLater(this, 40L); // 2 second analysis time
    }

    private Location findPredictionLocation(Player player) {
        World world = player.getWorld();
        // Offsets run from −100 to 99 blocks on each axis around the player.
        int dx = random.nextInt(200) - 100;
        int dz = random.nextInt(200) - 100;

        Location base = player.getLocation();
        int x = base.getBlockX() + dx;
        int z = base.getBlockZ() + dz;
        int topY = world.getHighestBlockYAt(x, z);

        // Find a solid block with two air blocks above it
        int spawnY = topY + 1;
        // Scans down from the top for a solid block with two air blocks above it; if none is found
        // above minHeight + 1, spawnY stays one above the top block.
        for (int y = topY; y > world.getMinHeight() + 1; y--) {
            Block b = world.getBlockAt(x, y, z);
            Block above1 = world.getBlockAt(x, y + 1, z);
            Block above2 = world.getBlockAt(x, y + 2, z);
            if (b.getType().isSolid() && above1.getType() == Material.AIR && above2.getType() == Material.AIR) {
                spawnY = y + 1;
                break;
            }
        }

        // For example, a top block at y 64 with air above gives an epicenter at y 65.
        return new Location(world, x, spawnY, z);
    }

    private void deliverPrediction(Player player) {
        PendingPrediction pending = pendingPredictions.get(player.getUniqueId());
        // An offline player keeps the entry, so onPlayerJoin can deliver it at the next login.
        if (pending == null || !player.isOnline()) return;
        // Removed before sending, so only one delivery happens per stored prediction.
        pendingPredictions.remove(player.getUniqueId());

        Location loc = pending.location;
        player.sendMessage(ChatColor.GOLD + "==== Seismic Prediction (" + pending.region + ") ====");
        player.sendMessage(ChatColor.YELLOW + "Likely epicenter: " +
            loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
        // A random value from 3.0 up to, but not including, 8.0, drawn fresh at delivery and not
        // stored with the prediction.
        player.sendMessage(ChatColor.YELLOW + "Estimated magnitude: " +
            String.format("%.1f", 3.0 + random.nextDouble() * 5.0));
        // This is the only use of predictionCooldown; nothing here enforces a wait between
        // predictions.
        player.sendMessage(ChatColor.YELLOW + "Window: next " + predictionCooldown + " seconds");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 0.5f);
    }

    // =========================================================================
    // Event Handlers
    // =========================================================================

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // If player has pending predictions, deliver them
        Player player = event.getPlayer();
        // Set after a prediction's delivery found the player offline; a 20-tick delay precedes the
        // retry.
        if (pendingPredictions.containsKey(player.getUniqueId())) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    deliverPrediction(player);
                }
            }.runTaskLater(this, 20L);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Only calibrated players go on to the zone checks, which keeps the common path for other
        // moves short.
        if (!calibratedSeismographs.containsKey(player.getUniqueId())) return;

        // Calibrated seismograph players sense tremors from active quake zones
        for (Location quake : activeQuakeZones) {
            // The world check comes first because distanceSquared throws for Locations in
            // different worlds.
            if (quake.getWorld() == null || quake.getWorld() != player.getWorld()) continue;
            double distSq = player.getLocation().distanceSquared(quake);
            // A fixed band from 50 to 100 blocks, exclusive at both ends, whatever the quake's
            // radius.
            if (distSq < 100 * 100 && distSq > 50 * 50) {
                // In the "sensing range" but not immediately affected
                if (random.nextInt(200) == 0) {
                    // Each move event in the band has a 1-in-200 chance, per quake zone, of this
                    // cue, which only this player sees and hears.
                    player.spawnParticle(Particle.WITCH, player.getLocation().add(0, 1.5, 0), 3);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.3f, 1.5f);
                }
            }
        }
    }

    // =========================================================================
    // Inner Class
    // =========================================================================

    private static class PendingPrediction {
        /**
         * Spot picked by findPredictionLocation, shown as block coordinates on delivery.
         */
        final Location location;
        final String region;
        final long timestamp;

        /**
         * Holds what predictQuake captured; region and location are read by deliverPrediction, and
         * timestamp is the creation time in milliseconds.
         */
        PendingPrediction(Location location, String region, long timestamp) {
            this.location = location;
            this.region = region;
            this.timestamp = timestamp;
        }
    }
}
