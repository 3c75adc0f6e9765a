/*
 * Keeps per-player game totals in memory, keyed by UUID, and writes them to a YAML file with one
 * subsection per UUID under "players". load replaces the map from the file. of, add, choose and
 * reset change records and set a dirty flag, and save writes the file only while that flag is set,
 * then clears it. Readers use find, byName and top, which ranks records by a stat name resolved
 * through Record.get.
 */
package tech.quavonex.mace;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Per-player records, persisted to a YAML file. */
final class Stats {
    private final File file;
    private final Map<UUID, Record> records = new HashMap<>();
    /**
     * Set by of, add, choose and reset; fields written straight onto a returned Record do not set
     * it, so save skips such changes until something else marks the store dirty.
     */
    private boolean dirty;

    Stats(File file) {
        this.file = file;
    }

    /**
     * Callers get the same instance that sits in the map, so changes to its fields change the
     * stored record directly.
     */
    static final class Record {
        final UUID uuid;
        String name = "";
        int games;
        int wins;
        int winsRoulette;
        int winsFfa;
        int kills;
        int deaths;
        int smashes;
        int misses;
        int turns;
        int streak;
        int bestStreak;
        String helmet = "";
        String pose = "";

        Record(UUID uuid) {
            this.uuid = uuid;
        }

        /**
         * Percent of turns that landed a smash, e.g. 3 smashes over 12 turns gives 25.0; zero
         * turns yields 0 instead of dividing by zero.
         */
        double hitRate() {
            return turns == 0 ? 0 : 100.0 * smashes / turns;
        }

        /**
         * Percent of games won; zero games yields 0.
         */
        double winRate() {
            return games == 0 ? 0 : 100.0 * wins / games;
        }

        /**
         * With no deaths the ratio is the raw kill count, so 5 kills and 0 deaths scores 5.0, the
         * same as 10 kills and 2 deaths.
         */
        double kdr() {
            return deaths == 0 ? kills : (double) kills / deaths;
        }

        /**
         * Takes the YAML key names in any case, plus the three derived rates; an unknown name
         * returns 0, which top treats as non-positive and drops.
         */
        double get(String stat) {
            return switch (stat.toLowerCase(Locale.ROOT)) {
                case "games" -> games;
                case "wins" -> wins;
                case "wins-roulette" -> winsRoulette;
                case "wins-ffa" -> winsFfa;
                case "kills" -> kills;
                case "deaths" -> deaths;
                case "smashes" -> smashes;
                case "misses" -> misses;
                case "turns" -> turns;
                case "streak" -> streak;
                case "best-streak" -> bestStreak;
                case "hit-rate" -> hitRate();
                case "win-rate" -> winRate();
                case "kdr" -> kdr();
                default -> 0;
            };
        }
    }

    /** What one finished game adds to the records. */
    record Result(int kills, int smashes, int misses, int turns,
                  boolean died, boolean won, boolean roulette) {
    }

    /**
     * Clears first, so a missing file or missing "players" section leaves an empty map. Keys that
     * are not UUIDs and entries that are not sections are skipped; absent numbers read as 0 and
     * absent strings as "".
     */
    void load() {
        records.clear();
        if (!file.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = y.getConfigurationSection("players");
        if (players == null) return;
        for (String key : players.getKeys(false)) {
            UUID u;
            try {
                u = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }
            ConfigurationSection s = players.getConfigurationSection(key);
            if (s == null) continue;
            Record r = new Record(u);
            r.name = s.getString("name", "");
            r.games = s.getInt("games");
            r.wins = s.getInt("wins");
            r.winsRoulette = s.getInt("wins-roulette");
            r.winsFfa = s.getInt("wins-ffa");
            r.kills = s.getInt("kills");
            r.deaths = s.getInt("deaths");
            r.smashes = s.getInt("smashes");
            r.misses = s.getInt("misses");
            r.turns = s.getInt("turns");
            r.streak = s.getInt("streak");
            r.bestStreak = s.getInt("best-streak");
            r.helmet = s.getString("helmet", "");
            r.pose = s.getString("pose", "");
            records.put(u, r);
        }
    }

    /**
     * Builds a fresh document from the map, so reset records vanish from the file, and empty
     * helmet or pose values are left out and read back as "". It writes a sibling ".tmp" file and
     * then replaces the target, so a failed write leaves the old file in place. dirty clears only
     * after the move succeeds, so an IOException leaves the data marked unsaved.
     */
    synchronized void save() throws IOException {
        if (!dirty) return;
        YamlConfiguration y = new YamlConfiguration();
        for (Record r : records.values()) {
            String k = "players." + r.uuid;
            y.set(k + ".name", r.name);
            y.set(k + ".games", r.games);
            y.set(k + ".wins", r.wins);
            y.set(k + ".wins-roulette", r.winsRoulette);
            y.set(k + ".wins-ffa", r.winsFfa);
            y.set(k + ".kills", r.kills);
            y.set(k + ".deaths", r.deaths);
            y.set(k + ".smashes", r.smashes);
            y.set(k + ".misses", r.misses);
            y.set(k + ".turns", r.turns);
            y.set(k + ".streak", r.streak);
            y.set(k + ".best-streak", r.bestStreak);
            if (!r.helmet.isEmpty()) y.set(k + ".helmet", r.helmet);
            if (!r.pose.isEmpty()) y.set(k + ".pose", r.pose);
        }
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        y.save(tmp);
        // renameTo can fail when the target already exists; the move then replaces it.
        if (!tmp.renameTo(file))
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        dirty = false;
    }

    boolean dirty() { return dirty; }

    /**
     * Creates an empty record the first time a UUID is seen, but creation alone does not set
     * dirty; only a changed name does. A null name keeps the stored one.
     */
    Record of(UUID uuid, String name) {
        Record r = records.computeIfAbsent(uuid, Record::new);
        if (name != null && !name.equals(r.name)) {
            r.name = name;
            dirty = true;
        }
        return r;
    }

    Optional<Record> find(UUID uuid) {
        return Optional.ofNullable(records.get(uuid));
    }

    /**
     * Linear, case-insensitive scan; if two records share a name, whichever one HashMap iteration
     * reaches first is returned.
     */
    Optional<Record> byName(String name) {
        for (Record r : records.values())
            if (r.name.equalsIgnoreCase(name)) return Optional.of(r);
        return Optional.empty();
    }

    /**
     * Each call counts one game. A won game counts as either roulette or FFA, and extends the
     * streak, raising best-streak when it is passed; any other result resets the streak. For
     * example, streak 2 and best 2, then a win gives 3 and 3, then a loss gives 0 and 3.
     */
    void add(UUID uuid, String name, Result g) {
        Record r = of(uuid, name);
        r.games++;
        r.kills += g.kills();
        r.smashes += g.smashes();
        r.misses += g.misses();
        r.turns += g.turns();
        if (g.died()) r.deaths++;
        if (g.won()) {
            r.wins++;
            if (g.roulette()) r.winsRoulette++;
            else r.winsFfa++;
            r.streak++;
            r.bestStreak = Math.max(r.bestStreak, r.streak);
        } else {
            r.streak = 0;
        }
        dirty = true;
    }

    /**
     * A null helmet or pose leaves that choice as it was; dirty is set even when both are null.
     */
    void choose(UUID uuid, String name, String helmet, String pose) {
        Record r = of(uuid, name);
        if (helmet != null) r.helmet = helmet;
        if (pose != null) r.pose = pose;
        dirty = true;
    }

    /**
     * Only removing an existing record marks the store dirty.
     */
    void reset(UUID uuid) {
        if (records.remove(uuid) != null) dirty = true;
    }

    /** Fresh list of the top {@code n} records with a positive value for a stat. */
    List<Record> top(String stat, int n, int minTurns) {
        // Hit-rate ranks only players with at least minTurns turns, e.g. with minTurns 10, a
        // player with 1 smash in 1 turn (100%) is left out.
        List<Record> list = new ArrayList<>();
        for (Record r : records.values()) {
            if (stat.equals("hit-rate") && r.turns < minTurns) continue;
            if (r.get(stat) <= 0) continue;
            list.add(r);
        }
        // Highest value first; equal values are ordered by lowercase name.
        list.sort(Comparator.comparingDouble((Record r) -> r.get(stat)).reversed()
                .thenComparing(r -> r.name.toLowerCase(Locale.ROOT)));
        // The head is copied out of subList, so the result does not share storage with the working
        // list.
        return list.size() > n ? new ArrayList<>(list.subList(0, n)) : list;
    }

    int size() { return records.size(); }
}
