// Stand-in for the Paper server API (not the real server): a player-shaped statue.
package org.bukkit.entity;

import java.util.Set;

import io.papermc.paper.datacomponent.item.ResolvableProfile;
import net.kyori.adventure.text.Component;

public class Mannequin extends LivingEntity {
    private ResolvableProfile profile;
    private Pose pose = Pose.STANDING;
    private Component description;
    private boolean immovable;

    /** The poses a mannequin can take. */
    public static Set<Pose> validPoses() { return Set.of(Pose.STANDING, Pose.SNEAKING, Pose.SWIMMING, Pose.SLEEPING); }

    public void setProfile(ResolvableProfile p) { profile = p; }
    public void setImmovable(boolean i) { immovable = i; }
    public void setPose(Pose p, boolean fixed) { pose = p; }
    public void setDescription(Component d) { description = d; }
}
