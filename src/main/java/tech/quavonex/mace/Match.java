/*
 * Runs one mace match from its countdown to teardown: start builds the arena from the player count
 * and modifiers, places the fighters and starts a task that runs tick once per server tick and
 * drives everything else. Each tick checks for falls below the arena, keeps spectators near,
 * advances the countdown or the running mode, and redraws the boss bar every fifth tick. In
 * Roulette a spin picks wielders, a wield phase watches their flights and clock, and a pause leads
 * to the next turn. In free-for-all a once-a-second step refills wind charges, shrinks the floor
 * and enforces the time limit. Every elimination goes through out, and one or no fighters left
 * leads to decide, finish and, after a delay, close.
 */
package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.damage.DamageType;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.WindCharge;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * A single game. It owns the arena, the fighters, the boss bar and the rules.
 *
 * Roulette: each turn a wheel picks who gets the mace for a few seconds while
 * everyone else ducks. A smash ends the turn; coming down from a launch without
 * a smash, or running out the clock without a hit, costs health.
 *
 * Free-for-all: everyone gets a mace and wind charges, and the last one standing wins.
 * Wind charges recharge, the floor closes in, timed fights are judged on kills.
 */
final class Match {

    /**
     * Each mode carries the display label used in titles, broadcasts, the sidebar and the reward
     * command placeholders.
     */
    enum Mode {
        ROULETTE("Roulette"), FFA("Free-for-all");
        final String label;
        Mode(String label) { this.label = label; }
        String label() { return label; }

        /**
         * Matching ignores case and uses the ROOT locale, so "FFA", "Ffa" and "f" all give FFA;
         * null input or any unlisted word gives null rather than an exception, so callers must
         * handle null.
         */
        static Mode parse(String s) {
            if (s == null) return null;
            return switch (s.toLowerCase(Locale.ROOT)) {
                case "roulette", "r" -> ROULETTE;
                case "ffa", "free-for-all", "freeforall", "f" -> FFA;
                default -> null;
            };
        }
    }

    enum State { STARTING, RUNNING, ENDING }
    /**
     * Why a fighter left play; out uses it to choose the broadcast key, and missed passes MISSED
     * or TIMEOUT so the same reason reaches out when the health cost would be lethal.
     */
    enum Out { SMASHED, KILLED, MISSED, TIMEOUT, TIME_UP, FELL, LEFT }

    /** Per-fighter tallies; they feed the stats and the placing. */
    static final class Fighter {
        final UUID uuid;
        final String name;
        /**
         * Set false only by out; alive() and aliveCount() read it to decide turns, winners and who
         * still gets kits.
         */
        boolean alive = true;
        /**
         * place stays 0 until out records the finishing position, and finish sets it to 1 for the
         * winner.
         */
        int kills, smashes, misses, turns, place;
        /** most recent player to hurt us, for kill credit when we're thrown out. */
        UUID lastHitBy;
        /**
         * Wall-clock milliseconds of lastHitBy's hit; a fall or a lethal hit credits lastHitBy
         * only when less than 7000 ms have passed since.
         */
        long lastHitAt;
        /* roulette turn tracking */
        boolean flying, smashedThisFlight;
        /**
         * Largest fall distance seen during the current flight, compared with roulette.miss-fall
         * on landing to tell a launch from a hop.
         */
        double maxFall;
        int hitsThisTurn;

        Fighter(Player p) { this.uuid = p.getUniqueId(); this.name = p.getName(); }
    }

    private final QuavonexMace plugin;
    final Mode mode;
    final List<Modifier> mods;
    private final Arena arena;
    private final Random random = new Random();
    /**
     * Insertion order is join order, which fixes the order of alive(), the Roulette candidate list
     * and the scan in decide.
     */
    private final Map<UUID, Fighter> fighters = new LinkedHashMap<>();
    /**
     * Spectators who joined with watch; fighters are never added here because watch returns early
     * for them.
     */
    private final Set<UUID> watchers = new HashSet<>();
    /** Players who left mid-match: they keep their tallies, but are no longer here. */
    private final Set<UUID> left = new HashSet<>();
    /**
     * Entities created for the win display, removed in close.
     */
    private final List<Entity> spawned = new ArrayList<>();
    private State state = State.STARTING;
    private boolean closed;
    private BukkitTask task;
    /**
     * ticks counts every task run; seconds counts running seconds only; countdown is the remaining
     * start count in seconds.
     */
    private int ticks, seconds, countdown;
    private BossBar bar;
    /**
     * Players holding the mace this Roulette turn; an empty set means no turn is in progress.
     */
    private final Set<UUID> wielders = new HashSet<>();
    /**
     * The previous turn's wielders, given to Roulette.pick on the next spin together with the
     * per-player turn totals.
     */
    private Set<UUID> lastWielders = Set.of();
    /**
     * Total turns per player across the match, incremented in arm and fed to Roulette.pick.
     */
    private final Map<UUID, Integer> turnsTaken = new HashMap<>();

    /* roulette state */
    private int turn, turnLeft, turnLength, pause;
    /**
     * spinOrder is the candidate list the spin walks over; spinSeq holds indexes into it, one per
     * step.
     */
    private List<UUID> spinOrder = List.of();
    private List<Integer> spinSeq = List.of();
    /**
     * Ticks to wait after each spin step, indexed like spinSeq.
     */
    private int[] spinDelays = new int[0];
    /**
     * spinStep is -1 when no spin runs; 0 up to spinSeq.size() while one does. spinWait counts
     * down the ticks before the next step.
     */
    private int spinStep = -1, spinWait;
    /**
     * The wielders picked by nextTurn, handed the mace by arm once the spin finishes.
     */
    private List<UUID> chosen = List.of();
    /**
     * The player currently glowing as the spin's pointer.
     */
    private UUID highlighted;
    /**
     * Both count down once per second in free-for-all: seconds until the next floor shrink and
     * until the next wind charge refill.
     */
    private int shrinkIn, rechargeIn;

    /** the room, whose lobby takes people back where they came from. */
    private final Place place;

    /**
     * Set after a shrink pause so the very next nextTurn call plays the turn instead of shrinking
     * again.
     */
    private boolean shrinkSkip;

    Match(QuavonexMace plugin, Place place, Mode mode, List<Modifier> mods, Arena arena) {
        this.plugin = plugin;
        this.place = place;
        this.mode = mode;
        this.mods = mods;
        this.arena = arena;
    }

    Arena arena() { return arena; }

    Random random() { return random; }

    State state() { return state; }

    private FileConfiguration cfg() { return plugin.getConfig(); }

    /**
     * Skips eliminated fighters and those offline; an alive fighter who is offline is still
     * counted by aliveCount but missing here.
     */
    List<Player> alive() {
        List<Player> out = new ArrayList<>();
        for (Fighter f : fighters.values()) {
            if (!f.alive) continue;
            Player p = Bukkit.getPlayer(f.uuid);
            if (p != null) out.add(p);
        }
        return out;
    }

    /**
     * && binds tighter than ||, so this is true for a fighter who has not left, or for any
     * watcher.
     */
    boolean has(Player p) { return fighters.containsKey(p.getUniqueId()) && !left.contains(p.getUniqueId()) || watchers.contains(p.getUniqueId()); }

    boolean fighting(Player p) {
        var f = fighters.get(p.getUniqueId());
        return f != null && f.alive;
    }

    /**
     * True for watchers and for eliminated fighters, including ones that have left; everyone()
     * filters the departed before this is used.
     */
    boolean watching(Player p) { return watchers.contains(p.getUniqueId()) || fighters.containsKey(p.getUniqueId()) && !fighters.get(p.getUniqueId()).alive; }

    /**
     * Fighters who have not left and are online come first, then online watchers; watch refuses
     * fighters, so the two loops do not repeat a player through that path.
     */
    private List<Player> everyone() {
        List<Player> out = new ArrayList<>();
        for (UUID u : fighters.keySet()) { Player p = Bukkit.getPlayer(u); if (p != null && !left.contains(u)) out.add(p); }
        for (UUID u : watchers) { Player p = Bukkit.getPlayer(u); if (p != null) out.add(p); }
        return out;
    }

    private int aliveCount() {
        int n = 0;
        for (Fighter f : fighters.values()) if (f.alive) n++;
        return n;
    }

    /**
     * Expects spawns to return at least one location per player, since spots.get(i) is read for
     * each of the n players.
     */
    void start(List<Player> players) {
        int n = players.size();

        /* ---- arena, sized here so the player count actually shapes it ---- */
        double size = 1;
        for (Modifier m : mods) size *= m.size();
        // Modifier sizes multiply the computed start radius before rounding, and the result is
        // raised to at least min-radius plus 2, so with the default 5 the ring starts at 7 or
        // wider and the first shrink has room to happen.
        int radius = Math.max(cfg().getInt("arena.min-radius", 5) + 2,
                (int) Math.round(Shapes.startRadius(n,
                        cfg().getInt("arena.base-radius", 8),
                        cfg().getInt("arena.radius-per-player", 1),
                        cfg().getInt("arena.max-radius", 24)) * size));
        // Each modifier receives the radius and the hole chosen so far, starting from 0 for no
        // hole.
        int hole = 0;
        for (Modifier m : mods) hole = m.hole(radius, hole);
        // An unknown floor name in the config falls back to smooth quartz before modifiers may
        // replace it.
        Material floor = Material.matchMaterial(cfg().getString("arena.floor", "SMOOTH_QUARTZ"));
        if (floor == null) floor = Material.SMOOTH_QUARTZ;
        for (Modifier m : mods) floor = m.floor(floor);
        Material edge = Material.matchMaterial(cfg().getString("arena.edge", "CYAN_TERRACOTTA"));
        // 6000 is midday on the Minecraft day clock.
        arena.world().setTime(6000);
        arena.build(radius, hole, floor, edge);
        // Modifier start hooks run after the arena is built but before any fighter is placed.
        for (Modifier m : mods) m.start(this);

        /* ---- fighters ---- */
        List<Location> spots = arena.spawns(n);
        for (int i = 0; i < n; i++) {
            Player p = players.get(i);
            Fighter f = new Fighter(p);
            fighters.put(p.getUniqueId(), f);
            place.training.forget(p);
            Lobby.reset(p, GameMode.ADVENTURE);
            // Fighter i goes to spawn i, so player order decides spawn positions.
            p.teleport(spots.get(i));
            p.getInventory().setHelmet(plugin.helmetFor(p));
            for (Modifier m : mods) m.apply(this, p);
        }

        // Red for Roulette and yellow for free-for-all; the text starts empty and drawBar fills it
        // on the next fifth tick.
        bar = BossBar.bossBar(Component.empty(), 1f,
                mode == Mode.ROULETTE ? BossBar.Color.RED
                        : BossBar.Color.YELLOW,
                BossBar.Overlay.PROGRESS);
        Text t = plugin.text();
        String modList = modsLine();
        for (Player p : everyone()) {
            p.showBossBar(bar);
            Text.title(p, t.get("game.title", "mode", mode.label()),
                    t.get("game.subtitle-" + (mode == Mode.ROULETTE ? "roulette" : "ffa")), 5, 50, 10);
            t.tell(p, "game.rules-" + (mode == Mode.ROULETTE ? "roulette" : "ffa"));
            if (!mods.isEmpty()) {
                t.tell(p, "game.modifiers", "modifiers", modList);
                for (Modifier m : mods) p.sendMessage(t.get("game.modifier-line", "name", m.name, "description", m.description));
            }
            p.playSound(p.getLocation(), Sound.EVENT_RAID_HORN, 0.8f, 1.2f);
        }
        // The countdown is in seconds; starting() spends one per 20 ticks.
        countdown = cfg().getInt("game.start-countdown", 5);
        // Starts one tick later and repeats every tick until close cancels it.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    /**
     * Modifier names joined with commas, or the configured no-modifiers text when the list is
     * empty.
     */
    String modsLine() {
        List<String> names = new ArrayList<>();
        for (Modifier m : mods) names.add(m.name);
        return names.isEmpty() ? plugin.text().raw("game.no-modifiers") : String.join(", ", names);
    }

    /**
     * Ignored once the match is ending and for anyone who is already a fighter, so a fighter
     * cannot also be a watcher.
     */
    void watch(Player p) {
        if (state == State.ENDING || fighters.containsKey(p.getUniqueId())) return;
        watchers.add(p.getUniqueId());
        place.training.forget(p);
        Lobby.reset(p, GameMode.SPECTATOR);
        p.teleport(watchSpot());
        if (bar != null) p.showBossBar(bar);
        plugin.text().tell(p, "game.watching");
    }

    /** A viewpoint above and behind the ring, looking at its center. */
    private Location watchSpot() {
        // Height comes from game.watch-height and the backward offset along +Z is the arena radius
        // but at least 6, so a 3-block ring is still viewed from 6 back.
        Location c = arena.center().add(0, cfg().getInt("game.watch-height", 14), Math.max(6, arena.radius()));
        // Points the view from the spot toward the center by subtracting the spot's vector from
        // the center's.
        c.setDirection(arena.center().toVector().subtract(c.toVector()));
        return c;
    }

    /**
     * Order per tick: fall check, watcher leash every 10 ticks, mode work, then boss bar every 5
     * ticks, so the bar shows the state after this tick's changes.
     */
    private void tick() {
        ticks++;

        if (state != State.ENDING) {
            /* dropping below the arena's fall line is out, in any state but the end. */
            for (Fighter f : List.copyOf(fighters.values())) {
                Player p = Bukkit.getPlayer(f.uuid);
                if (p == null || !f.alive) continue;
                // Falling below the fall line is checked while STARTING too, so a fighter knocked
                // off during the countdown is out; credit uses the 7-second window on the last
                // hit.
                if (p.getLocation().getY() < arena.fallLine()) {
                    // credit the last person who hit them within the last 7 seconds
                    UUID by = f.lastHitBy != null && System.currentTimeMillis() - f.lastHitAt < 7000 ? f.lastHitBy : null;
                    out(p, by, Out.FELL);
                }
            }
        }

        // Every 10 ticks, half a second, rather than every tick.
        if (ticks % 10 == 0) keepWatchersNear();

        // Nothing advances while ENDING; finish and close take it from there.
        switch (state) {
            case STARTING -> starting();
            case RUNNING -> running();
            default -> {}
        }
        if (ticks % 5 == 0) drawBar();
    }

    /**
     * Any watcher or eliminated fighter in another world or beyond watch-range blocks, 45 by
     * default, is moved back to the watch spot; squared distances avoid a square root.
     */
    private void keepWatchersNear() {
        Location c = arena.center();
        double limit = cfg().getInt("game.watch-range", 45);
        for (Player p : everyone()) {
            if (!watching(p)) continue;
            if (p.getWorld() != c.getWorld() || p.getLocation().distanceSquared(c) > limit * limit) {
                p.teleport(watchSpot());
            }
        }
    }

    /**
     * Runs once per 20 ticks; with a countdown of 5 it shows 5, 4, 3, 2, 1 on successive seconds
     * and switches to RUNNING on the sixth.
     */
    private void starting() {
        if (ticks % 20 != 0) return;
        if (countdown > 0) {
            for (Player p : alive()) {
                Text.title(p, Text.parse("<yellow>" + countdown), Component.empty(), 0, 22, 0);
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
            }
            countdown--;
            return;
        }
        // Once RUNNING, frozen is false and damage is no longer cancelled by the state check.
        state = State.RUNNING;
        for (Player p : alive()) {
            Text.title(p, plugin.text().get("game.go"), Component.empty(), 0, 20, 10);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.6f, 1.4f);
        }
        // Roulette waits 20 ticks before the first spin; free-for-all hands out kits and starts
        // both countdowns at once.
        if (mode == Mode.ROULETTE) {
            pause = 20;
        } else {
            for (Player p : alive()) ffaKit(p);
            shrinkIn = cfg().getInt("ffa.shrink-seconds", 30);
            rechargeIn = recharge();
        }
    }

    /** Frozen during the countdown. */
    boolean frozen(Player p) { return state == State.STARTING && fighting(p); }

    /**
     * seconds advances only while running, so the countdown does not count toward the free-for-all
     * time limit.
     */
    private void running() {
        if (ticks % 20 == 0) {
            seconds++;
            for (Modifier m : mods) m.second(this, seconds);
            if (mode == Mode.FFA) ffaSecond();
        }
        if (mode == Mode.ROULETTE) rouletteTick();
    }

    /* ============================================================ roulette */

    private void rouletteTick() {
        // Phases are exclusive and checked in order: a running spin, then an active turn, then the
        // pause, and only when all three are over does a new turn start.
        if (state != State.RUNNING) return;
        if (spinStep >= 0) { spinTick(); return; }
        if (!wielders.isEmpty()) { wieldTick(); return; }

        if (pause > 0) { pause--; return; }
        nextTurn();
    }

    /** Possibly shrink the floor first, otherwise spin the wheel again. */
    private void nextTurn() {
        // Ends the match when one fighter or none is left instead of spinning.
        if (aliveCount() <= 1) { decide(); return; }

        turn++;
        int every = cfg().getInt("roulette.shrink-every-turns", 3);
        int min = cfg().getInt("arena.min-radius", 5);
        // With shrink-every-turns 3, turns 4, 7, 10 and so on are preceded by a shrink; turn is
        // incremented to 4, the shrink runs, turn is put back to 3, and after the pause the call
        // counts turn 4 again with shrinkSkip stopping a second shrink.
        if (!shrinkSkip && turn > 1 && every > 0 && (turn - 1) % every == 0 && arena.radius() > min) {
            int warn = cfg().getInt("arena.warning-ticks", 40);
            arena.shrink(Shapes.shrunk(arena.radius(), cfg().getInt("arena.shrink-step", 2), min), warn, null);
            plugin.text().tell(everyone(), "game.shrinking");
            pause = warn + 10;
            // The pause of warning ticks plus 10 lets the shrink warning play out before the spin.
            turn--;      // it was not a fought turn
            shrinkSkip = true;
            return;
        }
        shrinkSkip = false;

        // Turn hooks run before the wielders are chosen.
        for (Modifier m : mods) m.turn(this, turn);

        /* choose the wielder(s) for this turn. */
        List<UUID> aliveIds = new ArrayList<>();
        // Candidates are alive and online fighters in join order.
        for (Fighter f : fighters.values()) if (f.alive && Bukkit.getPlayer(f.uuid) != null) aliveIds.add(f.uuid);
        int count = cfg().getInt("roulette.wielders", 1);
        for (Modifier m : mods) count = m.wielders(count);
        // With two or fewer candidates the configured and modifier count is overridden to one
        // wielder.
        if (aliveIds.size() <= 2) count = 1; // a 1v1 cannot share a mace
        chosen = Roulette.pick(aliveIds, turnsTaken, lastWielders, count, random);

        spinOrder = aliveIds;
        // Adds a random 0 to (candidates minus 1) extra steps to the configured base, so with 14
        // steps and 4 candidates the spin has 14 to 17 steps.
        int steps = cfg().getInt("roulette.spin-steps", 14) + random.nextInt(Math.max(1, aliveIds.size()));
        // The spin is built from the candidate count, the index of the first chosen wielder and
        // the step count, so chosen must hold at least one id.
        spinSeq = Roulette.spin(aliveIds.size(), aliveIds.indexOf(chosen.getFirst()), steps);
        spinDelays = Roulette.spinDelays(spinSeq.size(), 2, 9);
        spinStep = 0;
        spinWait = 0;
    }

    private void spinTick() {
        // Post-decrement: a wait of 3 skips three ticks and acts on the fourth.
        if (spinWait-- > 0) return;
        // After the last step, its own wait is served before the pointer is cleared and the mace
        // is handed over.
        if (spinStep >= spinSeq.size()) {
            spinStep = -1;
            light(null);
            arm();
            return;
        }
        UUID on = spinOrder.get(spinSeq.get(spinStep));
        light(on);
        Player p = Bukkit.getPlayer(on);
        Component line = plugin.text().get("roulette.spin", "player", p == null ? "?" : p.getName());
        // Pitch rises with progress: step 0 plays at 0.6 and the last of 15 steps at 0.6 + 1.2 ×
        // 14/15 = 1.72.
        float pitch = 0.6f + 1.2f * spinStep / Math.max(1, spinSeq.size());
        for (Player q : everyone()) {
            q.sendActionBar(line);
            q.playSound(q.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.8f, pitch);
        }
        // The wait is read before spinStep moves on, so each step's delay follows that step.
        spinWait = spinDelays[spinStep];
        spinStep++;
    }

    /**
     * Passing null only clears the pointer.
     */
    private void light(UUID on) {
        // A wielder keeps glowing when the pointer moves off it, since arm turned its glow on for
        // the turn.
        if (highlighted != null && !wielders.contains(highlighted)) {
            Player p = Bukkit.getPlayer(highlighted);
            if (p != null) p.setGlowing(false);
        }
        highlighted = on;
        if (on != null) {
            Player p = Bukkit.getPlayer(on);
            if (p != null) p.setGlowing(true);
        }
    }

    /** Hand over the mace(s) and start the turn clock. */
    private void arm() {
        // Clears any stale entries; only chosen players who are still alive and online are added
        // back.
        wielders.clear();
        int secs = cfg().getInt("roulette.turn-seconds", 12);
        for (Modifier m : mods) secs = m.turnSeconds(secs);
        // The turn clock is in ticks: the default 12 seconds gives 240, and turnLength keeps the
        // start value for the boss bar fraction.
        turnLength = turnLeft = secs * 20;

        int charges = cfg().getInt("roulette.wind-charges", 1);
        for (Modifier m : mods) charges = m.windCharges(charges);

        List<String> names = new ArrayList<>();
        for (UUID u : chosen) {
            Fighter f = fighters.get(u);
            Player p = Bukkit.getPlayer(u);
            // A chosen player who died or logged off during the spin is skipped and does not get a
            // turn counted.
            if (f == null || !f.alive || p == null) continue;
            wielders.add(u);
            names.add(p.getName());
            f.turns++;
            turnsTaken.merge(u, 1, Integer::sum);
            f.flying = false;
            f.smashedThisFlight = false;
            f.maxFall = 0;
            f.hitsThisTurn = 0;

            p.getInventory().setItem(0, mace());
            p.getInventory().setItem(1, new ItemStack(Material.WIND_CHARGE, charges));
            p.getInventory().setHeldItemSlot(1);
            p.setGlowing(true);
            Text.title(p, plugin.text().get("roulette.you"),
                    plugin.text().get(missCost() > 0 ? "roulette.you-sub" : "roulette.you-sub-free",
                            "seconds", secs, "cost", hearts(missCost())),
                    0, 40, 10);
            p.playSound(p.getLocation(), Sound.ITEM_TRIDENT_THUNDER, 1, 1.2f);
        }
        // Recorded even when empty.
        lastWielders = new HashSet<>(wielders);

        // If nobody could be armed, a 10-tick pause leads back to nextTurn and a fresh spin.
        if (wielders.isEmpty()) { pause = 10; return; }

        /* everyone else is warned to duck. */
        String who = String.join(" & ", names);
        for (Player q : everyone()) {
            if (wielders.contains(q.getUniqueId())) continue;
            Text.title(q, plugin.text().get("roulette.they", "player", who),
                    plugin.text().get("roulette.they-sub"), 0, 30, 10);
            q.playSound(q.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.5f, 1.6f);
        }
    }

    /** A fresh mace, dressed by the modifiers. */
    ItemStack mace() {
        // Menu.item makes a named mace with no lore, then each modifier may change it.
        ItemStack mace = Menu.item(Material.MACE, plugin.text().raw("game.mace"), List.of());
        for (Modifier m : mods) m.mace(mace);
        return mace;
    }

    /**
     * Runs every tick of a turn; players who drop out mid-turn are removed from wielders before
     * their landing is judged.
     */
    private void wieldTick() {
        for (UUID u : List.copyOf(wielders)) {
            Fighter f = fighters.get(u);
            Player p = Bukkit.getPlayer(u);
            if (f == null || p == null || !f.alive) { wielders.remove(u); continue; }

            // While airborne only the flag and the largest fall distance are updated; judgement
            // waits for the landing.
            if (!p.isOnGround()) {
                f.flying = true;
                f.maxFall = Math.max(f.maxFall, p.getFallDistance());
                continue;
            }
            // just landed
            if (f.flying) {
                f.flying = false;
                // A landing counts as a launch only when the fall reached roulette.miss-fall, 3
                // blocks by default, so small hops do not cost health.
                boolean launched = f.maxFall >= cfg().getDouble("roulette.miss-fall", 3.0);
                f.maxFall = 0;
                if (f.smashedThisFlight) { endTurn(p, f); continue; }   // landed a smash: turn over
                if (launched) missed(p, f, Out.MISSED);                 // came down from a launch without a smash
            }
        }

        // Once every wielder has ended its turn, the clock stops and the pause before the next
        // spin begins.
        if (wielders.isEmpty()) { pause = cfg().getInt("roulette.pause-ticks", 30); return; }

        // The clock runs down one tick per call; at zero, wielders who hit someone end cleanly and
        // the rest pay the timeout cost.
        if (--turnLeft <= 0) {
            for (UUID u : List.copyOf(wielders)) {
                Fighter f = fighters.get(u);
                Player p = Bukkit.getPlayer(u);
                if (f == null || p == null) continue;
                if (f.hitsThisTurn > 0) endTurn(p, f);      // banked its point by landing one
                else missed(p, f, Out.TIMEOUT);             // never laid a finger on anyone
            }
            wielders.clear();
            pause = cfg().getInt("roulette.pause-ticks", 30);
        }
    }

    private void endTurn(Player p, Fighter f) { endTurn(p, f, true); }

    /**
     * Takes the mace and the wind charges away and removes the glow; the level-up sound plays only
     * for a scored end.
     */
    private void endTurn(Player p, Fighter f, boolean scored) {
        wielders.remove(f.uuid);
        p.getInventory().setItem(0, null);
        p.getInventory().setItem(1, null);
        p.setGlowing(false);
        if (scored) p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.6f);
    }

    /** A wasted turn: explode, then pay the configured health cost, or go out if it would be lethal. */
    private void missed(Player p, Fighter f, Out why) {
        // Only launch misses are tallied as misses; timeouts cost health but are not counted.
        if (why == Out.MISSED) f.misses++;
        explode(p);

        // The explosion comes first in both outcomes, so the shockwave fires even when the miss
        // knocks the wielder out.
        double cost = missCost();
        // This local left is the health remaining after the cost; the field of the same name is
        // not used here.
        double left = Math.max(0, p.getHealth() - cost);
        // Lethal misses go through out with the same reason; with the default cost of 8, a wielder
        // on 8 health or less is out.
        if (cost > 0 && left <= 0.001) { out(p, null, why); return; }

        endTurn(p, f, false);
        String key = why == Out.MISSED ? "roulette.missed" : "roulette.timed-out";
        // A cost of zero or less ends the turn with the free message and leaves health unchanged.
        if (cost <= 0) {
            plugin.text().tell(everyone(), key + "-free", "player", p.getName());
            return;
        }
        p.setHealth(left);
        p.playHurtAnimation(0);
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_HURT, 1, 0.8f);
        plugin.text().tell(everyone(), key, "player", p.getName(), "cost", hearts(cost), "hearts", hearts(left));
    }

    /** Health cost of a missed or timed-out turn, never negative. */
    double missCost() {
        return Math.max(0, cfg().getDouble("roulette.miss-damage", 8.0));
    }

    /**
     * Health points to hearts, two points per heart, after rounding to a whole point: 8.0 gives
     * "4", 7.0 gives "3.5", 7.6 rounds to 8 and gives "4".
     */
    static String hearts(double hp) {
        double h = Math.round(hp) / 2.0;
        return h == Math.floor(h) ? String.valueOf((long) h) : String.valueOf(h);
    }

    /**
     * The shockwave is given the alive players, the exploding player and a strength of 0.8.
     */
    private void explode(Player p) {
        Location at = p.getLocation();
        at.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, at.clone().add(0, 0.5, 0), 1);
        at.getWorld().playSound(at, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1);
        Modifiers.shockwave(at, alive(), p, 0.8);
    }

    /* ================================================================= ffa */

    private int recharge() {
        // Modifiers adjust the refill period in seconds, clamped to at least 1.
        int s = cfg().getInt("ffa.recharge-seconds", 6);
        for (Modifier m : mods) s = m.recharge(s);
        return Math.max(1, s);
    }

    /**
     * The cap on wind charges per player, also given out in the starting kit, clamped to at least
     * 1.
     */
    private int ffaCharges() {
        int n = cfg().getInt("ffa.wind-charges", 3);
        for (Modifier m : mods) n = m.windCharges(n);
        return Math.max(1, n);
    }

    /**
     * The mace is selected, unlike Roulette where the wind charges are.
     */
    private void ffaKit(Player p) {
        p.getInventory().setItem(0, mace());
        p.getInventory().setItem(1, new ItemStack(Material.WIND_CHARGE, ffaCharges()));
        p.getInventory().setHeldItemSlot(0);
    }

    private void ffaSecond() {
        // As in roulette, one fighter or none left ends the match.
        if (aliveCount() <= 1) { decide(); return; }
        // Each period adds one charge to slot 1, up to the cap; with defaults that is one charge
        // every 6 seconds up to 3, and a slot holding anything else is replaced by a single
        // charge.
        if (--rechargeIn <= 0) {
            rechargeIn = recharge();
            int max = ffaCharges();
            for (Player p : alive()) {
                ItemStack w = p.getInventory().getItem(1);
                int have = w != null && w.getType() == Material.WIND_CHARGE ? w.getAmount() : 0;
                if (have < max) p.getInventory().setItem(1, new ItemStack(Material.WIND_CHARGE, have + 1));
            }
        }

        int min = cfg().getInt("arena.min-radius", 5);
        // Each time the counter reaches zero the ring shrinks toward min-radius and the counter
        // restarts; once the minimum is reached no shrink happens and the counter keeps
        // decreasing.
        if (--shrinkIn <= 0 && arena.radius() > min) {
            shrinkIn = cfg().getInt("ffa.shrink-seconds", 30);
            arena.shrink(Shapes.shrunk(arena.radius(), cfg().getInt("arena.shrink-step", 2), min),
                    cfg().getInt("arena.warning-ticks", 40), null);
            plugin.text().tell(everyone(), "game.shrinking");
        }

        // A limit of 0 or less turns the time limit off; the default is 480 seconds.
        int limit = cfg().getInt("ffa.time-limit", 480);
        if (limit > 0 && seconds >= limit) {
            // The first alive player is kept unless another has more kills, or equal kills and
            // strictly more health.
            Player best = null;
            for (Player p : alive()) {
                if (best == null) { best = p; continue; }
                int a = fighters.get(p.getUniqueId()).kills;
                int b = fighters.get(best.getUniqueId()).kills;
                if (a > b || a == b && p.getHealth() > best.getHealth()) best = p;
            }
            plugin.text().tell(everyone(), "game.time-up");
            // Everyone else is put out, which makes aliveCount 1 and has out schedule decide.
            for (Player p : alive()) if (p != best) out(p, null, Out.TIME_UP);
        }
    }

    /* ============================================================= damage */

    /**
     * Routes every hit on a fighter to the mode's rules. Hits on anyone not
     * fighting, or outside a running match, are cancelled.
     */
    void damage(EntityDamageEvent e, Player victim) {
        // Hits are cancelled for non-fighters, eliminated fighters, and in any state but RUNNING,
        // so the countdown and the end are damage-free.
        var vf = fighters.get(victim.getUniqueId());
        if (vf == null || !vf.alive || state != State.RUNNING) { e.setCancelled(true); return; }

        // Hits from eliminated fighters are cancelled; attackers who are not fighters fall through
        // with af null.
        Player attacker = attacker(e);
        Fighter af = attacker == null ? null : fighters.get(attacker.getUniqueId());
        if (af != null && !af.alive) { e.setCancelled(true); return; }

        // Credit is recorded before the mode rules run, so a Roulette hit that is then cancelled
        // still counts for a later fall.
        if (attacker != null && attacker != victim && af != null) {
            vf.lastHitBy = af.uuid;
            vf.lastHitAt = System.currentTimeMillis();
        }

        // A smash needs the mace smash damage type and the player as the direct damager, so a
        // projectile with that type would not count.
        boolean smash = e.getDamageSource().getDamageType() == DamageType.MACE_SMASH
                && e instanceof EntityDamageByEntityEvent ed && ed.getDamager() == attacker;

        // These causes are cancelled in both modes.
        switch (e.getCause()) {
            case FALL, SUFFOCATION, FLY_INTO_WALL, CRAMMING -> { e.setCancelled(true); return; }
            default -> {}
        }

        if (mode == Mode.ROULETTE) rouletteDamage(e, victim, attacker, af, smash);
        else ffaDamage(e, victim, vf, attacker, af, smash);
    }

    /**
     * Resolves the player behind a hit: the damager itself, the shooter of a projectile, or the
     * source of primed TNT; anything else, and non-entity damage, gives null.
     */
    private static Player attacker(EntityDamageEvent e) {
        if (!(e instanceof EntityDamageByEntityEvent ed)) return null;
        var d = ed.getDamager();
        if (d instanceof Player p) return p;
        if (d instanceof Projectile pr && pr.getShooter() instanceof Player p) return p;
        if (d instanceof TNTPrimed t && t.getSource() instanceof Player p) return p;
        return null;
    }

    private void rouletteDamage(EntityDamageEvent e, Player victim, Player attacker, Fighter af, boolean smash) {
        // Only a current wielder smashing someone else scores; other smashes fall through to the
        // cause rules.
        if (smash && af != null && wielders.contains(af.uuid) && attacker != victim) {
            e.setCancelled(true);
            af.smashes++;
            af.smashedThisFlight = true;
            af.hitsThisTurn++;
            attacker.setFallDistance(0);
            // The location is saved first because out moves the victim to the watch spot.
            Location at = victim.getLocation();
            // The smash hooks run while the victim still stands where the smash landed.
            double push = 1;
            for (Modifier m : mods) { push *= m.shockwave(); m.smash(this, attacker, victim); }
            // A smash removes the victim outright; the event is cancelled, so no damage is dealt.
            out(victim, af.uuid, Out.SMASHED);
            Modifiers.shockwave(at, alive(), attacker, push);

            /* A Wind Burst mace launches the wielder back up after a smash,
               higher with each enchantment level. */
            ItemStack held = attacker.getInventory().getItemInMainHand();
            // Upward speed is 0.9 plus 0.25 per level: level 1 gives 1.15 and level 3 gives 1.65.
            if (held.getType() == Material.MACE
                    && held.containsEnchantment(Enchantment.WIND_BURST)) {
                attacker.setVelocity(attacker.getVelocity()
                        .setY(0.9 + 0.25 * held.getEnchantmentLevel(Enchantment.WIND_BURST)));
                // the burst throws us back up, so the old fall estimate is stale
                af.maxFall = 0;
            }
            return;
        }

        // explosions, projectiles and lightning still push but deal no damage; anything else is cancelled
        switch (e.getCause()) {
            // Damage is set to 0 for these causes, leaving the event uncancelled.
            case ENTITY_EXPLOSION, BLOCK_EXPLOSION, PROJECTILE, LIGHTNING -> e.setDamage(0);
            default -> e.setCancelled(true);
        }
    }

    private void ffaDamage(EntityDamageEvent e, Player victim, Fighter vf, Player attacker, Fighter af, boolean smash) {
        // Starts from the event's damage and scales it by cause; causes other than smash, melee
        // and explosions keep the full amount.
        double dmg = e.getDamage();
        boolean oneHit = false;
        // One-hit applies when any modifier asks for it.
        for (Modifier m : mods) oneHit |= m.oneHit();

        // With the default multiplier of 0.5 a 20-point smash deals 10.
        if (smash) {
            dmg *= cfg().getDouble("ffa.smash-multiplier", 0.5);
            if (af != null) af.smashes++;
            for (Modifier m : mods) m.smash(this, attacker, victim);
            double push = 1;
            for (Modifier m : mods) push *= m.shockwave();
            // Only the part of the modifier product above 1 is applied as an extra shockwave; a
            // product of 1.5 pushes with 0.5, and 1 or less adds none.
            if (push > 1.0) Modifiers.shockwave(victim.getLocation(), alive(), attacker, push - 1.0);
        } else if (e.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
            dmg *= cfg().getDouble("ffa.hit-multiplier", 0.6);
        } else if (e.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                || e.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
            dmg *= cfg().getDouble("ffa.explosion-multiplier", 0.5);
        }
        // One-hit affects smashes only and sets 1000 damage.
        if (smash && oneHit) dmg = 1000;
        // The lethal check below reads the final damage after this change.
        e.setDamage(dmg);

        /* Lethal → remove it ourselves so credit goes to the attacker (or the
           recent last hitter), and knocking someone out heals the knocker. */
        if (victim.getHealth() - e.getFinalDamage() <= 0.001) {
            e.setCancelled(true);
            // The direct attacker gets credit unless it hurt itself; otherwise the last hitter
            // within 7 seconds, else nobody.
            UUID by = af != null && attacker != victim ? af.uuid
                    : vf.lastHitBy != null && System.currentTimeMillis() - vf.lastHitAt < 7000 ? vf.lastHitBy : null;
            out(victim, by, smash ? Out.SMASHED : Out.KILLED);
            Player killer = by == null ? null : Bukkit.getPlayer(by);
            if (killer != null && fighting(killer)) {
                // Heals the credited killer by knockout-heal, 4 by default, capped at max health,
                // or at 20 if the attribute is missing.
                AttributeInstance max = killer.getAttribute(Attribute.MAX_HEALTH);
                killer.setHealth(Math.min(max == null ? 20.0 : max.getValue(),
                        killer.getHealth() + cfg().getDouble("ffa.knockout-heal", 4.0)));
            }
        }
    }

    /* ====================================================== eliminations */

    void out(Player p, UUID by, Out why) {
        // Calling this twice for the same player does nothing the second time.
        var f = fighters.get(p.getUniqueId());
        if (f == null || !f.alive) return;
        f.alive = false;
        // Position is the alive count after this loss plus one: with 5 fighters the first out gets
        // 5th, and the last one out gets 1st.
        f.place = aliveCount() + 1;
        wielders.remove(f.uuid);

        // A fighter credited with its own elimination gets no kill.
        Fighter killer = by == null ? null : fighters.get(by);
        if (killer != null && killer != f) killer.kills++;

        // SMASHED and FELL fall back to the plain fall message when there is no credited fighter.
        String key = switch (why) {
            case SMASHED -> killer != null ? "out.smashed" : "out.fell";
            case KILLED -> killer != null ? "out.killed" : "out.died";
            case MISSED -> "out.missed";
            case TIMEOUT -> "out.timeout";
            case TIME_UP -> "out.time-up";
            case FELL -> killer != null ? "out.pushed" : "out.fell";
            case LEFT -> "out.left";
        };
        plugin.text().tell(everyone(), key, "player", p.getName(), "by", killer == null ? "" : killer.name,
                "left", aliveCount());

        Location at = p.getLocation();
        if (why == Out.SMASHED) {
            at.getWorld().spawnParticle(Particle.EXPLOSION, at.clone().add(0, 1, 0), 4, 0.4, 0.4, 0.4, 0);
            at.getWorld().playSound(at, Sound.ITEM_MACE_SMASH_GROUND_HEAVY, 1.5f, 0.8f);
        }

        // Players who left are not reset, moved or shown the placing.
        if (why != Out.LEFT && p.isOnline()) {
            Lobby.reset(p, GameMode.SPECTATOR);
            p.teleport(watchSpot());
            Text.title(p, plugin.text().get("out.title"),
                    plugin.text().get("out.subtitle", "place", f.place, "players", fighters.size()), 5, 50, 10);
        }
        // decide runs 10 ticks later and returns early once the match is ENDING, so several calls
        // from quick eliminations finish it once.
        if (aliveCount() <= 1 && state != State.ENDING) Bukkit.getScheduler().runTaskLater(plugin, this::decide, 10L);
    }

    /** A player left mid-match. */
    void quit(Player p) {
        // out runs before the player joins left, so the leave message still reaches them through
        // everyone().
        watchers.remove(p.getUniqueId());
        if (fighting(p)) out(p, null, Out.LEFT);
        // From here on they are not told, shown the bar, pulled back to watch or cleared at the end.
        left.add(p.getUniqueId());
        if (bar != null) p.hideBossBar(bar);
    }

    private void decide() {
        if (state == State.ENDING || closed) return;
        Fighter last = null;
        for (Fighter f : fighters.values()) if (f.alive) last = f;
        // When nobody is alive, only places 1 and 2 are considered and the lower wins; if neither
        // exists there is no winner.
        if (last == null) {
            // nobody is alive: the best-placed fighter wins
            for (Fighter f : fighters.values()) if (f.place == 1 || f.place == 2) if (last == null || f.place < last.place) last = f;
        }
        finish(last);
    }

    /* ================================================================== end */

    private void finish(Fighter winner) {
        // Switching to ENDING first stops tick from running mode work or fall checks.
        state = State.ENDING;
        wielders.clear();
        light(null);
        if (winner != null) winner.place = 1;
        Player w = winner == null ? null : Bukkit.getPlayer(winner.uuid);

        /* Stats first, so the winner's record already includes this match. */
        for (Fighter f : fighters.values()) {
            // Every fighter, including those who left, gets a stats entry; a loss is recorded only
            // for fighters out and not winning.
            Player p = Bukkit.getPlayer(f.uuid);
            boolean won = winner != null && f == winner;
            plugin.stats().add(f.uuid, f.name, new Stats.Result(f.kills, f.smashes, f.misses,
                    f.turns, !won && !f.alive, won, mode == Mode.ROULETTE));
            if (p == null || left.contains(f.uuid)) continue;
            p.setGlowing(false);
            // Losers' inventories are cleared; the winner's is handled below.
            if (!won) p.getInventory().clear();
        }

        Text t = plugin.text();
        if (winner != null) {
            // Counts every fighter but the winner, including those who left.
            int beaten = fighters.size() - 1;
            for (Player p : everyone())
                Text.title(p, t.get("win.title", "player", winner.name),
                        t.get("win.subtitle", "kills", winner.kills), 5, 80, 20);
            t.tell(arena.world().getPlayers(), "win.broadcast", "player", winner.name,
                    "mode", mode.label(), "players", fighters.size(), "kills", winner.kills);

            if (w != null) {
                w.getInventory().clear();
                w.getInventory().setHelmet(plugin.helmetFor(w));
                w.setGlowing(false);
                Stats.Record r = plugin.stats().of(w.getUniqueId(), w.getName());
                Location stand = arena.center();
                Block under = stand.clone().add(0, -1, 0).getBlock();
                // A gold block is placed under the center only when that spot is air.
                if (under.getType().isAir()) arena.extra(under, Material.GOLD_BLOCK);
                // The pose runs for the end time minus 30 ticks, 150 ticks with the default 9
                // seconds, so it ends before close.
                spawned.addAll(WinPoses.play(plugin, w, plugin.cosmetics().poseOf(w, r),
                        plugin.cosmetics().helmetOf(w, r), stand.clone(),
                        cfg().getInt("game.end-seconds", 9) * 20 - 30));
                // The winner stands 3 blocks toward +Z facing -Z, back at the center stand.
                w.teleport(stand.clone().add(0, 0, 3).setDirection(new Vector(0, 0, -1)));
                pay(w, beaten);
            }
        } else {
            t.tell(everyone(), "win.nobody");
        }

        // close(true) runs after end-seconds × 20 ticks, 180 by default, unless something already
        // closed the match.
        Bukkit.getScheduler().runTaskLater(plugin, () -> { if (!closed) close(true); },
                cfg().getInt("game.end-seconds", 9) * 20L);
    }

    /**
     * Nothing is paid when no one was beaten.
     */
    private void pay(Player w, int beaten) {
        if (beaten <= 0) return;
        // 25 per beaten player capped at 500 by default: 7 beaten gives 175, 30 beaten gives 500.
        int money = Math.min(cfg().getInt("rewards.max", 500), cfg().getInt("rewards.per-player-beaten", 25) * beaten);
        for (String c : cfg().getStringList("rewards.commands")) {
            String line = c.replace("{player}", w.getName()).replace("{money}", String.valueOf(money))
                    .replace("{players}", String.valueOf(beaten + 1)).replace("{mode}", mode.label())
                    .replace("{beaten}", String.valueOf(beaten));
            // Each configured command runs as the console with placeholders filled in and a
            // leading slash removed.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
        }
    }

    /** Final teardown; later calls do nothing. */
    void close(boolean requeue) {
        // The closed flag makes repeated calls return at once.
        if (closed) return;
        closed = true;
        if (task != null) task.cancel();
        task = null;
        state = State.ENDING;
        for (Modifier m : mods) m.end(this);
        // Wind charges, items, primed TNT and falling blocks within 64 blocks of the center are
        // removed as well as the tracked entities.
        for (var e : spawned) if (e.isValid()) e.remove();
        spawned.clear();
        for (var e : arena.world().getEntities()) {
            if (!(e instanceof TNTPrimed || e instanceof FallingBlock || e instanceof Item || e instanceof WindCharge)) continue;
            if (arena.center().distanceSquared(e.getLocation()) < 64 * 64) e.remove();
        }

        // The audience and the fighter ids are captured before place.matchEnded runs, and players
        // the place no longer has are skipped.
        List<Player> back = everyone();
        if (bar != null) for (Player p : back) p.hideBossBar(bar);
        Set<UUID> fought = new HashSet<>(fighters.keySet());
        place.matchEnded(this);

        for (Player p : back) {
            if (!place.has(p)) continue;
            // Requeue applies only to those who fought, when requeue is true and queue.requeue
            // allows it.
            place.lobby.send(p);
            /* Only those who fought are re-queued; spectators are not. */
            if (requeue && fought.contains(p.getUniqueId()) && cfg().getBoolean("queue.requeue", true))
                place.lobby.join(p);
        }
        // The arena is cleared after everyone has been sent away.
        arena.clear();
    }

    /* ============================================================== display */

    private void drawBar() {
        // Runs every 5 ticks; drawing is skipped until start has created the bar.
        if (bar == null) return;
        Text t = plugin.text();
        if (state == State.STARTING) {
            bar.name(t.get("bar.starting", "seconds", Math.max(0, countdown)));
            bar.progress(1f);
        } else if (state == State.ENDING) {
            bar.name(t.get("bar.over"));
            bar.progress(1f);
        } else if (mode == Mode.ROULETTE) {
            if (!wielders.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (UUID u : wielders) {
                    Player p = Bukkit.getPlayer(u);
                    if (p != null) names.add(p.getName());
                }
                // (turnLeft + 19) / 20 rounds seconds up: 21 ticks left shows 2 seconds, 20 shows
                // 1.
                bar.name(t.get("bar.turn", "turn", turn, "player", String.join(" & ", names),
                        "time", Text.clock((turnLeft + 19) / 20)));
                // The fraction of the turn left, clamped to 0..1 with a divisor of at least 1.
                bar.progress(Math.max(0, Math.min(1, (float) turnLeft / Math.max(1, turnLength))));
            } else {
                // nextTurn() has already counted the turn that a running spin is for.
                bar.name(t.get("bar.spinning", "turn", spinStep >= 0 ? turn : turn + 1, "left", aliveCount()));
                bar.progress(1f);
            }
        } else {
            // The fraction until the next shrink: 15 of 30 seconds gives a half-full bar; it
            // clamps at 0 once the counter passes zero.
            int every = Math.max(1, cfg().getInt("ffa.shrink-seconds", 30));
            bar.name(t.get("bar.ffa", "left", aliveCount(), "time", Text.clock(shrinkIn)));
            bar.progress(Math.max(0, Math.min(1, (float) shrinkIn / every)));
        }
    }

    /** The sidebar lines shown to one player. */
    List<String> sidebar(Player viewer) {
        // Each blank separator has a different number of spaces, so no two lines are equal
        // strings.
        Text t = plugin.text();
        List<String> l = new ArrayList<>();
        l.add(" ");
        l.add(t.raw("board.mode").replace("<mode>", mode.label()));
        l.add(t.raw("board.alive").replace("<alive>", String.valueOf(aliveCount()))
                .replace("<players>", String.valueOf(fighters.size())));
        if (mode == Mode.ROULETTE) {
            l.add(t.raw("board.turn").replace("<turn>", String.valueOf(Math.max(1, turn))));
        } else {
            l.add(t.raw("board.time").replace("<time>", Text.clock(seconds)));
        }
        l.add(t.raw("board.floor").replace("<radius>", String.valueOf(arena.radius())));
        Fighter f = fighters.get(viewer.getUniqueId());
        if (f != null) {
            l.add("  ");
            l.add(t.raw("board.kills").replace("<kills>", String.valueOf(f.kills)));
            if (mode == Mode.ROULETTE) l.add(t.raw("board.turns").replace("<turns>", String.valueOf(f.turns)));
        }
        if (!mods.isEmpty()) {
            l.add("   ");
            l.add(t.raw("board.modifiers"));
            for (Modifier m : mods) l.add(t.raw("board.modifier").replace("<name>", m.name));
        }
        l.add("    ");
        return l;
    }

    /**
     * Counts every fighter who started, including those who left or were eliminated.
     */
    int playerCount() { return fighters.size(); }
}
