/*
 * Runs a practice yard at a fixed block position. build lays a pad and spawns tagged, motionless
 * husks as dummies. join kits a player and records them, and second tops up their wind charges and
 * pulls back anyone who falls below the pad. Damage events passed to hit are cancelled on dummies,
 * and smash damage, fall distance and the player's best are shown in the action bar. The in map
 * holds membership and each member's best smash, kept by join, leave, forget and second.
 */
package tech.quavonex.mace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.damage.DamageType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Husk;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** One training yard: dummies, a kit of wind charges, a best-smash readout. */
final class Training {
    /**
     * Scoreboard tag that marks dummies; build, hit and remove find them by it, so any entity in
     * the world carrying it is treated as a dummy.
     */
    static final String DUMMY = "shottymace-dummy";

    private final QuavonexMace plugin;
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private final Map<UUID, Double> in = new HashMap<>(); // uuid -> best landed smash
    private final Place place;

    Training(QuavonexMace plugin, Place place, World world, int x, int y, int z) {
        this.place = place;
        this.plugin = plugin;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Player landing spot: inside the pad ring, facing the dummies. */
    Location spawn() {
        // Centre of the block 8 south of the yard centre; yaw 180 faces north, toward the dummies
        // ringed at radius 4 around the centre.
        return new Location(world, x + 0.5, y, z + 8.5, 180, 0);
    }

    boolean in(Player p) {
        return in.containsKey(p.getUniqueId());
    }

    /**
     * Compares only X and Z, within 60 blocks in the same world; height is ignored.
     */
    boolean near(Location l) {
        return l.getWorld() == world
                && Math.abs(l.getX() - x) < 60 && Math.abs(l.getZ() - z) < 60;
    }

    /** Lay the pad and drop three dummies ringed around the centre, facing the spawn. */
    void build() {
        // Blocks farther than r - 0.5 = 9.5 from the centre form the yellow rim and the rest is
        // smooth stone, laid one block below y so players stand at y.
        int r = 10;
        for (int[] c : Shapes.disc(r, 0)) {
            double d = Math.hypot(c[0], c[1]);
            world.getBlockAt(x + c[0], y - 1, z + c[1]).setType(
                    d > r - 0.5 ? Material.YELLOW_TERRACOTTA : Material.SMOOTH_STONE, false);
        }
        // Old dummies anywhere in the world are cleared first, so repeated builds do not stack
        // them.
        for (Entity e : world.getEntities())
            if (e.getScoreboardTags().contains(DUMMY)) e.remove();
        for (double[] o : Shapes.spawnRing(3, 4.0)) {
            Location at = new Location(world, x + 0.5 + o[0], y, z + 0.5 + o[1]);
            // Points each dummy at the spawn point; setRotation in the spawn callback then applies
            // that yaw with pitch 0.
            at.setDirection(spawn().toVector().subtract(at.toVector()));
            world.spawn(at, Husk.class, m -> {
                // The dummy stands still, makes no sound, picks nothing up, and never drops its
                // target-block helmet.
                m.setAI(false);
                m.setAware(false);
                m.setSilent(true);
                m.setPersistent(false);
                m.setRemoveWhenFarAway(false);
                m.setAdult();
                m.setCanPickupItems(false);
                m.setRotation(at.getYaw(), 0);
                m.customName(Text.parse("<yellow>Training dummy</yellow>"));
                m.setCustomNameVisible(true);
                m.getEquipment().setHelmet(new ItemStack(Material.TARGET));
                m.getEquipment().setHelmetDropChance(0f);
                m.addScoreboardTag(DUMMY);
            });
        }
    }

    void join(Player p) {
        // A player in the current match is refused without a message; joining again resets the
        // stored best to 0.
        if (place.match != null && place.match.has(p)) return;
        in.put(p.getUniqueId(), 0d);
        Lobby.reset(p, GameMode.ADVENTURE);
        p.teleport(spawn());
        kit(p);
        plugin.text().tell(p, "training.joined");
    }

    /**
     * second() expects wind charges in slot 1; slot 8 holds the tagged back item.
     */
    private void kit(Player p) {
        PlayerInventory inv = p.getInventory();
        inv.clear();
        inv.setItem(0, Menu.item(Material.MACE, plugin.text().raw("training.mace"), List.of()));
        inv.setItem(1, new ItemStack(Material.WIND_CHARGE, 3));
        inv.setItem(8, place.lobby.tag(Menu.item(
                Material.RED_BED, plugin.text().raw("items.back"), List.of()), "back"));
        inv.setHelmet(plugin.helmetFor(p));
    }

    /** Leave the yard, optionally sending the player back to the lobby. */
    void leave(Player p, boolean toLobby) {
        // Does nothing for non-members, so a second call or a call for someone never in the yard
        // is harmless.
        if (in.remove(p.getUniqueId()) == null) return;
        if (toLobby) place.lobby.send(p);
    }

    /** Per-second upkeep: wind charge top-up and void recovery onto the pad. */
    void second() {
        // Iterates a copy because offline players are removed inside the loop. Each second adds
        // one charge up to 3, so an empty slot refills in three seconds; any other item in slot 1
        // is replaced.
        for (UUID u : List.copyOf(in.keySet())) {
            Player p = plugin.getServer().getPlayer(u);
            if (p == null) {
                in.remove(u);
                continue;
            }
            ItemStack wind = p.getInventory().getItem(1);
            int have = wind != null && wind.getType() == Material.WIND_CHARGE ? wind.getAmount() : 0;
            if (have < 3) p.getInventory().setItem(1, new ItemStack(Material.WIND_CHARGE, have + 1));
            // Falling more than 10 blocks below the pad clears the fall distance before
            // teleporting, so it is not carried back onto the pad.
            if (p.getLocation().getY() < y - 10) {
                p.setFallDistance(0f);
                p.teleport(spawn());
            }
        }
    }

    /** Returns whether the hit was on a dummy; dummies take no damage, smashes update the best. */
    boolean hit(EntityDamageByEntityEvent e) {
        // Hits on anything but a dummy return false and are left uncancelled for other handlers.
        if (!e.getEntity().getScoreboardTags().contains(DUMMY)) return false;
        e.setCancelled(true);
        if (e.getDamager() instanceof Player p) {
            double dmg = e.getDamage();
            // Only MACE_SMASH damage updates the best, which keeps the larger of stored and
            // current, e.g. stored 18.4 and a 22.0 hit gives 22.0; every shown value is rounded to
            // one decimal.
            boolean smash = e.getDamageSource().getDamageType() == DamageType.MACE_SMASH;
            double fall = p.getFallDistance();
            if (smash) {
                double best = Math.max(in.getOrDefault(p.getUniqueId(), 0d), dmg);
                // Only a yard member's best is kept; a smash from outside the yard makes nobody a member.
                in.replace(p.getUniqueId(), best);
                p.sendActionBar(plugin.text().get("training.smash",
                        "damage", Text.number(Math.round(dmg * 10) / 10.0),
                        "fall", Text.number(Math.round(fall * 10) / 10.0),
                        "best", Text.number(Math.round(best * 10) / 10.0)));
                Location at = e.getEntity().getLocation();
                world.spawnParticle(Particle.EXPLOSION, at.clone().add(0, 1, 0),
                        2, 0.3, 0.3, 0.3, 0);
                world.playSound(at, Sound.ITEM_MACE_SMASH_GROUND_HEAVY, 1f, 1f);
                // Runs after the fall is read for display, so the next reading starts from zero.
                p.setFallDistance(0f);
            } else {
                p.sendActionBar(plugin.text().get("training.hit",
                        "damage", Text.number(Math.round(dmg * 10) / 10.0)));
            }
        }
        return true;
    }

    /**
     * Drops membership without teleporting, unlike leave.
     */
    void forget(Player p) {
        in.remove(p.getUniqueId());
    }

    /** Removes every dummy in the world. */
    void remove() {
        for (Entity e : world.getEntities())
            if (e.getScoreboardTags().contains(DUMMY)) e.remove();
    }
}
