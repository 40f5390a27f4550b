/*
 * Drives the exit path by keys: LEFT then RIGHT must leave menu screen 1 up, LEFT returns to
 * screen 0, and RIGHT, DOWN, LEFT must end the game thread within five seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void job08ExitAsksNoStaysYesEndsTheMidlet() throws Exception {
        VolkodavTest.startMidlet();
        VolkodavTest.press(VolkodavTest.LEFT, VolkodavTest.RIGHT);
        assertEquals(1, MenuScreen.screen);
        VolkodavTest.press(VolkodavTest.LEFT);
        assertEquals(0, MenuScreen.screen);
        VolkodavTest.press(VolkodavTest.RIGHT, VolkodavTest.DOWN, VolkodavTest.LEFT);
        Volkodav.gameThread.join(5000);
        assertFalse(Volkodav.gameThread.isAlive());
    }
}
