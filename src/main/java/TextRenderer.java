/*
 * Draws centred text in a bold small system font coloured from a seven-entry palette, and 16-pixel
 * icons cut from one strip image loaded on first use.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text in the palette's colours and the 16x16 icons of icons.png.
 */
public final class TextRenderer {
    public static final int iconBase = 0;
    // 0 white, 1-3 damage fading, 4-6 critical damage fading
    private static final int[] PALETTE = { 0xffffff, 0xffff40, 0xe0c030, 0xa08020, 0xff4040, 0xd03030, 0x902020 };
    private static Image icons;

    public static void drawString(Graphics g, String text, int x, int y, int color) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // A negative colour clamps to 0, white.
        g.setColor(PALETTE[Math.max(color, 0)]);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawIcon(Graphics g, int icon, int x, int y) {
        try {
            if (icons == null)
                icons = Image.createImage("/icons.png");
            // Icon n starts at x = n * 16, so icon 3 starts at 48; the given x is its centre.
            g.drawRegion(icons, icon * 16, 0, 16, 16, 0, x, y, Graphics.TOP | Graphics.HCENTER);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
