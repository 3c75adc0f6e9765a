// Stand-in for the Paper server API (not the real server): a player's food level is about to change.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event implements Cancellable {
    private final Player player;
    /**
     * Final here, while Bukkit lets listeners change it with setFoodLevel.
     */
    private final int level;

    public FoodLevelChangeEvent(Player player, int level) {
        this.player = player;
        this.level = level;
    }

    public Player getEntity() { return player; }
    public int getFoodLevel() { return level; }
}
