// Stand-in for the Paper server API (not the real server): an entity is about to take damage.
package org.bukkit.event.entity;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {
    /**
     * A subset; Bukkit has more causes, such as FIRE, DROWNING and CONTACT.
     */
    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, ENTITY_EXPLOSION, BLOCK_EXPLOSION, LIGHTNING, FALL, VOID, SUFFOCATION,
        FLY_INTO_WALL, CRAMMING
    }

    private final Entity entity;
    private final DamageCause cause;
    private final DamageSource source;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, DamageSource source, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.source = source;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public DamageSource getDamageSource() { return source; }
    public double getDamage() { return damage; }
    public void setDamage(double d) { damage = d; }

    /** What comes off the health; there is no armour here, so the damage itself. */
    public double getFinalDamage() { return damage; }
}
