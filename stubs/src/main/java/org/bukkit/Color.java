// Stand-in for the Paper server API (not the real server): a colour with alpha.
package org.bukkit;

public record Color(int alpha, int red, int green, int blue) {
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color ORANGE = fromRGB(255, 165, 0);
    public static final Color YELLOW = fromRGB(255, 255, 0);
    public static final Color LIME = fromRGB(0, 255, 0);
    public static final Color AQUA = fromRGB(0, 255, 255);
    public static final Color FUCHSIA = fromRGB(255, 0, 255);
    public static final Color WHITE = fromRGB(255, 255, 255);

    /**
     * No range check here, unlike Bukkit, which throws on a channel outside 0 to 255.
     */
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }

    private static Color fromRGB(int red, int green, int blue) { return new Color(255, red, green, blue); }
}
