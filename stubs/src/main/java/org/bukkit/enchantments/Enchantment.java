// Stand-in for the Paper server API (not the real server): the enchantments the plugin puts on items.
package org.bukkit.enchantments;

/**
 * One value here, while Bukkit's Enchantment is a registry type, not an enum.
 */
public enum Enchantment { WIND_BURST }
