// Stand-in for the Paper server API (not the real server): what a player did with their hand.
package org.bukkit.event.block;

/**
 * Two values here; Bukkit also has the left clicks and PHYSICAL.
 */
public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
