// Stand-in for the Paper server API (not the real server): one attribute of an entity, a base value and its
// modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.NamespacedKey;

public class AttributeInstance {
    private final Attribute attribute;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; }

    public double getBaseValue() { return attribute.base; }

    /** The base plus every added number, then times one plus each scalar. */
    public double getValue() {
        // No clamping to the attribute's range here, unlike the game, which keeps each value
        // within its bounds.
        double v = attribute.base;
        for (AttributeModifier m : modifiers)
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) v += m.getAmount();
        for (AttributeModifier m : modifiers)
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) v *= 1 + m.getAmount();
        return v;
    }

    public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers); }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.stream().anyMatch(o -> o.getKey().equals(m.getKey())))
            throw new IllegalArgumentException("Modifier is already applied: " + m.getKey());
        modifiers.add(m);
    }

    public void removeModifier(NamespacedKey key) { modifiers.removeIf(m -> m.getKey().equals(key)); }

    public void removeModifier(AttributeModifier m) { modifiers.remove(m); }
}
