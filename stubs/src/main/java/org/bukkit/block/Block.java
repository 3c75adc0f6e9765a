// Stand-in for the Paper server API (not the real server): one block position in a world; its kind is kept by
// the world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.typeAt(this); }
    /**
     * Physics is ignored: no neighbouring blocks are updated, unlike the server when the flag is
     * true.
     */
    public void setType(Material m, boolean physics) { world.setTypeAt(this, m); }
    public BlockData getBlockData() { return new BlockData(getType()); }
    public Location getLocation() { return new Location(world, x, y, z); }

    @Override public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override public int hashCode() { return Objects.hash(System.identityHashCode(world), x, y, z); }
}
