/*
 * Checks the pause box. The pause helper taps the right soft key, expects the paused flag to be
 * set at once, and waits for the box to open with content 1. From there FIRE resumes play, and
 * DOWN then FIRE leaves for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseIT {

    private static void pause(RunningGame game) {
        game.tap(RunningGame.SOFT_RIGHT);
        assertTrue((Boolean) game.level("paused"));
        game.waitFor("the pause box", () -> game.getStatic("IntroScreen", "state").equals(3));
        assertEquals(1, game.getStatic("IntroScreen", "boxContent"));
    }

    @Test
    public void theRightSoftKeyPausesContinueResumesAndExitEndsTheGame() {
        RunningGame game = RunningGame.inLevel("memory");
        pause(game);
        // Hugo stays on column 1, his start column, while the game is paused.
        game.tap(RunningGame.RIGHT);
        assertEquals("nothing moves while paused", 1, game.level("hugoCol"));
        game.tap(RunningGame.FIRE);
        assertFalse((Boolean) game.level("paused"));
        game.waitFor("the pause box to close", () -> game.getStatic("IntroScreen", "state").equals(0));
        // After resuming, arrows move Hugo again: one step right reaches column 2.
        game.walk(RunningGame.RIGHT);
        assertEquals(2, game.level("hugoCol"));
        pause(game);
        // DOWN moves to the second entry of the pause box, and that entry returns to the menu
        // state 1.
        game.tap(RunningGame.DOWN);
        game.tap(RunningGame.FIRE);
        game.waitFor("the menu", () -> game.state() == 1);
        game.waitForMenu(1);
    }
}
