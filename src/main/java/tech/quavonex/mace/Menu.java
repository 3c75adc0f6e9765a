/*
 * Chest menu whose inventory is created with itself as the holder, so listeners can spot a menu
 * through the top inventory's holder. set places an item and, optionally, a click action keyed by
 * slot. Clicks cancels every click and drag while a Menu is on top, and runs the action stored for
 * a clicked top-inventory slot. item builds display items from text markup with every item flag
 * set.
 */
package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu whose slots can run an action when clicked. Being the holder lets listeners
 * recognise a menu with instanceof Menu.
 */
final class Menu implements InventoryHolder {

    private final Inventory inventory;
    private final Map<Integer, Consumer<Player>> buttons = new HashMap<>();

    Menu(int rows, Component title) {
        // Rows are clamped to 1..6, so 0 gives 9 slots and 8 gives 54.
        this.inventory = Bukkit.createInventory(this, Math.max(1, Math.min(6, rows)) * 9, title);
    }

    public Inventory getInventory() {
        return inventory;
    }

    void set(int slot, ItemStack item, Consumer<Player> click) {
        inventory.setItem(slot, item);
        if (click != null) buttons.put(slot, click);
    }

    void open(Player p) {
        p.openInventory(inventory);
    }

    // ---- Item building ----

    static ItemStack item(Material m, String name, List<String> lore) {
        // A null or air material becomes a barrier, because an air stack can't carry meta.
        ItemStack it = new ItemStack(m == null || m.isAir() ? Material.BARRIER : m);
        it.editMeta(meta -> {
            meta.itemName(Text.parse(name));
            List<Component> l = new ArrayList<>();
            for (String s : lore) l.add(Text.parse(s));
            meta.lore(l);
            // Setting all item flags hides attribute, enchantment and similar tooltip lines.
            meta.addItemFlags(ItemFlag.values());
        });
        return it;
    }

    // ---- Listener ----

    static final class Clicks implements Listener {
        @EventHandler
        public void onClick(InventoryClickEvent e) {
            if (!(e.getView().getTopInventory().getHolder(false) instanceof Menu menu)) return;
            // Every click is cancelled, including those in the player's own half, so shift-clicks
            // can't move items into or out of the menu.
            e.setCancelled(true);
            // Once the click is known to be in the top inventory, the raw slot equals the menu
            // slot index used in set.
            if (e.getClickedInventory() != e.getView().getTopInventory()) return;
            if (!(e.getWhoClicked() instanceof Player p)) return;
            Consumer<Player> b = menu.buttons.get(e.getRawSlot());
            if (b != null) b.accept(p);
        }

        @EventHandler
        public void onDrag(InventoryDragEvent e) {
            if (e.getView().getTopInventory().getHolder(false) instanceof Menu) e.setCancelled(true);
        }
    }
}
