// Stand-in for the Paper server API (not the real server): a player's own slots: 0-8 the hotbar, 9-35 the
// rest, 36-39 armour (39 the helmet), 40 the off hand; and which hotbar slot is held.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory() { super(null, 41, Component.text("Inventory"), InventoryType.PLAYER); }

    public ItemStack getHelmet() { return getItem(39); }
    public void setHelmet(ItemStack it) { setItem(39, it); }
    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int slot) { held = slot; }

    /** The held stack, or air when the slot is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack it = getItem(held);
        return it != null ? it : new ItemStack(org.bukkit.Material.AIR);
    }
}
