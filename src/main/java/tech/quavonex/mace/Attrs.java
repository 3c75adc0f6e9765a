/*
 * Adds and removes player attribute modifiers under one shared namespace. set removes any modifier
 * with the same key before adding a transient one, so repeated calls leave one modifier per id.
 * clear walks the TOUCHED list and strips every modifier in that namespace, whatever its id.
 */
package tech.quavonex.mace;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;

/**
 * Transient attribute modifiers under the plugin's namespace, so they can all be removed at once.
 */
final class Attrs {

    static final String NS = "shottymace";

    /** Every attribute the plugin touches, for blanket cleanup. */
    static final List<Attribute> TOUCHED = List.of(
            Attribute.GRAVITY, Attribute.SCALE, Attribute.JUMP_STRENGTH,
            Attribute.ATTACK_KNOCKBACK, Attribute.MOVEMENT_SPEED,
            Attribute.SAFE_FALL_DISTANCE
    );

    private Attrs() {}

    static void set(Player p, Attribute a, String id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(a);
        // A player without this attribute is skipped silently.
        if (inst == null) {
            return;
        }
        NamespacedKey key = new NamespacedKey(NS, id);
        inst.removeModifier(key); // never stack duplicates
        inst.addTransientModifier(new AttributeModifier(key, amount, op, EquipmentSlotGroup.ANY));
    }

    static void clear(Player p) {
        for (Attribute a : TOUCHED) {
            AttributeInstance inst = p.getAttribute(a);
            if (inst == null) {
                continue;
            }
            // Walk a copy so that removals do not change the collection being iterated.
            for (AttributeModifier m : List.copyOf(inst.getModifiers())) {
                if (NS.equals(m.getKey().getNamespace())) {
                    inst.removeModifier(m);
                }
            }
        }
    }
}
