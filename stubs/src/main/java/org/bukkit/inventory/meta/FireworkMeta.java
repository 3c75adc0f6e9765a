// Stand-in for the Paper server API (not the real server): a firework's bursts and flight power.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {
    private final List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect e) { effects.add(e); }
    public void setPower(int p) { power = p; }
}
