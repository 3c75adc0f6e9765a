// Stand-in for the Paper server API (not the real server): handlers run from the lowest priority up.
package org.bukkit.event;

/**
 * Three values here; Bukkit also has LOWEST, HIGHEST and MONITOR.
 */
public enum EventPriority { LOW, NORMAL, HIGH }
