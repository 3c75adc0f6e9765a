// Stand-in for the Paper server API (not the real server): a player is leaving the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    /**
     * There is no quit message here, unlike Paper's event.
     */
    public PlayerQuitEvent(Player player) { super(player); }
}
