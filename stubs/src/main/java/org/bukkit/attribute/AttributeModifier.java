// Stand-in for the Paper server API (not the real server): a keyed change to an attribute.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public record AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
    public enum Operation { ADD_NUMBER, MULTIPLY_SCALAR_1 }

    public NamespacedKey getKey() { return key; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }
}
