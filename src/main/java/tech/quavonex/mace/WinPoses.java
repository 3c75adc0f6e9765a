/*
 * Spawns a frozen mannequin copy of the winning player and then, on a repeating task, plays one
 * named particle, sound or entity effect around it until a tick budget runs out or the statue is
 * gone. Each entity created with World.spawn (the statue, the black-hole item displays, the
 * fireworks) is appended to one shared list that play returns at once. The task keeps adding to
 * that same list afterwards, so the caller's list grows while the effect runs. Spawned entities
 * are non-persistent and carry TAG.
 */
package tech.quavonex.mace;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Color;
import org.bukkit.EntityEffect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** Spawns the winner's statue and plays the equipped win effect; returns every entity it spawned. */
final class WinPoses {

    /**
     * Scoreboard tag put on the statue, the orbiting displays and every firework spawned here.
     */
    static final String TAG = "shottymace";
    private WinPoses() {}

    /**
     * Returns straight after scheduling; the timer starts 10 ticks later and runs once per tick
     * with t going from 0 to ticks inclusive, so the effect gets ticks + 1 runs.
     */
    static List<Entity> play(QuavonexMace plugin, Player winner, Cosmetics.Item pose,
                             Cosmetics.Item helmet, Location at, int ticks) {
        List<Entity> made = new ArrayList<>();
        World w = at.getWorld();

        Mannequin statue = w.spawn(at, Mannequin.class, m -> {
            m.setProfile(ResolvableProfile.resolvableProfile(winner.getPlayerProfile()));
            m.setImmovable(true);
            m.setInvulnerable(true);
            m.setPersistent(false);
            m.setGravity(false);
            m.setSilent(true);
            // A null pose, or one the mannequin does not accept, falls back to STANDING.
            Pose p = (pose.statue() != null
                    && Mannequin.validPoses().contains(pose.statue()))
                    ? pose.statue() : Pose.STANDING;
            m.setPose(p, true);
            m.customName(Text.parse("<gold><bold>" + winner.getName() + "</bold></gold>"));
            m.setCustomNameVisible(true);
            m.setDescription(Text.parse("<yellow>Winner</yellow>"));
            m.getEquipment().setItemInMainHand(new ItemStack(Material.MACE));
            // wear may give null, in which case the helmet slot is left empty.
            ItemStack head = Cosmetics.wear(helmet);
            if (head != null) m.getEquipment().setHelmet(head);
            m.addScoreboardTag(TAG);
        });
        made.add(statue);
        w.playSound(at, Sound.UI_TOAST_CHALLENGE_COMPLETE, 2f, 1f);

        // A null effect becomes fireworks, and any unrecognised name also ends in the default
        // fireworks branch.
        final String effect = (pose.effect() == null) ? "fireworks" : pose.effect();
        new BukkitRunnable() {
            int t = 0;
            final Random r = new Random();
            final List<ItemDisplay> orbit = new ArrayList<>();

            @Override public void run() {
                // Stops once the statue is removed or t passes ticks, and removes any orbit
                // displays still alive; fireworks already launched are left to detonate.
                if (!statue.isValid() || t > ticks) {
                    orbit.forEach(Entity::remove);
                    cancel();
                    return;
                }
                Location c = statue.getLocation();
                switch (effect) {
                    case "lightning" -> {
                        // A strike every 8 ticks with the angle stepping π/4, so eight strikes
                        // circle the statue at radius 5 (t=16 gives a=π/2, offset (0,0,5)); none
                        // in the last 20 ticks.
                        if (t % 8 == 0 && t < ticks - 20) {
                            double a = (t / 8.0) * Math.PI / 4;
                            w.strikeLightningEffect(c.clone().add(Math.cos(a) * 5, 0, Math.sin(a) * 5));
                        }
                    }
                    case "levitate" -> {
                        // Raises the statue 0.05 per tick from its current spot during the first
                        // half, e.g. ticks=100 lifts it 2.5 blocks over 50 ticks.
                        if (t < ticks / 2) statue.teleport(c.clone().add(0, 0.05, 0));
                        for (int i = 0; i < 3; i++) {
                            // Three particles 120° apart; their height climbs from 0.2 to 2.15 and
                            // resets every 40 ticks.
                            double a = t * 0.3 + i * Math.PI * 2 / 3;
                            w.spawnParticle(Particle.END_ROD,
                                    c.clone().add(Math.cos(a) * 1.2, 0.2 + (t % 40) / 20.0, Math.sin(a) * 1.2),
                                    1, 0, 0, 0, 0);
                        }
                        if (t == 0) w.playSound(c, Sound.BLOCK_BEACON_ACTIVATE, 2f, 1.2f);
                    }
                    case "totem" -> {
                        // Totem animation and sound repeat every 30 ticks, starting at t=0.
                        if (t % 30 == 0) {
                            statue.playEffect(EntityEffect.TOTEM_RESURRECT);
                            w.playSound(c, Sound.ITEM_TOTEM_USE, 1.5f, 1f);
                        }
                        w.spawnParticle(Particle.TOTEM_OF_UNDYING, c.clone().add(0, 1, 0), 6, 0.6, 0.8, 0.6, 0.3);
                    }
                    case "confetti" -> {
                        if (t % 4 == 0) {
                            for (int i = 0; i < 12; i++) {
                                // Every 4 ticks, 12 dust bursts in random colours land in a 6×6
                                // area between 2.5 and 4.5 blocks above the statue.
                                Color col = COLORS[r.nextInt(COLORS.length)];
                                w.spawnParticle(Particle.DUST,
                                        c.clone().add(r.nextDouble() * 6 - 3, 2.5 + r.nextDouble() * 2, r.nextDouble() * 6 - 3),
                                        2, 0.1, 0.1, 0.1, 0,
                                        new Particle.DustOptions(col, 1.4f));
                            }
                        }
                        if (t % 20 == 0) w.playSound(c, Sound.ENTITY_PLAYER_LEVELUP, 1.2f, 1.4f);
                    }
                    case "dragon" -> {
                        if (t == 0) w.playSound(c, Sound.ENTITY_ENDER_DRAGON_GROWL, 2f, 1f);
                        // Two streams on opposite sides (offset by π) circle at radius 2.5,
                        // turning 0.2 radians per tick.
                        double a = t * 0.2;
                        for (int i = 0; i < 2; i++) {
                            w.spawnParticle(Particle.DRAGON_BREATH,
                                    c.clone().add(Math.cos(a + i * Math.PI) * 2.5, 0.3, Math.sin(a + i * Math.PI) * 2.5),
                                    4, 0.1, 0.1, 0.1, 0.01, 1f);
                        }
                        if (t % 10 == 0) w.spawnParticle(Particle.REVERSE_PORTAL,
                                c.clone().add(0, 1.2, 0), 40, 0.3, 0.6, 0.3, 0.1);
                    }
                    case "black-hole" -> blackHole(w, c);
                    default -> { // fireworks
                        // A firework every 10 ticks at a random spot within ±4 blocks, stopping 20
                        // ticks before the end.
                        if (t % 10 == 0 && t < ticks - 20) {
                            firework(plugin, w, c.clone().add(r.nextDouble() * 8 - 4, 1, r.nextDouble() * 8 - 4), r, made);
                        }
                    }
                }
                // Incremented after the switch, so the t == 0 branches fire on the first run.
                t++;
            }

            private void blackHole(World w, Location c) {
                // Ticks spent pulling the ring in: ticks=100 gives 70, and any ticks up to 50
                // gives 20. If ticks is below 20 the collapse never happens and the stop branch in
                // run removes the displays.
                int pull = Math.max(20, ticks - 30);
                if (t == 0) {
                    for (int i = 0; i < 12; i++) {
                        // Copy of i for use inside the spawn lambda; even slots show a mace, odd
                        // slots a wind charge.
                        int idx = i;
                        ItemDisplay d = w.spawn(c, ItemDisplay.class, e -> {
                            e.setItemStack(new ItemStack(idx % 2 == 0 ? Material.MACE : Material.WIND_CHARGE));
                            e.setPersistent(false);
                            e.addScoreboardTag(TAG);
                            // Makes each per-tick teleport below glide over 2 ticks instead of
                            // jumping.
                            e.setTeleportDuration(2);
                        });
                        orbit.add(d);
                        made.add(d);
                    }
                    w.playSound(c, Sound.BLOCK_PORTAL_TRIGGER, 1.5f, 1.6f);
                }
                if (t < pull) { // pull in
                    // Radius shrinks linearly from 7.3 at t=0 towards 0.3; with pull=70, t=35
                    // gives 3.8.
                    double radius = 7.0 * (1 - t / (double) pull) + 0.3;
                    for (int i = 0; i < orbit.size(); i++) {
                        double a = t * 0.25 + i * Math.PI * 2 / orbit.size();
                        Location p = c.clone().add(Math.cos(a) * radius, 1.5 + Math.sin(t * 0.2 + i) * 0.3, Math.sin(a) * radius);
                        orbit.get(i).teleport(p);
                        // Scale follows the radius out of 7, floored at 0.2; radius 3.8 gives
                        // about 0.54.
                        float s = (float) Math.max(0.2, radius / 7.0);
                        orbit.get(i).setTransformation(new Transformation(
                                new Vector3f(),
                                new AxisAngle4f((float) a, 0, 1, 0),
                                new Vector3f(s, s, s),
                                new AxisAngle4f()));
                    }
                    w.spawnParticle(Particle.PORTAL, c.clone().add(0, 1.5, 0), 20, 0.3, 0.3, 0.3, 1.2);
                } else if (t == pull) { // collapse -> explosions
                    // Removing and clearing here means the stop branch in run finds nothing left
                    // to remove; the removed displays stay in the returned list.
                    orbit.forEach(Entity::remove);
                    orbit.clear();
                    w.spawnParticle(Particle.FLASH, c.clone().add(0, 1.5, 0), 1, 0, 0, 0, 0, Color.WHITE);
                    w.spawnParticle(Particle.SONIC_BOOM, c.clone().add(0, 1.5, 0), 1);
                    w.spawnParticle(Particle.EXPLOSION_EMITTER, c.clone().add(0, 1, 0), 1);
                    w.playSound(c, Sound.ENTITY_GENERIC_EXPLODE, 2f, 0.7f);
                    w.playSound(c, Sound.ENTITY_WARDEN_SONIC_BOOM, 1.5f, 1f);
                }
            }
        }.runTaskTimer(plugin, 10L, 1L);

        return made;
    }

    private static final Color[] COLORS = {
            Color.RED, Color.ORANGE, Color.YELLOW, Color.LIME, Color.AQUA, Color.FUCHSIA, Color.WHITE};

    /**
     * Spawns one rocket with a random shape, two random colours from COLORS and a random flicker,
     * fusing after 18 to 27 ticks, and appends it to made.
     */
    static void firework(QuavonexMace plugin, World w, Location at, Random r, List<Entity> made) {
        Firework fw = w.spawn(at, Firework.class, f -> {
            var meta = f.getFireworkMeta();
            meta.addEffect(FireworkEffect.builder()
                    .with(FireworkEffect.Type.values()[r.nextInt(FireworkEffect.Type.values().length)])
                    .withColor(COLORS[r.nextInt(COLORS.length)], COLORS[r.nextInt(COLORS.length)])
                    .withFade(Color.WHITE)
                    .trail(true)
                    .flicker(r.nextBoolean())
                    .build());
            meta.setPower(1);
            f.setFireworkMeta(meta);
            f.addScoreboardTag(TAG);
            f.setTicksToDetonate(18 + r.nextInt(10));
        });
        made.add(fw);
    }
}
