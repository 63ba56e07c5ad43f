/*
 * The MIDlet entry point. The first startApp shows a start ad through the ad manager; once the
 * manager sets startMainApp, startMainApp creates the canvas and starts a thread running run. run
 * shows the canvas, loads the strings, initializes the game and blocks in its loop until the
 * player quits, then destroys the app, which shows an exit ad. The statics hold the fixed screen
 * size, a shared Random and the frame counter that loading repaints advance.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class HugoIceCave extends MIDlet implements Runnable {

    public Thread thread;
    public GameCanvas gameCanvas;
    public static HugoIceCave app;
    public static int screenWidth;
    public static int screenHeight;
    public static int tileSize;
    public static Random random;
    public static int frameCounter;
    
    static {
        // A fixed 208 by 208 screen; the splash layout is computed from these values.
        HugoIceCave.screenWidth = 208;
        HugoIceCave.screenHeight = 208;
        HugoIceCave.tileSize = 14;
        HugoIceCave.frameCounter = 0;
    }

    public HugoIceCave() {
        
    }

    /**
     * The first call shows the start ad and sets a guard so re-entry during the ad does nothing;
     * once the ad manager sets startMainApp, a later call starts the game instead, unless it runs
     * already (a resume after a pause).
     */
    protected void startApp() {
        // vserv start code wrapper
        if (VservManager.startMainApp) {
            // A resume after a pause finds the thread already running and does nothing.
            if (this.thread == null) {
                startMainApp();
            }
            return;
        }
        if (isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtStart();
        // end code wrapper
	}

    public void pauseApp() {
        // vserv pause code wrapper
        if(!VservManager.startMainApp) {
			// Pausing is passed on only once the game has started.
			return;
		}
		pauseMainApp();
		// end code wrapper
    }
    /**
     * Drops the thread and canvas references and clears the display before showing the exit ad;
     * run calls this directly when the loop ends.
     */
    public void destroyApp(boolean flag) throws MIDletStateChangeException {
        // vserv destroy code wrapper
        this.thread = null;
        this.gameCanvas = null;
        System.gc();
        Display.getDisplay(this).setCurrent(null);
        // end code wrapper
        // vserv Addition for exit interstitial start
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtEnd();
        // vserv Addition for exit interstitial end
    }

    /**
     * Runs on the game thread. Strings are loaded before initGame because the splash draws the
     * loading text from them, and gameLoop blocks until the player quits.
     */
    public void run() {
		if (this.gameCanvas != null) {
            Display.getDisplay(this).setCurrent(this.gameCanvas);
            StringTable.loadStrings();
            if (this.gameCanvas.initGame()) {
                this.gameCanvas.gameLoop();
                this.gameCanvas.collectMemory();
            }
        }
        try {
            this.destroyApp(true);
        }
        catch (MIDletStateChangeException ex2) {}
    }

    /**
     * Called by ResourceManager during loading so the splash repaints; the counter it advances
     * picks the loading sprite's frame.
     */
    public static void refreshCanvas() {
        ++HugoIceCave.frameCounter;
        app.gameCanvas.repaint();
    }

    public static GameCanvas getGameCanvas() {
        return app.gameCanvas;
    }
    
    /**
     * app is set before the thread starts, because the loading code reaches the canvas through it.
     */
    public void startMainApp() {
        HugoIceCave.app = this;
        this.gameCanvas = new GameCanvas();
        HugoIceCave.random = new Random();
        (this.thread = new Thread(this)).start();
    }

    public void pauseMainApp() {
    }

    public void constructorMainApp() {
    }
    
    static Hashtable configHashTable;

    static boolean isStartInstanceRunning;

}
