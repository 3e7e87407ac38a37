/**
 * The 240x320 view of the map, kept on the player and inside the map.
 */
public final class Camera {
    private static int x;
    private static int y;

    public static int getX() {
        return x;
    }

    public static int getY() {
        return y;
    }

    public static void follow(Unit unit, int width, int height) {
        // Centres the unit, then clamps; max is applied last, so a map narrower than 240 pins x at
        // 0.
        x = Math.max(0, Math.min(unit.attrs[8] - 120, width - 240));
        y = Math.max(0, Math.min(unit.attrs[9] - 160, height - 320));
    }
}
