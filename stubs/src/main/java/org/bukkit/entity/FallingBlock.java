// Stand-in for the Paper server API (not the real server): a block on its way down.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private BlockData data;
    /**
     * Stored only; nothing here acts on these flags.
     */
    private boolean dropItem = true, hurtEntities, cancelDrop;

    public BlockData getBlockData() { return data; }
    public void setBlockData(BlockData d) { data = d; }
    public void setDropItem(boolean d) { dropItem = d; }
    public void setHurtEntities(boolean h) { hurtEntities = h; }
    public void setCancelDrop(boolean c) { cancelDrop = c; }
}
