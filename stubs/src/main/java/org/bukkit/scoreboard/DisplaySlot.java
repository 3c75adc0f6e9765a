// Stand-in for the Paper server API (not the real server): where an objective is shown.
package org.bukkit.scoreboard;

/**
 * Only SIDEBAR exists here.
 */
public enum DisplaySlot { SIDEBAR }
