// Stand-in for the Paper server (not the real server): the console that starts the stand-in server with the
// plugin that plugin.yml names, and plays the clients' and the world's part, one line at a time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.PluginCommand;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

public final class Console {
    static final String LINES = """
            Lines: join NAME | quit NAME | op NAME | perm NAME NODE | NAME /COMMAND | /COMMAND | tab NAME /LINE
              wait SECONDS | tick N | use NAME SLOT | click NAME SLOT | hit NAME TARGET DAMAGE [smash]
              hurt NAME CAUSE DAMAGE | kill NAME | fly NAME FALL | land NAME | move NAME X Y Z | world NAME WORLD
              do NAME drop|pickup|swap|drag|break|place|hunger|weather|spawn|explode|land
              look NAME | entities NAME | stop""";

    private final Server server;
    private final File folder;
    private final PrintStream out;
    /** Everyone who ever joined, by lower-case name; a player keeps their state between visits. */
    private final Map<String, Player> known = new HashMap<>();

    public Console(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.server = new Server(out);
    }

    /** The first world, then the plugin, loaded and enabled. */
    public void boot() throws ReflectiveOperationException {
        Bukkit.setServer(server);
        server.createWorld(new WorldCreator("world")).setSpawnLocation(0, 64, 0);
        server.getPluginManager().load(server, folder);
    }

    /** Disables the plugin. */
    public void stop() {
        server.getPluginManager().disable();
        out.println("[server] Stopped");
    }

    /** Echoes and carries out one line; false at stop. */
    public boolean run(String line) {
        out.println("> " + line);
        String[] w = line.strip().split("\\s+");
        try {
            if (line.isBlank()) return true;
            if (w[0].startsWith("/")) server.dispatchCommand(server.getConsoleSender(), line.strip().substring(1));
            else if (w.length > 1 && w[1].startsWith("/")) online(w[0]).performCommand(line.substring(line.indexOf('/') + 1));
            else switch (w[0]) {
                case "stop" -> { return false; }
                case "join" -> join(w[1]);
                case "quit" -> {
                    Player p = online(w[1]);
                    server.getPluginManager().callEvent(new PlayerQuitEvent(p));
                    server.setOnline(p, false);
                    out.println("[server] " + p.getName() + " left the game");
                }
                case "op" -> known(w[1]).setOp(true);
                case "perm" -> known(w[1]).addPermission(w[2]);
                case "tab" -> tab(online(w[1]), line.substring(line.indexOf('/') + 1));
                case "wait" -> ticks(Double.parseDouble(w[1]) * 20);
                case "tick" -> ticks(Integer.parseInt(w[1]));
                case "use" -> {
                    Player p = online(w[1]);
                    int slot = Integer.parseInt(w[2]);
                    ItemStack item = p.getInventory().getItem(slot);
                    p.getInventory().setHeldItemSlot(slot);
                    PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, item, EquipmentSlot.HAND);
                    call(e);
                    // A wind charge the plugin lets through is thrown: one leaves the stack (no flight or push here).
                    if (!e.isCancelled() && item != null && item.getType() == Material.WIND_CHARGE)
                        p.getInventory().setItem(slot, item.getAmount() > 1
                                ? new ItemStack(Material.WIND_CHARGE, item.getAmount() - 1) : null);
                }
                case "click" -> click(online(w[1]), Integer.parseInt(w[2]));
                case "hit" -> {
                    Player p = online(w[1]);
                    Entity target = server.getPlayerExact(w[2]) != null ? server.getPlayerExact(w[2]) : nearest(p, w[2]);
                    said("hit " + w[2], server.damage(target, p, EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                            w.length > 4 && w[4].equals("smash") ? DamageType.MACE_SMASH : DamageType.PLAYER_ATTACK,
                            Double.parseDouble(w[3])));
                }
                case "hurt" -> said("hurt", server.damage(online(w[1]), null,
                        EntityDamageEvent.DamageCause.valueOf(w[2].toUpperCase(Locale.ROOT)), DamageType.GENERIC,
                        Double.parseDouble(w[3])));
                case "kill" -> server.die(online(w[1]));
                case "fly" -> {
                    Player p = online(w[1]);
                    p.setOnGround(false);
                    p.setFallDistance(Float.parseFloat(w[2]));
                }
                case "land" -> {
                    Player p = online(w[1]);
                    p.setOnGround(true);
                    p.setFallDistance(0);
                }
                case "move" -> {
                    Player p = online(w[1]);
                    Location from = p.getLocation();
                    PlayerMoveEvent e = new PlayerMoveEvent(p, from, new Location(p.getWorld(), Double.parseDouble(w[2]),
                            Double.parseDouble(w[3]), Double.parseDouble(w[4]), from.getYaw(), from.getPitch()));
                    int teleports = p.teleports();
                    call(e);
                    // A plugin that teleported the player during the move has the last word.
                    if (!e.isCancelled() && p.teleports() == teleports) p.teleport(e.getTo());
                }
                case "world" -> {
                    World to = server.getWorld(w[2]);
                    if (to == null) throw new IllegalArgumentException("No world " + w[2]);
                    online(w[1]).teleport(to.getSpawnLocation());
                }
                case "do" -> act(online(w[1]), w[2]);
                case "look" -> look(online(w[1]));
                case "entities" -> entities(online(w[1]));
                default -> out.println(LINES);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            out.println(LINES);
        } catch (IllegalArgumentException e) {
            out.println("[server] " + e.getMessage());
        }
        return true;
    }

    private void call(Event e) { server.getPluginManager().callEvent(e); }

    private void said(String what, Event e) {
        out.println("[server] " + what + ": " + (e.isCancelled() ? "cancelled"
                : e instanceof EntityDamageEvent d ? num(d.getFinalDamage()) + " damage" : "allowed"));
    }

    private void ticks(double n) { for (int i = 0; i < n; i++) server.tick(); }

    private Player known(String name) {
        Player p = known.get(name.toLowerCase(Locale.ROOT));
        if (p == null) throw new IllegalArgumentException("No player " + name + " has joined");
        return p;
    }

    private Player online(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("No player " + name + " is online");
        return p;
    }

    /** Comes back where they quit, or at the first world's spawn if that world is gone. */
    private void join(String name) {
        World first = server.getWorlds().getFirst();
        Player p = known.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Player(name, first.getSpawnLocation()));
        if (p.isOnline()) throw new IllegalArgumentException(name + " is online already");
        if (!server.getWorlds().contains(p.getWorld())) p.place(first.getSpawnLocation());
        server.setOnline(p, true);
        out.println("[server] " + p.getName() + " joined the game");
        call(new PlayerJoinEvent(p));
    }

    private void tab(Player p, String line) {
        String[] words = line.split(" ", -1);
        List<String> options = new ArrayList<>();
        if (words.length == 1) {
            for (String c : server.commands.keySet()) if (c.startsWith(words[0].toLowerCase(Locale.ROOT))) options.add(c);
        } else {
            PluginCommand cmd = server.commands.get(words[0].toLowerCase(Locale.ROOT));
            if (cmd != null) options.addAll(cmd.tabComplete(p, words[0], Arrays.copyOfRange(words, 1, words.length)));
        }
        out.println("[tab] " + String.join(" ", options));
    }

    /** A raw slot of the open view: the top inventory first, then the player's own. */
    private void click(Player p, int slot) {
        InventoryView v = p.getOpenInventory();
        Inventory top = v.getTopInventory();
        boolean own = top.getType() == InventoryType.CRAFTING;
        InventoryType.SlotType type = own && slot >= 5 && slot <= 8 ? InventoryType.SlotType.ARMOR : InventoryType.SlotType.CONTAINER;
        InventoryClickEvent e = new InventoryClickEvent(v, type, slot, slot < top.getSize() ? top : v.getBottomInventory());
        call(e);
        said("click " + slot, e);
    }

    private Entity nearest(Player p, String kind) {
        return p.getWorld().getEntities().stream()
                .filter(e -> !(e instanceof Player) && e.getClass().getSimpleName().equalsIgnoreCase(kind))
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation())))
                .orElseThrow(() -> new IllegalArgumentException("No " + kind + " in " + p.getWorld().getName()));
    }

    /** What else a client or the world does where the player stands. */
    private void act(Player p, String action) {
        World w = p.getWorld();
        Location at = p.getLocation();
        Block under = at.clone().add(0, -1, 0).getBlock();
        Event e = switch (action) {
            case "drop" -> new PlayerDropItemEvent(p);
            case "pickup" -> new EntityPickupItemEvent(p);
            case "swap" -> new PlayerSwapHandItemsEvent(p);
            case "drag" -> new InventoryDragEvent(p.getOpenInventory());
            case "break" -> new BlockBreakEvent(p);
            case "place" -> new BlockPlaceEvent(p);
            case "hunger" -> new FoodLevelChangeEvent(p, p.getFoodLevel() - 1);
            case "weather" -> new WeatherChangeEvent(w, !w.hasStorm(), WeatherChangeEvent.Cause.NATURAL);
            case "spawn" -> {
                Husk h = new Husk();
                h.place(at);
                yield new CreatureSpawnEvent(h, CreatureSpawnEvent.SpawnReason.NATURAL);
            }
            case "explode" -> {
                TNTPrimed tnt = new TNTPrimed();
                tnt.place(at);
                // Every non-air block in a 5x5x5 cube around the player is listed, with no blast
                // strength or block resistance as Paper's explosions use.
                List<Block> blocks = new ArrayList<>();
                for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++) {
                    Block b = w.getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z);
                    if (!b.getType().isAir()) blocks.add(b);
                }
                yield new EntityExplodeEvent(tnt, blocks);
            }
            case "land" -> new EntityChangeBlockEvent(w.spawn(at, FallingBlock.class,
                    f -> f.setBlockData(new BlockData(under.getType()))), at.getBlock());
            default -> throw new IllegalArgumentException("No action " + action);
        };
        call(e);
        said(action, e);
        if (e.isCancelled()) return;
        switch (e) {
            case FoodLevelChangeEvent f -> p.setFoodLevel(f.getFoodLevel());
            case WeatherChangeEvent c -> w.setStorm(c.toWeatherState());
            case CreatureSpawnEvent c -> w.entities().add(c.getEntity());
            // Nothing breaks here; the listed blocks are only counted, where Paper's server would
            // break them.
            case EntityExplodeEvent x -> out.println("[server] " + x.blockList().size() + " blocks would break");
            case EntityChangeBlockEvent c -> {
                c.getBlock().setType(((FallingBlock) c.getEntity()).getBlockData().getMaterial(), false);
                c.getEntity().remove();
            }
            default -> {}
        }
    }

    // ---- looking ----

    static String num(double d) {
        return BigDecimal.valueOf(Math.round(d * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    private static String at(Location l) { return num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ()); }

    private static String item(ItemStack it) {
        StringBuilder s = new StringBuilder(it.getType() + " x" + it.getAmount());
        if (it.hasItemMeta()) {
            if (it.getItemMeta().itemName() != null) s.append(" \"").append(Server.plain(it.getItemMeta().itemName())).append('"');
            List<String> lore = new ArrayList<>();
            for (Component c : it.getItemMeta().lore()) if (!Server.plain(c).isEmpty()) lore.add(Server.plain(c));
            if (!lore.isEmpty()) s.append(" (").append(String.join(" | ", lore)).append(')');
        }
        it.getEnchantments().forEach((e, l) -> s.append(" +").append(e).append(' ').append(l));
        return s.toString();
    }

    private void look(Player p) {
        Location l = p.getLocation();
        out.println("[look] " + p.getName() + " in " + p.getWorld().getName() + " at " + at(l) + ", " + p.getGameMode()
                + ", health " + num(p.getHealth()) + ", food " + p.getFoodLevel() + ", fall " + num(p.getFallDistance())
                + ", velocity " + at(new Location(null, 0, 0, 0).add(p.getVelocity())) + ", glowing " + p.isGlowing()
                + ", held slot " + p.getInventory().getHeldItemSlot());
        ItemStack[] slots = p.getInventory().getContents();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) out.println("[look] " + (i == 39 ? "helmet" : "slot " + i) + ": " + item(slots[i]));
        }
        Inventory top = p.getOpenInventory().getTopInventory();
        if (top.getType() != InventoryType.CRAFTING) {
            out.println("[look] open: " + Server.plain(top.title()));
            for (int i = 0; i < top.getSize(); i++) if (top.getItem(i) != null) out.println("[look]   slot " + i + ": " + item(top.getItem(i)));
        }
        for (Attribute a : Attribute.values()) {
            AttributeInstance ai = p.getAttribute(a);
            if (ai.getValue() != ai.getBaseValue()) out.println("[look] attribute " + a + ": " + num(ai.getValue()));
        }
        p.getActivePotionEffects().forEach(e -> out.println("[look] effect " + e.getType() + " " + e.getAmplifier()));
        if (p.title() != null) {
            out.println("[look] title: " + Server.plain(p.title().title()) + " / " + Server.plain(p.title().subtitle()));
        }
        if (p.actionBar() != null) out.println("[look] action bar: " + Server.plain(p.actionBar()));
        for (BossBar b : p.bossBars()) out.println("[look] boss bar: " + Server.plain(b.name()) + " " + num(b.progress()));
        Objective side = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (side != null) {
            out.println("[look] sidebar: " + Server.plain(side.displayName()));
            side.scores().entrySet().stream()
                    .sorted(Comparator.comparingInt((Map.Entry<String, Score> e) -> e.getValue().getScore()).reversed())
                    .forEach(e -> out.println("[look]   " + (e.getValue().customName() != null
                            ? Server.plain(e.getValue().customName()) : e.getKey())));
        }
        out.println("[look] standing on: " + l.clone().add(0, -1, 0).getBlock().getType());
    }

    private void entities(Player p) {
        for (Entity e : p.getWorld().getEntities()) {
            if (e instanceof Player) continue;
            String what = switch (e) {
                case TextDisplay d -> Server.plain(d.text()).replace("\n", " | ");
                case ItemDisplay d -> d.getItemStack() == null ? "" : d.getItemStack().getType().toString();
                case FallingBlock f -> f.getBlockData() == null ? "" : f.getBlockData().getMaterial().toString();
                case Item i -> i.getItemStack().getType().toString();
                default -> Server.plain(e.customName());
            };
            out.println("[entities] " + e.getClass().getSimpleName().toLowerCase(Locale.ROOT) + " at " + at(e.getLocation())
                    + " " + e.getScoreboardTags().stream().sorted().toList() + (what.isEmpty() ? "" : " \"" + what + "\""));
        }
    }

    public static void main(String[] args) throws Exception {
        Console c = new Console(new File(args.length > 0 ? args[0] : "target/server"), System.out);
        c.boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && c.run(line)) {}
        c.stop();
    }
}
