// Stand-in for the Paper server API (not the real server): a player has joined the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    /**
     * There is no join message here, unlike Paper's event.
     */
    public PlayerJoinEvent(Player player) { super(player); }
}
