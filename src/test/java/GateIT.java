/*
 * Checks the gate board that ends a level. atTheBoard fakes three collected symbols by writing the
 * target sequence and the count, then walks Hugo to the board and waits until it takes keys. enter
 * moves the board's cursor to a column and places that symbol with UP. One run places the
 * collected order and reaches level 2. The other places a wrong order and sees the round start
 * over with the score back at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GateIT {

    /** Starts level 1 with the symbols 5, 1 and 3 collected in that order, and walks Hugo to the gate board. */
    private static RunningGame atTheBoard() {
        RunningGame game = RunningGame.inLevel("memory");
        int[] target = (int[]) game.level("targetSeq");
        target[0] = 5;
        target[1] = 1;
        target[2] = 3;
        // The count has to match the three entries written above, so the board asks for exactly 5,
        // 1, 3.
        game.set("gameCanvas.gameScreen.collectedCount", 3);
        // Six steps right and then three up lead from the start cell onto the board. Each walk
        // returns only once Hugo stands, so the steps never overlap.
        for (int i = 0; i < 9; i++) {
            game.walk(i < 6 ? RunningGame.RIGHT : RunningGame.UP);
        }
        // Phase 1 is the board. Keys sent while it still fades in could be lost, so the wait also
        // needs fading to be false.
        game.waitFor("the gate board", () -> game.level("phase").equals(1) && !(Boolean) game.level("fading"));
        return game;
    }

    private static void enter(RunningGame game, int symbol) {
        // cursorCol is read again after each tap, so the loop steps one column at a time towards
        // the symbol from either side.
        while (!game.level("cursorCol").equals(symbol)) {
            game.tap((Integer) game.level("cursorCol") < symbol ? RunningGame.RIGHT : RunningGame.LEFT);
        }
        game.tap(RunningGame.UP);
    }

    @Test
    public void theCollectedOrderOpensTheGateToTheNextLevel() {
        RunningGame game = atTheBoard();
        enter(game, 5);
        assertEquals(1, game.level("placedCount"));
        Object saw = game.getStatic("SoundManager", "sawClip");
        assertEquals("the symbol's clip plays", saw, game.getStatic("ResourceManager", "currentSound"));
        // 0 is the playing state, the same value that the start-up checks use for the melody.
        assertEquals(0, game.call(saw, "getPlayerState"));
        enter(game, 1);
        // Symbol 2 is a wrong pick. DOWN takes the last placed symbol back, so the count drops
        // from 3 to 2 and slot 2 is marked unused again.
        enter(game, 2);
        game.tap(RunningGame.DOWN);
        assertEquals(2, game.level("placedCount"));
        assertEquals("the symbol is free again", 0, ((int[]) game.level("slotUsed"))[2]);
        enter(game, 3);
        // Both runs enter column 8 after their three symbols, and only then wait for the gate's
        // answer.
        enter(game, 8);
        game.waitFor("the gate to open", () -> game.level("gateState").equals(2));
        assertEquals(1000, game.level("score"));
        game.waitFor("level 2", () -> game.level("phase").equals(0));
        // level counts from 0, so 1 here is the second level. That level turns on falling stones
        // and starts with no symbols collected.
        assertEquals(1, game.level("level"));
        assertTrue("level 2 drops stones", (Boolean) game.level("autoSpawn"));
        assertEquals(0, game.level("collectedCount"));
    }

    @Test
    public void aWrongOrderKeepsTheGateShutAndStartsTheRoundAgain() {
        RunningGame game = atTheBoard();
        enter(game, 1);
        enter(game, 5);
        enter(game, 3);
        enter(game, 8);
        game.waitFor("the answer", () -> (Boolean) game.getStatic("IntroScreen", "bannerActive"));
        // A wrong order leaves the gate closed, and the level, score and symbol count all go back
        // to 0.
        assertFalse((Boolean) game.level("gateOpened"));
        game.waitFor("the round again", () -> game.level("phase").equals(0));
        assertEquals(0, game.level("level"));
        assertEquals(0, game.level("score"));
        assertEquals(0, game.level("collectedCount"));
    }
}
