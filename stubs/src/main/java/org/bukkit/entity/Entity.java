// Stand-in for the Paper server API (not the real server): anything in a world, keeping its place, motion,
// tags and name. Nothing moves by itself.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private UUID id = UUID.randomUUID();
    private Location location;
    private Vector velocity = new Vector();
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean nameVisible, glowing, persistent = true, gravity = true, silent, invulnerable, removed;
    private float fallDistance;
    private boolean onGround = true;
    private int fireTicks, teleports;

    /** Where a new entity is first put, before it is added to its world. */
    public void place(Location at) { location = at; }

    protected void setUniqueId(UUID id) { this.id = id; }

    public UUID getUniqueId() { return id; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }

    /** Moves the entity, from one world's list to the other's when the world changes. */
    public boolean teleport(Location to) {
        // Always succeeds here, while Bukkit's teleport returns false for a removed entity or one
        // carrying passengers.
        World from = getWorld();
        if (from != to.getWorld() && from.entities().remove(this)) to.getWorld().entities().add(this);
        location = to.clone();
        teleports++;
        return true;
    }

    /** How many times the entity was teleported. */
    public int teleports() { return teleports; }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }

    public void remove() {
        removed = true;
        getWorld().entities().remove(this);
    }

    public boolean isValid() { return !removed && getWorld().entities().contains(this); }

    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean v) { nameVisible = v; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean g) { glowing = g; }
    public void setPersistent(boolean p) { persistent = p; }
    public void setGravity(boolean g) { gravity = g; }
    public void setSilent(boolean s) { silent = s; }
    public void setInvulnerable(boolean i) { invulnerable = i; }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float d) { fallDistance = d; }
    public boolean isOnGround() { return onGround; }
    public void setOnGround(boolean g) { onGround = g; }
    public void setFireTicks(int t) { fireTicks = t; }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    /**
     * Does nothing here; the server shows the effect to nearby players.
     */
    public void playEffect(EntityEffect effect) {}
}
