// Stand-in for the Paper server API (not the real server): parts of an item's tooltip that can be hidden.
package org.bukkit.inventory;

/**
 * Only HIDE_ATTRIBUTES exists here.
 */
public enum ItemFlag { HIDE_ATTRIBUTES }
