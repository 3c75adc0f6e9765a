// Stand-in for the Paper server API (not the real server): the attributes the plugin touches, with their base
// values for a player.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20), GRAVITY(0.08), SCALE(1), JUMP_STRENGTH(0.42), ATTACK_KNOCKBACK(0), MOVEMENT_SPEED(0.1),
    SAFE_FALL_DISTANCE(3);

    public final double base;

    Attribute(double base) { this.base = base; }
}
