/*
 * Keeps every twist a match can roll, in declaration order, as anonymous Modifier subclasses that
 * override only the hooks they use: floor material, arena hole and size, per-player setup, start
 * and end, per-second ticks, smash reactions, and mace or turn tuning. roll filters this registry
 * by mode and configured weight, then draws without replacement, striking out the rest of a pick's
 * group after each draw. shockwave is a static helper that throws nearby players away from a smash
 * point, scaled by a strength value.
 */
package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

// The twists that can change a game. Each one has an id, a name, a description, the modes it fits and an
// optional group, plus whichever parts it overrides. The pre-game roll draws from here, and the Match calls
// into the parts while the fight runs.
final class Modifiers {

  private static final Set<Match.Mode> ROULETTE = EnumSet.of(Match.Mode.ROULETTE);
  private static final Set<Match.Mode> FFA = EnumSet.of(Match.Mode.FFA);
  private static final Set<Match.Mode> BOTH = EnumSet.allOf(Match.Mode.class);

  /**
   * A LinkedHashMap keeps declaration order, which is the order the roll's pool is built and
   * walked in.
   */
  private final Map<String, Modifier> all = new LinkedHashMap<>();

  Modifiers() {
    add(new Modifier("icy-floor", "Ice Floor", "The floor is slippery ice.", BOTH, "floor") {
      @Override Material floor(Material m) { return Material.PACKED_ICE; }
    });
    add(new Modifier("glass-floor", "Glass Floor", "You can see the drop.", BOTH, "floor") {
      @Override Material floor(Material m) { return Material.GLASS; }
    });
    add(new Modifier("slime-floor", "Slime Floor", "Everything bounces.", BOTH, "floor") {
      @Override Material floor(Material m) { return Material.SLIME_BLOCK; }
    });
    add(new Modifier("soul-floor", "Soul Sand", "The floor holds you back.", BOTH, "floor") {
      @Override Material floor(Material m) { return Material.SOUL_SAND; }
    });
    add(new Modifier("donut", "Donut", "There is a hole in the middle.", BOTH, "shape") {
      // The hole is a third of the radius but never under 3: radius 24 gives 8, radius 6 gives 3.
      @Override int hole(int radius, int h) { return Math.max(3, radius / 3); }
    });
    add(new Modifier("tiny-map", "Tiny Map", "The floor starts small.", BOTH, "shape") {
      @Override double size() { return 0.7; }
    });
    add(new Modifier("low-gravity", "Low Gravity", "Jump high, fall slow, smash hard.", BOTH, "gravity") {
      @Override void apply(Match m, Player p) {
        // MULTIPLY_SCALAR_1 multiplies by one plus the amount, so gravity drops to 0.4 of its
        // value; super jump below likewise makes jump strength 1.7 times as much.
        Attrs.set(p, Attribute.GRAVITY, id, -0.6, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
      }
    });
    add(new Modifier("super-jump", "Super Jump", "Every jump is a big one.", BOTH, "gravity") {
      @Override void apply(Match m, Player p) {
        Attrs.set(p, Attribute.JUMP_STRENGTH, id, 0.7, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
      }
    });
    add(new Modifier("speed", "Speed Frenzy", "Everyone is fast.") {
      @Override void apply(Match m, Player p) {
        // A duration of -1 makes the effect last until removed; amplifier 1 is Speed II, with the
        // icon shown but no particles.
        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, -1, 1, false, false, true));
      }
    });
    add(new Modifier("lights-out", "Lights Out", "It is dark out there.") {
      // 18000 is midnight in world time; the end hook puts it back to 6000, noon.
      @Override void start(Match m) { m.arena().world().setTime(18000L); }
      @Override void apply(Match m, Player p) {
        p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, -1, 0, false, false, false));
      }
      @Override void end(Match m) { m.arena().world().setTime(6000L); }
    });
    add(new Modifier("random-sizes", "Random Sizes", "Everyone is a different size.", BOTH, "size") {
      // A random bonus per player on the scale attribute.
      @Override void apply(Match m, Player p) {
        // The amount runs from -0.4 up to just under 0.6, so on the default scale of 1 players end
        // up between 0.6 and 1.6.
        Attrs.set(p, Attribute.SCALE, id, 0.6 + m.random().nextDouble() - 1.0, AttributeModifier.Operation.ADD_NUMBER);
      }
    });
    add(new Modifier("growth", "Growth Spurt", "Everyone grows as the game goes on.", BOTH, "size") {
      @Override void second(Match m, int s) {
        if (s % 15 != 0) return;
        // Integer division counts whole 15-second steps: at 45 seconds the bonus is 3 * 0.12 =
        // 0.36, and from 135 seconds it stays capped at 1.0.
        double size = Math.min(1.0, (s / 15) * 0.12);
        for (Player p : m.alive()) Attrs.set(p, Attribute.SCALE, id, size, AttributeModifier.Operation.ADD_NUMBER);
      }
    });

    add(new Modifier("heavy-hitters", "Heavy Hitters", "Smashes throw everyone around.") {
      @Override double shockwave() { return 2.2; }
      @Override void apply(Match m, Player p) {
        Attrs.set(p, Attribute.ATTACK_KNOCKBACK, id, 1.5, AttributeModifier.Operation.ADD_NUMBER);
      }
    });
    add(new Modifier("tnt-rain", "TNT Rain", "TNT falls from the sky.") {
      // This instance is shared by every match that rolls it, so each match keeps its own timer: the
      // first drop comes 6 seconds in.
      private final Map<Match, Integer> next = new HashMap<>();
      @Override void second(Match m, int s) {
        // A match with no entry yet waits until second 6 for its first drop.
        if (s < next.getOrDefault(m, 6)) return;
        // The next drop comes 6 to 11 seconds after this one.
        next.put(m, s + 6 + m.random().nextInt(6));
        // The upper bound is half the alive count, clamped to 1..3: with 0 to 3 alive one TNT
        // falls, with 5 one or two, with 6 or more one to three.
        int n = 1 + m.random().nextInt(Math.min(3, Math.max(1, m.alive().size() / 2)));
        for (int i = 0; i < n; i++) {
          Location at = m.arena().randomSpot(m.random()).add(0, 14, 0);
          // Each TNT spawns 14 blocks above a random arena spot with a fuse of 55 ticks.
          m.arena().world().spawn(at, TNTPrimed.class, t -> t.setFuseTicks(55));
        }
      }
      // Dropping the entry stops the shared map from holding on to finished matches.
      @Override void end(Match m) { next.remove(m); }
    });
    add(new Modifier("thunderstorm", "Thunderstorm", "Lightning strikes near players.") {
      @Override void start(Match m) { m.arena().world().setStorm(true); m.arena().world().setThundering(true); }
      @Override void second(Match m, int s) {
        // The empty check matters because nextInt on an empty list's size of 0 would throw.
        if (s % 7 != 0 || m.alive().isEmpty()) return;
        Player p = m.alive().get(m.random().nextInt(m.alive().size()));
        // The strike lands up to 3 blocks off the chosen player on each horizontal axis;
        // strikeLightningEffect is visual only, so the push below is the only effect.
        Location at = p.getLocation().add(m.random().nextDouble() * 6 - 3, 0, m.random().nextDouble() * 6 - 3);
        at.getWorld().strikeLightningEffect(at);
        for (Player q : m.alive()) {
          double d = q.getLocation().distance(at);
          if (d < 4) {
            // Players within 4 blocks are pushed flat away with force 0.9 - 0.15 per block (0.9 at
            // the strike, 0.45 at 3 blocks) and lifted by 0.45.
            q.setVelocity(q.getLocation().toVector().subtract(at.toVector()).setY(0).normalize()
                .multiply(0.9 - d * 0.15).setY(0.45));
          }
        }
      }
      @Override void end(Match m) { m.arena().world().setStorm(false); m.arena().world().setThundering(false); }
    });
    add(new Modifier("cobwebs", "Cobweb Trap", "Cobwebs appear on the floor.") {
      @Override void start(Match m) { webs(m, 6); }
      @Override void second(Match m, int s) { if (s % 20 == 0) webs(m, 2); }
      private void webs(Match m, int n) {
        for (int i = 0; i < n; i++) {
          Location at = m.arena().randomSpot(m.random());
          Block b = at.getBlock();
          // Only air blocks more than 1.5 blocks from the center get a web; misses are not
          // retried, so fewer than n may appear.
          if (b.getType().isAir() && at.distance(m.arena().center()) > 1.5) {
            m.arena().extra(b, Material.COBWEB);
          }
        }
      }
    });
    add(new Modifier("explosive-hits", "Explosive Hits", "Every smash explodes.") {
      @Override void smash(Match m, Player attacker, Player victim) {
        Location at = victim.getLocation();
        // Power 2.5 with no fire and no block damage, credited to the attacker.
        at.getWorld().createExplosion(at, 2.5f, false, false, attacker);
      }
    });
    add(new Modifier("wind-storm", "Wind Storm", "More wind charges, sooner.") {
      @Override int windCharges(int n) { return n + 2; }
      // Recharge is halved but kept at 2 or more: 10 becomes 5, 3 becomes 2.
      @Override int recharge(int s) { return Math.max(2, s / 2); }
    });
    add(new Modifier("wind-burst", "Wind Burst", "A smash bounces you up for another.") {
      @Override void mace(ItemStack mace) { mace.addUnsafeEnchantment(Enchantment.WIND_BURST, 2); }
    });

    // Some twists only fit one mode.
    add(new Modifier("double-mace", "Double Mace", "Two players get the mace each turn.", ROULETTE, null) {
      @Override int wielders(int n) { return 2; }
    });
    add(new Modifier("mace-or-die", "Mace or Die", "Turns are short. Smash fast.", ROULETTE, null) {
      // Turns shrink to three fifths in integer math with a floor of 4: 10 becomes 6, 5 becomes 4.
      @Override int turnSeconds(int s) { return Math.max(4, s * 3 / 5); }
    });
    add(new Modifier("one-punch", "One Punch", "One smash knocks anyone out.", FFA, null) {
      @Override boolean oneHit() { return true; }
    });
  }

  private void add(Modifier m) { all.put(m.id, m); }

  Map<String, Modifier> all() { return all; }
  Modifier get(String id) { return all.get(id); }

  private int weight(FileConfiguration cfg, Modifier m) {
    // A disabled twist weighs 0; otherwise the weight defaults to 10 and negatives are clamped to
    // 0.
    if (!cfg.getBoolean("modifiers.list." + m.id + ".enabled", true)) return 0;
    return Math.max(0, cfg.getInt("modifiers.list." + m.id + ".weight", 10));
  }

  // The pre-game roll. Between min and max twists by weight; never two from the same group (no low gravity
  // AND super jump), and a weight of 0 keeps a twist out. "chance-none" is the chance of no twists at all.
  List<Modifier> roll(FileConfiguration cfg, Match.Mode mode, Random random) {
    List<Modifier> out = new ArrayList<>();
    if (!cfg.getBoolean("modifiers.enabled", true)) return out;
    if (random.nextDouble() < cfg.getDouble("modifiers.chance-none", 0.1)) return out;
    // min is clamped to 0 and max to at least min, and count is uniform between them: the defaults
    // of 1 and 2 give one or two twists.
    int min = Math.max(0, cfg.getInt("modifiers.min", 1));
    int max = Math.max(min, cfg.getInt("modifiers.max", 2));
    int count = min + random.nextInt(max - min + 1);
    List<Modifier> pool = new ArrayList<>();
    for (Modifier m : all.values()) {
      if (m.modes.contains(mode) && weight(cfg, m) > 0) pool.add(m);
    }
    // The loop also stops when the pool runs dry, so fewer than count twists can come back.
    while (out.size() < count && !pool.isEmpty()) {
      int total = 0;
      // The total is summed again each pass because picks shrink the pool.
      for (Modifier m : pool) total += weight(cfg, m);
      int r = random.nextInt(Math.max(1, total));
      Modifier pick = pool.getFirst();
      // Walks the running sum until r falls below zero: with weights 10, 10, 5 and r = 17, the
      // first leaves 7 and the second leaves -3, so the second is picked.
      for (Modifier m : pool) {
        r -= weight(cfg, m);
        if (r < 0) { pick = m; break; }
      }
      out.add(pick);
      final Modifier chosen = pick;
      // A twist with a null group removes only itself; a grouped pick removes every twist sharing
      // that group.
      pool.removeIf(m -> m == chosen || (chosen.group != null && chosen.group.equals(m.group)));
    }
    return out;
  }

  // Everyone standing within the blast gets thrown by the smash, a little less with each block.
  static void shockwave(Location at, List<Player> near, Player attacker, double strength) {
    for (Player p : near) {
      if (p.equals(attacker)) continue;
      double d = p.getLocation().distance(at);
      // Beyond 4.5 blocks nobody is moved.
      if (d > 4.5) continue;
      Vector away = p.getLocation().toVector().subtract(at.toVector()).setY(0);
      // Someone standing right on the point has no direction away from it, so they are pushed
      // along +x instead.
      if (away.lengthSquared() < 0.01) away = new Vector(1, 0, 0);
      // Horizontal force falls from 1.3 at the point to 0.4 at 4.5 blocks, times strength; lift is
      // 0.35 + 0.1 * strength, which is 0.57 at strength 2.2.
      p.setVelocity(away.normalize().multiply((1.3 - d * 0.2) * strength).setY(0.35 + 0.1 * strength));
    }
    // The particles and sound play once, whether or not anyone was thrown.
    at.getWorld().spawnParticle(Particle.EXPLOSION, at.clone().add(0, 0.5, 0), 3, 0.4, 0.2, 0.4, 0);
    at.getWorld().playSound(at, Sound.ITEM_MACE_SMASH_GROUND_HEAVY, 1.5f, 1f);
  }
}
