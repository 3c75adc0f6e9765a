// Stand-in for the Paper server API (not the real server): a husk, the training dummy.
package org.bukkit.entity;

public class Husk extends LivingEntity {
    private boolean aware = true, adult;

    public void setAware(boolean a) { aware = a; }

    public void setAdult() { adult = true; }
}
