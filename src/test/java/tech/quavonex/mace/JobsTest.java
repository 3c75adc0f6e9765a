package tech.quavonex.mace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the plugin, run as a user runs it: through the console. */
class JobsTest {
    @TempDir Path dir;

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
        assertEquals(3, out.split("husk at .* \\[shottymace-dummy\\] \"Training dummy\"", -1).length - 1, out);
        assertTrue(out.contains("textdisplay at 0.5 102.6 -8.5 [shottymace-board] \"Most wins | No one yet\""), out);
        assertTrue(out.contains("[Ann] [Mace] Welcome to Mace Roulette!"), out);
    }
}
