// Stand-in for the Paper server API (not the real server): objectives by name, each with its scores.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    public Objective registerNewObjective(String name, Criteria criteria, Component title) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective " + name + " exists");
        Objective o = new Objective(title);
        objectives.put(name, o);
        return o;
    }

    /** The objective shown in a slot, or null. */
    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives.values()) if (o.getDisplaySlot() == slot) return o;
        return null;
    }

    public void resetScores(String entry) { for (Objective o : objectives.values()) o.scores().remove(entry); }
}
