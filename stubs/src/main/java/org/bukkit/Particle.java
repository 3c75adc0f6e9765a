// Stand-in for the Paper server API (not the real server): the particles the plugin shows; none are drawn here.
package org.bukkit;

public enum Particle {
    CLOUD, DRAGON_BREATH, DUST, END_ROD, EXPLOSION, EXPLOSION_EMITTER, FLASH, PORTAL, REVERSE_PORTAL, SONIC_BOOM,
    TOTEM_OF_UNDYING;

    public record DustOptions(Color color, float size) {}
}
