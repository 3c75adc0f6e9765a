/*
 * Works out the cells and sizes of round arena floors. disc keeps the (dx, dz) cells of a square
 * that lie within range of the centre, and ring reuses disc and drops the inner cells. spawnRing
 * spreads points round a circle, while startRadius and shrunk clamp a floor radius. Nothing is
 * shared, and each call builds a new list.
 */
package tech.quavonex.mace;

import java.util.ArrayList;
import java.util.List;

/** Block offsets and radii for round floors: discs, rings, spawn circles and their sizes. */
final class Shapes {

    private Shapes() {}

    /**
     * The (dx, dz) offsets within r + 0.5 of the centre, less those closer than hole - 0.5 when
     * there is a hole: the same bounds as Arena.onFloor.
     */
    static List<int[]> disc(int r, int hole) {
        List<int[]> out = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.hypot(dx, dz);
                // With r = 2 and no hole, (2, 1) at 2.24 stays and (2, 2) at 2.83 goes, giving 21
                // cells; hole = 1 drops only the centre.
                if (d <= r + 0.5 && (hole <= 0 || d >= hole - 0.5)) out.add(new int[] {dx, dz});
            }
        }
        return out;
    }

    /** The offsets of disc(outer, 0) that are not in disc(inner, 0). */
    static List<int[]> ring(int outer, int inner) {
        List<int[]> out = new ArrayList<>();
        for (int[] c : disc(outer, 0)) if (Math.hypot(c[0], c[1]) > inner + 0.5) out.add(c);
        return out;
    }

    /** n (x, z) offsets evenly spaced on a circle of radius r. */
    static List<double[]> spawnRing(int n, double r) {
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Point i sits i/n of a turn from +x; n = 0 runs no loop and returns an empty list.
            double a = Math.PI * 2 * i / n;
            out.add(new double[] {Math.cos(a) * r, Math.sin(a) * r});
        }
        return out;
    }

    /** base + perPlayer for each player, at most max. */
    static double startRadius(int players, int base, int perPlayer, int max) {
        // The double cast keeps the product out of int overflow; 3 players at base 8, 2 each, max
        // 20 give 14.0.
        return Math.min(max, base + (double) perPlayer * players);
    }

    /** radius - step, never below min. */
    static int shrunk(int radius, int step, int min) {
        return Math.max(min, radius - step);
    }
}
