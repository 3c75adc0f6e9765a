// Stand-in for the Paper server API (not the real server): the attribute modifiers an item gives its wearer.
package io.papermc.paper.datacomponent.item;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.attribute.AttributeModifier;

public record ItemAttributeModifiers(List<AttributeModifier> modifiers) {
    public static Builder itemAttributes() { return new Builder(); }

    public static final class Builder {
        private final List<AttributeModifier> modifiers = new ArrayList<>();

        public ItemAttributeModifiers build() { return new ItemAttributeModifiers(List.copyOf(modifiers)); }
    }
}
