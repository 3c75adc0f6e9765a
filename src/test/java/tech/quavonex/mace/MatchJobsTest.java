/*
 * Plays whole matches through a Run fed with console lines and checks the chat, titles, hotbars,
 * entities and blocks that result. Tests seat players with TWO or longer join lists, set mode and
 * modifiers by command, and start or stop matches, moving time with wait and tick lines. Where the
 * wheel picks a player, the test finds that player from look output and names the others relative
 * to them, so the checks hold whatever the pick.
 */
package tech.quavonex.mace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Mannequin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 15-19 and 24-27: starting, stopping and setting up matches, and the matches themselves. */
class MatchJobsTest {
    /**
     * JUnit gives each test a new empty folder, so every Run starts with default config and no
     * stats.
     */
    @TempDir Path dir;

    /**
     * Ann and Bob join and enter the main room; entering queues them, which meets the 2 needed by
     * default.
     */
    private static final String[] TWO = {"join Ann", "join Bob", "Ann /mace play", "Bob /mace play"};

    /**
     * count("[a][a]", "[a]") splits into three pieces and gives 2; quoting keeps brackets literal,
     * and limit -1 keeps the trailing empty piece so a match at the end counts.
     */
    private static int count(String s, String part) { return s.split(Pattern.quote(part), -1).length - 1; }

    /**
     * One queued player is too few, force starts anyway, and a second start is refused. After stop
     * Ann is queued again ahead of Bob and Cid, so with max-players 2 the ffa start takes Ann and
     * Bob, and Cid sees the match only from the lobby sidebar.
     */
    @Test void start() throws Exception {
        Run run = new Run(dir, "queue:", "  max-players: 2");
        String out = run.lines("join Ann", "join Bob", "join Cid", "Ann /mace play", "/mace start",
                "/mace start roulette force", "/mace start");
        assertTrue(out.contains("[console] [Mace] Too few players are queued (2 needed).\n"), out);
        assertTrue(out.contains("[Ann] [Mace] Roulette: when the wheel picks you"), out);
        assertTrue(out.contains("[console] [Mace] The match has started.\n> /mace start\n"
                + "[console] [Mace] A match is already running."), out);
        out = run.lines("/mace stop", "Bob /mace play", "Cid /mace play", "/mace start ffa", "wait 1", "look Bob", "look Cid");
        assertTrue(out.contains("[Bob] [Mace] Free-for-all: knock everyone out."), out);
        assertTrue(out.contains("[Ann] [Mace] Free-for-all: knock everyone out."), out);
        assertFalse(out.contains("[Cid] [Mace] Free-for-all"), out);
        assertTrue(out.contains("[look] Cid in shottymace at 0.5 100 0.5"), out);
        assertTrue(out.contains("[look]   Match on: 2 alive"), out);
    }

    @Test void stopAMatch() throws Exception {
        Run run = new Run(dir);
        run.lines(TWO);
        // Cid plays, which queues him, toggles out with join, then watches. The stop tells all
        // three, requeues Ann and Bob in their old order, and returns Cid unqueued with the gray
        // join dye.
        String out = run.lines("/mace start roulette", "join Cid", "Cid /mace play", "Cid /mace join", "Cid /mace watch",
                "/mace stop", "look Ann", "look Cid", "/mace stop", "Cid /mace watch");
        for (String n : new String[] {"Ann", "Bob", "Cid"}) {
            assertTrue(out.contains("[" + n + "] [Mace] The match was stopped by an admin."), out);
        }
        assertTrue(out.contains("[Ann] [Mace] You joined the queue (1, 2 needed)."), out);
        assertTrue(out.contains("[Bob] [Mace] You joined the queue (2, 2 needed)."), out);
        assertTrue(out.contains("[look] Ann in shottymace at 0.5 100 0.5, ADVENTURE"), out);
        assertTrue(out.contains("[look] slot 0: LIME_DYE x1 \"Leave the queue\""), out);
        assertTrue(out.contains("[look] Cid in shottymace at 0.5 100 0.5, ADVENTURE"), out);
        assertTrue(out.contains("[look] slot 0: GRAY_DYE x1 \"Join the queue\""), out);
        // A second stop and a later watch both find no match.
        assertTrue(out.contains("> /mace stop\n[console] [Mace] No match is running."), out);
        assertTrue(out.contains("[Cid] [Mace] No match is running."), out);
        assertEquals(Material.AIR, Bukkit.getServer().getWorld("shottymace").getBlockAt(1000, 99, 0).getType());
    }

    /**
     * An admin mode overrides the votes for one match only. The next start goes by the 2 to 0
     * vote, and /mace mode with no argument clears the roulette setting back to voting.
     */
    @Test void nextMode() throws Exception {
        Run run = new Run(dir);
        run.lines(TWO);
        String vote = "Ann /mace vote roulette";
        String out = run.lines("/mace mode ffa", vote, "Bob /mace vote roulette", "/mace start");
        assertTrue(out.contains("[console] [Mace] The next match's mode: Free-for-all."), out);
        assertTrue(out.contains("[Ann] [Mace] Free-for-all: knock everyone out."), out);
        assertFalse(out.contains("won the vote"), out);
        out = run.lines("/mace stop", vote, "Bob /mace vote roulette", "/mace start");
        assertTrue(out.contains("[Ann] [Mace] Roulette won the vote, 2 to 0."), out);
        assertTrue(out.contains("[Ann] [Mace] Roulette: when the wheel picks you"), out);
        out = run.lines("/mace stop", "/mace mode roulette", "/mace mode", "Ann /mace vote ffa", "/mace start");
        assertTrue(out.contains("[console] [Mace] The next match's mode: by vote."), out);
        assertTrue(out.contains("[Ann] [Mace] Free-for-all won the vote, 1 to 0."), out);
        assertTrue(out.contains("[Ann] [Mace] Free-for-all: knock everyone out."), out);
    }

    @Test void modifiers() throws Exception {
        // All 22 modifiers are listed as "Name (id) - text", two are set by id, and a command
        // naming an unknown id is rejected whole. The announcement must list Speed Frenzy alone,
        // ending where Bob's lines begin, so lights-out from the rejected command is absent.
        Run run = new Run(dir, "modifiers:", "  chance-none: 0");
        run.lines(TWO);
        String out = run.lines("/mace modifiers");
        // The pattern matches one console line shaped "name (id) - " per modifier.
        assertEquals(22, out.split("\\[console\\] [^\\n]+ \\([a-z-]+\\) - ", -1).length - 1, out);
        assertTrue(out.contains("[console] Ice Floor (icy-floor) - The floor is slippery ice.\n"), out);
        assertTrue(out.contains("[console] One Punch (one-punch) - One smash knocks anyone out.\n"), out);
        out = run.lines("/mace modifier speed one-punch", "/mace modifier lights-out bogus", "/mace start roulette");
        assertTrue(out.contains("[console] [Mace] The next match's modifiers: speed, one-punch."), out);
        assertTrue(out.contains("[console] [Mace] There is no modifier bogus."), out);
        assertTrue(out.contains("[Ann] [Mace] Modifiers: Speed Frenzy\n[Ann] Speed Frenzy - Everyone is fast.\n"
                + "[Bob] "), out);
        // none empties the set, so no Modifiers line is sent.
        out = run.lines("/mace stop", "/mace modifier none", "/mace start ffa");
        assertTrue(out.contains("[console] [Mace] The next match's modifiers: none."), out);
        assertTrue(out.contains("[Ann] [Mace] Free-for-all: knock everyone out."), out);
        assertFalse(out.contains("Modifiers:"), out);
    }

    /**
     * Each of the four mistakes prints the usage line: no pose, an unknown pose, an unknown
     * player, and no player from the console. A valid preview builds a mannequin and 12 item
     * displays in front of the lobby spot. They are still there after tick 11 plus wait 9 and gone
     * after one more wait.
     */
    @Test void preview() throws Exception {
        Run run = new Run(dir);
        String out = run.lines("join Ann", "Ann /mace play", "/mace preview", "/mace preview nosuch Ann",
                "/mace preview black-hole Nobody", "/mace preview black-hole");
        assertEquals(4, count(out, "[console] [Mace] Usage: /mace preview <pose> [player]"), out);
        out = run.lines("/mace preview black-hole Ann", "tick 11", "entities Ann");
        assertTrue(out.contains("[console] [Mace] Playing the win pose Black Hole."), out);
        assertTrue(out.contains("[entities] mannequin at 0.5 100 -2.5 [shottymace] \"Ann\""), out);
        assertEquals(12, count(out, "[entities] itemdisplay at"), out);
        out = run.lines("wait 9", "entities Ann");
        assertTrue(out.contains("[entities] mannequin at 0.5 100 -2.5"), out);
        out = run.lines("wait 1", "entities Ann");
        // Dummies and board carry suffixed tags, so the bare [shottymace] tag matches only the
        // preview entities.
        assertFalse(out.contains("[shottymace]"), out);
    }

    /**
     * With three players and short turns, Ann is set on the +x side of the arena centre despite
     * first being moved away, and the countdown title runs.
     */
    @Test void rouletteMatch() throws Exception {
        Run run = new Run(dir, "game:", "  start-countdown: 1", "roulette:", "  turn-seconds: 3", "  spin-steps: 1",
                "  shrink-every-turns: 1", "  miss-damage: 12");
        String out = run.lines("join Ann", "join Bob", "join Cid", "Ann /mace play", "Bob /mace play", "Cid /mace play",
                "/mace modifier none", "/mace start roulette", "move Ann 1000 100 5", "wait 1", "look Ann");
        assertTrue(out.contains("[look] Ann in shottymace at 1007.65 100 0.5"), out);
        assertTrue(out.contains("[look] title: 1 / "), out);
        String[] n = {"Ann", "Bob", "Cid"}, look = new String[3];
        int x = 0;
        run.lines("wait 4");
        // Each look is kept while finding the mace holder; w holds it, and y and z follow round
        // the array so the asserts hold whoever is picked.
        for (int i = 0; i < 3; i++) if ((look[i] = run.lines("look " + n[i])).contains("YOU HAVE THE MACE")) x = i;
        String w = n[x], y = n[(x + 1) % 3], z = n[(x + 2) % 3];
        // The holder glows and has the mace in slot 0 and one wind charge; miss-damage 12 shows as
        // 6 hearts.
        assertTrue(look[x].contains("glowing true, held slot 1\n[look] slot 0: MACE x1 \"Mace\"\n[look] slot 1: WIND_CHARGE x1\n"), look[x]);
        assertTrue(look[x].contains("[look] title: YOU HAVE THE MACE / 3s to smash, or lose 6 hearts"), look[x]);
        assertTrue(look[(x + 2) % 3].contains("[look] title: " + w + " has the mace / Run!"), look[(x + 2) % 3]);
        assertTrue(look[x].contains("[look] action bar: » " + w + " «"), look[x]);
        // w flies 5 blocks and smashes y, who is out and placed 3 of 3, while z, still in, hears 2
        // left.
        out = run.lines("fly " + w + " 5", "tick 2", "use " + w + " 0", "hit " + w + " " + y + " 5 smash", "look " + y, "land " + w, "tick 2");
        assertTrue(out.contains("[" + z + "] [Mace] " + y + " was smashed by " + w + ". 2 left."), out);
        assertTrue(out.contains("[look] title: OUT / You placed 3 of 3"), out);
        // After 14 more waits the floor is down to 7 and z's turn has run out, costing 6 hearts
        // and leaving 4; w then lands without a smash and also loses 6.
        out = run.lines("wait 14", "look " + w, "fly " + w + " 5", "tick 2", "land " + w, "tick 2");
        assertTrue(out.contains("[" + w + "] [Mace] The floor is shrinking!"), out);
        assertTrue(out.contains("[" + w + "] [Mace] " + z + " ran out of time and lost 6 hearts (4 left)."), out);
        assertTrue(out.contains("[look]   Floor: 7"), out);
        assertTrue(out.contains("[" + z + "] [Mace] " + w + " came down without a smash and lost 6 hearts (4 left)."), out);
        // With only 4 hearts, z's next missed turn puts z out for good, and w wins with its one
        // knockout.
        out = run.lines("wait 10");
        assertTrue(out.contains("[" + w + "] [Mace] " + z + " ran out of time for good. 1 left."), out);
        assertTrue(out.contains("[" + z + "] [Mace] " + w + " won a Roulette match of 3 players with 1 knockouts!"), out);
    }

    /**
     * Free-for-all turns 10 damage into 6 for a hit and 5 for a smash or explosion. Bob takes 6, 5
     * and 5 before the last 6 knocks him out.
     */
    @Test void freeForAllMatch() throws Exception {
        Run run = new Run(dir, "game:", "  start-countdown: 1", "ffa:", "  shrink-seconds: 2", "  recharge-seconds: 2",
                "  time-limit: 6");
        String out = run.lines("join Ann", "join Bob", "join Cid", "Ann /mace play", "Bob /mace play", "Cid /mace play",
                "/mace modifier none", "/mace start ffa", "wait 2", "look Ann");
        assertTrue(out.contains("held slot 0\n[look] slot 0: MACE x1 \"Mace\"\n[look] slot 1: WIND_CHARGE x3\n"), out);
        out = run.lines("hit Cid Ann 10", "hit Ann Bob 10", "hit Ann Bob 10 smash", "hurt Bob ENTITY_EXPLOSION 10",
                "hit Ann Bob 10", "look Ann");
        assertTrue(out.contains("> hit Cid Ann 10\n[server] hit Ann: 6 damage\n> hit Ann Bob 10\n[server] hit Bob: 6 damage\n"
                + "> hit Ann Bob 10 smash\n[server] hit Bob: 5 damage\n> hurt Bob ENTITY_EXPLOSION 10\n[server] hurt: 5 damage\n"), out);
        assertTrue(out.contains("[Cid] [Mace] Bob was knocked out by Ann. 2 left."), out);
        assertTrue(out.contains("[look] Ann in shottymace at 1007.65 100 0.5, ADVENTURE, health 18,"), out);
        // Cid throws all three charges; with recharge-seconds 2, one is back after wait 3, and the
        // floor has shrunk to 9.
        out = run.lines("use Cid 1", "use Cid 1", "use Cid 1", "wait 3", "look Cid");
        assertTrue(out.contains("[Cid] [Mace] The floor is shrinking!"), out);
        assertTrue(out.contains("[look] slot 1: WIND_CHARGE x1\n"), out);
        assertTrue(out.contains("[look]   Floor: 9"), out);
        // At the time limit the match ends: Cid goes out on time and Ann, holding the knockout,
        // wins.
        out = run.lines("wait 4");
        assertTrue(out.contains("[Ann] [Mace] Time is up!\n"), out);
        assertTrue(out.contains("[Ann] [Mace] Cid is out on time. 1 left."), out);
        assertTrue(out.contains("[Ann] [Mace] Ann won a Free-for-all match of 3 players with 1 knockouts!"), out);
        // Bob and Cid toggle out of the queue, so force starts Ann alone. She wins with 0
        // knockouts exactly once and is back in the lobby within 20 waits.
        out = run.lines("wait 9", "Bob /mace join", "Cid /mace join", "/mace start ffa force", "wait 20", "look Ann");
        assertEquals(1, count(out, "[Ann] [Mace] Ann won a Free-for-all match of 1 players with 0 knockouts!"), out);
        assertTrue(out.contains("[look] Ann in shottymace at 0.5 100 0.5, ADVENTURE"), out);
    }

    /**
     * Seventeen modifiers at once. The centre is empty, soul sand lies 4 blocks out and air 9 out,
     * the world is at time 18000 in a thunderstorm, and cobwebs lie within 8 blocks of the centre.
     * Every player carries the listed attributes, effects and floor.
     */
    @Test void modifiersInPlay() throws Exception {
        Run run = new Run(dir, "game:", "  start-countdown: 1", "roulette:", "  spin-steps: 1");
        run.lines("join Ann", "join Bob", "join Cid", "Ann /mace play", "Bob /mace play", "Cid /mace play",
                "/mace modifier soul-floor donut tiny-map low-gravity super-jump speed lights-out random-sizes heavy-hitters"
                        + " tnt-rain thunderstorm cobwebs explosive-hits wind-storm wind-burst double-mace mace-or-die",
                "/mace start roulette", "wait 5");
        World world = Bukkit.getServer().getWorld("shottymace");
        assertEquals(Material.AIR, world.getBlockAt(1000, 99, 0).getType());
        assertEquals(Material.SOUL_SAND, world.getBlockAt(1004, 99, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(1009, 99, 0).getType());
        assertEquals(18000L, world.getTime());
        assertTrue(world.hasStorm() && world.isThundering());
        int webs = 0;
        for (int x = 992; x <= 1008; x++) for (int z = -8; z <= 8; z++) if (world.getBlockAt(x, 100, z).getType() == Material.COBWEB) webs++;
        assertTrue(webs > 0);
        String[] n = {"Ann", "Bob", "Cid"}, look = new String[3];
        int v = 0;
        for (int i = 0; i < 3; i++) {
            look[i] = run.lines("look " + n[i]);
            // v is the one player who sees the runner title; the others are the two holders.
            if (look[i].contains("has the mace / Run!")) v = i;
            for (String s : new String[] {"attribute GRAVITY: 0.03\n", "attribute SCALE: ", "attribute JUMP_STRENGTH: 0.71\n",
                    "attribute ATTACK_KNOCKBACK: 1.5\n", "effect SPEED 1\n", "effect DARKNESS 0\n", "standing on: SOUL_SAND"}) {
                assertTrue(look[i].contains(s), look[i]);
            }
        }
        String all = String.join("", look);
        // Exactly two see the holder title with 7 seconds and 4 hearts, and two hold a mace with
        // Wind Burst 2.
        assertEquals(2, count(all, "[look] title: YOU HAVE THE MACE / 7s to smash, or lose 4 hearts"), all);
        assertEquals(2, count(all, "[look] slot 0: MACE x1 \"Mace\" +WIND_BURST 2\n[look] slot 1: WIND_CHARGE x3\n"), all);
        String a = n[(v + 1) % 3], b = n[(v + 2) % 3];
        // v is set two blocks from b and a smashes v. One look shows a straight-up launch and the
        // other a push along +x, from the hit at 1003.5 toward b at 1005.5, and tnt is falling by
        // then.
        String out = run.lines("move " + n[v] + " 1003.5 100 0.5", "move " + b + " 1005.5 100 0.5", "fly " + a + " 5",
                "use " + a + " 0", "hit " + a + " " + n[v] + " 5 smash", "look " + a, "look " + b, "wait 5", "entities Ann");
        assertTrue(out.contains("[Ann] [Mace] " + n[v] + " was smashed by " + a + ". 2 left."), out);
        assertTrue(out.contains("velocity 0 1.4 0, glowing true"), out);
        assertTrue(out.contains("velocity 1.98 0.57 0"), out);
        assertTrue(out.contains("[entities] tntprimed at "), out);
        // A second room, copy b (a literal name, not the variable), runs its own ffa with
        // tnt-rain, started by the op Dan. Meanwhile b in the main room is dropped to y 80, and
        // the knockout is credited to a.
        out = run.lines("join Dan", "join Eve", "op Dan", "Dan /mace play b", "Eve /mace play b", "Dan /mace modifier tnt-rain",
                "Dan /mace start ffa", "wait 8", "entities Dan", "move " + b + " 1005.5 80 0.5", "tick 1");
        assertTrue(out.contains("[entities] tntprimed at "), out);
        assertTrue(out.contains("[Ann] [Mace] " + b + " was knocked off by " + a + ". 1 left."), out);

        // The new set replaces the old one: the storm is gone and growth has raised Ann's scale to
        // 1.12 after 18 waits. One-punch lets a 1 damage smash knock Bob out, and explosive-hits
        // leaves Cid, two blocks away, on 11.1.
        out = run.lines("/mace stop", "/mace modifier one-punch explosive-hits growth", "/mace start ffa", "wait 18",
                "look Ann", "move Bob 996.5 100 0.5", "move Cid 994.5 100 0.5", "hit Ann Bob 1 smash", "look Cid");
        assertFalse(world.hasStorm());
        assertTrue(out.contains("[look] attribute SCALE: 1.12\n"), out);
        assertTrue(out.contains("[Ann] [Mace] Bob was smashed by Ann. 2 left."), out);
        assertTrue(out.contains("[look] Cid in shottymace at 994.5 100 0.5, ADVENTURE, health 11.1,"), out);
    }

    /**
     * A 100 damage hit knocks Bob out. Ann is paid through the eco command and stands three blocks
     * from her statue, which wears her crown, with fireworks, and her stats show the win. After
     * the 3 end-seconds both are requeued and the statue is gone, and stats.yml holds the win
     * after stop.
     */
    @Test void win() throws Exception {
        Run run = new Run(dir, "game:", "  start-countdown: 1", "  end-seconds: 3");
        run.lines(TWO);
        String out = run.lines("perm Ann shottymace.cosmetic.crown", "Ann /mace cosmetics", "click Ann 11", "click Ann 1",
                "/mace modifier none", "/mace start ffa", "wait 2", "hit Ann Bob 100", "tick 21", "look Ann", "entities Ann",
                "/mace stats Ann");
        assertTrue(out.contains("[Ann] [Mace] You now wear Golden Crown."), out);
        assertTrue(out.contains("[Bob] [Mace] Ann won a Free-for-all match of 2 players with 1 knockouts!"), out);
        assertTrue(out.contains("[server] console ran /eco give Ann 25"), out);
        assertTrue(out.contains("[look] Ann in shottymace at 1000.5 100 3.5"), out);
        assertTrue(out.contains("[look] title: Ann wins! / 1 knockouts"), out);
        assertTrue(out.contains("[entities] mannequin at 1000.5 100 0.5 [shottymace] \"Ann\""), out);
        assertTrue(out.contains("[entities] firework at "), out);
        // The statue is taken straight from the world's entities so its helmet item can be
        // checked.
        Mannequin statue = (Mannequin) Bukkit.getServer().getWorld("shottymace").getEntities().stream()
                .filter(e -> e instanceof Mannequin).findFirst().orElseThrow();
        assertEquals(Material.GOLDEN_HELMET, statue.getEquipment().getHelmet().getType());
        assertTrue(out.contains("[console] Games 1, wins 1 (roulette 0, free-for-all 1), 100%"), out);
        out = run.lines("wait 3", "look Bob", "entities Ann");
        assertTrue(out.contains("[Ann] [Mace] You joined the queue (1, 2 needed)."), out);
        assertTrue(out.contains("[Bob] [Mace] You joined the queue (2, 2 needed)."), out);
        assertTrue(out.contains("[look] Bob in shottymace at 0.5 100 0.5, ADVENTURE"), out);
        assertFalse(out.contains("mannequin"), out);
        run.stop();
        assertTrue(run.file("stats.yml").contains("wins: 1"), run.file("stats.yml"));
    }
}
