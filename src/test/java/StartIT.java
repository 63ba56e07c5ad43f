/*
 * Checks start-up and the sound and thread handling around the menu. It covers the splash handing
 * over to the main menu, a blank line in the texts, a pause and resume of the MIDlet, which sound
 * plays while the welcome banner is up and after it is dismissed, and play going on after a paint
 * that holds up the frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;

public class StartIT {

    @Test
    public void startsThroughTheSplashToTheMainMenu() {
        RunningGame game = RunningGame.start("memory");
        // start returns while the splash is still showing, and the splash is state 3.
        assertEquals("the splash", 3, game.state());
        game.waitForWelcome();
        assertEquals("Play", game.get("gameCanvas.menu.playLabel"));
        // DOWN on the welcome banner leaves textScroll at 0, because the welcome text needs no
        // scrolling.
        game.tap(RunningGame.DOWN);
        assertEquals("the welcome text fits its box", 0, game.getStatic("IntroScreen", "textScroll"));
    }

    @Test
    public void aLineOfOnlySpacesInTheTextsIsSkipped() throws IOException {
        // A line made only of a space and a tab is inserted before the MenuMainPlay line, and the
        // label must still read "Play".
        RunningGame game = RunningGame.startWithTexts("\r\nMenuMainPlay", "\r\n \t\r\nMenuMainPlay");
        game.waitForWelcome();
        assertEquals("Play", game.get("gameCanvas.menu.playLabel"));
    }

    @Test
    public void aResumeAfterAPauseGoesOnWithTheSameGame() {
        RunningGame game = RunningGame.start("memory");
        Object canvas = game.get("gameCanvas");
        Object thread = game.get("thread");
        // Calling pauseApp and then startApp must keep the same canvas object and the same thread
        // object.
        game.call(game.midlet, "pauseApp");
        game.call(game.midlet, "startApp");
        assertSame(canvas, game.get("gameCanvas"));
        assertSame(thread, game.get("thread"));
    }

    @Test
    public void theBankSoundsOnTheWelcomeBannerAndTheMelodyOnceItIsDismissed() {
        RunningGame game = RunningGame.start("memory");
        game.waitForWelcome();
        Object bank = game.getStatic("SoundManager", "bankClip");
        game.waitFor("the bank's sound", () -> game.getStatic("ResourceManager", "currentSound") == bank);
        Object melody = game.getStatic("SoundManager", "melody");
        // The melody stays stopped (1) while the banner shows, and plays (0) once FIRE dismisses
        // the banner.
        assertEquals("stopped", 1, game.call(melody, "getPlayerState"));
        game.tap(RunningGame.FIRE);
        game.waitFor("the melody", () -> game.call(melody, "getPlayerState").equals(0));
        assertEquals(melody, game.getStatic("ResourceManager", "currentSound"));
        Object sound = null;
        // The cache is searched for the holder whose audio data is the same array as the melody's
        // data, compared by identity, and that holder's Nokia Sound is read.
        for (Object holder : (Object[]) game.getStatic("Sound2", "soundCache")) {
            if (holder != null && game.get(holder, "audioData") == game.get(melody, "data")) {
                sound = game.get(holder, "sound");
            }
        }
        // The gain must be 140 on the Nokia Sound found for the melody.
        assertEquals("the Nokia gain", 140, game.call(sound, "getGain"));
    }

    @Test
    public void theGameGoesOnAfterASlowPaint() {
        RunningGame game = RunningGame.start("memory");
        game.waitForWelcome();
        // The painting flag is held set for a second, as if a paint had not finished. After it
        // clears, FIRE must still reach the game and start the melody.
        game.setStatic("GameCanvas", "painting", true);
        RunningGame.sleep(1000);
        game.setStatic("GameCanvas", "painting", false);
        Object melody = game.getStatic("SoundManager", "melody");
        game.tap(RunningGame.FIRE);
        game.waitFor("the melody", () -> game.call(melody, "getPlayerState").equals(0));
    }
}
