// Stand-in for the Paper server API (not the real server): a player has died.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;
    private Component message;
    /**
     * Only the inventory flag here; Bukkit also has keepLevel and the experience to drop.
     */
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, Component message) {
        this.player = player;
        this.drops = drops;
        this.message = message;
    }

    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
    public Component deathMessage() { return message; }
    public void deathMessage(Component m) { message = m; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean k) { keepInventory = k; }
}
