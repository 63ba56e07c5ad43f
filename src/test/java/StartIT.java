import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartIT {

    @Test
    public void startsThroughTheSplashToTheMainMenu() {
        RunningGame game = RunningGame.start("memory");
        game.waitFor("the splash", () -> game.state() == 3);
        game.waitFor("the main menu", () -> game.state() == 1);
        assertEquals("Play", game.get("gameCanvas.menu.playLabel"));
    }
}
