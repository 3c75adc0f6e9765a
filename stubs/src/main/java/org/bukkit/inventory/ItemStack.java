// Stand-in for the Paper server API (not the real server): a stack of items with its meta, enchantments and
// data components.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.papermc.paper.datacomponent.DataComponentType;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private final Map<DataComponentType<?>, Object> data = new HashMap<>();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public boolean hasItemMeta() { return meta != null; }

    /**
     * This returns the stored meta itself, so edits stick without setItemMeta; Paper hands back a
     * copy that must be set again.
     */
    public ItemMeta getItemMeta() {
        if (meta == null) meta = new ItemMeta();
        return meta;
    }

    public boolean editMeta(Consumer<? super ItemMeta> edit) {
        edit.accept(getItemMeta());
        return true;
    }

    public <T> void setData(DataComponentType<T> type, T value) { data.put(type, value); }

    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }
    public boolean containsEnchantment(Enchantment e) { return enchantments.containsKey(e); }
    public int getEnchantmentLevel(Enchantment e) { return enchantments.getOrDefault(e, 0); }
    public Map<Enchantment, Integer> getEnchantments() { return Map.copyOf(enchantments); }
}
