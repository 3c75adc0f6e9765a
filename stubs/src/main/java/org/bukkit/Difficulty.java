// Stand-in for the Paper server API (not the real server): a world's difficulty.
package org.bukkit;

public enum Difficulty { EASY }
