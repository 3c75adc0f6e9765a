/*
 * Runs a Mace Roulette plugin: on enable it builds or reuses a void world for the main room, loads
 * stats and cosmetics, registers listeners and the /mace command, and starts a timer that fires
 * every 20 server ticks. Each firing advances every room, saves stats at each multiple of 60
 * seconds, and unloads copy rooms whose idleFor reached 120. Rooms are found by comparing a world
 * against each room's world, and copies are made on demand by name. Commands and menus resolve the
 * sender's room (or fall back to the main one) and write choices into lobbies, matches and stats.
 * All fields are null until onEnable has run.
 */
package tech.quavonex.mace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.GameRules;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Mace Roulette as a plugin: lobbies, menus, matches, modifiers a match can
 * roll, and win poses, in a main room and its named copies.
 */
public final class QuavonexMace extends JavaPlugin implements TabCompleter {

    /**
     * Set only in onEnable; the accessors below return null before then.
     */
    private Text text;
    private Stats stats;
    private Cosmetics cosmetics;
    private Modifiers modifiers;

    private Place main;
    /**
     * Keyed by the lower-case copy name; insertion order keeps places() listing copies in the
     * order they were made.
     */
    private final Map<String, Place> copies = new LinkedHashMap<>();
    private final Random random = new Random();
    /**
     * Counts timer firings since enable; passed to every room and used to save stats once a
     * minute.
     */
    private int seconds;

    /**
     * Board.footer is static, so it is set here both at enable and on reload; a missing key gives
     * an empty footer.
     */
    private void boardTexts() {
        Board.footer = getConfig().getString("messages.board.footer", "");
    }

    /**
     * Config is saved before any read so defaults exist; text, stats, cosmetics and modifiers are
     * set before the main room is built with this plugin.
     */
    public void onEnable() {
        saveDefaultConfig();
        boardTexts();

        text = new Text(this);
        stats = new Stats(new File(getDataFolder(), "stats.yml"));
        stats.load();
        cosmetics = new Cosmetics();
        cosmetics.load(getConfig());
        modifiers = new Modifiers();

        // The main room's name is "", which is what place(null or "") returns.
        main = new Place(this, "", makeWorld(getConfig().getString("world", "shottymace")));

        getServer().getPluginManager().registerEvents(new Events(this), this);
        getServer().getPluginManager().registerEvents(new Menu.Clicks(), this);

        PluginCommand cmd = getCommand("mace");
        if (cmd != null) {
            cmd.setExecutor(this);
            cmd.setTabCompleter(this);
        }
        // Both the delay and the period are 20 ticks, so second() first runs about one second
        // after enable.
        getServer().getScheduler().runTaskTimer(this, this::second, 20L, 20L);

        // Players already online at enable who stand in the main room's world are entered again.
        for (Player p : getServer().getOnlinePlayers()) {
            Place pl = placeOf(p);
            if (pl != null) pl.enter(p);
        }

        getLogger().info("Mace Roulette ready: " + stats.size() + " players on record, "
            + modifiers.all().size() + " modifiers, " + cosmetics.helmets().size() + " helmets, "
            + cosmetics.poses().size() + " win poses");
    }

    public void onDisable() {
        // Rooms shut down before the final save, so anything they record on shutdown is included.
        for (Place pl : places()) pl.shutdown();
        saveStats();
    }

    /**
     * Reuses a loaded world by name, otherwise creates one with the Empty generator; in both cases
     * the rules, noon time, clear weather and spawn below are applied again on every call.
     */
    private World makeWorld(String name) {
        World w = getServer().getWorld(name);
        if (w == null) {
            w = new WorldCreator(name)
                .generator(new Empty())
                .environment(World.Environment.NORMAL)
                .generateStructures(false)
                .createWorld();
        }
        // createWorld can return null; failing here stops enable or copy creation rather than
        // handing a null world to a room.
        if (w == null) throw new IllegalStateException("Could not make the world " + name);
        w.setDifficulty(Difficulty.EASY);
        w.setGameRule(GameRules.ADVANCE_TIME, false);
        w.setGameRule(GameRules.ADVANCE_WEATHER, false);
        w.setGameRule(GameRules.FALL_DAMAGE, false);
        w.setGameRule(GameRules.KEEP_INVENTORY, true);
        w.setGameRule(GameRules.NATURAL_HEALTH_REGENERATION, false);
        w.setGameRule(GameRules.SHOW_ADVANCEMENT_MESSAGES, false);
        w.setGameRule(GameRules.SHOW_DEATH_MESSAGES, false);
        w.setGameRule(GameRules.SPAWN_MOBS, false);
        w.setGameRule(GameRules.SPAWN_MONSTERS, false);
        w.setGameRule(GameRules.SPAWN_PHANTOMS, false);
        w.setGameRule(GameRules.SPAWN_PATROLS, false);
        w.setGameRule(GameRules.SPAWN_WANDERING_TRADERS, false);
        w.setGameRule(GameRules.MOB_GRIEFING, false);
        w.setGameRule(GameRules.IMMEDIATE_RESPAWN, true);
        w.setGameRule(GameRules.PVP, true);
        w.setGameRule(GameRules.TNT_EXPLODES, true);
        w.setGameRule(GameRules.FIRE_DAMAGE, false);
        w.setTime(6000L);
        w.setStorm(false);
        // Spawn comes from lobby.x, lobby.y and lobby.z, defaulting to 0, 100, 0.
        w.setSpawnLocation(getConfig().getInt("lobby.x", 0),
            getConfig().getInt("lobby.y", 100), getConfig().getInt("lobby.z", 0));
        return w;
    }

    /**
     * Turns off every vanilla generation step, so new chunks stay empty.
     */
    static final class Empty extends ChunkGenerator {
        public boolean shouldGenerateNoise() { return false; }
        public boolean shouldGenerateSurface() { return false; }
        public boolean shouldGenerateCaves() { return false; }
        public boolean shouldGenerateDecorations() { return false; }
        public boolean shouldGenerateMobs() { return false; }
        public boolean shouldGenerateStructures() { return false; }
    }

    Text text() { return text; }

    Stats stats() { return stats; }

    Cosmetics cosmetics() { return cosmetics; }

    Modifiers modifiers() { return modifiers; }

    Random random() { return random; }

    /**
     * Builds a new list each call, main first, so callers are unaffected when second() removes
     * copies from the map.
     */
    List<Place> places() {
        List<Place> all = new ArrayList<>();
        all.add(main);
        all.addAll(copies.values());
        return all;
    }

    /** Which room a player or world is in, or null outside one. */
    Place placeOf(World w) {
        // Rooms are matched by world identity; the main room is checked before any copy.
        if (w == null) return null;
        if (w == main.world) return main;
        for (Place pl : copies.values()) if (pl.world == w) return pl;
        return null;
    }

    Place placeOf(Player p) { return placeOf(p.getWorld()); }

    /** A room by name: "" is the main one, anything else is a copy. */
    Place place(String name, boolean make) {
        // Null or empty means main. Otherwise the name is lower-cased and must be 1 to 8 letters
        // or digits: "Arena2" becomes "arena2" with a world named after the main world plus
        // "_arena2", while "my-room" gives null. With make false a missing copy gives null.
        if (name == null || name.isEmpty()) return main;
        String n = name.toLowerCase(Locale.ROOT);
        if (!n.matches("[a-z0-9]{1,8}")) return null;
        Place pl = copies.get(n);
        if (pl == null && make) {
            pl = new Place(this, n, makeWorld(main.world.getName() + "_" + n));
            copies.put(n, pl);
            getLogger().info("Made a copy of Mace Roulette: " + pl.world.getName());
        }
        return pl;
    }

    /** The helmet a player has chosen, as an item to wear. */
    ItemStack helmetFor(Player p) {
        // The chosen helmet is looked up in the player's stats record and turned into a wearable
        // item by Cosmetics.wear.
        return Cosmetics.wear(cosmetics.helmetOf(p, stats.of(p.getUniqueId(), p.getName())));
    }

    /**
     * A rule Match.Mode.parse recognises fixes the mode. For "vote", the larger count wins: 3
     * roulette to 2 ffa gives ROULETTE. A tie, or any other rule, is a coin flip.
     */
    static Match.Mode pick(String rule, int roulette, int ffa, Random random) {
        Match.Mode fixed = Match.Mode.parse(rule);
        if (fixed != null) return fixed;
        if (rule.equals("vote") && roulette != ffa) return roulette > ffa
            ? Match.Mode.ROULETTE : Match.Mode.FFA;
        return random.nextBoolean() ? Match.Mode.ROULETTE : Match.Mode.FFA;
    }

    // ---- the second ----

    private void second() {
        // Incremented before use, so the save happens at 60, 120, and so on.
        seconds++;
        for (Place pl : places()) pl.second(seconds);
        if (seconds % 60 == 0) saveStats();
        // The iterator's remove is used because the map is changed while it is walked; only copies
        // are checked, so the main room is never unloaded.
        for (Iterator<Map.Entry<String, Place>> it = copies.entrySet().iterator(); it.hasNext();) {
            Place pl = it.next().getValue();
            if (pl.idleFor < 120) continue;
            pl.shutdown();
            // The copy leaves the map before its world unloads, so placeOf no longer returns it;
            // unloadWorld is asked to save the world.
            it.remove();
            getServer().unloadWorld(pl.world, true);
            getLogger().info("Let go of the Mace Roulette copy " + pl.name);
        }
    }

    void saveStats() {
        // An IOException is logged as a warning, not thrown, so the timer and onDisable carry on.
        try {
            stats.save();
        } catch (IOException e) {
            getLogger().log(Level.WARNING, "Could not save stats.yml", e);
        }
    }

    // ---- going in, staying in, going home ----

    /** Is a player anywhere in a Mace Roulette room? */
    boolean inMace(Player p) {
        return placeOf(p) != null;
    }

    /** Lets go of a player: every room forgets them, their attributes, glow, items and spectator game mode go. */
    void exit(Player p, boolean clearItems) {
        // Every room forgets the player, not only the one they stand in.
        for (Place pl : places()) pl.forget(p);
        Attrs.clear(p);
        p.setGlowing(false);
        // Items are cleared only while the player still stands in a room world; someone already
        // outside keeps their inventory.
        if (clearItems && inMace(p)) {
            p.getInventory().clear();
            p.setItemOnCursor(null);
        }
        // A spectator is put back to the server's default game mode.
        if (p.getGameMode() == GameMode.SPECTATOR) p.setGameMode(getServer().getDefaultGameMode());
    }

    /**
     * Takes a player out of Mace Roulette: clears our own state and items, runs
     * the exit command when QuavonexEvents is enabled, and sends them to the first
     * world's spawn if they are still in a room three seconds later.
     */
    void leaveMace(Player p) {
        // Items are cleared before the exit command runs, while the player is still in the room.
        exit(p, true);
        String cmd = getConfig().getString("exit.command", "event leave").strip();
        // The exit command runs only while QuavonexEvents is enabled. A leading "/" is dropped
        // because performCommand takes the command without it.
        if (!cmd.isEmpty() && getServer().getPluginManager().isPluginEnabled("QuavonexEvents"))
            p.performCommand(cmd.startsWith("/") ? cmd.substring(1) : cmd);
        // 60 ticks is the three-second wait; the check skips players who logged off or already
        // left every room.
        getServer().getScheduler().runTaskLater(this, () -> {
            if (p.isOnline() && inMace(p)) {
                // Fall distance is reset so distance built up before the teleport is not counted
                // on arrival.
                p.setFallDistance(0);
                p.teleport(fallbackExit());
            }
        }, 60L);
    }

    Location fallbackExit() {
        // Uses the first loaded world's spawn, shifted by half a block to the centre of the block.
        return getServer().getWorlds().getFirst().getSpawnLocation().add(0.5, 0, 0.5);
    }

    // ---- menus ----

    void voteMenu(Player p) {
        Place pl = placeOf(p);
        if (pl == null) return;
        Lobby lobby = pl.lobby;
        Menu m = new Menu(3, text.get("vote.menu"));
        Match.Mode mine = lobby.voteOf(p);
        m.set(11, Menu.item(Material.MACE, text.raw("vote.roulette"), List.of(
            text.raw("vote.roulette-lore"),
            text.raw("vote.count").replace("<votes>", String.valueOf(lobby.votes(Match.Mode.ROULETTE))),
            mine == Match.Mode.ROULETTE ? text.raw("vote.yours") : "")),
            q -> { lobby.vote(q, Match.Mode.ROULETTE); q.closeInventory(); });
        // The middle button passes null as the vote, and every button closes the menu after
        // voting.
        m.set(13, Menu.item(Material.NETHER_STAR, text.raw("vote.either-name"), List.of(
            text.raw("vote.either-lore"))),
            q -> { lobby.vote(q, null); q.closeInventory(); });
        m.set(15, Menu.item(Material.WIND_CHARGE, text.raw("vote.ffa"), List.of(
            text.raw("vote.ffa-lore"),
            text.raw("vote.count").replace("<votes>", String.valueOf(lobby.votes(Match.Mode.FFA))),
            mine == Match.Mode.FFA ? text.raw("vote.yours") : "")),
            q -> { lobby.vote(q, Match.Mode.FFA); q.closeInventory(); });
        m.open(p);
    }

    void cosmeticsMenu(Player p) {
        // Each button hands the clicking player to helmetsMenu or posesMenu.
        Menu m = new Menu(3, text.get("cosmetics.menu"));
        m.set(11, Menu.item(Material.GOLDEN_HELMET, text.raw("cosmetics.helmets"), List.of(
            text.raw("cosmetics.helmets-lore"))), this::helmetsMenu);
        m.set(15, Menu.item(Material.ARMOR_STAND, text.raw("cosmetics.poses"), List.of(
            text.raw("cosmetics.poses-lore"))), this::posesMenu);
        m.open(p);
    }

    void helmetsMenu(Player p) {
        listMenu(p, true);
    }

    void posesMenu(Player p) {
        listMenu(p, false);
    }

    /**
     * Builds one six-row menu for helmets or for poses. Items fill slots 0 to 44 and any beyond
     * are not shown, which keeps the bottom row free for the back arrow in slot 49.
     */
    private void listMenu(Player p, boolean helmets) {
        Stats.Record r = stats.of(p.getUniqueId(), p.getName());
        Menu m = new Menu(6, text.get(helmets ? "cosmetics.helmets-menu" : "cosmetics.poses-menu"));
        String current = helmets ? cosmetics.helmetOf(p, r).id() : cosmetics.poseOf(p, r).id();
        int slot = 0;
        for (Cosmetics.Item it : (helmets ? cosmetics.helmets() : cosmetics.poses()).values()) {
            if (slot >= 45) break;
            boolean have = cosmetics.unlocked(p, r, it);
            List<String> lore = new ArrayList<>();
            if (!helmets) {
                // Only poses get this line: a null statue reads "standing", otherwise its name is
                // lower-cased with underscores as spaces; a null effect reads "fireworks",
                // otherwise hyphens become spaces.
                lore.add(text.raw("cosmetics.pose-line")
                    .replace("<statue>", it.statue() == null ? "standing"
                        : it.statue().name().toLowerCase(Locale.ROOT).replace('_', ' '))
                    .replace("<effect>", it.effect() == null ? "fireworks" : it.effect().replace('-', ' ')));
            }
            // Exactly one status is shown, in this order: selected, unlocked, store-only, then
            // locked with one line per entry from Cosmetics.progress.
            if (it.id().equals(current)) lore.add(text.raw("cosmetics.selected"));
            else if (have) lore.add(text.raw("cosmetics.click"));
            else if (it.storeOnly()) lore.add(text.raw("cosmetics.store"));
            else {
                lore.add(text.raw("cosmetics.locked"));
                for (String s : Cosmetics.progress(r, it)) lore.add(text.raw("cosmetics.need").replace("<need>", s));
            }
            // Locked items show gray dye, and an unlocked item whose icon is a barrier shows a
            // glass pane instead.
            Material icon = have ? it.icon() : Material.GRAY_DYE;
            if (icon == Material.BARRIER && have) icon = Material.GLASS_PANE;
            // Every "<" is removed from the item name, so only the green or red prefix reads as a
            // tag.
            String name = (have ? "<green>" : "<red>") + it.name().replace("<", "");
            m.set(slot++, Menu.item(icon, name, lore), q -> {
                // The record and unlock check are read again at click time, since the menu may
                // have been open while things changed.
                Stats.Record rr = stats.of(q.getUniqueId(), q.getName());
                if (!cosmetics.unlocked(q, rr, it)) { text.tell(q, "cosmetics.not-yet"); return; }
                // choose gets null for the slot not being changed.
                if (helmets) stats.choose(q.getUniqueId(), q.getName(), it.id(), null);
                else stats.choose(q.getUniqueId(), q.getName(), null, it.id());
                Place at = placeOf(q);
                // The new helmet is put on at once only when the clicker is not in a running match
                // they take part in.
                if (at == null || at.match == null || !at.match.has(q))
                    q.getInventory().setHelmet(helmetFor(q));
                text.tell(q, helmets ? "cosmetics.chose-helmet" : "cosmetics.chose-pose", "name", it.name());
                // Reopening the menu shows the new selection.
                listMenu(q, helmets);
            });
        }
        m.set(49, Menu.item(Material.ARROW, text.raw("cosmetics.back"), List.of()), this::cosmeticsMenu);
        m.open(p);
    }

    void showStats(CommandSender to, Stats.Record r) {
        to.sendMessage(text.get("stats.header", "player", r.name));
        // Win rate is rounded to a whole number.
        to.sendMessage(text.get("stats.games", "games", r.games, "wins", r.wins,
            "roulette", r.winsRoulette, "ffa", r.winsFfa, "rate", Text.number(Math.round(r.winRate()))));
        to.sendMessage(text.get("stats.knockouts", "kills", r.kills, "deaths", r.deaths,
            "kdr", Text.number(Math.round(r.kdr() * 100) / 100.0)));
        to.sendMessage(text.get("stats.smashes", "smashes", r.smashes, "turns", r.turns,
            "rate", Text.number(Math.round(r.hitRate())), "misses", r.misses));
        to.sendMessage(text.get("stats.streak", "streak", r.streak, "best", r.bestStreak));
    }

    /**
     * The stats /mace top accepts; also offered by tab completion.
     */
    private static final List<String> STATS = List.of("wins", "kills", "hit-rate", "best-streak",
        "games", "smashes", "win-rate");

    // ---- commands ----

    public boolean onCommand(CommandSender s, Command c, String label, String[] a) {
        // No arguments means "help", which no case names, so it reaches the default branch.
        String sub = a.length == 0 ? "help" : a[0].toLowerCase(Locale.ROOT);
        Player p = s instanceof Player pl ? pl : null;
        // Returning false from onCommand makes Bukkit show the command's usage; true means
        // handled.
        boolean admin = s.hasPermission("shottymace.admin");

        switch (sub) {
            // puts a player named by an admin or the console, or else the sender, into a room
            case "enter", "play" -> {
                // An admin or the console may name an online player as the second argument, with
                // the copy name third. Otherwise only "play" reads a copy from the second
                // argument: a player's "/mace play duel" joins copy "duel", while "/mace enter
                // duel" joins the main room. If an admin's argument matches no online player, it
                // is read as a copy name.
                Player named = (a.length >= 2 && (admin || p == null)) ? getServer().getPlayerExact(a[1]) : null;
                Player who = named != null ? named : p;
                String copy = named != null ? (a.length >= 3 ? a[2] : "")
                    : (sub.equals("play") && a.length >= 2 ? a[1] : "");
                // Reached by the console when no online player was named.
                if (who == null) return false;
                // A player already in any room is not moved, and no copy is made for them.
                if (inMace(who)) break;
                Place pl = place(copy, true);
                // The copy name failed the rules in place().
                if (pl == null) { text.tell(s, "admin.no-copy", "copy", copy); return true; }
                pl.enter(who);
            }
            case "exit" -> {
                // A non-admin player who names someone exits themselves; an unknown name gives
                // null and the usage message.
                Player who = (a.length >= 2 && (admin || p == null)) ? getServer().getPlayerExact(a[1]) : p;
                if (who == null) return false;
                exit(who, true);
            }
            case "close" -> {
                if (!admin) return deny(s);
                // Closes the main room or an existing copy, but never makes one.
                Place pl = place(a.length >= 2 ? a[1] : "", false);
                if (pl != null) pl.close();
            }
            case "join", "queue" -> {
                if (p == null) return false;
                Place pl = placeOf(p);
                if (pl == null) { text.tell(p, "not-in"); break; }
                if (pl.match != null && pl.match.has(p)) { text.tell(p, "game.already"); break; }
                // join and queue toggle, so running either again takes the player back out of the
                // queue.
                pl.lobby.toggle(p);
            }
            case "leave" -> {
                if (p == null) return false;
                Place pl = placeOf(p);
                if (pl == null) { text.tell(p, "not-in"); break; }
                // One leave steps back a single level: from a match to the lobby, from training
                // out of training, and only otherwise out of Mace Roulette.
                if (pl.match != null && pl.match.has(p)) { pl.match.quit(p); pl.lobby.send(p); break; }
                if (pl.training.in(p)) { pl.training.leave(p, true); break; }
                leaveMace(p);
            }
            case "vote" -> {
                if (p == null) return false;
                Place pl = placeOf(p);
                if (pl == null) { text.tell(p, "not-in"); return true; }
                // When Match.Mode.parse yields null, the vote is the same as the menu's middle
                // button.
                if (a.length < 2) voteMenu(p);
                else pl.lobby.vote(p, Match.Mode.parse(a[1]));
            }
            case "train", "training" -> {
                if (p == null) return false;
                Place pl = placeOf(p);
                if (pl == null) { text.tell(p, "not-in"); break; }
                // Training is refused while the player is in a running match.
                if (pl.match != null && pl.match.has(p)) { text.tell(p, "game.already"); break; }
                pl.training.join(p);
            }
            case "watch", "spectate" -> {
                if (p == null) return false;
                Place pl = placeOf(p);
                if (pl == null) { text.tell(p, "not-in"); break; }
                if (pl.match == null) { text.tell(p, "game.none"); break; }
                if (pl.match.has(p)) { text.tell(p, "game.already"); break; }
                // Watching needs a running match the player is not part of.
                pl.match.watch(p);
            }
            case "cosmetics" -> { if (p != null) cosmeticsMenu(p); }
            case "stats" -> {
                // A named lookup goes through stored records; with no name, only a player gets
                // their own stats.
                if (a.length >= 2) {
                    Optional<Stats.Record> r = stats.byName(a[1]);
                    if (r.isEmpty()) { text.tell(s, "stats.none", "player", a[1]); break; }
                    showStats(s, r.get());
                } else if (p != null) showStats(s, stats.of(p.getUniqueId(), p.getName()));
            }
            case "top" -> {
                String stat = a.length >= 2 ? a[1].toLowerCase(Locale.ROOT) : "wins";
                // An unknown stat falls back to wins.
                if (!STATS.contains(stat)) stat = "wins";
                s.sendMessage(text.get("top.header", "stat", stat.replace('-', ' ')));
                int i = 1;
                for (Stats.Record r : stats.top(stat, 10, 10)) {
                    double v = r.get(stat);
                    s.sendMessage(text.get("top.line", "place", i++, "player", r.name,
                        "value", stat.endsWith("rate") ? Text.number(Math.round(v)) + "%" : Text.number(v)));
                }
            }
            case "start" -> {
                if (!admin) return deny(s);
                // Admin commands act on the sender's room, or on the main room for the console or
                // an admin outside one.
                Place pl = p != null && placeOf(p) != null ? placeOf(p) : main;
                if (pl.match != null) { text.tell(s, "admin.running"); return true; }
                Match.Mode m = a.length >= 2 ? Match.Mode.parse(a[1]) : null;
                // "force" is read from the last argument, so "/mace start ffa force" works; it
                // lowers the needed count to one player.
                boolean force = a.length >= 2 && a[a.length - 1].equalsIgnoreCase("force");
                List<Player> in = pl.lobby.queuedPlayers();
                if (in.size() < (force ? 1 : pl.lobby.min())) {
                    text.tell(s, "admin.too-few", "min", pl.lobby.min());
                    return true;
                }
                // Only the first max players in queue order play: with 12 queued and a max of 10,
                // the last two stay queued.
                if (in.size() > pl.lobby.max()) in = new ArrayList<>(in.subList(0, pl.lobby.max()));
                Match.Mode mode = m != null ? m : pl.lobby.decide(in);
                // Players are removed from the lobby before the match starts.
                for (Player q : in) pl.lobby.forget(q);
                pl.startMatch(in, mode);
                text.tell(s, "admin.started");
            }
            case "stop" -> {
                if (!admin) return deny(s);
                Place pl = p != null && placeOf(p) != null ? placeOf(p) : main;
                if (pl.match == null) { text.tell(s, "game.none"); return true; }
                // Everyone in the room's world hears the stop, watchers included.
                text.tell(pl.world.getPlayers(), "admin.stopped");
                pl.match.close(true);
            }
            case "mode" -> {
                if (!admin) return deny(s);
                Place pl = p != null && placeOf(p) != null ? placeOf(p) : main;
                // No argument goes back to deciding the mode by vote.
                pl.nextMode = a.length >= 2 ? Match.Mode.parse(a[1]) : null;
                text.tell(s, "admin.next-mode", "mode", pl.nextMode == null ? "by vote" : pl.nextMode.label());
            }
            case "modifier", "modifiers" -> {
                if (a.length >= 2 && admin) {
                    Place pl = p != null && placeOf(p) != null ? placeOf(p) : main;
                    // "random" gives null and "none" an empty list; in either case any later
                    // arguments are ignored.
                    if (a[1].equalsIgnoreCase("random")) pl.nextModifiers = null;
                    else if (a[1].equalsIgnoreCase("none")) pl.nextModifiers = List.of();
                    else {
                        List<String> ids = new ArrayList<>();
                        // Every argument from the second on must be a known modifier; one unknown
                        // id aborts the whole command and leaves the previous setting.
                        for (int i = 1; i < a.length; i++) {
                            if (modifiers.get(a[i]) == null) {
                                text.tell(s, "admin.no-modifier", "id", a[i]);
                                return true;
                            }
                            ids.add(a[i]);
                        }
                        pl.nextModifiers = ids;
                    }
                    text.tell(s, "admin.next-modifiers", "modifiers",
                        pl.nextModifiers == null ? "random" : pl.nextModifiers.isEmpty() ? "none"
                            : String.join(", ", pl.nextModifiers));
                } else {
                    // Without arguments, or for non-admins, every modifier is listed.
                    for (Modifier m : modifiers.all().values())
                        s.sendMessage(text.get("game.modifier-line", "name", m.name + " (" + m.id + ")",
                            "description", m.description));
                }
            }
            case "preview" -> {
                if (!admin) return deny(s);
                if (a.length < 2) { text.tell(s, "admin.preview-usage"); return true; }
                Cosmetics.Item pose = cosmetics.poses().get(a[1]);
                Player who = a.length >= 3 ? getServer().getPlayerExact(a[2]) : p;
                if (pose == null || who == null) { text.tell(s, "admin.preview-usage"); return true; }
                Stats.Record r = stats.of(who.getUniqueId(), who.getName());
                // The pose is placed three blocks ahead along the horizontal view direction,
                // turned to face the player.
                Location at = who.getLocation().add(who.getLocation().getDirection().setY(0).normalize().multiply(3));
                at.setDirection(who.getLocation().toVector().subtract(at.toVector()));
                List<Entity> made = WinPoses.play(this, who, pose, cosmetics.helmetOf(who, r), at, 160);
                // Entities the pose made are removed after 200 ticks if they still exist.
                getServer().getScheduler().runTaskLater(this, () -> made.forEach(e -> {
                    if (e.isValid()) e.remove();
                }), 200L);
                text.tell(s, "admin.preview", "name", pose.name());
            }
            case "resetstats" -> {
                if (!admin) return deny(s);
                if (a.length < 2) return false;
                Optional<Stats.Record> r = stats.byName(a[1]);
                if (r.isEmpty()) { text.tell(s, "stats.none", "player", a[1]); return true; }
                // The record is found by name but reset by UUID.
                stats.reset(r.get().uuid);
                text.tell(s, "admin.reset", "player", a[1]);
            }
            case "reload" -> {
                if (!admin) return deny(s);
                // Config, board footer, cosmetics and lobby layouts are refreshed; the Text, Stats
                // and Modifiers objects are kept as they are.
                reloadConfig();
                boardTexts();
                cosmetics.load(getConfig());
                for (Place pl : places()) pl.lobby.build();
                text.tell(s, "admin.reloaded");
            }
            default -> {
                // Help comes from config lines; admins also get the admin help lines.
                for (String line : getConfig().getStringList("messages.help"))
                    s.sendMessage(Text.parse(line));
                if (admin) for (String line : getConfig().getStringList("messages.help-admin"))
                    s.sendMessage(Text.parse(line));
            }
        }
        return true;
    }

    /**
     * Returns true so Bukkit adds no usage message after the denial.
     */
    private boolean deny(CommandSender s) {
        text.tell(s, "admin.no-permission");
        return true;
    }

    /**
     * The first argument gets subcommand names, with admin ones only for admins; the second gets
     * values for some subcommands. For "modifier" (not "modifiers"), every later argument also
     * gets modifier ids, "random" and "none". The list is then filtered by the typed prefix,
     * ignoring case: "st" leaves "stats", plus "start" and "stop" for an admin.
     */
    public List<String> onTabComplete(CommandSender s, Command c, String label, String[] a) {
        List<String> opts = new ArrayList<>();
        if (a.length == 1) {
            opts.addAll(List.of("join", "leave", "vote", "train", "watch", "cosmetics", "stats", "top", "help"));
            if (s.hasPermission("shottymace.admin"))
                opts.addAll(List.of("start", "stop", "close", "enter", "play", "exit", "mode", "modifier",
                    "preview", "resetstats", "reload"));
        } else if (a.length == 2) {
            switch (a[0].toLowerCase(Locale.ROOT)) {
                case "vote", "mode", "start" -> opts.addAll(List.of("roulette", "ffa"));
                case "top" -> opts.addAll(STATS);
                case "preview" -> opts.addAll(cosmetics.poses().keySet());
                case "stats", "resetstats", "enter", "exit" ->
                    getServer().getOnlinePlayers().forEach(p -> opts.add(p.getName()));
                default -> {}
            }
        }
        if (a.length >= 2 && a[0].equalsIgnoreCase("modifier")) {
            opts.addAll(modifiers.all().keySet());
            opts.add("random");
            opts.add("none");
        }
        String last = a[a.length - 1].toLowerCase(Locale.ROOT);
        opts.removeIf(o -> !o.toLowerCase(Locale.ROOT).startsWith(last));
        return opts;
    }
}
