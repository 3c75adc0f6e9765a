// Stand-in for the Paper server API (not the real server): a player drops the item in their hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerDropItemEvent extends PlayerEvent implements Cancellable {
    /**
     * This event carries no dropped item entity, unlike Paper's, whose constructor also takes it.
     */
    public PlayerDropItemEvent(Player player) { super(player); }
}
