// Stand-in for the Paper server API (not the real server): the base of a plugin: its data folder, config.yml
// (with the jar's own as defaults), logger, commands and server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin implements CommandExecutor, TabCompleter {
    private Server server;
    private File dataFolder;
    private String name;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the plugin manager as it loads the plugin. */
    public void init(Server server, File dataFolder, String name) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.name = name;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                // Each record goes out as one line with its level shown for all but INFO; a thrown
                // exception appears only by its toString, with no stack trace as Paper's logger
                // prints.
                server.out.println("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ")
                        + r.getMessage() + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }
            public void flush() {}
            public void close() {}
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    public boolean isEnabled() { return enabled; }

    /** Enabling calls onEnable, disabling onDisable. */
    public void setEnabled(boolean on) {
        if (on == enabled) return;
        enabled = on;
        if (on) onEnable();
        else onDisable();
    }

    public String getName() { return name; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) {
        PluginCommand c = server.commands.get(name);
        return c != null && c.getPlugin() == this ? c : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        config.setDefaults(YamlConfiguration.loadConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml")));
    }

    /** Writes the jar's config.yml to the data folder unless one is there. */
    public void saveDefaultConfig() {
        File f = new File(dataFolder, "config.yml");
        if (f.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, f.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) { return null; }
}
