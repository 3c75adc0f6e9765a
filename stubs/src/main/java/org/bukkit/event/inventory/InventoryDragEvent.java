// Stand-in for the Paper server API (not the real server): a player drags items across the view they have open.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;

    /**
     * Keeps no slots or items here, unlike Bukkit.
     */
    public InventoryDragEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
}
