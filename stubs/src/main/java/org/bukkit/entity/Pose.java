// Stand-in for the Paper server API (not the real server): the poses the code and config.yml name.
package org.bukkit.entity;

/**
 * Four values here; Bukkit's Pose has more, such as FALL_FLYING and DYING.
 */
public enum Pose { STANDING, SNEAKING, SWIMMING, SLEEPING }
