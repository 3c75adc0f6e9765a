// Stand-in for the Paper server API (not the real server): an effect on an entity; -1 ticks lasts for ever.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
                           boolean icon) {
    public PotionEffectType getType() { return type; }
    public int getAmplifier() { return amplifier; }
}
