/*
 * Plays fights through the game's static state once the headless host runs it: each test makes a
 * fresh hero with Host.newGame, picks the first living monster, sets stats and positions directly,
 * then ticks the game or calls unit methods and checks stats, states and flags.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class FightTest
{
    @Before
    public void setUp() throws Exception
    {
        Host.start();
    }

    /**
     * Scans in array order, so the same monster comes back until it is flagged 256; null when none
     * is left.
     */
    private static Monster firstAlive()
    {
        for (int i = 0; i < Game.units.length; i++)
        {
            if (Game.units[i] instanceof Monster && !Game.units[i].hasFlag(256))
            {
                return (Monster)Game.units[i];
            }
        }

        return null;
    }

    @Test
    public void attackingClearsTheMapForExperienceLevelAndGold()
    {
        Player player = Host.newGame(0);
        int gold = player.stats[11];

        // Stops when the map index leaves 0, or after 3000 ticks so a stuck fight still reaches
        // the asserts.
        for (int tick = 0; tick < 3000 && Game.mapIndex == 0; tick++)
        {
            Monster target = firstAlive();

            // Only in state 0, where FIRE starts a swing, so a swing under way is not moved.
            if (target != null && player.attrs[3] == 0)
            {
                // Walks up to the monster's left and swings.
                player.attrs[8] = (short)(target.attrs[8] - 30);
                player.attrs[9] = target.attrs[9];
                player.setFacing((short)1);
            }

            // stats[2] is kept at stats[1] so the hero never runs out; keys 16 holds FIRE.
            player.stats[2] = player.stats[1];
            GameCanvas.keys = 16;
            Game.tick();
        }

        GameCanvas.keys = 0;

        for (int tick = 0; tick < 200; tick++)
        {
            Game.tick();
        }

        assertEquals("the cleared map is followed by the next", 1, Game.mapIndex);
        assertTrue(player.stats[10] >= 3 * 14);
        assertEquals(2, player.stats[9]);
        // 90 is nine times the 10 gold one orb gives in the orb test.
        assertEquals(gold + 3 * 3 * 10, player.stats[11]);
    }

    @Test
    public void hitsDoAtLeastOneAndCritsDouble()
    {
        Player player = Host.newGame(0);
        Monster monster = firstAlive();
        // A stats[6] of 50 leaves the hit at its floor of 1.
        monster.stats[6] = 50;
        int hp = monster.stats[2];
        monster.takeHit(player);
        assertEquals("the damage floor", hp - 1, monster.stats[2]);

        monster.stats[6] = 0;
        monster.stats[2] = monster.stats[1] = 1000;
        player.stats[5] = 10;
        // With stats[7] at 1000 the hit should double: an attack of 10 takes 20 to 22.
        player.stats[7] = 1000;
        monster.takeHit(player);
        assertTrue(monster.stats[2] <= 1000 - 20 && monster.stats[2] >= 1000 - 22);
        assertEquals("it turns to the attacker", 0, monster.attrs[15]);

        monster.stats[2] = 1;
        monster.takeHit(player);
        assertTrue(monster.hasFlag(128));
        assertEquals(7, monster.attrs[7]);
    }

    @Test
    public void theFumbleIsRolledOnlyForASwingThatReaches()
    {
        Player player = Host.newGame(0);
        Monster monster = firstAlive();
        // A stats[8] of 1000 makes any fumble roll succeed, so the state shows whether one was
        // rolled: 150 away it stays 11, 30 away it becomes 16.
        player.stats[8] = 1000;
        player.attrs[8] = (short)(monster.attrs[8] - 150);
        player.attrs[9] = monster.attrs[9];
        player.setState((short)11);
        player.setAnimation((short)2, (short)1);
        player.animState[0] = 1;
        assertFalse(monster.updateLogic());
        assertEquals("a swing far away is no fumble", 11, player.attrs[3]);

        player.attrs[8] = (short)(monster.attrs[8] - 30);
        assertFalse(monster.updateLogic());
        assertEquals(16, player.attrs[3]);
    }

    @Test
    public void monstersChooseSkillCloseAttackOrWalk()
    {
        Player player = Host.newGame(0);
        Monster monster = firstAlive();
        // stats[15] at 0 rules out the skill, so the near player draws a close attack; at 100 the
        // skill is picked, and a cooldown falls back to walking.
        monster.stats[15] = 0;
        player.attrs[8] = (short)(monster.attrs[8] - 10);
        player.attrs[9] = monster.attrs[9];
        monster.updateState();
        assertEquals("close attack when near", 3, monster.mode);
        assertEquals(0, monster.facing);

        player.attrs[8] = monster.attrs[8];
        player.attrs[9] = (short)(monster.attrs[9] + 10);
        monster.updateState();
        assertEquals("no close attack facing down", 1, monster.mode);

        player.attrs[8] = (short)(monster.attrs[8] + 100);
        player.attrs[9] = monster.attrs[9];
        monster.stats[15] = 100;
        monster.updateState();
        assertEquals("skill in range", 2, monster.mode);

        monster.cooldown = 5;
        monster.updateState();
        assertEquals("walk while cooling down", 1, monster.mode);
    }

    @Test
    public void aDeathAwardsBonusExperienceAcrossSeveralLevels()
    {
        Player player = Host.newGame(0);
        Monster monster = firstAlive();
        // The kill is worth 100 with a bonus of 50 from stats[14]; the loop runs advance then
        // update, as a tick does, until flag 256 marks the monster dead.
        player.stats[14] = 50;
        monster.stats[13] = 100;
        monster.stats[12] = 0;
        monster.setFlag(128);
        monster.setState((short)8);
        monster.setAnimation((short)10, monster.attrs[15]);

        for (int tick = 0; tick < 100 && !monster.hasFlag(256); tick++)
        {
            monster.advance();
            monster.update(monster.attrs[3]);
        }

        assertEquals(150, player.stats[10]);
        assertEquals("150 passes 30 and 80 but not 150", 3, player.stats[9]);
        assertEquals(LevelTable.requiredExp(0, 3, 0), player.stats[5]);
        assertEquals(player.stats[1], player.stats[2]);
        assertEquals(1, Game.killCount);
    }

    @Test
    public void orbsRiseThenFlyToThePlayerAndAreAbsorbed()
    {
        Player player = Host.newGame(0);
        Monster monster = firstAlive();
        int gold = player.stats[11];
        // The orb rises, then homes on the hero until its 10 gold are added, ending within 46
        // pixels.
        Projectile orb = Projectile.spawn(monster);
        int y = orb.attrs[9];
        Projectile.updateAll();
        assertTrue("it rises first", orb.attrs[9] < y);

        for (int tick = 0; tick < 200 && player.stats[11] == gold; tick++)
        {
            Projectile.updateAll();
        }

        assertEquals(gold + 10, player.stats[11]);
        assertTrue(Util.distance(orb.attrs[8] - player.attrs[8], orb.attrs[9] - player.attrs[9]) < 16 + 30);
    }

    @Test
    public void aDeadPlayerRestartsTheMapFull()
    {
        Player player = Host.newGame(1);
        // With stats[2] and stats[4] at 0, one tick reloads map 1: kills reset, both stats refill
        // and living monsters return.
        firstAlive().setFlag(256);
        Game.killCount = 1;
        player.stats[2] = 0;
        player.stats[4] = 0;
        Game.tick();
        assertEquals(1, Game.mapIndex);
        assertEquals(0, Game.killCount);
        assertEquals(player.stats[1], player.stats[2]);
        assertEquals(player.stats[3], player.stats[4]);
        assertNotNull(firstAlive());
    }
}
