// Stand-in for the Paper server API (not the real server): what a mob wears and holds.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet, mainHand;
    private float helmetDropChance = 0.085f;

    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack it) { helmet = it; }
    /**
     * There is no getter for the main hand here, unlike Paper.
     */
    public void setItemInMainHand(ItemStack it) { mainHand = it; }
    public void setHelmetDropChance(float c) { helmetDropChance = c; }
}
