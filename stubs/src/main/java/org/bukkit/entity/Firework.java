// Stand-in for the Paper server API (not the real server): a firework rocket; it never bursts by itself here.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Projectile {
    private FireworkMeta meta = new FireworkMeta();
    private int ticksToDetonate;

    public FireworkMeta getFireworkMeta() { return meta; }
    public void setFireworkMeta(FireworkMeta m) { meta = m; }
    public void setTicksToDetonate(int t) { ticksToDetonate = t; }
}
