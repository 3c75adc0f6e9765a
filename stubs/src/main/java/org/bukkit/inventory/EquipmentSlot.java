// Stand-in for the Paper server API (not the real server): the hand an action is done with.
package org.bukkit.inventory;

/**
 * Only HAND exists here.
 */
public enum EquipmentSlot { HAND }
