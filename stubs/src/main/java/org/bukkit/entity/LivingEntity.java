// Stand-in for the Paper server API (not the real server): an entity with health, attributes, potion effects
// and equipment.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private double health = 20;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean ai = true, removeWhenFarAway = true, pickupItems = true;

    public double getHealth() { return health; }
    /**
     * Any value is kept here, while Bukkit throws for one below zero or above the maximum health.
     */
    public void setHealth(double h) { health = h; }

    /**
     * Never null here, while Bukkit gives null for an attribute the entity lacks.
     */
    public AttributeInstance getAttribute(Attribute a) { return attributes.computeIfAbsent(a, AttributeInstance::new); }

    public boolean addPotionEffect(PotionEffect e) {
        effects.put(e.getType(), e);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public EntityEquipment getEquipment() { return equipment; }

    public void setAI(boolean ai) { this.ai = ai; }
    public void setRemoveWhenFarAway(boolean r) { removeWhenFarAway = r; }
    public void setCanPickupItems(boolean p) { pickupItems = p; }
    public void playHurtAnimation(float yaw) {}
}
