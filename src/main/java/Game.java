/*
 * Runs the world of the current map for the canvas. load reads the sprite sheets and keeps the map
 * package; loadMap builds units, scenery, script and particles from one map. tick, called once per
 * frame during the fight, steps the script, units, projectiles, particles, camera, flash and
 * shake, then reloads the map when the hero dies or moves to the next one on a clear. draw paints
 * that state with the shake offset, the flash and the HUD. All state is static and shared with the
 * unit classes through units, info and script.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world: sprites, the current map's units, scenery and particles, one tick of the fight, and
 * its drawing with the HUD. Maps are map_N (unit and strip records; attrs[0] 0 player, 1
 * monster, 2 boss, 3 background strip), map_N_info {width, height, music track, top, bottom},
 * and optionally map_N_particles and map_N_script.
 */
public final class Game {
    public static AnimationSet[] sprites;
    // Sprite 3 holds the orbs, hit sparks, particles and the level-up.
    public static short effectsSprite = 3;
    public static Unit[] units;
    public static int killCount;
    public static int mapIndex;
    public static short[] info;
    public static Script script;
    public static ParticleSystem particles;
    private static DataPackage maps;
    private static int monsters;
    private static int flashTicks;
    private static int[] flashRow = new int[240];
    private static int shakeAmplitude;
    private static int shakeTicks;

    public static void load() throws IOException {
        DataPackage data = DataPackage.load(GameCanvas.openResource("sprites"));
        String[] images = (String[]) data.getEntry("images").getValue();
        sprites = new AnimationSet[images.length];
        // sprite_i holds the frames for the i-th image name, so the two lists must line up.
        for (int i = 0; i < images.length; i++)
            sprites[i] = new AnimationSet(Image.createImage("/" + images[i]), (short[][][]) data.getEntry("sprite_" + i).getValue());
        maps = DataPackage.load(GameCanvas.openResource("maps"));
        LevelTable.load();
    }

    public static boolean hasMap(int n) {
        return maps.getEntry("map_" + n) != null;
    }

    /**
     * Player.instance must be set first, because kind-0 records take it; restore and the start
     * menu item both do this.
     */
    public static void loadMap(int n) {
        String name = "map_" + n;
        short[][] records = (short[][]) maps.getEntry(name).getValue();
        mapIndex = n;
        info = (short[]) maps.getEntry(name + "_info").getValue();
        GameCanvas.playMusic(info[2]);
        ScheduledEffect.clearAll();
        units = new Unit[records.length];
        killCount = monsters = 0;
        for (int i = 0; i < records.length; i++) {
            short[] record = records[i];
            Unit unit = record[0] == 0 ? Player.instance : record[0] == 1 ? new Monster() : record[0] == 2 ? new Boss() : null;
            // Any other kind is scenery handed to ScheduledEffect; its slot in units stays null,
            // and tick skips null slots.
            if (unit == null) {
                ScheduledEffect.register(record);
                continue;
            }
            // A record fills only the front of the 41 attributes; the rest start at zero.
            unit.attrs = new short[41];
            System.arraycopy(record, 0, unit.attrs, 0, record.length);
            unit.startX = record[8];
            unit.startY = record[9];
            // The start values let init put a unit back in its place when the map reloads.
            unit.startFacing = record[15];
            unit.startAnim = record[7];
            unit.init();
            if (unit instanceof Monster) {
                // Flag 8 lets the player's hit check consider the monster and flag 16 puts it in
                // the render queue; monsters is the number of kills needed to clear the map.
                unit.setFlag(8 | 16);
                monsters++;
            }
            units[i] = unit;
        }
        DataPackage.Entry entry = maps.getEntry(name + "_script");
        script = new Script(entry == null ? new short[0][] : (short[][]) entry.getValue());
        // The old particles are reset before they are dropped; a map without a particles entry has
        // none.
        if (particles != null)
            particles.reset();
        particles = null;
        if ((entry = maps.getEntry(name + "_particles")) != null) {
            short[] p = (short[]) entry.getValue();
            particles = ParticleSystem.create(p[0], p[1], p[2], new int[] { p[3], p[4], p[5], p[6] },
                    new int[] { p[7], p[8], p[9], p[10] }, p[11], p[12], p[13], p[14], p[15], p[16], p[17]);
        }
    }

    public static void flash(int ticks, int percent, int rgb) {
        flashTicks = ticks;
        for (int i = 0; i < flashRow.length; i++)
            flashRow[i] = (percent * 255 / 100) << 24 | rgb;
    }

    // Shakes the world by up to amplitude pixels for ticks ticks; shake(0, 0) stops it
    public static void shake(int amplitude, int ticks) {
        shakeAmplitude = amplitude;
        shakeTicks = ticks;
    }

    public static void tick() {
        Player player = Player.instance;
        // Read before script.update, so a script that ends during this tick still holds back the
        // other units until the next tick.
        boolean scripted = !script.isOver();
        RenderQueue.clear();
        script.update();
        // Every live unit advances its animation before any unit updates, so the updates see this
        // tick's frames.
        for (int i = 0; i < units.length; i++)
            if (units[i] != null && !units[i].hasFlag(256))
                units[i].advance();
        // While a script runs, only the units it moves act.
        for (int i = 0; i < units.length; i++) {
            Unit unit = units[i];
            if (unit == null || unit.hasFlag(256))
                continue;
            if (!scripted || unit.attrs[3] == 9 || unit.attrs[3] == 10 || unit == player)
                unit.update(unit.attrs[3]);
            if (unit.hasFlag(16))
                RenderQueue.add((short) i, (byte) 0, unit.attrs[8], unit.attrs[9], (short) 0);
        }
        // While a script runs, projectiles are only queued for drawing and do not move.
        if (scripted)
            Projectile.queueAll();
        else
            Projectile.updateAll();
        if (particles != null)
            particles.update();
        Camera.follow(player, info[0], info[1]);
        if (flashTicks > 0)
            flashTicks--;
        if (shakeTicks > 0)
            shakeTicks--;

        // On death the hero gets full HP and MP and the same map reloads, putting every unit back
        // at its start. A map with no monsters counts as cleared at once, since 0 >= 0.
        if (player.stats[2] <= 0) {
            player.stats[2] = player.stats[1];
            player.stats[4] = player.stats[3];
            loadMap(mapIndex);
        } else if (killCount >= monsters && hasMap(mapIndex + 1)) {
            loadMap(mapIndex + 1);
        }
    }

    public static boolean isCleared() {
        return killCount >= monsters;
    }

    public static void draw(Graphics g) {
        // While a shake lasts, each frame picks new random offsets bounded by the amplitude.
        int dx = shakeTicks > 0 ? Util.random(-shakeAmplitude, shakeAmplitude) : 0;
        int dy = shakeTicks > 0 ? Util.random(-shakeAmplitude, shakeAmplitude) : 0;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        // Only the world moves; the translation is undone before the flash and the HUD are drawn.
        g.translate(dx, dy);
        // This order sets the depth: scenery layer 0, units in queue order, scenery layer 1,
        // particles, then screen effects.
        ScheduledEffect.renderLayer(g, 0);
        RenderQueue.draw(g);
        ScheduledEffect.renderLayer(g, 1);
        if (particles != null)
            particles.render(g, true);
        Effect.drawAll(g);
        g.translate(-dx, -dy);
        if (flashTicks > 0)
            for (int y = 0; y < 320; y++)
                g.drawRGB(flashRow, 0, 240, 0, y, 240, 1, true);

        int[] s = Player.instance.stats;
        TextRenderer.drawString(g, "HP " + s[2] + "/" + s[1] + "  MP " + s[4] + "/" + s[3], 120, 2, 0);
        TextRenderer.drawString(g, "Lv " + s[9] + "  EXP " + s[10] + "  金 " + s[11], 120, 18, 0);
    }
}
