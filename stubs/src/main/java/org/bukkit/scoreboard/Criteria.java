// Stand-in for the Paper server API (not the real server): what an objective counts.
package org.bukkit.scoreboard;

public enum Criteria { DUMMY }
