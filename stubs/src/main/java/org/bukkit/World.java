// Stand-in for the Paper server API (not the real server): a world keeping its blocks, entities, game rules,
// time and weather. Particles, sounds and lightning effects do nothing.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class World {
    public enum Environment { NORMAL }

    private final String name;
    private final Map<Block, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final Set<Long> tickets = new HashSet<>();
    private int spawnX, spawnY = 64, spawnZ;
    private long time;
    private boolean storm, thundering;
    private Difficulty difficulty = Difficulty.EASY;

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    // ---- blocks ----

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material typeAt(Block b) { return blocks.getOrDefault(b, Material.AIR); }

    public void setTypeAt(Block b, Material m) {
        if (m.isAir()) blocks.remove(b);
        else blocks.put(b, m);
    }

    // ---- entities ----

    /** The live list of entities here, players among them. */
    public List<Entity> entities() { return entities; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** Makes the entity, lets the consumer set it up, then adds it to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        T e;
        try {
            e = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), ex);
        }
        e.place(at.clone());
        if (setup != null) setup.accept(e);
        entities.add(e);
        return e;
    }

    /** The explosion hurts every living entity within twice its power, less with distance, but its source. */
    public boolean createExplosion(Location at, float power, boolean fire, boolean breakBlocks, Entity source) {
        // Fire and breakBlocks are ignored here, so no block changes, and walls give no cover from
        // the blast as they do in the game.
        for (Entity e : getEntities()) {
            double d = e.getLocation().distance(at);
            if (!(e instanceof LivingEntity) || e == source || d > power * 2) continue;
            double impact = 1 - d / (power * 2);
            Bukkit.getServer().damage(e, source, EntityDamageEvent.DamageCause.ENTITY_EXPLOSION,
                    org.bukkit.damage.DamageType.GENERIC, (impact * impact + impact) / 2 * 7 * power * 2 + 1);
        }
        return true;
    }

    public void strikeLightningEffect(Location at) {}

    public void playSound(Location at, Sound sound, float volume, float pitch) {}

    public void spawnParticle(Particle p, Location at, int count) {}

    public void spawnParticle(Particle p, Location at, int count, double dx, double dy, double dz, double extra) {}

    public <T> void spawnParticle(Particle p, Location at, int count, double dx, double dy, double dz, double extra, T data) {}

    // ---- rules, time, weather ----

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule, value);
        return true;
    }

    /**
     * An unset rule gives null here, where Bukkit gives the world's current value, which is the
     * rule's default until set.
     */
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.get(rule); }

    public void setDifficulty(Difficulty d) { difficulty = d; }
    public void setTime(long t) { time = t; }
    public long getTime() { return time; }
    public void setStorm(boolean s) { storm = s; }
    public boolean hasStorm() { return storm; }
    public void setThundering(boolean t) { thundering = t; }
    public boolean isThundering() { return thundering; }

    public boolean setSpawnLocation(int x, int y, int z) {
        spawnX = x;
        spawnY = y;
        spawnZ = z;
        return true;
    }

    public Location getSpawnLocation() { return new Location(this, spawnX, spawnY, spawnZ); }

    /** Keeps a chunk loaded for a plugin. */
    public boolean addPluginChunkTicket(int x, int z, JavaPlugin plugin) {
        return tickets.add(((long) x << 32) | (z & 0xffffffffL));
    }
}
