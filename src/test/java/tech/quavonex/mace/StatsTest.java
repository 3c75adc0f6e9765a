/*
 * Tests the stats store on a temporary file: adding match results, building boards, and saving,
 * loading and resetting records. A record reads its counters through get by their stats.yml key
 * names, listed in COUNTERS.
 */
package tech.quavonex.mace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsTest {
    static final List<String> COUNTERS = List.of("games", "wins", "wins-roulette", "wins-ffa", "kills", "deaths",
            "smashes", "misses", "turns", "streak", "best-streak");
    @TempDir Path dir;

    @Test void add() {
        Stats s = new Stats(dir.resolve("stats.yml").toFile());
        UUID u = UUID.randomUUID();
        // Traced from the totals, Result holds knockouts, smashes, misses, turns, died, won and
        // roulette. Games 1, 2 and 4 are wins, game 1 being the roulette one, and the loss in game
        // 3 breaks the streak, which ends at 1 with a best of 2.
        s.add(u, "Ann", new Stats.Result(2, 3, 1, 4, false, true, true));
        s.add(u, "Ann", new Stats.Result(1, 0, 2, 2, false, true, false));
        s.add(u, "Ann", new Stats.Result(0, 1, 0, 1, true, false, true));
        s.add(u, "Ann", new Stats.Result(0, 0, 0, 0, false, true, false));
        Stats.Record r = s.find(u).orElseThrow();
        List<Double> got = new ArrayList<>();
        for (String k : COUNTERS) got.add(r.get(k));
        assertEquals(List.of(4.0, 3.0, 1.0, 2.0, 3.0, 1.0, 4.0, 3.0, 7.0, 1.0, 2.0), got);
    }

    static String names(List<Stats.Record> rs) {
        List<String> out = new ArrayList<>();
        for (Stats.Record r : rs) out.add(r.name);
        return String.join(",", out);
    }

    @Test void top() {
        Stats s = new Stats(dir.resolve("stats.yml").toFile());
        Stats.Record ann = s.of(UUID.randomUUID(), "ann"), bob = s.of(UUID.randomUUID(), "Bob"),
                cid = s.of(UUID.randomUUID(), "Cid");
        // Dee has games but no wins and stays off the wins board; on the tie at 3, ann is listed
        // ahead of Bob.
        s.of(UUID.randomUUID(), "Dee").games = 1;
        ann.wins = bob.wins = 3;
        cid.wins = 5;
        ann.smashes = 3; ann.turns = 4;
        bob.smashes = 1; bob.turns = 3;
        cid.smashes = 1; cid.turns = 1;
        assertEquals("Cid,ann,Bob", names(s.top("wins", 10, 0)));
        assertEquals("Cid,ann", names(s.top("wins", 2, 0)));
        // The last argument is a minimum of turns for hit rate, so Cid with 1 turn is left out and
        // ann's 3 of 4 beats Bob's 1 of 3. The smashes board keeps Cid despite his single turn.
        assertEquals("ann,Bob", names(s.top("hit-rate", 10, 3)));
        assertEquals("ann,Bob,Cid", names(s.top("smashes", 10, 3)));
    }

    @Test void saveLoadReset() throws Exception {
        File f = dir.resolve("stats.yml").toFile();
        Stats s = new Stats(f);
        UUID u = UUID.randomUUID();
        Stats.Record r = s.of(u, "Ann");
        r.games = 1; r.wins = 2; r.winsRoulette = 3; r.winsFfa = 4; r.kills = 5; r.deaths = 6;
        r.smashes = 7; r.misses = 8; r.turns = 9; r.streak = 10; r.bestStreak = 11;
        // Chooses helmet gold and leaves the pose unset, which loads back as an empty string.
        s.choose(u, null, "gold", null);
        s.save();
        // Appends an entry whose key is not a UUID; load skips it, so Zed is never found.
        Files.writeString(f.toPath(), "  not-a-uuid:\n    name: Zed\n    games: 5\n", StandardOpenOption.APPEND);
        Stats t = new Stats(f);
        // A record made before load is dropped by the load, leaving size 1.
        t.of(UUID.randomUUID(), null);
        t.load();
        assertEquals(1, t.size());
        // Name lookup ignores case but needs the whole name: ANN finds Ann, and An finds nothing.
        Stats.Record l = t.byName("ANN").orElseThrow();
        for (String k : COUNTERS) assertEquals(r.get(k), l.get(k), k);
        assertEquals(List.of(u, "gold", ""), List.of(l.uuid, l.helmet, l.pose));
        assertTrue(t.byName("Zed").isEmpty());
        assertTrue(t.byName("An").isEmpty());
        // With nothing changed since the last save or load, save writes nothing, so the deleted
        // file stays gone.
        Files.delete(f.toPath());
        s.save();
        t.save();
        assertFalse(f.exists());
        // Resetting an unknown id changes nothing, while resetting u removes the record and marks
        // the store for saving.
        t.reset(UUID.randomUUID());
        assertFalse(t.dirty());
        t.reset(u);
        assertTrue(t.dirty() && t.find(u).isEmpty());
        t.save();
        t.load();
        assertEquals(0, t.size());
    }
}
