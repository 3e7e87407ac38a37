/*
 * Drives the skill-tree screen, screen 2, through canvas key presses from node 0 of a fresh game,
 * checking gold, stats and locks as nodes unlock; it also casts a learned skill, tests the scroll
 * arithmetic and round-trips a save.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SkillTreeTest
{
    private GameCanvas canvas;
    private Player player;

    @Before
    public void setUp() throws Exception
    {
        Host.start();
        this.player = Host.newGame(0);
        this.canvas = GameCanvas.instance;
        this.canvas.screen = 2;
        this.canvas.node = 0;
    }

    /**
     * Press and release, as FIRE unlocks the selected node.
     */
    private void fire()
    {
        this.canvas.keyPressed(this.canvas.getKeyCode(GameCanvas.FIRE));
        this.canvas.keyReleased(this.canvas.getKeyCode(GameCanvas.FIRE));
    }

    private void down()
    {
        this.canvas.keyPressed(this.canvas.getKeyCode(GameCanvas.DOWN));
    }

    @Test
    public void theScreenUnlocksNodesForGoldAndTheLearnedSkillIsCast()
    {
        // Node 0 takes 20 of the 50 gold and adds 3 to stats[5]; DOWN selects node 1, which takes
        // the last 30 and teaches skill 0.
        int attack = this.player.stats[5];
        this.player.stats[11] = 50;
        fire();
        assertEquals(30, this.player.stats[11]);
        assertEquals(attack + 3, this.player.stats[5]);
        down();
        fire();
        assertEquals(0, this.player.stats[11]);
        assertEquals(0, this.player.skills[0].getId());

        this.canvas.screen = 0;
        int mp = this.player.stats[4];
        // No fumble roll in this cast.
        this.player.stats[8] = 0;
        // pressed 32 casts the first skill: state 4, its animation, and its cost taken from
        // stats[4].
        GameCanvas.pressed = 32;
        Game.tick();
        assertEquals(4, this.player.attrs[3]);
        assertEquals(new SkillInfo(0).getProperty(5, 0), this.player.attrs[7]);
        assertEquals(mp - new SkillInfo(0).getProperty(3, 0), this.player.stats[4]);
    }

    @Test
    public void lockedPrerequisitesTwiceAndTooLittleGoldChangeNothing()
    {
        this.player.stats[11] = 1000;
        // Node 1 needs node 0, so while node 0 is locked the press changes nothing.
        this.canvas.node = 1;
        fire();
        assertTrue("prerequisite 0 is locked", this.player.tree.isLocked(1));
        assertEquals(1000, this.player.stats[11]);

        this.canvas.node = 0;
        fire();
        int attack = this.player.stats[5];
        // A second press and a direct unlock of an unlocked node leave stats[5] and the gold at
        // 980.
        fire();
        this.player.tree.unlock(0);
        assertEquals("unlocking twice adds nothing", attack, this.player.stats[5]);
        assertEquals(980, this.player.stats[11]);

        this.player.stats[11] = 10;
        this.canvas.node = 2;
        fire();
        assertTrue(this.player.tree.isLocked(2));
        assertEquals(10, this.player.stats[11]);
    }

    @Test
    public void percentBonusesScaleTheStatAndDescribeSaysSo()
    {
        int life = this.player.stats[1];
        this.player.tree.unlock(2);
        // Node 2 raises stats[1] by 10 percent, truncated by integer division.
        assertEquals(life * 110 / 100, this.player.stats[1]);
        assertEquals("已解锁，生命+10%", this.player.tree.describe(2));
        assertEquals("需30金，防御+2，习得 “旋风斩”", this.player.tree.describe(1));
    }

    @Test
    public void scrollOffsetsClampAndWrap()
    {
        // With 4 and 10 the largest offset is 6: results past it stop at 6 unless the first
        // argument is true, which wraps to 0; below 0 they stop at 0 or wrap to 6; with 3 in place
        // of 10 it is 0.
        assertEquals(6, SkillTree.computeScrollOffset(false, 5, 3, 4, 10));
        assertEquals(6, SkillTree.computeScrollOffset(false, 6, 1, 4, 10));
        assertEquals(0, SkillTree.computeScrollOffset(true, 6, 1, 4, 10));
        assertEquals(0, SkillTree.computeScrollOffset(false, 0, -1, 4, 10));
        assertEquals(6, SkillTree.computeScrollOffset(true, 0, -1, 4, 10));
        assertEquals(0, SkillTree.computeScrollOffset(true, 0, 1, 4, 3));
    }

    @Test
    public void aSaveIsRestoredWithItsTreeAndSkills() throws Exception
    {
        this.player.stats[11] = 100;
        this.player.tree.unlock(0);
        this.player.tree.unlock(1);
        this.player.stats[9] = 3;
        this.player.stats[10] = 99;
        this.player.refreshStats();
        Game.loadMap(2);
        // Saved on map 2, then loaded over a new game: a new Player must bring back the map, stats
        // 9 to 11, skill 0 and the node locks.
        this.canvas.save();

        Host.newGame(0);
        this.canvas.restore();
        Player restored = Player.instance;
        assertNotSame(this.player, restored);
        assertEquals(2, Game.mapIndex);
        assertEquals(3, restored.stats[9]);
        assertEquals(99, restored.stats[10]);
        assertEquals(100, restored.stats[11]);
        assertEquals(0, restored.skills[0].getId());
        assertFalse(restored.tree.isLocked(1));
        assertTrue(restored.tree.isLocked(2));
        assertEquals(this.player.stats[5], restored.stats[5]);
    }
}
