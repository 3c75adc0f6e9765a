package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.FallingBlock;

/**
 * The floor: a round, flat disc (optionally with a hole in the middle) that shrinks in rings.
 * Everything here is a question of which block sits under a spot.
 */
final class Arena {

    private final QuavonexMace plugin;
    private final World world;
    private final int cx, cy, cz;   // centre coordinates; the floor blocks sit at cy - 1

    private int radius;
    private int hole;
    private Material floor = Material.SMOOTH_QUARTZ;
    private Material edge = Material.CYAN_TERRACOTTA;

    private final Set<Block> extras = new HashSet<>(); // placed blocks, swept on shrink and clear

    Arena(QuavonexMace plugin, World world, int x, int y, int z) {
        this.plugin = plugin;
        this.world = world;
        this.cx = x;
        this.cy = y;
        this.cz = z;
    }

    World world() { return world; }
    int radius() { return radius; }
    int hole() { return hole; }
    int surface() { return cy; }

    /** Centre of the floor, standing on top of the floor block. */
    Location center() { return new Location(world, cx + 0.5, cy, cz + 0.5); }

    private int maxRadius() { return plugin.getConfig().getInt("arena.max-radius", 24); }

    // --- building -------------------------------------------------------------------

    /** Lay the full floor at the starting radius, with a border ring of accent blocks. */
    void build(int radius, int hole, Material floor, Material edge) {
        clear();
        this.radius = radius;
        // A negative hole is treated as no hole.
        this.hole = Math.max(0, hole);
        this.floor = floor;
        this.edge = edge;
        for (int[] c : Shapes.disc(radius, this.hole)) {
            block(c).setType(floor, false);
        }
        drawEdge();
    }

    private Block block(int[] c) { return world.getBlockAt(cx + c[0], cy - 1, cz + c[1]); }

    private void drawEdge() {
        if (edge == null || radius < 3) {
            return;
        }
        for (int[] c : Shapes.ring(radius, radius - 1)) {
            Block b = block(c);
            if (!b.getType().isAir()) {
                b.setType(edge, false);
            }
        }
    }

    // --- shrinking ------------------------------------------------------------------

    /** Paint a warning ring, and after it, vanish the outer belt and crash its blocks down. */
    void shrink(int to, int warnTicks, Runnable done) {
        // A shrink that does not go inward changes nothing, but done still runs so a caller
        // waiting on it is not left hanging.
        if (to >= radius) {
            if (done != null) {
                done.run();
            }
            return;
        }
        List<int[]> ring = Shapes.ring(radius, to);
        Material warn = Material.matchMaterial(
                plugin.getConfig().getString("arena.warning-block", "RED_CONCRETE"));
        for (int[] c : ring) {
            Block b = block(c);
            // Air is skipped so the warning ring never fills gaps or the hole.
            if (!b.getType().isAir()) {
                // An unknown warning-block name in the config falls back to red concrete.
                b.setType(warn == null ? Material.RED_CONCRETE : warn, false);
            }
        }
        world.playSound(center(), Sound.BLOCK_NOTE_BLOCK_BASS, 2f, 0.6f);

        // The delayed task needs the old outer radius, so it is captured before radius is
        // overwritten.
        int from = radius;
        radius = to; // the safe area changes now; the blocks only drop after the warning
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            Random r = new Random();
            int falling = 0;
            for (int[] c : Shapes.ring(from, to)) {
                Block b = block(c);
                if (b.getType().isAir()) {
                    continue;
                }
                // Read before the block is cleared. By now it holds the warning material, so that
                // is what falls.
                BlockData data = b.getBlockData();
                b.setType(Material.AIR, false);
                // About one block in three becomes a falling entity, and at most 120 per shrink,
                // which caps the entity count on large rings.
                if (falling < 120 && r.nextInt(3) == 0) {
                    FallingBlock fb = world.spawn(b.getLocation().add(0.5, 0, 0.5),
                            FallingBlock.class, f -> {
                        f.setBlockData(data);
                        f.setDropItem(false);
                        f.setHurtEntities(false);
                        // With both flags set, a landing block places nothing and drops no item.
                        f.setCancelDrop(true);
                    });
                    fb.setVelocity(fb.getVelocity().setY(-0.2));
                    falling++;
                }
            }
            // Extra blocks past the new edge are gone too.
            for (Block b : new ArrayList<>(extras)) {
                double d = Math.hypot(b.getX() - cx, b.getZ() - cz);
                // Uses the same half-block slack as onFloor. For example, with to = 10, an extra
                // block 10.4 from the centre stays and one 10.6 away goes.
                if (d > to + 0.5) {
                    b.setType(Material.AIR, false);
                    extras.remove(b);
                }
            }
            // Repaints the border at the new radius. Below radius 3 no border is drawn.
            drawEdge();
            world.spawnParticle(Particle.CLOUD, center().add(0, 0.2, 0),
                    60, to, 0.2, to, 0.02);
            world.playSound(center(), Sound.BLOCK_DEEPSLATE_BREAK, 2f, 0.7f);
            if (done != null) {
                done.run();
            }
        }, Math.max(1, warnTicks));
    }

    /** Track a block we placed so shrinking and clearing sweep it away. */
    void extra(Block b, Material m) {
        b.setType(m, false);
        extras.add(b);
    }

    /** Clear every floor and extra block this arena has made. */
    void clear() {
        for (Block b : extras) {
            b.setType(Material.AIR, false);
        }
        extras.clear();
        // Sweeps at least the configured max radius plus one, so a floor from a larger earlier
        // build is also removed. It covers the floor layer, cy - 1, up to cy + 4.
        int max = Math.max(maxRadius(), radius) + 1;
        for (int[] c : Shapes.disc(max, 0)) {
            for (int dy = -1; dy <= 4; dy++) { // the floor layer and a few blocks above it
                Block b = world.getBlockAt(cx + c[0], cy + dy, cz + c[1]);
                if (!b.getType().isAir()) {
                    b.setType(Material.AIR, false);
                }
            }
        }
        // Radius 0 is the cleared state. The hole and materials keep their old values until the
        // next build.
        radius = 0;
    }

    // --- queries --------------------------------------------------------------------

    /** True when the spot is over the floor area (and outside the hole). */
    boolean onFloor(double x, double z) {
        // Distance is measured from the centre of the middle block. With radius 10 and hole 3, a
        // spot counts from 2.5 to 10.5 blocks out.
        double d = Math.hypot(x - (cx + 0.5), z - (cz + 0.5));
        return d <= radius + 0.5 && (hole <= 0 || d >= hole - 0.5);
    }

    /** A random spot over a solid block, falling back to the centre after 20 tries. */
    Location randomSpot(Random r) {
        for (int i = 0; i < 20; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly over the area instead of bunching them near
            // the middle. With radius 10 and hole 3, d falls in [3, 9).
            double d = Math.max(hole, 0) + Math.sqrt(r.nextDouble()) * Math.max(1, radius - Math.max(hole, 0) - 1);
            double x = cx + 0.5 + Math.cos(a) * d;
            double z = cz + 0.5 + Math.sin(a) * d;
            // Floor before the cast so negative coordinates land on the right block.
            Block under = world.getBlockAt((int) Math.floor(x), cy - 1, (int) Math.floor(z));
            if (!under.getType().isAir()) {
                return new Location(world, x, cy, z);
            }
        }
        return center();
    }

    /** Spawn spots on a ring, facing the arena centre. */
    List<Location> spawns(int n) {
        // Ring radius is 65% of the floor radius, at least 1.5 past the hole, at most 1.5 inside
        // the edge, and never under 2. Radius 20 with no hole gives 13. Radius 4 with hole 3 gives
        // 2.5.
        double r = Math.max(2.0, Math.min(radius - 1.5, Math.max(hole + 1.5, radius * 0.65)));
        List<Location> out = new ArrayList<>();
        Location mid = center();
        for (double[] o : Shapes.spawnRing(n, r)) {
            Location l = new Location(world, cx + 0.5 + o[0], cy, cz + 0.5 + o[1]);
            l.setDirection(mid.toVector().subtract(l.toVector()));
            l.setPitch(0f);
            out.add(l);
        }
        return out;
    }

    /** Below this a faller is out (configurable depth under the floor). */
    double fallLine() {
        // With cy = 64 and the default depth of 12, the line is at y 52.
        return cy - plugin.getConfig().getInt("arena.fall-depth", 12);
    }
}
