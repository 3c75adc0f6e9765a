package tech.quavonex.mace;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A rule that changes a match through hooks. Every default leaves things as they are.
 * Subclasses override only the hooks they change; every default returns its input or a neutral
 * value.
 */
abstract class Modifier {

    final String id;
    final String name;
    final String description;
    final Set<Match.Mode> modes;
    /** Optional group name; null when the modifier has none. */
    final String group;

    Modifier(String id, String name, String description, Set<Match.Mode> modes, String group) {
        this.id = id;
        this.name = name;
        this.description = description;
        // The set is stored as given, not copied.
        this.modes = modes;
        this.group = group;
    }

    Modifier(String id, String name, String description) {
        // With no modes given, the modifier is available in every mode and has no group.
        this(id, name, description, EnumSet.allOf(Match.Mode.class), null);
    }

    // ---- Arena shape ----

    /** Material to use for an arena floor block. */
    Material floor(Material base) {
        return base;
    }

    /** Adjusts the hole value for an arena of the given radius. */
    int hole(int radius, int h) {
        // By default the hole value is returned unchanged, whatever the radius.
        return h;
    }

    /** Scales the arena size. */
    double size() {
        // 1.0 keeps the arena at its normal size.
        return 1.0;
    }

    // ---- Rules ----

    /** Match started. */
    void start(Match m) {}
    /** Applied to a player in the match. */
    void apply(Match m, Player p) {}
    /** Once per second. */
    void second(Match m, int seconds) {}
    /** At each turn. */
    void turn(Match m, int turn) {}
    /** After a mace smash. */
    void smash(Match m, Player attacker, Player victim) {}

    // ---- Item transforms ----

    /** Number of wind charges. */
    int windCharges(int base) {
        return base;
    }

    /** Recharge time. */
    int recharge(int base) {
        return base;
    }

    /** Seconds per turn. */
    int turnSeconds(int base) {
        return base;
    }

    /** How many players wield the mace. */
    int wielders(int max) {
        // By default every allowed wielder, up to max, is kept.
        return max;
    }

    /** Whether a single hit is enough. */
    boolean oneHit() {
        return false;
    }

    /** Changes the mace item. */
    void mace(ItemStack mace) {
    }

    /** Scales the shockwave. */
    double shockwave() {
        // 1.0 keeps the shockwave at its normal strength.
        return 1.0;
    }

    /** Match finished. */
    void end(Match m) {}
}
