// Stand-in for the Paper server API (not the real server): an entity that only shows something.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    /**
     * Only CENTER here; Bukkit also has FIXED, VERTICAL and HORIZONTAL.
     */
    public enum Billboard { CENTER }

    private Billboard billboard;
    private int teleportDuration;
    private Transformation transformation;

    public void setBillboard(Billboard b) { billboard = b; }
    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }
    public void setTransformation(Transformation t) { transformation = t; }
}
