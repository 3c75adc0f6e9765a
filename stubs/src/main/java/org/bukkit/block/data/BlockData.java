// Stand-in for the Paper server API (not the real server): the state of a block, here its kind alone.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material material) {
    public Material getMaterial() { return material; }
}
