/*
 * Runs a place's waiting area: it builds the lobby floor, resets players and gives them tagged
 * hotbar items, and keeps an ordered queue plus each player's mode vote. second() moves the
 * countdown one step per call. It prunes the queue, starts or cancels the count, shortens it for a
 * full queue and, when it runs out, takes up to max() players in join order. It then tallies and
 * clears their votes through decide and hands them to place.startMatch. join, leave and vote
 * refresh a player's items only while lobbyHolds finds them at the lobby and not training.
 */
package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * The waiting room of a place: its queue, the mode votes and the start countdown.
 */
final class Lobby {

    private final QuavonexMace plugin;
    private final Place place;
    private final World world;
    private final int x, y, z;
    /**
     * Built from the same plugin and "item" key for every lobby, which is why Events can read any
     * place's items through the first place's lobby.
     */
    final NamespacedKey itemKey;

    /**
     * A LinkedHashSet keeps join order, so when a match is filled the earliest joiners get the
     * spots.
     */
    private final Set<UUID> queue = new LinkedHashSet<>();
    /**
     * No entry means no preference; a null vote removes the entry.
     */
    private final Map<UUID, Match.Mode> votes = new HashMap<>();
    /**
     * -1 means no countdown is running; 0 or more is the number of steps left.
     */
    private int countdown = -1;

    Lobby(QuavonexMace plugin, Place place, World world, int x, int y, int z) {
        this.plugin = plugin;
        this.place = place;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.itemKey = new NamespacedKey(plugin, "item");
    }

    Location spawn() {
        // The +0.5 centres the spawn on its block; yaw 180 faces north.
        return new Location(world, x + 0.5, y, z + 0.5, 180, 0);
    }

    /** Same world and within 80 blocks of the lobby centre on both X and Z. */
    boolean near(Location l) {
        // The limit is strict, giving a square 159 blocks wide; worlds are compared by reference.
        return l.getWorld() == world && Math.abs(l.getX() - x) < 80 && Math.abs(l.getZ() - z) < 80;
    }

    void build() {
        Material floor = mat("lobby.floor", Material.POLISHED_DEEPSLATE);
        Material edge = mat("lobby.edge", Material.CRIMSON_PLANKS);
        Material ring = mat("lobby.ring", Material.POLISHED_BLACKSTONE_BRICKS);
        int r = plugin.getConfig().getInt("lobby.radius", 14);
        for (int[] c : Shapes.disc(r, 0)) {
            double d = Math.hypot(c[0], c[1]);
            // d is the distance from the centre. With r=14, cells farther than 13.5 become the
            // edge, cells between 6.4 and 7.6 form the ring, and the rest are floor.
            Material m = d > r - 0.5 ? edge : Math.abs(d - r / 2.0) < 0.6 ? ring : floor;
            // The layer under the spawn's feet is set with physics off, so no neighbour updates
            // fire while building.
            world.getBlockAt(x + c[0], y - 1, z + c[1]).setType(m, false);
        }
        // Runs after the loop, so the centre block is always a sea lantern whatever the ring and
        // edge rules picked there.
        world.getBlockAt(x, y - 1, z).setType(Material.SEA_LANTERN, false);
    }

    private Material mat(String path, Material def) {
        // A missing or unknown name in the config falls back to the default instead of failing.
        Material m = Material.matchMaterial(plugin.getConfig().getString(path, def.name()));
        return m == null ? def : m;
    }

    /** Clears the player back to a clean state in the given game mode. */
    static void reset(Player p, GameMode mode) {
        // Closing first ends any open view before its contents and the cursor are cleared.
        p.closeInventory();
        p.getInventory().clear();
        p.setItemOnCursor(null);
        for (var e : p.getActivePotionEffects()) p.removePotionEffect(e.getType());
        Attrs.clear(p);
        p.setGameMode(mode);
        AttributeInstance max = p.getAttribute(Attribute.MAX_HEALTH);
        // Read after Attrs.clear and the game mode change, so health fills to the maximum as it
        // then stands, or 20 when the attribute is absent.
        p.setHealth(max == null ? 20 : max.getValue());
        p.setFoodLevel(20);
        p.setSaturation(20f);
        p.setFireTicks(0);
        p.setFallDistance(0f);
        p.setGlowing(false);
        p.setLevel(0);
        p.setExp(0f);
        p.setAllowFlight(false);
        p.setFlying(false);
        p.setVelocity(new Vector());
    }

    /** Full reset, back to the lobby spawn with the lobby items. */
    void send(Player p) {
        // Going to the lobby also leaves training.
        place.training.leave(p, false);
        // Zeroed before the teleport so fall distance built up elsewhere doesn't cause damage on
        // arrival.
        p.setFallDistance(0f);
        p.teleport(spawn());
        reset(p, GameMode.ADVENTURE);
        give(p);
    }

    /** Fills the hotbar with the tagged lobby items and puts on the player's helmet. */
    void give(Player p) {
        PlayerInventory inv = p.getInventory();
        // Cleared first so nothing from an earlier give stays behind; slots 2 and 7 are left
        // empty.
        inv.clear();
        Text t = plugin.text();
        boolean queued = queue.contains(p.getUniqueId());
        // The queue item shows the current state, lime when queued and grey otherwise, which is
        // why join and leave call give again.
        inv.setItem(0, tag(Menu.item(queued ? Material.LIME_DYE : Material.GRAY_DYE,
                t.raw(queued ? "items.queued" : "items.queue"), List.of(t.raw("items.queue-lore"))), "queue"));
        inv.setItem(1, tag(Menu.item(Material.NETHER_STAR, t.raw("items.vote"),
                List.of(t.raw("items.vote-lore"))), "vote"));
        inv.setItem(3, tag(Menu.item(Material.MACE, t.raw("items.training"),
                List.of(t.raw("items.training-lore"))), "training"));
        inv.setItem(4, tag(Menu.item(Material.CHEST, t.raw("items.cosmetics"),
                List.of(t.raw("items.cosmetics-lore"))), "cosmetics"));
        inv.setItem(5, tag(Menu.item(Material.BOOK, t.raw("items.stats"),
                List.of(t.raw("items.stats-lore"))), "stats"));
        inv.setItem(6, tag(Menu.item(Material.ENDER_EYE, t.raw("items.watch"),
                List.of(t.raw("items.watch-lore"))), "watch"));
        inv.setItem(8, tag(Menu.item(Material.RED_BED, t.raw("items.hub"),
                List.of(t.raw("items.hub-lore"))), "exit"));
        inv.setHelmet(plugin.helmetFor(p));
        inv.setHeldItemSlot(0);
    }

    ItemStack tag(ItemStack it, String id) {
        // The id is stored in the item's persistent data under itemKey, where itemId reads it
        // back.
        it.editMeta(m -> m.getPersistentDataContainer().set(itemKey, PersistentDataType.STRING, id));
        return it;
    }

    String itemId(ItemStack it) {
        // Returns null for a null stack, a stack without meta, or one with no tag under this key.
        return it == null || !it.hasItemMeta() ? null : it.getItemMeta().getPersistentDataContainer()
                .get(itemKey, PersistentDataType.STRING);
    }

    boolean queued(Player p) {
        return queue.contains(p.getUniqueId());
    }

    int queueSize() {
        return queue.size();
    }

    void join(Player p) {
        // add returns false for a player already queued, so the message only goes out on the first
        // join.
        if (queue.add(p.getUniqueId())) plugin.text().tell(p, "queue.joined",
                "count", queue.size(), "min", min());
        if (lobbyHolds(p)) give(p);
    }

    void leave(Player p, boolean say) {
        // The vote is dropped even when the player wasn't queued.
        boolean was = queue.remove(p.getUniqueId());
        votes.remove(p.getUniqueId());
        if (was && say) plugin.text().tell(p, "queue.left");
        if (lobbyHolds(p)) give(p);
    }

    void toggle(Player p) {
        if (queued(p)) leave(p, true);
        else join(p);
        p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.4f);
    }

    /**
     * Whether the player is at the lobby and not training, so their lobby items may be refreshed.
     */
    private boolean lobbyHolds(Player p) {
        return near(p.getLocation()) && !place.training.in(p);
    }

    // ---- Votes ----

    void vote(Player p, Match.Mode mode) {
        // A null mode clears the preference, shown as "either", and casting any vote also joins
        // the queue.
        if (mode == null) votes.remove(p.getUniqueId());
        else votes.put(p.getUniqueId(), mode);
        if (!queued(p)) join(p);
        plugin.text().tell(p, "vote.cast",
                "mode", mode == null ? plugin.text().raw("vote.either") : mode.label());
    }

    Match.Mode voteOf(Player p) {
        return votes.get(p.getUniqueId());
    }

    Match.Mode decide(List<Player> in) {
        int roulette = 0, ffa = 0;
        for (Player p : in) {
            // Votes of the players entering the match are removed; players left out keep theirs
            // for the next round.
            Match.Mode v = votes.remove(p.getUniqueId());
            if (v == Match.Mode.ROULETTE) roulette++;
            else if (v == Match.Mode.FFA) ffa++;
        }
        return place.pickMode(roulette, ffa, in);
    }

    int votes(Match.Mode m) {
        int n = 0;
        // Only voters still in the queue are counted.
        for (var e : votes.entrySet()) if (e.getValue() == m && queue.contains(e.getKey())) n++;
        return n;
    }

    int countdown() {
        return countdown;
    }

    int min() {
        // Never below 2 whatever the config says, and max() never drops below min(): min-players 1
        // gives 2, and max-players 1 with a minimum of 2 gives 2.
        return Math.max(2, plugin.getConfig().getInt("queue.min-players", 2));
    }

    int max() {
        return Math.max(min(), plugin.getConfig().getInt("queue.max-players", 16));
    }

    // ---- Countdown ----

    void second() {
        // Offline players and players no longer in this place are removed before the queue is
        // counted.
        queue.removeIf(u -> {
            Player p = plugin.getServer().getPlayer(u);
            return p == null || !place.has(p);
        });

        // No countdown runs while a match is going on.
        if (place.match != null) { countdown = -1; return; }

        if (queue.size() < min()) {
            // The warning only goes out when a running countdown is broken off, not on every step
            // below the minimum.
            if (countdown >= 0) plugin.text().tell(queuedPlayers(), "queue.not-enough", "min", min());
            countdown = -1;
            return;
        }

        int start = plugin.getConfig().getInt("queue.countdown", 30);
        int fast = plugin.getConfig().getInt("queue.full-countdown", 10);
        boolean starting = countdown < 0;
        if (starting) countdown = start;
        // With the defaults of 30 and 10, a queue that fills while 25 are left jumps to 10; a
        // count already at or below 10 is left alone.
        if (queue.size() >= max() && countdown > fast) countdown = fast;
        // Told after the shortening, so a queue full from the start hears the wait it gets.
        if (starting) plugin.text().tell(queuedPlayers(), "queue.starting", "seconds", countdown);

        // Ticks on 5 down to 1, with the pitch rising from 1.0 to 1.4.
        if (countdown <= 5 && countdown > 0) {
            for (Player p : queuedPlayers()) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT,
                    1f, 1f + (5 - countdown) * 0.1f);
        }

        // Postfix: the value is compared first and decremented afterwards. A fresh count of 30
        // goes down by one per call and the match starts on the 31st call, when it is compared at
        // 0.
        if (countdown-- <= 0) {
            countdown = -1;
            List<Player> in = new ArrayList<>();
            // Takes the first max() players in join order; the rest stay queued for the next
            // round.
            for (Player p : queuedPlayers()) if (in.size() < max()) in.add(p);
            Match.Mode mode = decide(in);
            // The chosen players leave the queue before the match starts.
            for (Player p : in) queue.remove(p.getUniqueId());
            place.startMatch(in, mode);
        }
    }

    List<Player> queuedPlayers() {
        List<Player> out = new ArrayList<>();
        for (UUID u : queue) {
            Player p = plugin.getServer().getPlayer(u);
            // Same filter as the pruning in second(), so a player who is offline or gone from this
            // place is skipped even between prunes.
            if (p != null && place.has(p)) out.add(p);
        }
        return out;
    }

    void forget(Player p) {
        queue.remove(p.getUniqueId());
        votes.remove(p.getUniqueId());
    }
}
