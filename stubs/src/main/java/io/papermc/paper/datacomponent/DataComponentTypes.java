// Stand-in for the Paper server API (not the real server): the item data kinds the plugin sets.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.ItemAttributeModifiers;

public final class DataComponentTypes {
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");

    private DataComponentTypes() {}
}
