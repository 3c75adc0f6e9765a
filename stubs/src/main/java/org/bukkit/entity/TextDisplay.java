// Stand-in for the Paper server API (not the real server): a floating text.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;

public class TextDisplay extends Display {
    private Component text = Component.empty();
    private boolean shadowed;
    private int lineWidth = 200;
    private Color background;

    public Component text() { return text; }
    public void text(Component t) { text = t; }
    public void setShadowed(boolean s) { shadowed = s; }
    public void setLineWidth(int w) { lineWidth = w; }
    public void setBackgroundColor(Color c) { background = c; }
}
