// Stand-in for the Paper server API (not the real server): the one server, holding worlds, players,
// commands, the scheduler and the plugin manager, and doing what the world does to players (damage, death).
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.damage.DamageSource;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    /** Where every message, log line and notice is printed. */
    public final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    /** Commands by name and alias, as plugin.yml names them. */
    public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager plugins = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboards = new ScoreboardManager();
    private final ConsoleCommandSender console;

    public Server(PrintStream out) {
        this.out = out;
        this.console = new ConsoleCommandSender(out);
    }

    public static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    public PluginManager getPluginManager() { return plugins; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboards; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * Always survival here, where a real server gives the default mode its settings name.
     */
    public GameMode getDefaultGameMode() { return GameMode.SURVIVAL; }

    // ---- worlds ----

    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), World::new);
    }

    public World getWorld(String name) { return worlds.get(name); }

    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    /** A world with players in it stays. */
    public boolean unloadWorld(World w, boolean save) {
        // The save flag is ignored in this stub.
        if (!w.getPlayers().isEmpty()) return false;
        return worlds.remove(w.getName(), w);
    }

    // ---- players ----

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public Player getPlayer(UUID id) { return online.get(id); }

    public Player getPlayerExact(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player comes online in their world, or leaves it. */
    public void setOnline(Player p, boolean on) {
        if (on) online.put(p.getUniqueId(), p);
        else online.remove(p.getUniqueId());
        p.getWorld().entities().remove(p);
        if (on) p.getWorld().entities().add(p);
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title, org.bukkit.event.inventory.InventoryType.CHEST);
    }

    // ---- commands ----

    /** Runs a command line; one that no plugin registered is only said to have run. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.strip().split(" ", -1);
        PluginCommand cmd = commands.get(words[0].toLowerCase());
        if (cmd == null) {
            out.println("[server] " + sender.getName() + " ran /" + line.strip());
            return false;
        }
        try {
            if (cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) return true;
        } catch (RuntimeException e) {
            out.println("[server] An internal error occurred while running /" + line.strip() + ": " + e);
            e.printStackTrace();
            return false;
        }
        // The usage is sent even when it is empty, where Bukkit sends it only when it is not
        // empty, one message per line.
        sender.sendMessage(Component.text(cmd.getUsage().replace("<command>", words[0])));
        return false;
    }

    // ---- what the world does to players ----

    /** Damage that came to an entity, from another entity or none: the event, then the health. */
    public EntityDamageEvent damage(Entity victim, Entity damager, EntityDamageEvent.DamageCause cause,
                                    DamageType type, double amount) {
        DamageSource source = new DamageSource(type);
        EntityDamageEvent e = damager == null ? new EntityDamageEvent(victim, cause, source, amount)
                : new EntityDamageByEntityEvent(damager, victim, cause, source, amount);
        plugins.callEvent(e);
        if (e.isCancelled() || !(victim instanceof LivingEntity v)) return e;
        v.setHealth(Math.max(0, v.getHealth() - e.getFinalDamage()));
        if (v.getHealth() <= 0) {
            if (v instanceof Player p) die(p);
            else v.remove();
        }
        return e;
    }

    /** A player dies, drops what the death event leaves, and respawns at once where its respawn event ends. */
    public void die(Player p) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack it : p.getInventory().getContents()) if (it != null) drops.add(it);
        PlayerDeathEvent death = new PlayerDeathEvent(p, drops, Component.text(p.getName() + " died"));
        plugins.callEvent(death);
        if (death.deathMessage() != null) out.println("[server] " + plain(death.deathMessage()));
        if (!death.getKeepInventory()) p.getInventory().clear();
        for (ItemStack it : death.getDrops()) {
            p.getWorld().spawn(p.getLocation(), Item.class, i -> i.setItemStack(it));
        }
        for (var effect : p.getActivePotionEffects()) p.removePotionEffect(effect.getType());
        // The player respawns at once at the first world's spawn, where a real player respawns
        // only when their client asks.
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(p, getWorlds().getFirst().getSpawnLocation());
        plugins.callEvent(respawn);
        p.setHealth(p.getAttribute(Attribute.MAX_HEALTH).getValue());
        p.setFoodLevel(20);
        p.setFallDistance(0);
        p.teleport(respawn.getRespawnLocation());
    }

    /** One tick: the scheduled tasks that are due run. */
    public void tick() { scheduler.tick(); }
}
