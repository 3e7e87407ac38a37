/**
 * The last map's monster. It fights as a Monster; Monster.special sends a killed boss straight to
 * its death state, and its attack frames carry the flash and shake events.
 */
public class Boss extends Monster {
}
