// Stand-in for the Paper server API (not the real server): lit TNT; it never goes off by itself here.
package org.bukkit.entity;

public class TNTPrimed extends Entity {
    private int fuseTicks = 80;
    private Entity source;

    public void setFuseTicks(int t) { fuseTicks = t; }
    /**
     * Always null here; nothing sets it.
     */
    public Entity getSource() { return source; }
}
