// Stand-in for the Paper server API (not the real server): how a firework bursts.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(Type type, List<Color> colors, List<Color> fades, boolean trail, boolean flicker) {
    public enum Type { BALL }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>(), fades = new ArrayList<>();
        private boolean trail, flicker;

        public Builder with(Type t) { type = t; return this; }
        public Builder withColor(Color... c) { colors.addAll(List.of(c)); return this; }
        public Builder withFade(Color... c) { fades.addAll(List.of(c)); return this; }
        public Builder trail(boolean t) { trail = t; return this; }
        public Builder flicker(boolean f) { flicker = f; return this; }
        /**
         * This stub builds with no colour and hands over the builder's own lists, where Bukkit
         * throws when there is no colour and copies the lists.
         */
        public FireworkEffect build() { return new FireworkEffect(type, colors, fades, trail, flicker); }
    }
}
