// Stand-in for the Paper server API (not the real server): a player places a block.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {
    private final Player player;

    /**
     * Keeps no block here, unlike Bukkit.
     */
    public BlockPlaceEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
