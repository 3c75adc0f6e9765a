// Stand-in for the Paper server API (not the real server): numbered slots of items, with a holder and a title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;
    private final InventoryType type;

    public Inventory(InventoryHolder holder, int size, Component title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public InventoryHolder getHolder(boolean useSnapshot) { return holder; }
    public int getSize() { return items.length; }
    public Component title() { return title; }
    public InventoryType getType() { return type; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack it) { items[slot] = it; }
    public ItemStack[] getContents() { return items.clone(); }

    public void clear() { java.util.Arrays.fill(items, null); }

    /** Takes every stack that is this one out. */
    public void remove(ItemStack it) {
        // ItemStack here has no equals of its own, so only the very same object is removed; Paper
        // matches stacks by type and amount.
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].equals(it)) items[i] = null;
    }
}
