package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

// Fair rotation for the roulette mode. Each pick removes the chosen player from the pool, prefers someone who
// did not take the previous turn, and prefers the fewest turns taken before a random draw breaks any tie.
final class Roulette {
  private Roulette() {}

  static List<UUID> pick(Collection<UUID> alive, Map<UUID, Integer> turns, Set<UUID> last, int count, Random random) {
    List<UUID> pool = new ArrayList<>(alive);
    List<UUID> out = new ArrayList<>();
    // At least one pick is made even if count is 0, but never more than there are players. An
    // empty alive list gives an empty result.
    int want = Math.max(1, Math.min(count, pool.size()));
    while (out.size() < want && !pool.isEmpty()) {
      List<UUID> fresh = new ArrayList<>();
      for (UUID u : pool) if (!last.contains(u)) fresh.add(u);
      // If everyone took the last turn, the whole pool is used.
      List<UUID> from = fresh.isEmpty() ? pool : fresh;
      int least = Integer.MAX_VALUE;
      for (UUID u : from) least = Math.min(least, turns.getOrDefault(u, 0));
      List<UUID> lowest = new ArrayList<>();
      for (UUID u : from) if (turns.getOrDefault(u, 0) == least) lowest.add(u);
      UUID chosen = lowest.get(random.nextInt(lowest.size()));
      out.add(chosen);
      pool.remove(chosen);
    }
    return out;
  }

  // The indices the wheel passes over, ending on the chosen one.
  static List<Integer> spin(int players, int chosenIndex, int steps) {
    List<Integer> out = new ArrayList<>();
    if (players <= 0) return out;
    int n = Math.max(1, steps);
    // The start is set so the last index is the chosen one: 5 players, chosen 1, 4 steps gives 3,
    // 4, 0, 1.
    int start = Math.floorMod(chosenIndex - (n - 1), players);
    for (int i = 0; i < n; i++) out.add((start + i) % players);
    return out;
  }

  // Delays per step, easing from fastest to slowest.
  static int[] spinDelays(int steps, int fastest, int slowest) {
    int[] out = new int[Math.max(1, steps)];
    for (int i = 0; i < out.length; i++) {
      double t = out.length == 1 ? 1D : (double) i / (out.length - 1);
      // The ease is quadratic: 3 steps from 2 to 8 gives 2, 4 and 8. A single step gets the
      // slowest delay.
      out[i] = (int) Math.round(fastest + (slowest - fastest) * t * t);
    }
    return out;
  }
}
