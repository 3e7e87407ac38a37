/*
 * Runs a fixed pool of particles. Each spawns inside a spawn rectangle, drifts with a speed that
 * is nudged at random after a short random countdown, and is freed once it leaves a bounds
 * rectangle. create copies the settings, builds one Effect sprite per slot when given a
 * non-negative x and y, and clears the pool. update advances every slot each tick; render draws
 * each live slot with the sprite of the same index. A static, stable merge sort for object arrays,
 * ordered by an ObjectComparator, is also kept here.
 */
import javax.microedition.lcdui.Graphics;

//粒子系统
public class ParticleSystem
{
    private Effect[] sprites;
    /**
     * Read as x from, y from, x to, y to: update passes entries 0 and 2 for x and entries 1 and 3
     * for y.
     */
    private int[] spawnArea;//发射出生区域
    /**
     * Passed to Util.inRect after the point as four values; a particle outside it is freed.
     */
    private int[] bounds;
    private int velX;
    private int velY;
    /**
     * Base number of updates between spawns; each spawn adds Util.random(-1, 1) to it.
     */
    private int spawnInterval;
    private int spawnTimer;
    private int maxAccelX;
    private int minAccelX;
    private int maxAccelY;
    private int minAccelY;
    /**
     * Entries are shorts, so positions and speeds wrap past 32767 without any check.
     */
    private short[][] particles;//粒子数据组(存活标记,x,y,x轴速度,y轴速度,速度变化间隔计时)

    private ParticleSystem(int count)
    {
        this.particles = new short[count][6];
    }

    //particle为粒子数量, 粒子离开bounds区域后回收
    public static ParticleSystem create(int x, int y, int particle, int[] spawnArea, int[] bounds, int spawnInterval, int velX, int velY, int minAccelX, int maxAccelX, int minAccelY, int maxAccelY)
    {
        ParticleSystem pf = new ParticleSystem(particle);
        if (x >= 0 && y >= 0)
        {
            pf.sprites = new Effect[particle];

            for (int i1 = 0; i1 < pf.sprites.length; ++i1)
            {
                pf.sprites[i1] = new Effect((short)x, (short)y, -1, false);
            }
        }

        pf.spawnArea = new int[4];
        // The caller's arrays are copied, so later changes to them do not reach this system; each
        // needs at least four entries.
        System.arraycopy(spawnArea, 0, pf.spawnArea, 0, 4);
        pf.bounds = new int[4];
        System.arraycopy(bounds, 0, pf.bounds, 0, 4);
        pf.velX = velX;
        pf.velY = velY;
        pf.minAccelX = minAccelX;
        pf.maxAccelX = maxAccelX;
        pf.minAccelY = minAccelY;
        pf.maxAccelY = maxAccelY;
        pf.spawnInterval = spawnInterval;
        pf.reset();
        return pf;
    }

    public final void reset()
    {
        if (this.particles == null)
        {
            return;
        }
        else
        {
            // Freeing every slot and zeroing the timer makes the next update spawn at once.
            for (int i = 0; i < this.particles.length; ++i)
            {
                this.particles[i][0] = 0;
            }

            this.spawnTimer = 0;
            return;
        }
    }

    public final void update()
    {
        for (int i = 0; i < this.particles.length; ++i)
        {
            if (this.particles[i][0] == 0)
            {
                // With a timer of 5 after jitter, spawns come on updates 1, 6 and 11, because the
                // timer also drops by one at the end of the spawning update. An interval of zero
                // or less can fill several free slots in one pass.
                if (this.spawnTimer <= 0)
                {
                    this.spawnTimer = this.spawnInterval + Util.random(-1, 1);
                    this.particles[i][0] = 1;
                    this.particles[i][1] = (short)Util.random(this.spawnArea[0], this.spawnArea[2]);
                    this.particles[i][2] = (short)Util.random(this.spawnArea[1], this.spawnArea[3]);
                    this.particles[i][3] = (short)this.velX;
                    this.particles[i][4] = (short)this.velY;
                    this.particles[i][5] = (short)Util.random(1, 3);
                }
            }
            else
            {
                // The particle moves with its current speed first, so a new random acceleration
                // only shows from the following update.
                this.particles[i][1] += this.particles[i][3];
                this.particles[i][2] += this.particles[i][4];
                --this.particles[i][5];

                if (this.particles[i][5] <= 0)
                {
                    this.particles[i][5] = (short)Util.random(1, 3);
                    this.particles[i][3] += Util.random(this.minAccelX, this.maxAccelX);
                    this.particles[i][4] += Util.random(this.minAccelY, this.maxAccelY);
                }

                // Freeing happens after the move, so render only draws particles that are inside
                // bounds.
                if (!Util.inRect(this.particles[i][1], this.particles[i][2], this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]))
                {
                    this.particles[i][0] = 0;
                }
            }
        }

        if (this.spawnTimer > 0)
        {
            --this.spawnTimer;
        }
    }

    public final void render(Graphics g, boolean flag)
    {
        //循环绘制粒子
        for (int i = 0; i < this.particles.length; ++i)
        {
            if (this.particles[i][0] > 0)
            {
                short px = this.particles[i][1];
                short py = this.particles[i][2];
                this.sprites[i].draw(g, px, py, 0, false);
            }
        }
    }

    private ParticleSystem()
    {
    }

    /**
     * Sorts in place; a single buffer serves all recursive calls, which works because each merge
     * copies its result back before it returns.
     */
    public static void sort(Object[] sortlist, ObjectComparator arraysort)
    {
        Object[] buffer = new Object[sortlist.length];
        mergeSort(sortlist, 0, sortlist.length, arraysort, buffer);
    }

    private static void mergeSort(Object[] sortlist, int from, int to, ObjectComparator arraysort, Object[] buffer)
    {
        int i = to - from;

        if (i <= 1)
        {
            return;
        }

        int j = from + i / 2;
        mergeSort(sortlist, from, j, arraysort, buffer);
        mergeSort(sortlist, j, to, arraysort, buffer);

        // If the left half's last element does not come after the right half's first, the halves
        // already form one sorted run and the merge is skipped.
        if (arraysort.compare(sortlist[j - 1], sortlist[j]) <= 0)
        {
            return;
        }

        int k = 0;
        int m = from;
        int n = j;

        while (m < j && n < to)
        {
            // Taking from the left on ties keeps equal elements in their original order, so the
            // sort is stable.
            buffer[k] = arraysort.compare(sortlist[m], sortlist[n]) <= 0 ? sortlist[m++] : sortlist[n++];
            ++k;
        }

        // One half is always used up here, so only one of these two copies moves anything; the
        // merged run then overwrites from..to.
        System.arraycopy(sortlist, m, buffer, k, j - m);
        System.arraycopy(sortlist, n, buffer, k, to - n);
        System.arraycopy(buffer, 0, sortlist, from, i);
    }
}
