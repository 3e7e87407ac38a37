/*
 * Keeps a shared list of scrolling strips, each an animation frame tiled across a 240-pixel-wide
 * area. register builds an effect from fixed slots of a short array and puts it before the first
 * effect with a larger priority value. renderLayer draws each effect of the requested layer in
 * list order, advances its frame state, then scrolls it. Mode 1 scrolls by speed on each render,
 * and mode 2 scrolls in step with the camera or a unit's x. scroll wraps the offset so the tiles
 * keep covering the width, and clearAll empties the list.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScheduledEffect
{
    /**
     * Kept in ascending priority, which also sets drawing order within a layer.
     */
    private static Vector effects = new Vector(); // 效果列表
    private int targetIndex;
    /**
     * Pixels per render in mode 1; in mode 2 it is the ratio between target motion and strip
     * motion.
     */
    private int speed;
    /**
     * Must not be zero, since it divides both in renderLayer and in scroll.
     */
    private int tileWidth;
    private int startOffset;
    private int baseY;
    private int animIndex;
    private int frameIndex;
    private int priority;
    private int mode;
    private int layer;
    /**
     * X position of the first tile; tiles follow one width apart.
     */
    private int offset;
    private int repeatCount;  // 复制数量
    /**
     * advanceFrame runs once per tile drawn, not once per render.
     */
    private short[] frameState = new short[2];
    private boolean reversed;
    private int lastPos = -1;
    /**
     * Target motion not yet turned into strip motion while speed is positive.
     */
    private int accumulated;

    private ScheduledEffect() {}

    // 注册效果
    public static void register(short[] data)
    {
        ScheduledEffect effect;
        (effect = new ScheduledEffect()).speed = data[18];           // 间隔
        effect.tileWidth = data[19];           // 宽度
        effect.startOffset = 0;
        effect.baseY = data[9];           // 基线
        effect.animIndex = data[6];           // 动画索引
        effect.frameIndex = data[7];           // 帧索引
        effect.mode = data[16];           // 模式
        effect.layer = data[17];           // 层
        effect.priority = data[15];           // 优先级
        effect.targetIndex = data[21];           // 跟随的单位
        effect.reversed = data[22] == 1;

        // 根据优先级将效果插入队列合适的位置
        int i1 = 0;
        int i2 = 0;
        final Enumeration i = effects.elements();

        // Stops at the first effect with a larger priority value; equal values go after existing
        // ones, so same-priority effects keep their registration order.
        while (i.hasMoreElements())
        {
            ScheduledEffect effect2 = (ScheduledEffect)i.nextElement();

            if (effect.priority < effect2.priority)
            {
                effects.insertElementAt(effect, i1);
                i2 = 1;
                break;
            }

            ++i1;
        }

        if (i2 == 0)
        {
            effects.addElement(effect);
        }
    }

    // 清除当前活动效果
    public static void clearAll()
    {
        effects.removeAllElements();
    }

    public static void renderLayer(Graphics g, int layer)
    {
        final Enumeration i = effects.elements();

        while (i.hasMoreElements())
        {
            ScheduledEffect effect;

            if ((effect = (ScheduledEffect)i.nextElement()).layer != layer)
            {
                //该效果不绘制
                continue;
            }

            //位于这一层
            if (effect.animIndex >= 0)
            {
                // The tile count below is 240 divided by the width, rounded up, plus one spare so
                // a row shifted left still reaches the right edge; a width of 100 gives 2 + 1 + 1
                // = 4 tiles.
                final AnimationSet anim = Game.sprites[effect.animIndex];
                boolean moveEffect = false;
                // 计算重复次数
                effect.repeatCount = 240 / effect.tileWidth + (240 % effect.tileWidth > 0 ? 1 : 0) + 1;

                // 绘制重复的图形
                for (int reRender = 0; reRender < effect.repeatCount; reRender++)
                {
                    // y is made relative to the camera but x is not, so horizontal motion comes
                    // only from offset.
                    anim.draw(g, effect.frameIndex, effect.frameState[0], effect.tileWidth * reRender + effect.offset, effect.baseY - Camera.getY(), false);
                    anim.advanceFrame(effect.frameIndex, effect.frameState);
                }

                switch (effect.mode)
                {
                    case 1:
                    {
                        // 根据时间移动效果
                        effect.scroll(effect.speed);
                        break;
                    }

                    case 2:
                    {
                        // 根据目标的步伐换算移动
                        Unit entity = null;

                        // Target 0 follows the camera's x; any other value reads attrs[8] of that
                        // unit.
                        if (effect.targetIndex == 0)
                        {
                            moveEffect = true;
                        }
                        else
                        {
                            entity = Game.units[effect.targetIndex];
                        }

                        //都没效果
                        if (entity == null && !moveEffect)
                        {
                            break;
                        }

                        // 初始化
                        if (effect.lastPos < 0)
                        {
                            // The first render with a target only records its position, so the
                            // strip does not jump by the target's whole x.
                            effect.lastPos = moveEffect ? Camera.getX() : entity.attrs[8];
                            break;
                        }

                        final int current = moveEffect ? Camera.getX() : entity.attrs[8];
                        final int delta = current - effect.lastPos;
                        effect.lastPos = current;
                        effect.accumulated += delta;

                        // With a positive speed, the effect moves 1 px per `speed` px of target
                        // motion, and the remainder is carried over. A negative speed multiplies
                        // the motion by -speed instead, so a speed of 0 keeps the effect in place.
                        if (effect.speed > 0)
                        {
                            //计算移动位置
                            if (Math.abs(effect.accumulated) >= effect.speed)
                            {
                                // With speed 4 and 10 px accumulated, the strip scrolls 2 and
                                // keeps 2; a reversed effect scrolls -2. Division truncates toward
                                // zero, so -10 gives -2 and keeps -2.
                                effect.scroll(effect.reversed ? -effect.accumulated / effect.speed : effect.accumulated / effect.speed);
                                effect.accumulated %= effect.speed;
                            }
                        }
                        else
                        {
                            // With speed -3, target motion of 5 scrolls the strip by 15.
                            effect.scroll(effect.reversed ? -effect.accumulated * -effect.speed : effect.accumulated * -effect.speed);
                            effect.accumulated = 0;
                        }

                        break;
                    }
                }
            }
        }
    }

    // 平移偏移量, 使重复的图块始终覆盖240像素宽的区域
    private void scroll(final int step)
    {
        // With width 100, moving right from -30 by 50 gives 20, which wraps to 20 % 100 - 100 =
        // -80 and shows the same tile pattern.
        this.offset += step;

        if (step >= 0)
        {
            if (this.offset <= 0)
            {
                return;
            }

            this.offset = this.offset % this.tileWidth - this.tileWidth;
        }
        else
        {
            final int end;

            // end is the right edge of the last tile. Once it falls inside 240, the offset moves
            // right by whole widths until end passes 240 again: width 100, four tiles and offset
            // -170 give end 230 and a new offset of -70.
            if ((end = this.offset + this.repeatCount * this.tileWidth) >= 240)
            {
                return;
            }

            this.offset = 240 - (240 - end) % this.tileWidth + this.tileWidth - this.repeatCount * this.tileWidth;
        }
    }
}
