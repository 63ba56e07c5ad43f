/*
 * Drives the main menu through each of its entries. choose taps DOWN until the static cursor pos
 * reaches the wanted entry, waits until the cursor has stopped scrolling, and then presses FIRE.
 * The checks cover the seeded highscore table, the wrapped and scrollable instructions, a word too
 * wide for the text box, and exit, which ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class MenuIT {

    private static void choose(RunningGame game, int pos) {
        // pos is only ever moved down here, so choose relies on the cursor starting at or above
        // the wanted entry, as it does right after the menu opens.
        while ((Integer) game.getStatic("IntroScreen", "pos") < pos) {
            game.tap(RunningGame.DOWN);
        }
        game.waitFor("the cursor", () -> !(Boolean) game.getStatic("IntroScreen", "scrolling"));
        game.tap(RunningGame.FIRE);
    }

    @Test
    public void highscoresAreSeededOnAFirstStartAndShownInOrder() {
        RunningGame game = RunningGame.atMainMenu("memory");
        choose(game, 1);
        game.waitForMenu(3);
        // A first start on an empty memory store seeds these five entries.
        assertArrayEquals(new String[] {"frosty", "pat", "sam", "lee", "hugo"}, (String[]) game.get("gameCanvas.menu.highscoreNames"));
        assertArrayEquals(new int[] {20000, 15000, 10000, 7500, 5000}, (int[]) game.get("gameCanvas.menu.highscoreScores"));
        // The right soft key closes the table and returns to the main menu box.
        game.tap(RunningGame.SOFT_RIGHT);
        game.waitForMenu(1);
    }

    @Test
    public void instructionsAreWrappedScrollToTheirEndAndGoBack() {
        RunningGame game = RunningGame.atMainMenu("memory");
        choose(game, 2);
        game.waitForMenu(2);
        int count = (Integer) game.get("gameCanvas.menu.textLineCount");
        String[] lines = (String[]) game.get("gameCanvas.menu.textLines");
        assertTrue("several lines", count > 8);
        for (String line : lines) {
            assertNotNull(line);
            // Every wrapped line must be non-empty and must not end in a space.
            assertTrue(line, !line.endsWith(" ") && line.length() > 0);
        }
        // This is the largest scroll the text should reach. For example, 12 lines give 12 * 14 -
        // 82 = 86.
        int end = count * 14 - (110 - 28);
        Object canvas = game.get("gameCanvas");
        // The key is pressed through the canvas and held, not tapped. The scroll then runs on by
        // itself, and after another 300 ms it must still be at the end value, so it stops there.
        game.call(canvas, "keyPressed", RunningGame.DOWN);
        game.waitFor("the end of the text", () -> game.get("gameCanvas.menu.textScroll").equals(end));
        RunningGame.sleep(300);
        game.call(canvas, "keyReleased", RunningGame.DOWN);
        assertEquals(end, game.get("gameCanvas.menu.textScroll"));
        game.tap(RunningGame.FIRE);
        game.waitForMenu(1);
    }

    @Test
    public void aWordWiderThanTheBoxEndsTheInstructionsBeforeIt() throws IOException {
        // The replacement appends a 32-letter word after "Walk" in the copied texts. The wrapped
        // text must then end with "Walk", stopping before the word that cannot fit.
        RunningGame game = RunningGame.startWithTexts("ice cave! \\nWalk ", "ice cave! \\nWalk Floefloefloefloefloefloefloefloe ");
        game.waitForWelcome();
        game.tap(RunningGame.FIRE);
        game.waitForMenu(1);
        choose(game, 2);
        game.waitForMenu(2);
        String[] lines = (String[]) game.get("gameCanvas.menu.textLines");
        assertEquals("Walk", lines[lines.length - 1]);
    }

    @Test
    public void exitFadesOutAndEndsTheMidlet() {
        RunningGame game = RunningGame.atMainMenu("memory");
        choose(game, 3);
        // Exit sets the MIDlet's destroyed flag, and by then gameCanvas has been cleared.
        game.waitFor("the MIDlet to end", () -> (Boolean) game.get("destroyed"));
        assertNull("destroyApp ran", game.get("gameCanvas"));
    }
}
