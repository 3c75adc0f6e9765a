// Stand-in for the Paper server API (not the real server): who a player is: their UUID and name.
package com.destroystokyo.paper.profile;

import java.util.UUID;

/**
 * Paper's PlayerProfile is an interface with getId and getName, not a record.
 */
public record PlayerProfile(UUID id, String name) {}
