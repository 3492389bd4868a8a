// Stand-in for the Bukkit API (see README.md): only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * getConfig reads only the config.yml in the data folder, so a key missing there falls to the
 * caller's default, unlike Bukkit, which also takes defaults from the config.yml in the jar; the
 * logger prints "[LEVEL] [name] message" through the server.
 */
public abstract class JavaPlugin {
    private String name;
    private File configFile;
    private FileConfiguration config;
    private Logger logger;

    /** Stand-in only: what the server's plug-in loader hands over before onEnable. */
    public void init(String name, File dataFolder) {
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public String getName() {
        return name;
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            Map<?, ?> root = null;
            if (configFile.exists()) {
                try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
                    root = new Yaml().load(reader);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            config = new FileConfiguration(root == null ? Map.of() : root);
        }
        return config;
    }

    public Logger getLogger() {
        if (logger == null) {
            logger = new Logger(name, null) {
                @Override
                public void log(LogRecord record) {
                    Bukkit.getServer().print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
                }
            };
        }
        return logger;
    }
}
