// Stand-in for the Paper server API (not the real server): hands every static call on to the one server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    /**
     * This stub lets setServer replace the server at any time, where Bukkit's own setServer
     * refuses a second server and throws.
     */
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /** The console sets the server it runs; a new one replaces the old. */
    public static void setServer(Server s) { server = s; }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return server.createInventory(holder, size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
}
