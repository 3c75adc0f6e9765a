// Stand-in for the Paper server API (not the real server): something thrown or shot, and who did it.
package org.bukkit.entity;

public class Projectile extends Entity {
    private Entity shooter;

    /**
     * Always null here, as nothing sets the shooter.
     */
    public Entity getShooter() { return shooter; }
}
