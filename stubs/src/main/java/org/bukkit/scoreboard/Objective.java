// Stand-in for the Paper server API (not the real server): a titled list of scores by entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import net.kyori.adventure.text.Component;

public class Objective {
    private Component title;
    private DisplaySlot slot;
    private NumberFormat format;
    private final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Component title) { this.title = title; }

    public Component displayName() { return title; }
    public void displayName(Component t) { title = t; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public void setDisplaySlot(DisplaySlot s) { slot = s; }
    public void numberFormat(NumberFormat f) { format = f; }
    public Score getScore(String entry) { return scores.computeIfAbsent(entry, e -> new Score()); }
    public Map<String, Score> scores() { return scores; }
}
