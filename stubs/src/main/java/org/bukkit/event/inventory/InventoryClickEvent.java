// Stand-in for the Paper server API (not the real server): a player clicks a slot of the view they have open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final Inventory clicked;

    /**
     * Keeps no click type, cursor or current item here, unlike Bukkit's event.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, Inventory clicked) {
        this.view = view;
        this.slotType = slotType;
        this.rawSlot = rawSlot;
        this.clicked = clicked;
    }

    public InventoryView getView() { return view; }
    public Entity getWhoClicked() { return view.getPlayer(); }
    public InventoryType.SlotType getSlotType() { return slotType; }
    public int getRawSlot() { return rawSlot; }
    public Inventory getClickedInventory() { return clicked; }
}
