// Stand-in for the Paper server API (not the real server): a dead player comes back, at the place this ends with.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location at;

    public PlayerRespawnEvent(Player player, Location at) {
        super(player);
        this.at = at;
    }

    public Location getRespawnLocation() { return at; }
    /**
     * This accepts null, unlike Paper, which rejects it.
     */
    public void setRespawnLocation(Location l) { at = l; }
}
