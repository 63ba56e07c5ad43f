/*
 * Calls internal methods of one MIDlet that is started once and shared by every check in the
 * class. The record store, the menu's table and the level's fields therefore carry over from one
 * check to the next. The highscore check reloads the table first, and the slot check clears the
 * busy flags on every round, so that neither depends on what ran earlier.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, run on the classes and objects of one running MIDlet. */
public class RulesIT {
    /**
     * Static, so every check works on the same running game and the same stores.
     */
    private static RunningGame game;

    @BeforeClass
    public static void startTheMidlet() {
        game = RunningGame.start("memory");
        game.waitForWelcome();
    }

    @Test
    public void saveStoreIntsReadBackAndAChangedByteReadsAsZero() {
        Class<?> store = game.type("SaveStore");
        // The key is written as "Rule" and read as "rule", so the check expects key lookups not to
        // depend on case.
        game.call(store, "putInt", "Rule", -123456789);
        assertEquals(-123456789, game.call(store, "getInt", "rule"));
        game.call(store, "putInt", "rule", 0x7F00FF01);
        assertEquals(0x7F00FF01, game.call(store, "getInt", "rule"));
        // The changes below act on the array that getBytes returned. The check expects getInt to
        // give 0 both after one bit of byte 2 flips and after byte 4 changes.
        byte[] bytes = (byte[]) game.call(store, "getBytes", "rule");
        bytes[2] ^= 1;
        assertEquals(0, game.call(store, "getInt", "rule"));
        bytes[2] ^= 1;
        bytes[4]++;
        assertEquals(0, game.call(store, "getInt", "rule"));
        // A key that was never stored also reads as 0.
        assertEquals(0, game.call(store, "getInt", "missing"));
    }

    @Test
    public void aKeyAddedToAStoreThatHoldsPairsIsSavedToo() {
        Class<?> store = game.type("SaveStore");
        game.call(store, "putInt", "added", 42);
        // After saving, both in-memory vectors are emptied, so loadAll has to rebuild them from
        // the record store. The seeded "hs1" coming back shows that the existing pairs were saved
        // along with the new key.
        game.call(store, "saveAll");
        ((Vector<?>) game.getStatic("SaveStore", "keys")).removeAllElements();
        ((Vector<?>) game.getStatic("SaveStore", "values")).removeAllElements();
        assertTrue((Boolean) game.call(store, "loadAll"));
        assertEquals(42, game.call(store, "getInt", "added"));
        assertEquals("frosty", game.call(store, "getString", "hs1"));
    }

    @Test
    public void aWordWiderThanTheBoxAtALineStartIsCountedAsSplit() {
        Object menu = game.get("gameCanvas.menu");
        // In MIDP, face 0, style 0 and size 8 are the system face, plain style and small size.
        Object font = game.call(game.type("javax.microedition.lcdui.Font"), "getFont", 0, 0, 8);
        String text = "Help Hugo out of the ice cave! \nFloefloefloefloefloefloefloefloe walk";
        // There is no assertion. The check passes if splitText fills arrays of the counted size
        // without running past them, which means countTextLines counted every line that splitText
        // writes.
        int count = (Integer) game.call(menu, "countTextLines", text, font, 114);
        game.call(menu, "splitText", text, new String[count], new int[count], font, 114);
    }

    @Test
    public void everyFreeSymbolSlotIsPickedAboutAsOften() {
        Object level = game.get("gameCanvas.gameScreen");
        int[] busy = (int[]) game.level("slotBusy");
        // With 8 slots and 800 picks, each slot should come up about 100 times, so each count must
        // fall between 50 and 150. Clearing the busy array on each round keeps all 8 slots free.
        game.set("gameCanvas.gameScreen.targetCount", 8);
        int[] picks = new int[8];
        for (int i = 0; i < 800; i++) {
            Arrays.fill(busy, 0);
            picks[(Integer) game.call(level, "findFreeSlot")]++;
        }
        for (int pick : picks) {
            assertTrue(Arrays.toString(picks), pick > 50 && pick < 150);
        }
    }

    @Test
    public void aNewHighscoreShiftsTheLowerEntriesAndRanksBelowAnEqualScore() {
        Object menu = game.get("gameCanvas.menu");
        // Reloading first puts the stored table into the menu before anything is added.
        game.call(menu, "loadHighscores");
        // A score equal to an existing one ranks below it. The new entry goes third, the lower
        // entries shift down, and 5000 drops out; the store keys hs3 and hs5i show the shifted
        // table was saved.
        assertTrue((Boolean) game.call(menu, "addHighscore", 15000, "tie"));
        assertArrayEquals(new String[] {"frosty", "pat", "tie", "sam", "lee"}, (String[]) game.get(menu, "highscoreNames"));
        assertArrayEquals(new int[] {20000, 15000, 15000, 10000, 7500}, (int[]) game.get(menu, "highscoreScores"));
        assertEquals("tie", game.call(game.type("SaveStore"), "getString", "hs3"));
        assertEquals(7500, game.call(game.type("SaveStore"), "getInt", "hs5i"));
        // A score equal to the last entry is refused and leaves the table as it was.
        assertFalse("equal to the last", (Boolean) game.call(menu, "addHighscore", 7500, "out"));
        assertEquals("lee", ((String[]) game.get(menu, "highscoreNames"))[4]);
    }

    @Test
    public void anExtraLifeComesAt10000AndThereAreAtMostFourLives() {
        Object level = game.get("gameCanvas.gameScreen");
        // Starting at 9900 points with 2 lives and the bonus at 10000, adding 100 reaches 10000
        // and gives a third life.
        game.set("gameCanvas.gameScreen.lives", 2);
        game.set("gameCanvas.gameScreen.score", 9900);
        game.set("gameCanvas.gameScreen.nextBonus", 10000);
        game.call(level, "addScore", 100, false);
        assertEquals(3, game.level("lives"));
        // 19000 gives no further life.
        game.call(level, "addScore", 9000, false);
        assertEquals(3, game.level("lives"));
        // At 4 lives, reaching 20000 adds nothing, so 4 is the limit.
        game.set("gameCanvas.gameScreen.lives", 4);
        game.call(level, "addScore", 1000, false);
        assertEquals(20000, game.level("score"));
        assertEquals(4, game.level("lives"));
    }

    @Test
    public void levelsPastTheTenthUseTheTenthsSettings() {
        Object level = game.get("gameCanvas.gameScreen");
        String[] settings = {"allowSameCell", "spawnMin", "spawnRange", "lifeMin", "lifeRange", "targetCount", "autoSpawn", "autoMin", "autoRange"};
        // Index 9 is the tenth level. Loading index 8 in between, whose target count is 7, shows
        // the fields really change between loads before index 23 is compared with index 9.
        game.call(level, "loadLevelSettings", 9);
        Object[] tenth = new Object[settings.length];
        for (int i = 0; i < settings.length; i++) {
            tenth[i] = game.level(settings[i]);
        }
        game.call(level, "loadLevelSettings", 8);
        assertEquals(7, game.level("targetCount"));
        game.call(level, "loadLevelSettings", 23);
        for (int i = 0; i < settings.length; i++) {
            assertEquals(settings[i], tenth[i], game.level(settings[i]));
        }
    }
}
