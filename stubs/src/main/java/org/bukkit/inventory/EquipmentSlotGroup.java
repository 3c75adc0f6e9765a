// Stand-in for the Paper server API (not the real server): where an attribute modifier applies.
package org.bukkit.inventory;

/**
 * Only ANY exists here.
 */
public enum EquipmentSlotGroup { ANY }
