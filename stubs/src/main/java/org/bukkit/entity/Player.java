// Stand-in for the Paper server API (not the real server): a connected player. What they are told prints as
// "[Name] text"; the last title, action bar and shown boss bars are kept for the console to look at.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private boolean op, allowFlight, flying;
    private final Set<String> permissions = new HashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private int food = 20, level;
    private float saturation = 5, exp;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory crafting = new Inventory(null, 5, Component.text("Crafting"), InventoryType.CRAFTING);
    private Inventory open;
    private ItemStack cursor;
    private Scoreboard scoreboard;
    private Title title;
    private Component actionBar;
    private final Set<BossBar> bars = new LinkedHashSet<>();

    /** A player known by name, with the UUID that name always gives, standing at a place. */
    public Player(String name, Location at) {
        this.name = name;
        // This is the name-based UUID an offline-mode server gives, while online-mode servers use
        // the account's UUID.
        setUniqueId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        place(at);
    }

    public String getName() { return name; }

    public void sendMessage(Component message) {
        Bukkit.getServer().out.println("[" + name + "] " + Server.plain(message));
    }

    public void sendActionBar(Component message) { actionBar = message; }
    public Component actionBar() { return actionBar; }
    public void showTitle(Title t) { title = t; }
    public Title title() { return title; }
    public void showBossBar(BossBar bar) { bars.add(bar); }
    public void hideBossBar(BossBar bar) { bars.remove(bar); }
    public Set<BossBar> bossBars() { return bars; }
    /**
     * Does nothing here; the server plays the sound to the player.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) {}

    // ---- permissions and commands ----

    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String node) { permissions.add(node); }
    public boolean hasPermission(String node) { return op || permissions.contains(node); }
    public boolean performCommand(String line) { return Bukkit.getServer().dispatchCommand(this, line); }
    public boolean isOnline() { return Bukkit.getServer().getPlayer(getUniqueId()) == this; }

    // ---- state ----

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode m) { gameMode = m; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int f) { food = f; }
    public void setSaturation(float s) { saturation = s; }
    public void setLevel(int l) { level = l; }
    public void setExp(float e) { exp = e; }
    public void setAllowFlight(boolean a) { allowFlight = a; }
    public void setFlying(boolean f) { flying = f; }
    public PlayerProfile getPlayerProfile() { return new PlayerProfile(getUniqueId(), name); }

    public Scoreboard getScoreboard() {
        return scoreboard != null ? scoreboard : Bukkit.getScoreboardManager().getMainScoreboard();
    }

    public void setScoreboard(Scoreboard s) { scoreboard = s; }

    /** A move to another world is told to the plugins once it is done. */
    @Override public boolean teleport(Location to) {
        World from = getWorld();
        // No PlayerTeleportEvent is called here, while Bukkit calls one first and lets listeners
        // cancel the move.
        super.teleport(to);
        if (from != to.getWorld()) Bukkit.getServer().getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    // ---- inventories ----

    public PlayerInventory getInventory() { return inventory; }
    public void setItemOnCursor(ItemStack it) { cursor = it; }

    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent is called here, while Bukkit calls one and gives null when it is
        // cancelled.
        open = inv;
        return getOpenInventory();
    }

    /**
     * No InventoryCloseEvent is called here, unlike Bukkit.
     */
    public void closeInventory() { open = null; }

    /** The menu they have open, or their own inventory screen. */
    public InventoryView getOpenInventory() { return new InventoryView(this, open != null ? open : crafting, inventory); }
}
