import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * What the world draws this tick: units (type 0) and orbs (type 4), drawn in order of y so that
 * nearer things cover farther ones.
 */
public final class RenderQueue {
    private static Vector entries = new Vector();
    private static final ObjectComparator BY_Y = new ObjectComparator() {
        public int compare(Object a, Object b) {
            // Compares by y (index 3). The difference of two shorts always fits in an int, so the
            // subtraction cannot overflow.
            return ((short[]) a)[3] - ((short[]) b)[3];
        }
    };

    public static void add(short index, byte type, short x, short y, short layer) {
        entries.addElement(new short[] { index, type, x, y });
    }

    public static void clear() {
        entries.removeAllElements();
    }

    public static void draw(Graphics g) {
        // Sorts a copy, so the queue keeps the order the entries were added in. Entries with equal
        // y keep that order, because the sort is stable.
        Object[] list = new Object[entries.size()];
        entries.copyInto(list);
        ParticleSystem.sort(list, BY_Y);
        for (int i = 0; i < list.length; i++) {
            short[] entry = (short[]) list[i];
            // For type 4, index 0 is a projectile index. For any other type it is a slot in
            // Game.units, drawn at camera-relative screen coordinates.
            if (entry[1] == 4)
                Projectile.drawOne(g, entry[0]);
            else
                Game.units[entry[0]].render(g, entry[2] - Camera.getX(), entry[3] - Camera.getY());
        }
    }
}
