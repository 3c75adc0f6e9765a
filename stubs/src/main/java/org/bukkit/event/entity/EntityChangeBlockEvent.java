// Stand-in for the Paper server API (not the real server): an entity changes a block, as a falling block does
// when it lands.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityChangeBlockEvent extends Event implements Cancellable {
    private final Entity entity;
    private final Block block;

    /**
     * Keeps no new block data here, unlike Bukkit's getBlockData.
     */
    public EntityChangeBlockEvent(Entity entity, Block block) {
        this.entity = entity;
        this.block = block;
    }

    public Entity getEntity() { return entity; }
    public Block getBlock() { return block; }
}
