// Stand-in for the Paper server API (not the real server): kinds of inventory, and kinds of slot in a view.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Three values here; Bukkit has many more, such as FURNACE and ANVIL.
     */
    CHEST, CRAFTING, PLAYER;

    public enum SlotType { ARMOR, CONTAINER }
}
