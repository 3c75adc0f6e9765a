// Stand-in for the Paper server API (not the real server): one entry's score, shown under its custom name.
package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

public class Score {
    private int score;
    private Component name;

    public int getScore() { return score; }
    public void setScore(int s) { score = s; }
    public Component customName() { return name; }
    public void customName(Component n) { name = n; }
}
