/**
 * A map's scripted moves, run one step at a time while the fight waits. Steps are
 * {0, unit, x, y, facing, animation} to walk a unit to a point, and {1, unit, animation, loops,
 * idle} to play an animation a number of times; each waits while running is set.
 */
public final class Script {
    public boolean running;
    private final short[][] steps;
    private int next;

    public Script(short[][] steps) {
        this.steps = steps;
    }

    public void update() {
        // Only one step runs at a time: the next step starts only after running has been cleared
        // again.
        if (running || next >= steps.length)
            return;
        short[] step = steps[next++];
        Combatant unit = (Combatant) Game.units[step[1]];
        unit.script = this;
        // Set before the step starts, so the step counts as running from this tick on.
        running = true;
        if (step[0] == 0)
            unit.walkTo(step[2], step[3], step[4], step[5], true, null);
        else
            unit.playAnimation(null, step[2], step[3], step[4] != 0);
    }

    public boolean isOver() {
        // The script is over only when the last step has finished, not just when it has started.
        return !running && next >= steps.length;
    }
}
