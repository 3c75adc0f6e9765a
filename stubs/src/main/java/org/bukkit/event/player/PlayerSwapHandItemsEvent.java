// Stand-in for the Paper server API (not the real server): a player swaps the items in their hands.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    /**
     * There are no main-hand or off-hand items here, unlike Paper's event.
     */
    public PlayerSwapHandItemsEvent(Player player) { super(player); }
}
