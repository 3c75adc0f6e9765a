/*
 * Drives the plugin end to end through the Run console, one test per feature. Each test boots a
 * server in a fresh temporary folder, sometimes seeded with a stats.yml or extra config lines. It
 * then types console lines such as joins, commands, hotbar uses and waits, and checks the printed
 * transcript. Run.lines returns only what was printed since its previous call, so each assertion
 * looks at the batch just run. Later batches build on the world the earlier ones left.
 */
package tech.quavonex.mace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the rooms, the records and the boards, run as a user runs it: through the console. */
class RoomJobsTest {
    /**
     * JUnit gives each test its own empty folder, so no stats or config carry over between tests.
     */
    @TempDir Path dir;

    /** Records for Ann (the id the stand-in gives her name) and for Zed. */
    static final String RECORDS = "players:\n"
            + "  797bad90-405a-3b0c-bc6e-c386fcab7958: {name: Ann, games: 4, wins: 3, wins-roulette: 2, wins-ffa: 1,"
            + " kills: 5, deaths: 1, smashes: 6, misses: 2, turns: 12, streak: 2, best-streak: 3}\n"
            + "  22222222-2222-2222-2222-222222222222: {name: Zed, games: 2, wins: 1, wins-ffa: 1, kills: 7}\n";

    /** A console started on a data folder that already holds the given stats.yml. */
    private Run withStats(String yml, String... settings) throws Exception {
        // The folder must be the same plugins/QuavonexMace that Run uses, and the file must exist
        // before Run boots so the plugin loads it at start.
        Path data = Files.createDirectories(dir.resolve("plugins/QuavonexMace"));
        Files.writeString(data.resolve("stats.yml"), yml);
        return new Run(dir, settings);
    }

    /**
     * Keeps only the lines with the given prefix, such as one player's chat or the look lines, so
     * a test can count or index them.
     */
    private static List<String> linesOf(String out, String start) {
        return out.lines().filter(l -> l.startsWith(start)).toList();
    }

    @Test void stats() throws Exception {
        Run run = withStats(RECORDS);
        // Slot 5 of the hotbar shows the user's own record, while /mace stats finds another's by
        // name regardless of case, as zed finds Zed.
        String out = run.lines("join Ann", "join Bob", "Ann /mace play", "use Ann 5", "Bob /mace stats zed",
                "Bob /mace stats Nobody");
        // Ann's numbers trace as 3 wins of 4 games is 75%, 5 knockouts over 1 death is ratio 5,
        // and 6 smashes in 12 turns is 50%.
        assertTrue(out.contains("> use Ann 5\n[Ann] Ann\n[Ann] Games 4, wins 3 (roulette 2, free-for-all 1), 75%\n"
                + "[Ann] Knockouts 5, deaths 1, ratio 5\n[Ann] Smashes 6 in 12 turns (50%), misses 2\n"
                + "[Ann] Streak 2, best 3\n"), out);
        // Zed has no deaths, and his ratio comes out equal to his 7 knockouts; his missing
        // counters show as 0.
        assertTrue(out.contains("[Bob] Zed\n[Bob] Games 2, wins 1 (roulette 0, free-for-all 1), 50%\n"
                + "[Bob] Knockouts 7, deaths 0, ratio 7\n[Bob] Smashes 0 in 0 turns (0%), misses 0\n"), out);
        assertTrue(out.contains("> Bob /mace stats Nobody\n[Bob] [Mace] No record for Nobody.\n"), out);
    }

    /**
     * Builds eleven records P1 to P11, where Pi has i wins and i smashes in 20 turns; the id
     * suffix 10 + i always has two digits, so each key is a valid UUID.
     */
    @Test void top() throws Exception {
        StringBuilder yml = new StringBuilder("players:\n");
        for (int i = 1; i <= 11; i++) {
            yml.append("  00000000-0000-0000-0000-0000000000").append(10 + i).append(": {name: P").append(i)
                    .append(", games: 20, wins: ").append(i).append(", turns: 20, smashes: ").append(i).append("}\n");
        }
        Run run = withStats(yml.toString());
        String out = run.lines("/mace top");
        // A board lists ten players at most: the heading plus ten entries make the eleven console
        // lines counted below, and P1, with the fewest wins, is left off.
        assertTrue(out.contains("[console] Top players by wins\n[console] 1. P11 11\n[console] 2. P10 10\n"), out);
        assertTrue(out.contains("[console] 10. P2 2\n"), out);
        assertEquals(11, linesOf(out, "[console]").size(), out);
        out = run.lines("/mace top hit-rate", "/mace top nonsense");
        // Hit rate is smashes over turns: P11 has 11 of 20, 55%, and P10 has 10 of 20, 50%.
        assertTrue(out.contains("[console] Top players by hit rate\n[console] 1. P11 55%\n[console] 2. P10 50%\n"),
                out);
        // A board name it does not know falls back to wins rather than giving an error.
        assertTrue(out.contains("> /mace top nonsense\n[console] Top players by wins\n[console] 1. P11 11\n"), out);
    }

    @Test void resetStats() throws Exception {
        Run run = withStats(RECORDS);
        // Reset echoes the name as typed and removes the record at once, so a second reset of the
        // same player finds nothing.
        String out = run.lines("/mace resetstats zed", "/mace stats Zed", "/mace resetstats Zed");
        assertTrue(out.contains("[console] [Mace] The record of zed is gone.\n"
                + "> /mace stats Zed\n[console] [Mace] No record for Zed.\n"), out);
        assertTrue(out.contains("> /mace resetstats Zed\n[console] [Mace] No record for Zed.\n"), out);
        // Stopping saves, so the file read afterwards shows the reset kept on disk while Ann's
        // record stays.
        run.stop();
        String saved = run.file("stats.yml");
        assertFalse(saved.contains("Zed"), saved);
        assertTrue(saved.contains("name: Ann"), saved);
    }

    @Test void reload() throws Exception {
        // Without settings Run writes no config.yml, yet the test reads and edits one below, so
        // the boot puts the shipped file in the data folder.
        Run run = new Run(dir);
        // Standing in the lobby shows the sidebar footer and the lobby floor block under her; the
        // preview completion for b lists black-hole.
        String out = run.lines("join Ann", "Ann /mace play", "move Ann 3 100 3", "wait 1", "look Ann",
                "tab Ann /mace preview b");
        assertTrue(out.contains("[look]   quavonex.tech\n[look] standing on: POLISHED_DEEPSLATE"), out);
        assertTrue(out.contains("[tab] black-hole\n"), out);
        Path cfg = dir.resolve("plugins/QuavonexMace/config.yml");
        // Changes three things for reload to pick up: the footer text, the key black-hole renamed
        // to vortex, and a lobby floor block appended as its own section.
        Files.writeString(cfg, Files.readString(cfg).replace("quavonex.tech", "reloaded.tech")
                .replace("    black-hole:", "    vortex:") + "\nlobby:\n  floor: GOLD_BLOCK\n");
        // Reload needs op, and the wait of one lets the rebuilt lobby and sidebar show before the
        // look.
        out = run.lines("op Ann", "Ann /mace reload", "wait 1", "look Ann", "tab Ann /mace preview ");
        assertTrue(out.contains("> Ann /mace reload\n[Ann] [Mace] config.yml was read again.\n"), out);
        assertTrue(out.contains("[look]   reloaded.tech\n[look] standing on: GOLD_BLOCK"), out);
        // The preview list follows config order, so vortex sits at the end where black-hole was.
        assertTrue(out.contains("[tab] fireworks lightning levitate totem confetti dragon vortex\n"), out);
    }

    @Test void tabCompletion() throws Exception {
        Run run = new Run(dir);
        // Each tab line answers one tab command in order, so the indexes below follow the list of
        // commands.
        List<String> tabs = linesOf(run.lines("join Ann", "join Bob", "tab Ann /mace ", "op Ann", "tab Ann /mace ",
                "tab Ann /mace re", "tab Ann /mace vote ", "tab Ann /mace top w", "tab Ann /mace preview ",
                "tab Ann /mace stats B", "tab Ann /mace modifier none s"), "[tab]");
        String everyone = "[tab] join leave vote train watch cosmetics stats top help";
        // Before op, Ann sees only the commands for everyone, with no reload.
        assertTrue(tabs.get(0).startsWith(everyone) && !tabs.get(0).contains("reload"), tabs.get(0));
        // After op, the same list goes on with the admin commands, reload last.
        assertTrue(tabs.get(1).startsWith(everyone) && tabs.get(1).contains(" start stop close ")
                && tabs.get(1).endsWith(" mode modifier preview resetstats reload"), tabs.get(1));
        // Completions filter by the typed prefix. re gives the two admin commands starting with
        // it, top w leaves out hit-rate, and stats B lists online players starting with B. After
        // modifier none, the next word still completes modifier ids, here the four starting with
        // s.
        assertEquals(List.of("[tab] resetstats reload", "[tab] roulette ffa", "[tab] wins win-rate",
                "[tab] fireworks lightning levitate totem confetti dragon black-hole", "[tab] Bob",
                "[tab] slime-floor soul-floor super-jump speed"), tabs.subList(2, 8));
    }

    @Test void adminOnly() throws Exception {
        Run run = new Run(dir);
        List<String> admin = List.of("close", "start ffa force", "stop", "mode ffa", "preview fireworks",
                "resetstats Ann", "reload");
        // Ann is in the room but not op, so each admin command gets only the refusal line, which
        // is checked as the whole output.
        run.lines("join Ann", "Ann /mace play");
        for (String c : admin) {
            String out = run.lines("Ann /mace " + c);
            assertEquals("> Ann /mace " + c + "\n[Ann] [Mace] You may not do that.\n", out);
        }
        // The admin permission alone, without op, is enough to set the mode.
        String out = run.lines("perm Ann shottymace.admin", "Ann /mace mode ffa");
        assertTrue(out.contains("[Ann] [Mace] The next match's mode: Free-for-all."), out);
    }

    @Test void lobbyItems() throws Exception {
        Run run = new Run(dir);
        // Walks the lobby hotbar by slot: 0 leaves the queue that /mace play joined, 1 opens the
        // vote menu, 4 the cosmetics menu, and 6 answers that no match runs.
        String out = run.lines("join Ann", "join Bob", "Ann /mace play", "use Ann 0", "use Ann 1", "look Ann");
        assertTrue(out.contains("> use Ann 0\n[Ann] [Mace] You left the queue.\n"), out);
        assertTrue(out.contains("[look] open: Vote for the next mode"), out);
        out = run.lines("use Ann 4", "look Ann", "use Ann 6");
        assertTrue(out.contains("[look] open: Cosmetics"), out);
        assertTrue(out.contains("> use Ann 6\n[Ann] [Mace] No match is running.\n"), out);
        // Slot 3 gives a hotbar whose slot 8 is a red bed, and using that bed brings Ann back to
        // the room spawn at 0.5 100 0.5.
        out = run.lines("use Ann 3", "look Ann", "use Ann 8", "look Ann");
        assertTrue(out.contains("[look] slot 8: RED_BED x1 \"Back to the lobby\""), out);
        assertTrue(out.contains("> look Ann\n[look] Ann in shottymace at 0.5 100 0.5,"), out);
        // Using slot 8 again, from the lobby, sends her to the main world's spawn centred on the
        // block, and the look lists no hotbar items any more.
        out = run.lines("use Ann 8", "wait 3", "look Ann");
        assertTrue(out.contains("[look] Ann in world at 0.5 64 0.5,"), out);
        assertFalse(out.contains("[look] slot"), out);
        // After the console moves Bob to the main world, slot 5 prints no record and the look
        // lists no slot 5 item, while the cosmetics chest is still in slot 4.
        out = run.lines("Bob /mace play", "world Bob world", "use Bob 5", "look Bob");
        assertFalse(out.contains("[Bob] Games") || out.contains("[look] slot 5"), out);
        assertTrue(out.contains("[look] slot 4: CHEST x1 \"Cosmetics\""), out);
    }

    @Test void boards() throws Exception {
        // Boards turn their page every 3 seconds here, so the waits below can step through the
        // pages.
        Run run = withStats(RECORDS, "leaderboard:", "  page-seconds: 3");
        String out = run.lines("join Ann", "Ann /mace play", "entities Ann", "wait 1", "look Ann");
        // The floating board shows one page as a single line with entries split by bars, here Ann
        // with 3 wins and Zed with 1.
        assertTrue(out.contains("[shottymace-board] \"Most wins | 1. Ann 3 | 2. Zed 1\""), out);
        assertTrue(out.contains("[look] sidebar: Mace Roulette\n"), out);
        // The blank sidebar lines differ in their count of spaces, because a Bukkit scoreboard
        // keeps each entry text only once. In the lobby the sidebar shows the queue with Ann
        // queued, then her wins, knockouts and streak from the records.
        assertTrue(out.contains("\n[look]    \n[look]   Waiting: 1/2\n[look]   Queue: 1 (in)\n[look]   Votes: 0 / 0\n"
                + "[look]     \n[look]   Wins: 3\n[look]   Knockouts: 5\n[look]   Streak: 2\n[look]      \n"
                + "[look]   quavonex.tech\n"), out);
        out = run.lines("wait 2", "entities Ann", "wait 3", "entities Ann");
        // After 3 seconds the board shows knockouts, with Zed's 7 ahead of Ann's 5. Three seconds
        // later it shows hit rate, where only Ann is listed because Zed has no turns.
        assertTrue(out.contains("[shottymace-board] \"Most knockouts | 1. Zed 7 | 2. Ann 5\""), out);
        assertTrue(out.contains("[shottymace-board] \"Best hit rate | 1. Ann 50%\""), out);
        // Once a free-for-all starts, the sidebar switches to match lines: mode, players alive,
        // time and floor, then Ann's knockouts in this match.
        out = run.lines("join Bob", "Bob /mace play", "/mace modifier none", "/mace start ffa", "wait 1", "look Ann");
        assertTrue(out.contains("\n[look]    \n[look]   Mode: Free-for-all\n[look]   Alive: 2/2\n[look]   Time: 0:00\n"
                + "[look]   Floor: 10\n[look]     \n[look]   Knockouts: 0\n[look]       \n[look]   quavonex.tech\n"), out);
    }

    @Test void roomRules() throws Exception {
        Run run = new Run(dir);
        // With both players in the room, each action is fired as an event and the console prints
        // whether it was cancelled; the loop checks every one the room forbids.
        String out = run.lines("join Ann", "join Bob", "Ann /mace play", "Bob /mace play", "do Ann drop", "do Ann pickup",
                "do Ann swap", "click Ann 5", "click Ann 20", "do Ann break", "do Ann place", "do Ann land", "do Ann weather",
                "do Ann spawn", "use Ann 1", "do Ann drag", "hurt Ann FALL 4", "hit Bob Ann 4", "do Ann explode");
        for (String s : List.of("drop", "pickup", "swap", "click 5", "click 20", "break", "place", "land", "weather",
                "spawn", "drag", "hurt", "hit Ann")) {
            assertTrue(out.contains("[server] " + s + ": cancelled\n"), s + "\n" + out);
        }
        // Explosions go ahead but break no blocks.
        assertTrue(out.contains("[server] explode: allowed\n[server] 0 blocks would break\n"), out);
        // Food is set straight on the player. The hunger event is cancelled, and the look shows
        // food back at 20, with adventure mode and full health.
        Bukkit.getServer().getPlayerExact("Ann").setFoodLevel(5);
        out = run.lines("do Ann hunger", "look Ann", "op Ann");
        assertTrue(out.contains("[server] hunger: cancelled\n> look Ann\n[look] Ann in shottymace at 0.5 100 0.5, "
                + "ADVENTURE, health 20, food 20,"), out);
        Bukkit.getServer().getPlayerExact("Ann").setGameMode(GameMode.CREATIVE);
        // In creative, breaking and placing are let through, but hitting the mannequin made by the
        // preview stays cancelled.
        out = run.lines("do Ann break", "do Ann place", "/mace preview fireworks Ann", "hit Ann mannequin 5");
        assertTrue(out.contains("[server] break: allowed\n> do Ann place\n[server] place: allowed\n"), out);
        assertTrue(out.contains("[server] hit mannequin: cancelled\n"), out);
        // After the start and a wait of 6, Bob's hit on Ann goes through, and a hit of 5 is
        // printed as 3 damage.
        out = run.lines("/mace modifier none", "/mace start ffa", "wait 6", "hit Bob Ann 5");
        assertTrue(out.contains("> hit Bob Ann 5\n[server] hit Ann: 3 damage\n"), out);
    }

    @Test void death() throws Exception {
        Run run = new Run(dir);
        // Ann trains in the room copy c1 and is killed. One tick later she is at that copy's spawn
        // in adventure mode with the lobby hotbar, the training mace is gone and no dropped items
        // lie around.
        String out = run.lines("join Ann", "Ann /mace play c1", "Ann /mace train", "kill Ann", "tick 1", "look Ann",
                "entities Ann");
        assertTrue(out.contains("[look] Ann in shottymace_c1 at 0.5 100 0.5, ADVENTURE"), out);
        assertTrue(out.contains("[look] slot 5: BOOK x1 \"Your stats\""), out);
        assertFalse(out.contains("Training Mace") || out.contains("[entities] item"), out);
    }

    @Test void joiningQuittingLeavingWorlds() throws Exception {
        Run run = new Run(dir);
        // Cy watches and is then moved to the main world by the console, so the look shows him at
        // the plain spawn 0 64 0 in survival. When Ann quits, the message says 1 left and reaches
        // Ann and Bob.
        String out = run.lines("join Ann", "join Bob", "join Cy", "Ann /mace play", "Bob /mace play", "Cy /mace play",
                "Cy /mace join", "/mace modifier none", "/mace start ffa", "Cy /mace watch", "world Cy world", "look Cy",
                "quit Ann");
        assertTrue(out.contains("[look] Cy in world at 0 64 0, SURVIVAL,"), out);
        assertTrue(out.contains("> quit Ann\n[Ann] [Mace] Ann left the match. 1 left.\n"
                + "[Bob] [Mace] Ann left the match. 1 left.\n"), out);
        // Cy is sent into the room and quits there, and on rejoining he first stands at the room
        // spawn. By the look after wait 4 he is at the main world spawn, centred at 0.5 64 0.5
        // rather than at the plain 0 64 0 seen above.
        out = run.lines("/mace enter Cy", "quit Cy", "join Cy", "look Cy", "wait 4", "look Cy");
        List<String> at = linesOf(out, "[look] Cy in");
        assertTrue(at.get(0).startsWith("[look] Cy in shottymace at 0.5 100 0.5,"), out);
        assertTrue(at.get(1).startsWith("[look] Cy in world at 0.5 64 0.5,"), out);
    }

    @Test void fallingAndFreezing() throws Exception {
        Run run = new Run(dir);
        // In the lobby a player at y 81 is left alone, but one at y 79 is sent back to the room
        // spawn, so the fall line lies between the two.
        String out = run.lines("join Ann", "join Bob", "Ann /mace play", "Bob /mace play", "move Ann 5 81 5", "look Ann",
                "move Ann 5 79 5", "look Ann");
        List<String> at = linesOf(out, "[look] Ann in");
        assertTrue(at.get(0).startsWith("[look] Ann in shottymace at 5 81 5,"), out);
        assertTrue(at.get(1).startsWith("[look] Ann in shottymace at 0.5 100 0.5,"), out);
        // After the start Ann stands at a spawn point with x from 10. During the countdown a move
        // is undone, so the first two looks match; after wait 6 the same move to x 1010 holds.
        out = run.lines("/mace modifier none", "/mace start ffa", "look Ann", "move Ann 1010 100 5", "look Ann",
                "wait 6", "move Ann 1010 100 5", "look Ann");
        at = linesOf(out, "[look] Ann in");
        assertTrue(at.get(0).startsWith("[look] Ann in shottymace at 10"), out);
        assertEquals(at.get(0), at.get(1));
        assertTrue(at.get(2).startsWith("[look] Ann in shottymace at 1010 100 5,"), out);
    }

    @Test void statsKept() throws Exception {
        // A countdown of 0 and one second at the end let a whole match run in a few waits; Ann's
        // hit of 40 knocks Bob out, so she wins.
        Run run = new Run(dir, "game:", "  start-countdown: 0", "  end-seconds: 1");
        run.lines("join Ann", "join Bob", "Ann /mace play", "Bob /mace play", "/mace modifier none", "/mace start ffa",
                "wait 2", "hit Ann Bob 40", "wait 2");
        // Stopping writes the file, where each record is stored as a nested block under its id.
        run.stop();
        String saved = run.file("stats.yml");
        assertTrue(saved.contains("name: Ann\n    games: 1\n    wins: 1\n"), saved);
        // Starting again on the same folder reads the saved record back.
        run.start();
        String out = run.lines("/mace stats Ann", "/mace resetstats Bob");
        assertTrue(out.contains("[console] Games 1, wins 1 (roulette 0, free-for-all 1), 100%"), out);
        // The reset is not written at once: the file still holds Bob until a later save within the
        // next 60 waits.
        assertTrue(run.file("stats.yml").contains("name: Bob"));
        run.lines("wait 60");
        assertFalse(run.file("stats.yml").contains("name: Bob"));
    }
}
