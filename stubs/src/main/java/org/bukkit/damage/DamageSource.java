// Stand-in for the Paper server API (not the real server): where a piece of damage came from.
package org.bukkit.damage;

/**
 * Only the damage type is kept here; Bukkit's DamageSource also gives the causing and direct
 * entities.
 */
public record DamageSource(DamageType type) {
    public DamageType getDamageType() { return type; }
}
