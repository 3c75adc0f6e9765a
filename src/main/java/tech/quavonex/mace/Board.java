package tech.quavonex.mace;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Per-player sidebars, plus one shared leaderboard TextDisplay that flips through stats pages.
 * Sidebar lines use invisible colour-code entries at fixed scores, with the visible text set as
 * the score's custom name.
 */
final class Board {

    static volatile String footer = "";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yy");
    /**
     * Sixteen ids, one more than the 15 rows that can ever be shown.
     */
    private static final String ENTRIES = "0123456789abcdef"; // one entry id per sidebar line

    // --- sidebars -------------------------------------------------------------------

    private final Map<UUID, Scoreboard> boards = new HashMap<>();
    private final Map<UUID, Integer> shown = new HashMap<>(); // how many lines each player currently has

    /** Render a sidebar: a header line, up to 13 body lines and the footer, if any. */
    void show(Player p, String title, List<String> body) {
        List<String> lines = new ArrayList<>();
        lines.add("<white><bold>MACE ROULETTE</bold></white> <dark_gray>· " + LocalDate.now().format(DATE) + "</dark_gray>");
        // Header, 13 body lines and the footer add up to 15, the sidebar's limit.
        lines.addAll(body.subList(0, Math.min(body.size(), 13)));
        if (!footer.isBlank()) {
            // Always last, on its own row.
            lines.add(footer);
        }

        Scoreboard sb = boards.computeIfAbsent(p.getUniqueId(),
                k -> Bukkit.getScoreboardManager().getNewScoreboard());
        Objective o = sb.getObjective("mace");
        if (o == null) {
            o = sb.registerNewObjective("mace", Criteria.DUMMY, Text.parse(title));
            o.setDisplaySlot(DisplaySlot.SIDEBAR);
            o.numberFormat(NumberFormat.blank());
        } else {
            o.displayName(Text.parse(title));
        }

        int n = Math.min(15, lines.size());
        for (int i = 0; i < n; i++) {
            // A section sign plus a code and a reset renders as nothing visible and is distinct
            // per row index.
            String entry = "\u00a7" + ENTRIES.charAt(i) + "\u00a7r";
            Score score = o.getScore(entry);
            // Scores count down so the first line sits at the top. With n = 5, rows get 5, 4, 3,
            // 2, 1.
            score.setScore(n - i);
            score.customName(Text.parse(lines.get(i)));
        }
        // Drop rows left over from a longer previous frame.
        int before = shown.getOrDefault(p.getUniqueId(), 0);
        // Resets rows from n up to the previous frame's count. Rows below n were just rewritten.
        for (int i = n; i < before; i++) {
            sb.resetScores("\u00a7" + ENTRIES.charAt(i) + "\u00a7r");
        }
        shown.put(p.getUniqueId(), n);
        // Switches only when needed, so each frame does not resend the whole board.
        if (p.getScoreboard() != sb) {
            p.setScoreboard(sb);
        }
    }

    /** Drop a player's board and put them back on the main scoreboard. */
    void forget(Player p) {
        Scoreboard sb = boards.remove(p.getUniqueId());
        shown.remove(p.getUniqueId());
        // Restores the main board only if the player is still on ours, leaving a board set
        // elsewhere untouched.
        if (sb != null && p.isOnline() && p.getScoreboard() == sb) {
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    // --- leaderboard ----------------------------------------------------------------

    private TextDisplay leaderboard;
    private int page;

    /** Place (or re-place) the standing leaderboard; it is not saved with the world. */
    void place(Location at) {
        for (Entity e : at.getWorld().getEntities()) {
            if (e.getScoreboardTags().contains("shottymace-board")) {
                e.remove(); // leftovers from an earlier placement
            }
        }
        leaderboard = at.getWorld().spawn(at, TextDisplay.class, d -> {
            d.setBillboard(Display.Billboard.CENTER);
            // Not saved, so after a restart it is gone. The tag sweep above removes any that are
            // still loaded.
            d.setPersistent(false);
            d.setShadowed(true);
            d.setLineWidth(240);
            d.setBackgroundColor(Color.fromARGB(110, 0, 0, 0));
            d.addScoreboardTag("shottymace-board");
            d.text(Component.text("Mace Roulette"));
        });
    }

    private static final String[][] PAGES = {
            {"wins", "Most wins"}, {"kills", "Most knockouts"},
            {"hit-rate", "Best hit rate"}, {"best-streak", "Longest win streak"}
    };

    /** Swap the board text to the next stat page. */
    void turnPage(Stats stats, Text text) {
        if (leaderboard == null || !leaderboard.isValid()) {
            return;
        }
        // Each call advances one page, in order: wins, knockouts, hit rate, streak, then wins
        // again.
        String[] page = PAGES[this.page++ % PAGES.length];
        List<Stats.Record> top = stats.top(page[0], 10, 10);
        // Build the whole block as one text with explicit line breaks.
        List<String> lines = new ArrayList<>();
        lines.add(text.raw("leaderboard.title").replace("<board>", page[1]));
        int i = 1;
        for (Stats.Record r : top) {
            String value = page[0].equals("hit-rate")
                    ? Text.number(Math.round(r.hitRate() * 10) / 10.0) + "%"
                    : Text.number(r.get(page[0]));
            lines.add(text.raw("leaderboard.line")
                    .replace("<place>", String.valueOf(i++))
                    .replace("<player>", r.name.replace("<", "")) // names are markup-safe
                    .replace("<value>", value));
        }
        if (top.isEmpty()) {
            lines.add(text.raw("leaderboard.empty"));
        }
        leaderboard.text(Text.parse(String.join("<newline>", lines)));
    }

    void remove() {
        if (leaderboard != null) {
            leaderboard.remove();
            leaderboard = null;
        }
    }
}
