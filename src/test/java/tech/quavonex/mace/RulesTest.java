/*
 * Unit tests of the pure rules behind matches: roulette turn order and spin animation, modifier
 * rolls from a config, the mode choice, number and time formats, and cosmetic unlocks. Most tests
 * run many seeds so their claims hold whatever order a shuffle gives. fixed hands back a Random
 * with set answers to reach one exact branch.
 */
package tech.quavonex.mace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class RulesTest {
    /**
     * nextInt returns i capped at bound - 1, so fixed(999) on a bound of 1000 gives 999, the last
     * value; nextBoolean and nextDouble always give b and 0.5.
     */
    static Random fixed(int i, boolean b) {
        return new Random() {
            @Override public int nextInt(int bound) { return Math.min(i, bound - 1); }
            @Override public boolean nextBoolean() { return b; }
            @Override public double nextDouble() { return 0.5; }
        };
    }

    @Test void roulettePick() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID(), d = UUID.randomUUID();
        Map<UUID, Integer> turns = Map.of(a, 0, b, 0, c, 1, d, 0);
        for (int seed = 0; seed < 20; seed++) {
            Random r = new Random(seed);
            // Players with fewer turns come first, and the given set, a here, goes after everyone
            // else even with 0 turns. That gives b and d in either order, then c with 1 turn, then
            // a.
            List<UUID> got = Roulette.pick(List.of(a, b, c, d), turns, Set.of(a), 4, r);
            assertEquals(Set.of(b, d), Set.copyOf(got.subList(0, 2)));
            assertEquals(List.of(c, a), got.subList(2, 4));
            // When all are in the set, turns decide: b is missing from the map and counts as 0, so
            // it comes ahead of a with 1.
            assertEquals(List.of(b), Roulette.pick(List.of(a, b), Map.of(a, 1), Set.of(a, b), 1, r));
            // A count of 0 still gives one player, and a count of 9 is cut to the three there are,
            // without repeats.
            assertEquals(1, Roulette.pick(List.of(a, b, c), turns, Set.of(), 0, r).size());
            List<UUID> all = Roulette.pick(List.of(a, b, c), turns, Set.of(), 9, r);
            assertEquals(Set.of(a, b, c), new HashSet<>(all));
            assertEquals(3, all.size());
        }
        // An empty list gives an empty result for any count.
        assertEquals(List.of(), Roulette.pick(List.of(), turns, Set.of(), 2, new Random(1)));
    }

    @Test void spin() {
        // spin lists the slots shown, moving up one each step modulo the size and ending on the
        // target. With 5 slots, target 1 and 4 steps it runs 3, 4, 0, 1; with 0 steps it is just
        // the target.
        assertEquals(List.of(3, 4, 0, 1), Roulette.spin(5, 1, 4));
        assertEquals(List.of(2, 0, 1, 2, 0, 1, 2), Roulette.spin(3, 2, 7));
        assertEquals(List.of(2), Roulette.spin(4, 2, 0));
        // spinDelays gives when each step shows, with gaps growing 1, 2, 3, 4 so the last lands on
        // the total of 10; a single step lands on the total, 8.
        assertArrayEquals(new int[] {0, 1, 3, 6, 10}, Roulette.spinDelays(5, 0, 10));
        assertArrayEquals(new int[] {8}, Roulette.spinDelays(1, 2, 8));
    }

    /**
     * chance-none is 0 unless a test sets it, so no roll is skipped by chance; each key and value
     * pair after it goes under modifiers.
     */
    static YamlConfiguration cfg(Object... kv) {
        YamlConfiguration y = new YamlConfiguration();
        y.set("modifiers.chance-none", 0.0);
        for (int i = 0; i < kv.length; i += 2) y.set("modifiers." + kv[i], kv[i + 1]);
        return y;
    }

    /**
     * Turns the modifiers into their ids and fails on any id picked twice.
     */
    static Set<String> ids(List<Modifier> ms) {
        Set<String> s = new HashSet<>();
        for (Modifier m : ms) s.add(m.id);
        assertEquals(ms.size(), s.size(), "no repeats");
        return s;
    }

    @Test void rollDrainsPoolByGroupModeAndWeight() {
        // Asking for 30, more than exist, drains the whole pool. Weight 0, a negative weight and
        // being disabled each keep a modifier out.
        YamlConfiguration y = cfg("min", 30, "max", 30, "list.speed.weight", 0,
                "list.lights-out.enabled", false, "list.heavy-hitters.weight", -5);
        Modifiers mods = new Modifiers();
        for (int seed = 0; seed < 20; seed++) {
            for (Match.Mode mode : Match.Mode.values()) {
                List<Modifier> got = mods.roll(y, mode, new Random(seed));
                Set<String> groups = new HashSet<>();
                // Modifiers in a group exclude each other: each of the four groups gives exactly
                // one, while those with no group are not limited.
                for (Modifier m : got) assertTrue(m.group == null || groups.add(m.group), m.group);
                assertEquals(Set.of("floor", "shape", "gravity", "size"), groups);
                Set<String> s = ids(got);
                // The roulette pool holds 12 that can be picked and free-for-all holds 11.
                // one-punch appears only in free-for-all, and double-mace and mace-or-die only in
                // roulette.
                assertEquals(mode == Match.Mode.ROULETTE ? 12 : 11, s.size(), s.toString());
                for (String id : List.of("speed", "lights-out", "heavy-hitters")) assertFalse(s.contains(id));
                assertEquals(mode == Match.Mode.FFA, s.contains("one-punch"));
                assertEquals(mode == Match.Mode.ROULETTE, s.contains("double-mace") && s.contains("mace-or-die"));
            }
        }
    }

    @Test void rollWeightedWalk() {
        // With only speed and tnt-rain left and tnt-rain weighing 990, roll 9 picks speed and roll
        // 10 picks tnt-rain. So the walk meets speed first, covering rolls 0 to 9, and 999, the
        // last roll, is still tnt-rain.
        YamlConfiguration y = cfg("min", 1, "max", 1, "list.tnt-rain.weight", 990);
        Modifiers mods = new Modifiers();
        for (String id : mods.all().keySet()) {
            if (!id.equals("speed") && !id.equals("tnt-rain")) y.set("modifiers.list." + id + ".enabled", false);
        }
        assertEquals(Set.of("speed"), ids(mods.roll(y, Match.Mode.FFA, fixed(9, true))));
        assertEquals(Set.of("tnt-rain"), ids(mods.roll(y, Match.Mode.FFA, fixed(10, true))));
        assertEquals(Set.of("tnt-rain"), ids(mods.roll(y, Match.Mode.FFA, fixed(999, true))));
    }

    @Test void rollCount() {
        Modifiers mods = new Modifiers();
        Set<Integer> sizes = new HashSet<>();
        for (int seed = 0; seed < 40; seed++) {
            sizes.add(mods.roll(cfg("min", 2, "max", 3), Match.Mode.FFA, new Random(seed)).size());
            // A min above max gives exactly min, 3; a chance-none of 1, or modifiers turned off as
            // a whole, gives none.
            assertEquals(3, mods.roll(cfg("min", 3, "max", 1), Match.Mode.FFA, new Random(seed)).size());
            assertEquals(0, mods.roll(cfg("min", 3, "chance-none", 1.0), Match.Mode.FFA, new Random(seed)).size());
            assertEquals(0, mods.roll(cfg("min", 3, "enabled", false), Match.Mode.FFA, new Random(seed)).size());
        }
        // Over 40 seeds, a range of 2 to 3 yields both counts.
        assertEquals(Set.of(2, 3), sizes);
    }

    @Test void modePick() {
        // The two numbers are roulette votes and free-for-all votes, and a mode name, in any case,
        // overrides them.
        assertEquals(Match.Mode.FFA, QuavonexMace.pick("ffa", 5, 0, fixed(0, true)));
        assertEquals(Match.Mode.ROULETTE, QuavonexMace.pick("Roulette", 0, 5, fixed(0, false)));
        assertEquals(Match.Mode.ROULETTE, QuavonexMace.pick("vote", 3, 2, fixed(0, false)));
        assertEquals(Match.Mode.FFA, QuavonexMace.pick("vote", 1, 4, fixed(0, true)));
        // A tie of 2 each is settled by nextBoolean, true for roulette and false for free-for-all;
        // random ignores the votes and follows the same coin.
        assertEquals(Match.Mode.ROULETTE, QuavonexMace.pick("vote", 2, 2, fixed(0, true)));
        assertEquals(Match.Mode.FFA, QuavonexMace.pick("vote", 2, 2, fixed(0, false)));
        assertEquals(Match.Mode.FFA, QuavonexMace.pick("random", 5, 0, fixed(0, false)));
    }

    @Test void formats() {
        // hearts halves health and rounds to a half: 7.4 gives 3.7 and then 3.5, 7.5 gives 3.75
        // and then 4, and whole results show no decimal.
        assertEquals("3.5", Match.hearts(7.4));
        assertEquals("4", Match.hearts(7.5));
        assertEquals("10", Match.hearts(20));
        // clock writes seconds as m:ss, 549 as 9:09 and 610 as 10:10, with negatives clamped to
        // 0:00.
        assertEquals("9:09", Text.clock(549));
        assertEquals("10:10", Text.clock(610));
        assertEquals("0:00", Text.clock(-5));
        // number drops a trailing .0 and keeps at most one decimal, with 7.25 rounding up to 7.3.
        assertEquals("7", Text.number(7.0));
        assertEquals("7.3", Text.number(7.25));
        assertEquals("-3", Text.number(-3));
    }

    @Test void cosmetics() {
        YamlConfiguration y = new YamlConfiguration();
        // The none helmet has no requirements. gold needs 25 wins, a best streak of 3 and a kdr of
        // 20, with the key Best-Streak read regardless of case. crown can only be had by
        // permission.
        y.set("cosmetics.helmets.none.item", "BARRIER");
        y.set("cosmetics.helmets.gold.item", "GOLDEN_HELMET");
        y.set("cosmetics.helmets.gold.requires.wins", 25);
        y.set("cosmetics.helmets.gold.requires.Best-Streak", 3);
        y.set("cosmetics.helmets.gold.requires.kdr", 20);
        y.set("cosmetics.helmets.crown.store-only", true);
        Cosmetics cos = new Cosmetics();
        cos.load(y);
        Cosmetics.Item gold = cos.helmets().get("gold"), crown = cos.helmets().get("crown");
        Player ann = new Player("Ann", null), bob = new Player("Bob", null), cid = new Player("Cid", null);
        bob.addPermission("shottymace.cosmetic.crown");
        cid.addPermission("shottymace.cosmetic.*");
        Stats.Record r = new Stats.Record(UUID.randomUUID()), none = new Stats.Record(UUID.randomUUID());
        r.wins = 14;
        r.bestStreak = 5;
        r.kills = 29;
        r.deaths = 2;
        // Progress shows each requirement as have/need: 14 wins, a best streak of 5 capped at 3,
        // and 29 knockouts over 2 deaths, which is 14.5 and shown as 14.
        assertEquals(List.of("14/25 wins", "3/3 best streak", "14/20 kdr"), Cosmetics.progress(r, gold));
        r.helmet = "gold";
        // A chosen helmet that is still locked is worn as none.
        assertEquals("none", cos.helmetOf(ann, r).id());
        r.wins = 25;
        assertFalse(cos.unlocked(ann, r, gold));
        // Only at 40 knockouts, a kdr of 20, are all three met. Checks are live, so a best streak
        // dropping to 2 locks gold again.
        r.kills = 40;
        assertTrue(cos.unlocked(ann, r, gold));
        assertEquals("gold", cos.helmetOf(ann, r).id());
        r.bestStreak = 2;
        assertFalse(cos.unlocked(ann, r, gold));
        assertFalse(cos.unlocked(ann, r, crown));
        // The per-helmet permission unlocks just crown, while the wildcard unlocks every helmet
        // whatever its requirements.
        assertTrue(cos.unlocked(bob, none, crown));
        assertFalse(cos.unlocked(bob, none, gold));
        assertTrue(cos.unlocked(cid, none, crown) && cos.unlocked(cid, none, gold));
        none.helmet = "crown";
        assertEquals("crown", cos.helmetOf(bob, none).id());
        assertEquals("none", cos.helmetOf(ann, none).id());
        // An id with no helmet in the config falls back to none.
        none.helmet = "gone";
        assertEquals("none", cos.helmetOf(cid, none).id());
    }
}
