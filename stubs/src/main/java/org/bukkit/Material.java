// Stand-in for the Paper server API (not the real server): the item and block kinds the plugin and its
// config.yml name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ARMOR_STAND, ARROW, BARRIER, BOOK, CAKE, CHEST, COBWEB, CRIMSON_PLANKS, CYAN_TERRACOTTA, DRAGON_HEAD,
    ENDER_EYE, ENDER_PEARL, FEATHER, FIREWORK_ROCKET, GLASS, GLASS_PANE, GOLDEN_HELMET, GOLD_BLOCK, GRAY_DYE,
    IRON_HELMET, LIGHTNING_ROD, LIME_DYE, MACE, NETHER_STAR, PACKED_ICE, POLISHED_BLACKSTONE_BRICKS,
    POLISHED_DEEPSLATE, RED_BED, RED_CONCRETE, SEA_LANTERN, SLIME_BLOCK, SMOOTH_QUARTZ, SMOOTH_STONE, SOUL_SAND,
    TARGET, TOTEM_OF_UNDYING, WIND_CHARGE, YELLOW_TERRACOTTA;

    public boolean isAir() { return this == AIR; }

    /** By name, any case, with or without "minecraft:"; null when there is none. */
    public static Material matchMaterial(String name) {
        // A null name gives null in this stub, where Bukkit throws IllegalArgumentException.
        if (name == null) return null;
        String n = name.strip().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
