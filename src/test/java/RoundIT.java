/*
 * Plays in level 1 to check walking, collecting items and losing lives. It writes the level's
 * arrays and timers directly to place items or trigger hazards. Each walk waits until Hugo stands
 * before the next check.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundIT {

    @Test
    public void arrowsWalkHugoFromCellToCellButNotOntoBlockedOrEmptyCells() {
        RunningGame game = RunningGame.inLevel("memory");
        // From the start cell (column 1, row 4), left and up both lead onto empty ground, and
        // neither step is taken.
        game.walk(RunningGame.LEFT);
        game.walk(RunningGame.UP);
        assertEquals("empty ground is refused", 1, game.level("hugoCol"));
        assertEquals(4, game.level("hugoRow"));
        game.walk(RunningGame.RIGHT);
        // One step right reaches cell 12. Walking back left is refused because the start cell is
        // then blocked, and up from cell 12 lands on cell 6.
        assertEquals(12, game.call(game.get("gameCanvas.gameScreen"), "getCurrentCell"));
        game.walk(RunningGame.LEFT);
        assertEquals("the start cell is blocked", 2, game.level("hugoCol"));
        game.walk(RunningGame.UP);
        assertEquals(6, game.call(game.get("gameCanvas.gameScreen"), "getCurrentCell"));
    }

    @Test
    public void aSymbolScores500AndCountsTowardsTheTargetAFillerScores100() {
        RunningGame game = RunningGame.inLevel("memory");
        int[] item = (int[]) game.level("stoneItem");
        int[] life = (int[]) game.level("stoneLife");
        ((int[]) game.level("slotBusy"))[5] = 64;
        life[12] = life[13] = 1000000;
        item[12] = 0x80 | 5;
        item[13] = 0xC0;
        // Stepping onto cell 12 plays the collect sound and then the symbol's clip. Both are
        // waited for because the score and slot checks come after them.
        game.tap(RunningGame.RIGHT);
        Object collect = game.getStatic("SoundManager", "bassTrack");
        game.waitFor("the collect sound", () -> game.getStatic("ResourceManager", "currentSound") == collect);
        Object saw = game.getStatic("SoundManager", "sawClip");
        game.waitFor("the symbol's clip", () -> game.getStatic("ResourceManager", "currentSound") == saw);
        assertEquals(500, game.level("score"));
        assertEquals(1, game.level("collectedCount"));
        assertEquals(5, ((int[]) game.level("targetSeq"))[0]);
        // Collecting clears the item from its cell, which now reads 0.
        assertEquals("collected", 128, ((int[]) game.level("slotBusy"))[5]);
        assertEquals(0, item[12]);
        // The filler on cell 13 adds 100, bringing the score from 500 to 600, and does not change
        // the symbol count.
        game.walk(RunningGame.RIGHT);
        assertEquals(600, game.level("score"));
        assertEquals(1, game.level("collectedCount"));
    }

    @Test
    public void aFallingStoneAndASunkFloeEachCostALife() {
        RunningGame game = RunningGame.inLevel("memory");
        game.walk(RunningGame.RIGHT);
        // Raising idleTimer while Hugo stands on cell 12 makes a stone hit him, which the wait
        // expects to leave 1 life. Hugo then restarts on column 1.
        game.set("gameCanvas.gameScreen.idleTimer", 100);
        game.waitFor("the stone to hit", () -> game.level("lives").equals(1));
        assertEquals("Hugo starts again", 1, game.level("hugoCol"));
        game.walk(RunningGame.RIGHT);
        ((int[]) game.level("stoneTimer"))[12] = 1;
        ((int[]) game.level("stoneState"))[12] = 1;
        game.waitFor("the floe to sink", () -> game.level("lives").equals(0));
        assertEquals(2, game.state());
    }
}
