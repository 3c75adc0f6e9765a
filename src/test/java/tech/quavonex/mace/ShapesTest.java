/*
 * Checks the grid shapes used to build arenas: discs with a hole, rings, spawn points on a circle
 * and the radius rules. Cells are compared as x,z strings in a TreeSet, so order does not matter
 * and a repeated cell fails the test.
 */
package tech.quavonex.mace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ShapesTest {
    static Set<String> keys(List<int[]> cs) {
        Set<String> s = new TreeSet<>();
        for (int[] c : cs) s.add(c[0] + "," + c[1]);
        assertEquals(cs.size(), s.size(), "no repeats");
        return s;
    }

    @Test void discMatchesOnFloor() throws Exception {
        // disc(r, h) counts cells: radius 1 is the 3 by 3 square of 9, radius 2 is 5 by 5 less the
        // 4 corners, 21, and a hole of 2 takes 9 cells out.
        assertEquals(Set.of("0,0"), keys(Shapes.disc(0, 0)));
        assertEquals(9, Shapes.disc(1, 0).size());
        assertEquals(21, Shapes.disc(2, 0).size());
        assertEquals(Shapes.disc(3, 0).size() - 9, Shapes.disc(3, 2).size());
        // Arena's radius and hole are private, so reflection sets them. onFloor at each cell's
        // centre, offset +0.5, must then agree with disc over a box two cells past the edge.
        Arena a = new Arena(null, null, 0, 64, 0);
        Field radius = Arena.class.getDeclaredField("radius"), hole = Arena.class.getDeclaredField("hole");
        radius.setAccessible(true);
        hole.setAccessible(true);
        for (int[] rh : new int[][] {{6, 0}, {10, 3}, {7, 1}}) {
            radius.setInt(a, rh[0]);
            hole.setInt(a, rh[1]);
            Set<String> disc = keys(Shapes.disc(rh[0], rh[1]));
            for (int dx = -rh[0] - 2; dx <= rh[0] + 2; dx++) {
                for (int dz = -rh[0] - 2; dz <= rh[0] + 2; dz++) {
                    assertEquals(a.onFloor(dx + 0.5, dz + 0.5), disc.contains(dx + "," + dz), rh[0] + "/" + rh[1] + " at " + dx + "," + dz);
                }
            }
        }
    }

    @Test void ringIsOuterDiscLessInner() {
        // ring(outer, inner) is the outer disc less the inner one, so equal radii give no cells.
        for (int[] oi : new int[][] {{5, 3}, {4, 0}, {3, 3}}) {
            Set<String> want = keys(Shapes.disc(oi[0], 0));
            want.removeAll(keys(Shapes.disc(oi[1], 0)));
            assertEquals(want, keys(Shapes.ring(oi[0], oi[1])));
        }
    }

    @Test void spawnRingEvenlySpaced() {
        List<double[]> ps = Shapes.spawnRing(5, 7.5);
        assertEquals(5, ps.size());
        // Five points on a circle of 7.5 are evenly spaced when each neighbour is one chord, 2 ·
        // 7.5 · sin(π/5), about 8.82, away.
        double chord = 2 * 7.5 * Math.sin(Math.PI / 5);
        for (int i = 0; i < 5; i++) {
            double[] p = ps.get(i), q = ps.get((i + 1) % 5);
            assertEquals(7.5, Math.hypot(p[0], p[1]), 1e-9);
            assertEquals(chord, Math.hypot(p[0] - q[0], p[1] - q[1]), 1e-9);
        }
        assertEquals(0, Shapes.spawnRing(0, 3).size());
    }

    @Test void radii() {
        // startRadius grows 2 per unit from 8 and stops at 24: 3 gives 14, and 20 would give 48,
        // so it gives 24. shrunk takes 4 off but never goes below 6: 20 gives 16, and 8 gives 6.
        assertEquals(14.0, Shapes.startRadius(3, 8, 2, 24));
        assertEquals(24.0, Shapes.startRadius(20, 8, 2, 24));
        assertEquals(16, Shapes.shrunk(20, 4, 6));
        assertEquals(6, Shapes.shrunk(8, 4, 6));
    }
}
