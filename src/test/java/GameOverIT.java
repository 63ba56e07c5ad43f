/*
 * Plays a game to its end with a score that ranks, types a name into the highscore table, and
 * checks the table both in the running game and after a second start. The class rule and the setup
 * run before any test starts the MIDlet. Because of this, the file record store begins empty and
 * holds only what this run writes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GameOverIT {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * user.home must point at the temporary folder before the first start; otherwise the file
     * record store would reuse whatever an earlier run saved there, and the seeded table below
     * would not hold.
     */
    @BeforeClass
    public static void recordStoreInAFreshHome() {
        // MicroEmulator keeps its file record stores under the user's home.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @Test
    public void aRankingScoreAtTheLastLifeIsNamedAndKept() {
        RunningGame game = RunningGame.inLevel("file");
        game.walk(RunningGame.RIGHT);
        game.set("gameCanvas.gameScreen.score", 12000);
        // With no lives left, the floe on cell 12, where one step right leaves Hugo, is made to
        // sink by setting its stone timer to 1 and its state to 1; that lost life ends the game.
        game.set("gameCanvas.gameScreen.lives", 0);
        ((int[]) game.level("stoneTimer"))[12] = 1;
        ((int[]) game.level("stoneState"))[12] = 1;
        game.waitFor("the game over banner", () -> (Boolean) game.getStatic("IntroScreen", "bannerActive"));
        game.tap(RunningGame.FIRE);
        game.waitFor("the menu", () -> game.state() == 1);
        // In the name-entry box, this key sequence yields the name "a", as the assertion below
        // expects. The last FIRE closes the box and opens the table.
        game.waitForMenu(4);
        game.tap(RunningGame.FIRE);
        game.tap(RunningGame.RIGHT);
        game.tap(RunningGame.FIRE);
        for (int i = 0; i < 3; i++) {
            game.tap(RunningGame.LEFT);
        }
        game.tap(RunningGame.FIRE);
        game.tap(RunningGame.RIGHT);
        game.tap(RunningGame.FIRE);
        game.waitForMenu(3);
        String[] names = {"frosty", "pat", "a", "sam", "lee"};
        assertArrayEquals(names, (String[]) game.get("gameCanvas.menu.highscoreNames"));
        // 12000 falls between 15000 and 10000, so it takes the third place, and the seeded 5000
        // entry drops off the end.
        assertArrayEquals(new int[] {20000, 15000, 12000, 10000, 7500}, (int[]) game.get("gameCanvas.menu.highscoreScores"));
        assertEquals("highlighted", 3, game.get("gameCanvas.menu.newEntryIndex"));

        // A second MIDlet on the same files reads the table back, so the new name has been written
        // to the store. DOWN and FIRE pick the second entry of the main menu, the highscores.
        RunningGame again = RunningGame.atMainMenu("file");
        again.tap(RunningGame.DOWN);
        again.tap(RunningGame.FIRE);
        again.waitForMenu(3);
        assertArrayEquals(names, (String[]) again.get("gameCanvas.menu.highscoreNames"));
    }
}
