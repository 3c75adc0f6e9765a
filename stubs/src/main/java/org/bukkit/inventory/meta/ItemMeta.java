// Stand-in for the Paper server API (not the real server): an item's name, lore, flags and stored data.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private Component name;
    private List<Component> lore = List.of();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Component itemName() { return name; }
    public void itemName(Component n) { name = n; }
    /**
     * This is an empty list when unset, where Paper gives null.
     */
    public List<Component> lore() { return lore; }
    public void lore(List<Component> l) { lore = l == null ? List.of() : List.copyOf(l); }
    public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    public void setUnbreakable(boolean u) { unbreakable = u; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
