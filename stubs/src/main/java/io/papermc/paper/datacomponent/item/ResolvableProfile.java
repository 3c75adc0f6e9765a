// Stand-in for the Paper server API (not the real server): a player profile whose skin an entity shows.
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.PlayerProfile;

public record ResolvableProfile(PlayerProfile profile) {
    public static ResolvableProfile resolvableProfile(PlayerProfile p) { return new ResolvableProfile(p); }
}
