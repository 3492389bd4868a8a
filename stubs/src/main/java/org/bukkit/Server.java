// Stand-in for the Minecraft server (see README.md): loads the plug-ins in ./plugins, then runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Imitates the Minecraft server as one concrete class, whereas Bukkit's Server is an interface:
 * load reads plugin.yml, builds the main class and enables it, console turns text lines into
 * joins, moves, sneaks, ticks and commands, and time passes only on tick lines, which run the
 * tasks queued by schedule.
 */
public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commandOwners = new HashMap<>();
    private final Map<String, String> usages = new HashMap<>();
    private final CommandSender console = message -> print("[console] " + message);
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

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        File folder = new File("plugins");
        File[] jars = folder.listFiles((dir, file) -> file.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()), folder);
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                server.console(line);
            } catch (RuntimeException e) {
                server.print("Cannot run '" + line + "': " + e);
            }
        }
        server.stop();
    }

    /** Loads the plug-in that the loader's plugin.yml names, with its data folder in pluginsFolder, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, properties) -> {
            commandOwners.put(command, plugin);
            usages.put(command, String.valueOf(properties.get("usage")));
        });
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        // Only onDisable runs: the plugin's scheduled tasks and registered listeners stay, unlike
        // Bukkit, whose disabling also cancels the plugin's tasks and unregisters its listeners.
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** Runs one console line: join, quit, move, sneak, tick, block, or a command typed by a player or the console. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> players.get(words[1]).setOnline(false);
            case "move" -> move(players.get(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "sneak" -> players.get(words[1]).setSneaking(!players.get(words[1]).isSneaking());
            case "tick" -> tick(Integer.parseInt(words[1]));
            case "block" -> print(world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                Integer.parseInt(words[3])).getType().toString());
            case "" -> { }
            default -> {
                boolean byConsole = words[0].startsWith("/");
                command(byConsole ? console : players.get(words[0]), Arrays.copyOfRange(words, byConsole ? 0 : 1, words.length));
            }
        }
    }

    private void join(String name, boolean op) {
        Player player = players.computeIfAbsent(name, key ->
            new Player(key, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)), surface(0, 0)));
        player.setOp(op);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    /** Steps the player to the surface at x, z. */
    private void move(Player player, int x, int z) {
        player.teleport(surface(x, z));
        pluginManager.callEvent(new PlayerMoveEvent(player));
    }

    private Location surface(int x, int z) {
        return new Location(world, x, world.getHighestBlockYAt(x, z) + 1, z);
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        JavaPlugin owner = commandOwners.get(label);
        if (owner == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!owner.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
            // The usage text is sent verbatim, and as "null" when plugin.yml gives none, unlike
            // Bukkit, which replaces <command> with the label and sends nothing for an empty
            // usage.
            sender.sendMessage(usages.get(label));
        }
    }

    /** Runs count ticks: each runs the due tasks in the order they were queued. */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.due > currentTick) {
                    continue;
                }
                if (!task.runnable.isCancelled()) {
                    task.runnable.run();
                }
                task.due += task.period;
                if (task.period == 0 || task.runnable.isCancelled()) {
                    tasks.remove(task);
                }
            }
        }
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
