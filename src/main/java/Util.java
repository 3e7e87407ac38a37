import java.util.Random;

/**
 * Small math helpers shared by the units, the particles and the scenery.
 */
public final class Util {
    private static Random rand = new Random();

    // 0 to n - 1
    public static int random(int n) {
        // For n of 0 or less this returns 0, where nextInt would throw.
        return n > 0 ? rand.nextInt(n) : 0;
    }

    // min to max, both included
    public static int random(int min, int max) {
        // For example, (3, 5) gives 3 + random(3), which is 3, 4 or 5.
        return min + random(max - min + 1);
    }

    public static int distance(int dx, int dy) {
        // The result is truncated toward zero: (3, 4) gives 5, and (1, 1) gives 1.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    // Degrees 0 to 359 of (dx, dy) with y up, found as the direction with the largest projection
    public static int angle(int dx, int dy) {
        int best = 0;
        double most = -Double.MAX_VALUE;
        // Tries whole degrees only. Only a strictly larger projection replaces the best, so ties
        // keep the lowest angle and (0, 0) gives 0. (0, 1) gives 90.
        for (int a = 0; a < 360; a++) {
            double d = dx * Math.cos(Math.toRadians(a)) + dy * Math.sin(Math.toRadians(a));
            if (d > most) {
                most = d;
                best = a;
            }
        }
        return best;
    }

    public static boolean percentChance(int percent) {
        return chanceIn(percent, 100);
    }

    public static boolean chanceIn(int n, int outOf) {
        // n of outOf or more is always true; n of 0 or less is never true.
        return random(outOf) < n;
    }

    // Index picked with probability weight / total, or -1 when all weights are 0
    public static int pickWeighted(int[] weights) {
        int total = 0;
        for (int i = 0; i < weights.length; i++)
            total += weights[i];
        // With all weights 0 the roll is 0 and no index matches. For {2, 0, 3}, rolls 0-1 pick 0
        // and rolls 2-4 pick 2.
        int roll = random(total);
        for (int i = 0; i < weights.length; i++) {
            if (weights[i] > 0 && roll < weights[i])
                return i;
            roll -= weights[i];
        }
        return -1;
    }

    // Boxes are {x1, y1, x2, y2}
    public static boolean intersects(short[] a, short[] b) {
        // Uses strict comparisons, so boxes that only touch at an edge do not intersect.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static boolean inRect(int x, int y, int x1, int y1, int x2, int y2) {
        // Edges count as inside here, unlike intersects.
        return x >= x1 && x <= x2 && y >= y1 && y <= y2;
    }
}
