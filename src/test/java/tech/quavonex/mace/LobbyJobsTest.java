/*
 * Drives the plugin through scripted console lines and checks what players see. Each test builds a
 * Run on a fresh folder and feeds it lines such as join, a player command, wait, tick or look. It
 * then searches the returned text for chat, hotbar, sidebar and position reports, and also reads
 * worlds, blocks and the saved stats.yml directly. The lines run in order on one server, so each
 * assertion depends on the state earlier lines in the same test left behind.
 */
package tech.quavonex.mace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 12 of the plugin (start, rooms, lobby, training, watching, cosmetics), run through the console. */
class LobbyJobsTest {
    /**
     * JUnit gives each test a new empty folder, so config.yml and stats.yml start from nothing and
     * the first start reports 0 players on record.
     */
    @TempDir Path dir;

    /**
     * A first start must write config.yml, set up the shottymace world with time frozen at 6000
     * and inventories kept, and build a lobby with a sea lantern floor, three training dummies and
     * an empty wins board.
     */
    @Test void enable() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "Ann /mace play", "look Ann", "entities Ann");
        assertTrue(out.contains("[QuavonexMace] Mace Roulette ready: 0 players on record, 22 modifiers, 4 helmets, 7 win poses"), out);
        assertTrue(Files.exists(dir.resolve("plugins/QuavonexMace/config.yml")));
        World w = Bukkit.getServer().getWorld("shottymace");
        assertEquals(false, w.getGameRuleValue(GameRules.ADVANCE_TIME));
        assertEquals(true, w.getGameRuleValue(GameRules.KEEP_INVENTORY));
        assertEquals(6000L, w.getTime());
        assertTrue(out.contains("[look] standing on: SEA_LANTERN"), out);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
        // of dummy lines even when the last one ends the text.
        assertEquals(3, out.split("husk at .* \\[shottymace-dummy\\] \"Training dummy\"", -1).length - 1, out);
        assertTrue(out.contains("textdisplay at 0.5 102.6 -8.5 [shottymace-board] \"Most wins | No one yet\""), out);
        assertTrue(out.contains("[Ann] [Mace] Welcome to Mace Roulette!"), out);
    }

    /**
     * Shutting down mid-match must undo everything: Ann goes to the main world spawn with no
     * hotbar, boss bar or sidebar, the board and dummies are removed, the floor is cleared and
     * both players are saved.
     */
    @Test void disable() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "join Bob", "Ann /mace play", "Bob /mace play", "/mace modifier none",
                "/mace start", "wait 1", "look Ann");
        // Smooth quartz under Ann and a boss bar show the match has really begun before the stop.
        assertTrue(out.contains("[look] standing on: SMOOTH_QUARTZ") && out.contains("[look] boss bar"), out);
        assertTrue(run.stop().contains("[server] Stopped"));
        out = run.lines("look Ann");
        assertTrue(out.contains("[look] Ann in world at 0.5 64 0.5"), out);
        assertFalse(out.contains("[look] slot") || out.contains("boss bar") || out.contains("sidebar"), out);
        World w = Bukkit.getServer().getWorld("shottymace");
        assertTrue(w.getEntities().isEmpty(), "board and dummies left: " + w.getEntities());
        // The block at (1000, 99, 0) lies under the arena centre, where players stand at y 100;
        // air there means no floor is left.
        assertEquals(Material.AIR, w.getBlockAt(1000, 99, 0).getType());
        String stats = run.file("stats.yml");
        assertTrue(stats.contains("name: Ann") && stats.contains("name: Bob"), stats);
    }

    /**
     * Help appears both for a bare /mace and for an unknown subcommand, and admin lines such as
     * close, reload, join and enter|exit show only once Ann is op, or for the console.
     */
    @Test void help() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "Ann /mace", "Ann /mace nonsense");
        // Two headers are expected, one for the bare command and one for the unknown word.
        assertEquals(2, out.split("\\[Ann\\] Mace Roulette\n", -1).length - 1, out);
        assertTrue(out.contains("[Ann] /mace play [copy] - go in, to the main room or a copy"), out);
        assertTrue(out.contains("[Ann] /mace top [stat] - the best players"), out);
        assertFalse(out.contains("/mace close"), out);
        out = run.lines("op Ann", "Ann /mace help", "/mace help");
        assertTrue(out.contains("[Ann] /mace reload - read config.yml again"), out);
        assertTrue(out.contains("[console] /mace join - join or leave the queue"), out);
        assertTrue(out.contains("[console] /mace enter|exit <player> [copy] - put a player in or take them out"), out);
    }

    /**
     * Console enter acts like play for Ann and queues her. Copy names are checked for 1 to 8
     * letters or digits from both players and the console, and a valid one makes a shottymace_
     * world.
     */
    @Test void enterPlayExit() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "join Bob", "/mace enter Ann", "wait 1", "look Ann");
        assertTrue(out.contains("[Ann] [Mace] You joined the queue (1, 2 needed)."), out);
        assertTrue(out.contains("[Ann] [Mace] Welcome to Mace Roulette! Use the items in your hotbar, or /mace help."), out);
        assertTrue(out.contains("[look] Ann in shottymace at 0.5 100 0.5, ADVENTURE"), out);
        assertTrue(out.contains("[look] slot 8: RED_BED x1 \"Leave Mace Roulette\"") && out.contains("Queue: 1 (in)"), out);
        // Bob is already in shottymace_cp2 when he asks for cp3, and the check below requires that
        // no cp3 world is made then.
        out = run.lines("Bob /mace play bad_name!", "/mace enter Bob x.y", "Bob /mace play cp2", "look Bob", "Bob /mace play cp3");
        assertFalse(out.contains("shottymace_cp3"), out);
        assertTrue(out.contains("[QuavonexMace] Made a copy of Mace Roulette: shottymace_cp2"), out);
        assertTrue(out.contains("[look] Bob in shottymace_cp2 at 0.5 100 0.5, ADVENTURE"), out);
        assertTrue(out.contains("[Bob] [Mace] A copy name is 1 to 8 letters or digits, not bad_name!."), out);
        assertTrue(out.contains("[console] [Mace] A copy name is 1 to 8 letters or digits, not x.y."), out);
        // Console exit takes Ann out and strips her hotbar and sidebar.
        out = run.lines("/mace exit Ann", "look Ann");
        assertFalse(out.contains("[look] slot") || out.contains("sidebar"), out);
    }

    /**
     * An emptied copy is kept a while before it is let go. Nothing is released while Ann stays 130
     * waits inside, nor 113 waits after her leave, but by 128 it is released, and the same name
     * can then be made again.
     */
    @Test void copiesLetGo() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "Ann /mace play cp", "wait 130", "Ann /mace leave", "wait 3", "look Ann", "wait 110");
        assertTrue(out.contains("[look] Ann in world"), out);
        assertFalse(out.contains("Let go"), out);
        out = run.lines("wait 15");
        assertTrue(out.contains("[QuavonexMace] Let go of the Mace Roulette copy cp"), out);
        // getWorld returns null once the copy world is unloaded.
        assertNull(Bukkit.getServer().getWorld("shottymace_cp"));
        out = run.lines("Ann /mace play cp");
        assertTrue(out.contains("[QuavonexMace] Made a copy of Mace Roulette: shottymace_cp"), out);
    }

    /**
     * Closing the main room and the cp copy during a match stops it at once and clears the floor.
     * Players stay in the room for a moment before all three are sent to the main world spawn.
     */
    @Test void close() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "join Bob", "join Cid", "Ann /mace play", "Bob /mace play", "Cid /mace play cp",
                "/mace modifier none", "/mace start", "/mace close", "/mace close cp", "look Ann");
        assertTrue(out.contains("[console] [Mace] The match has started."), out);
        assertTrue(out.contains("[look] Ann in shottymace at 0.5 100 0.5"), out);
        assertEquals(Material.AIR, Bukkit.getServer().getWorld("shottymace").getBlockAt(1000, 99, 0).getType());
        // At 2.9 waits Bob still holds his lobby bed; by 8.9 everyone has gone.
        out = run.lines("wait 2.9", "look Bob");
        assertTrue(out.contains("[look] slot 8: RED_BED"), out);
        out = run.lines("wait 6", "look Ann", "look Bob", "look Cid");
        assertTrue(out.contains("[look] Ann in world at 0.5 64 0.5"), out);
        assertTrue(out.contains("[look] Bob in world at 0.5 64 0.5"), out);
        assertTrue(out.contains("[look] Cid in world at 0.5 64 0.5"), out);
    }

    /**
     * With max-players 2, a full queue cuts the countdown to full-countdown, and Bob leaving
     * through hotbar slot 0 stops it. Once three are queued, only the first two (Ann and Cid)
     * start and get the no-vote notice, while Bob stays in the lobby queued for the next match.
     */
    @Test void queueAndCountdown() throws Exception {
        // Extra arguments are config settings in YAML form: a section name, then keys indented by
        // two spaces.
        Run run = new Run(dir, "queue:", "  countdown: 30", "  full-countdown: 2", "  max-players: 2");
        String out = run.lines("join Ann", "join Bob", "join Cid", "Ann /mace play", "Bob /mace play", "wait 1", "look Ann",
                "use Bob 0", "wait 1");
        assertTrue(out.contains("[Bob] [Mace] You joined the queue (2, 2 needed)."), out);
        assertTrue(out.contains("[Ann] [Mace] The next match starts in 2 seconds!"), out);
        // One wait into the 2 second countdown the sidebar shows 0:01.
        assertTrue(out.contains("[look]   Next game: 0:01"), out);
        assertTrue(out.contains("[Bob] [Mace] You left the queue."), out);
        assertTrue(out.contains("[Ann] [Mace] Not enough players; the countdown stopped (2 needed)."), out);
        out = run.lines("Cid /mace play", "Bob /mace join", "wait 3", "look Bob");
        assertTrue(out.contains("[Bob] [Mace] You joined the queue (3, 2 needed)."), out);
        assertTrue(out.contains("[Ann] [Mace] Nobody voted:") && out.contains("[Cid] [Mace] Nobody voted:"), out);
        assertFalse(out.contains("[Bob] [Mace] Nobody voted:"), out);
        assertTrue(out.contains("[look] Bob in shottymace at 0.5 100 0.5"), out);
        assertTrue(out.contains("[look]   Queue: 1 (in)"), out);
    }

    @Test void leave() throws Exception {
        Run run = new Run(dir);
        // Ann goes to training and back; the first leave only returns her to the lobby, still
        // queued as the lime dye shows.
        String out = run.lines("join Ann", "join Bob", "join Cid", "Ann /mace play", "Ann /mace train", "Ann /mace leave", "look Ann");
        assertTrue(out.contains("[look] Ann in shottymace at 0.5 100 0.5"), out);
        assertTrue(out.contains("[look] slot 0: LIME_DYE x1 \"Leave the queue\""), out);
        // The second leave starts a timed exit. At 2.9 her hotbar is already gone but she is still
        // in the room, after another 0.2 she is at the main world spawn, and a third leave is
        // refused.
        out = run.lines("Ann /mace leave", "wait 2.9", "look Ann");
        assertTrue(out.contains("[look] Ann in shottymace") && !out.contains("[look] slot"), out);
        out = run.lines("wait 0.2", "look Ann", "Ann /mace leave");
        assertTrue(out.contains("[look] Ann in world at 0.5 64 0.5"), out);
        assertTrue(out.contains("[Ann] [Mace] You are not in Mace Roulette. Use /mace play to go in."), out);
        // Leaving during a match counts as going out: Cid hears that one is left, and Bob is put
        // back in the lobby with no boss bar.
        out = run.lines("Bob /mace play", "Cid /mace play", "/mace modifier none", "/mace start", "Bob /mace leave", "tick 10", "look Bob");
        assertTrue(out.contains("[Cid] [Mace] Bob left the match. 1 left."), out);
        assertTrue(out.contains("[look] Bob in shottymace at 0.5 100 0.5, ADVENTURE") && !out.contains("boss bar"), out);
        assertTrue(out.contains("[look] slot 8: RED_BED x1 \"Leave Mace Roulette\""), out);
    }

    /**
     * In vote mode, votes come from the command or from the menu, where slot 15 is Free-for-all,
     * and Ann's earlier vote shows as 1 in the menu Bob opens. The winner is announced when the 1
     * second countdown ends. Each start clears the votes, so later rounds give a tie and then no
     * votes.
     */
    @Test void vote() throws Exception {
        Run run = new Run(dir, "queue:", "  countdown: 1", "game:", "  mode: vote");
        String out = run.lines("join Ann", "join Bob", "Ann /mace play", "Ann /mace join", "Ann /mace vote ffa",
                "Bob /mace play", "Bob /mace vote", "look Bob", "click Bob 15", "tick 20", "look Ann");
        assertTrue(out.contains("[Ann] [Mace] You joined the queue (1, 2 needed).\n[Ann] [Mace] You voted for Free-for-all."), out);
        assertTrue(out.contains("[look] open: Vote for the next mode"), out);
        assertTrue(out.contains("slot 15: WIND_CHARGE x1 \"Free-for-all\" (Everyone gets a mace. | Votes: 1)"), out);
        assertTrue(out.contains("[Bob] [Mace] You voted for Free-for-all."), out);
        assertTrue(out.contains("[look]   Votes: 0 / 2"), out);
        out = run.lines("tick 20");
        assertTrue(out.contains("[Ann] [Mace] Free-for-all won the vote, 2 to 0."), out);
        assertTrue(out.contains("[Ann] [Mace] Free-for-all: knock everyone out."), out);
        out = run.lines("/mace stop", "Ann /mace vote roulette", "Bob /mace vote ffa", "wait 2");
        assertTrue(out.contains("[Bob] [Mace] The vote was a tie at 1: "), out);
        out = run.lines("/mace stop", "wait 2");
        assertTrue(out.contains("[Bob] [Mace] Nobody voted: "), out);
    }

    /**
     * Training moves Ann to its own spot and kit. Hits on dummies are cancelled but reported in
     * the action bar, and smashes also give the fall height and the best so far. Wind charges
     * refill one at a time, and dropping below the spot returns her to it.
     */
    @Test void training() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "Ann /mace play", "use Ann 3", "look Ann", "hit Ann husk 5", "look Ann");
        assertTrue(out.contains("[Ann] [Mace] Training: smash the dummies. Wind charges refill by themselves."), out);
        assertTrue(out.contains("[look] Ann in shottymace at -999.5 100 8.5"), out);
        assertTrue(out.contains("[look] slot 0: MACE x1 \"Training Mace\"\n[look] slot 1: WIND_CHARGE x3\n"
                + "[look] slot 8: RED_BED x1 \"Back to the lobby\""), out);
        assertTrue(out.contains("[server] hit husk: cancelled"), out);
        assertTrue(out.contains("[look] action bar: Hit: 5 damage"), out);
        // The 8 damage smash from 3 blocks does not replace the earlier best of 20.
        out = run.lines("fly Ann 12", "hit Ann husk 20 smash", "fly Ann 3", "hit Ann husk 8 smash", "look Ann");
        assertTrue(out.contains("[look] action bar: Smash: 8 damage from 3 blocks (best 20)"), out);
        // Two of the three charges are thrown and one refills after a wait, leaving two; the move
        // to y 89 puts her below the spot and she is put back.
        out = run.lines("use Ann 1", "use Ann 1", "move Ann -1000 89 5", "wait 1", "look Ann");
        assertTrue(out.contains("[look] Ann in shottymace at -999.5 100 8.5"), out);
        assertTrue(out.contains("[look] slot 1: WIND_CHARGE x2\n"), out);
        // Bob hits a dummy from the lobby without training and keeps the lobby kit, with the vote
        // star in slot 1.
        out = run.lines("join Bob", "Bob /mace play", "fly Bob 5", "hit Bob husk 10 smash", "wait 1", "look Bob");
        assertTrue(out.contains("[look] slot 1: NETHER_STAR x1 \"Vote\""), out);
        // The bed in slot 8 ends training and gives back the lobby kit, with the training mace in
        // slot 3.
        out = run.lines("use Ann 8", "look Ann");
        assertTrue(out.contains("[look] Ann in shottymace at 0.5 100 0.5"), out);
        assertTrue(out.contains("[look] slot 3: MACE x1 \"Training\""), out);
    }

    /**
     * Watching needs a running match. Bob toggles himself out of the queue with /mace join, so the
     * match is Ann and Cid. He then watches as a spectator above the arena, may move 10 blocks
     * away, and is pulled back to the watch point at 100 blocks.
     */
    @Test void watch() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "join Bob", "join Cid", "Bob /mace play", "Bob /mace watch");
        assertTrue(out.contains("[Bob] [Mace] No match is running."), out);
        out = run.lines("Bob /mace join", "Ann /mace play", "Cid /mace play", "/mace modifier none", "/mace start",
                "Bob /mace watch", "look Bob", "move Bob 1010 110 5", "tick 10", "look Bob");
        assertTrue(out.contains("[Bob] [Mace] You are watching the match."), out);
        assertTrue(out.contains("[look] Bob in shottymace at 1000.5 114 10.5, SPECTATOR"), out);
        assertTrue(out.contains("[look] Bob in shottymace at 1010 110 5, SPECTATOR"), out);
        out = run.lines("move Bob 1100 100 0", "tick 10", "look Bob");
        assertTrue(out.contains("[look] Bob in shottymace at 1000.5 114 10.5, SPECTATOR"), out);
    }

    /**
     * The cosmetics menu shows each helmet's state: none selected, the crown locked behind 3 wins,
     * the dragon head store only. The crown permission unlocks it, wearing it sets Ann's helmet,
     * and the choice is written to stats.yml on stop.
     */
    @Test void cosmetics() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "Ann /mace play", "Ann /mace cosmetics", "look Ann", "click Ann 11", "look Ann");
        assertTrue(out.contains("[look] open: Cosmetics\n[look]   slot 11: GOLDEN_HELMET x1 \"Helmets\""), out);
        assertTrue(out.contains("[look]   slot 0: GLASS_PANE x1 \"No helmet\" (Selected)"), out);
        assertTrue(out.contains("[look]   slot 1: GRAY_DYE x1 \"Golden Crown\" (Locked | - 0/3 wins)"), out);
        assertTrue(out.contains("[look]   slot 3: GRAY_DYE x1 \"Dragon Head\" (Store only)"), out);
        out = run.lines("click Ann 1", "perm Ann shottymace.cosmetic.crown", "click Ann 1", "look Ann");
        assertTrue(out.contains("[Ann] [Mace] You have not unlocked that yet."), out);
        assertTrue(out.contains("[Ann] [Mace] You now wear Golden Crown."), out);
        assertTrue(out.contains("[look] helmet: GOLDEN_HELMET x1 \"Golden Crown\""), out);
        assertTrue(out.contains("[look]   slot 1: GOLDEN_HELMET x1 \"Golden Crown\" (Selected)"), out);
        // Slot 49 then slot 15 lead to a page whose slot 0, the Fireworks pose, is already
        // selected though Ann never chose it.
        out = run.lines("click Ann 49", "click Ann 15", "look Ann");
        assertTrue(out.contains("[look]   slot 0: FIREWORK_ROCKET x1 \"Fireworks\" (Statue: standing, effect: fireworks | Selected)"), out);
        run.stop();
        assertTrue(run.file("stats.yml").contains("helmet: crown"), run.file("stats.yml"));
    }
}
