/*
 * Runs the game's screens as a state machine: state 3 is the splash and loading screen, 1 the
 * menu, 2 the level, and 0 is the idle state that a failed screen load falls back to. initGame
 * must run before gameLoop, because it allocates the key arrays and the two screens and loads
 * every asset while the splash is drawn. Each pass of gameLoop latches the actions set by
 * keyPressed and keyReleased into keyHeldNow. It then calls updateState, which hands the frame to
 * the menu or level and switches state by the number they return, and then repaints and sleeps.
 * paint and the state switches share the static painting and transitioning flags, so no screen is
 * drawn while its data is being loaded or released.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas {

    /**
     * Set last by initGame; until then key events are ignored and isKeyDown returns false, since
     * the key arrays may not exist yet.
     */
    public boolean initialized;
    /**
     * 3 is the splash, 1 the menu and 2 the level; 0 is where enterState lands when a screen fails
     * to load.
     */
    public int state;
    public MenuScreen menu;
    public GameLevel gameScreen;
    /**
     * Raised by stopState and enterState while a screen is released or loaded; paint draws nothing
     * while it is set.
     */
    public static boolean transitioning;
    /**
     * Set by paint for the length of a draw and polled in busy-waits on the loop thread, hence
     * volatile.
     */
    public static volatile boolean painting;
    public static final int NO_KEY = -1;
    public static final int KEY_NONE = 0;
    public static final int KEY_ONE = 1;
    public static final int KEY_TWO = 2;
    public static final int KEY_THREE = 3;
    /**
     * Each array lists the key codes that trigger one action; 52, 54, 50, 56 and 53 are the MIDP
     * codes of number keys 4, 6, 2, 8 and 5.
     */
    public static int[] leftKeys;
    public static int[] rightKeys;
    public static int[] upKeys;
    public static int[] downKeys;
    public static int[] fireKeys;
    public static int[] softKey1Keys;
    public static int[] softKey2Keys;
    /**
     * Raised together with keyDown on each press and cleared by gameLoop once latched, so a press
     * released before the next frame still counts.
     */
    public boolean[] keyPressedEvent;
    /**
     * Per-frame held state read by the menu and level; keyHeldPrev keeps last frame's copy, so a
     * fresh press is one held now but not before.
     */
    public boolean[] keyHeldNow;
    /**
     * Live down state, written on the event thread by keyPressed and keyReleased.
     */
    public boolean[] keyDown;
    public boolean[] keyHeldPrev;
    /**
     * Indices into the four key arrays, which are ACTION_SOFT2 + 1 = 7 entries long.
     */
    public static final int ACTION_LEFT = 0;
    public static final int ACTION_RIGHT = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_DOWN = 3;
    public static final int ACTION_FIRE = 4;
    public static final int ACTION_SOFT1 = 5;
    public static final int ACTION_SOFT2 = 6;
    public int counter;
    public boolean shown;
    /**
     * Milliseconds slept per frame, 50 after initGame; 0 skips the sleep.
     */
    public static int frameDelay;
    public static boolean ready;
    public final int baseX;
    public final int baseY;
    public final int spacing;
    public boolean splashDone;
    public int progress;
    public int progressMax;
    public int splashEndY;
    public boolean splashStarted;
    /**
     * While set, the two stacked splash sprites come to rest after bouncing; once cleared after
     * tick 60 they fall on off the screen.
     */
    public boolean introHold;
    /**
     * Start value of the fade: 256 draws the loading screen in full colour, 0 leaves it white.
     */
    public final int maxAlpha;
    /**
     * ite1Y, kilooY and both velocities are 8-bit fixed point, so shifting right by 8 gives
     * pixels.
     */
    public int ite1Y;
    public int ite1X;
    public int ite2X;
    public int ite1Velocity;
    public boolean logoFalling;
    public boolean logoBouncing;
    public int kilooX;
    public int kilooY;
    public int logoVelocity;
    public Sprite splashIte1;
    public Sprite splashIte2;
    public Sprite splashKiloo;
    public Sprite loadingSprite;
    public boolean assetsReady;
    public Runnable task;
    public Thread worker;
    public boolean unusedFlag;
    public int splashTick;
    public boolean introDone;
    public boolean fadingIn;
    /**
     * Counts down by fadeStep per painted frame once loading is done, so the fade takes 256 / 16 =
     * 16 frames.
     */
    public int fadeAlpha;
    public final int fadeStep;
    public int spareCounter;
    public boolean highscorePending;
    
    static {
        painting = false;
        GameCanvas.leftKeys = new int[] { 52, -3 };
        GameCanvas.rightKeys = new int[] { 54, -4 };
        GameCanvas.upKeys = new int[] { 50, -1 };
        GameCanvas.downKeys = new int[] { 56, -2 };
        GameCanvas.fireKeys = new int[] { 53, -5 };
        GameCanvas.softKey1Keys = new int[] { -6 };
        GameCanvas.softKey2Keys = new int[] { -7 };
        GameCanvas.ready = false;
    }

    /**
     * Puts the splash back at its start: loading not done, fade at maxAlpha so the loading screen
     * is fully drawn, and no sprite moving.
     */
    public void resetState() {
        this.assetsReady = false;
        this.splashDone = false;
        this.progress = 0;
        this.progressMax = 100;
        this.splashEndY = this.progressMax;
        this.splashStarted = false;
        this.introHold = true;
        this.logoFalling = false;
        this.logoBouncing = true;
        this.logoVelocity = 0;
        this.ite1Velocity = 0;
        this.fadingIn = false;
        this.fadeAlpha = this.maxAlpha;
        this.splashTick = 0;
        this.introDone = false;
    }

    /**
     * Mixes color toward white: an amount of 256 or more returns color unchanged and 0 returns
     * white. c is the white share, and each channel gains (255 - channel) * c / 256. Example:
     * black with amount 128 gives c = 128, so each channel becomes 255 * 128 >> 8 = 127, which is
     * 0x7F7F7F.
     */
    public int blendColor(final int color, final int amount) {
        int c = amount;
        if (c > 256) {
            c = 256;
        }
        c = 256 - c;
        final int r = (color & 0xFF0000) >> 16;
        final int g = (color & 0xFF00) >> 8;
        final int bl = color & 0xFF;
        return (r + ((255 - r) * c >> 8) << 16) | (g + ((255 - g) * c >> 8) << 8) | (bl + ((255 - bl) * c >> 8));
    }

    /**
     * Starts in state 0 with nothing loaded; the layout and fade constants are fixed here.
     */
    public GameCanvas() {
        this.initialized = false;
        this.menu = null;
        this.gameScreen = null;
        this.keyPressedEvent = null;
        this.keyHeldNow = null;
        this.keyDown = null;
        this.keyHeldPrev = null;
        this.splashIte1 = null;
        this.splashIte2 = null;
        this.splashKiloo = null;
        this.loadingSprite = null;
        this.task = null;
        this.worker = null;
        this.state = 0;
        this.shown = true;
        this.baseX = 16;
        this.baseY = 100;
        this.spacing = 10;
        this.maxAlpha = 256;
        this.fadeStep = 16;
    }

    /**
     * Builds everything in an order the later steps rely on. The splash state and a repaint come
     * first so the loading screen shows. The key arrays are made before initialized is set,
     * because the key handlers index them. The menu is made before loadAssets, whose save-data
     * fallback calls it. Returns false only when a screen object is null.
     */
    public boolean initGame() {
        Sound2.initSounds();
        // Leaving state 0 and entering 3 loads nothing, so this only selects the splash painter.
        this.setState(3);
        this.repaint();
        this.keyDown = new boolean[GameCanvas.ACTION_SOFT2 + 1];
        this.keyPressedEvent = new boolean[GameCanvas.ACTION_SOFT2 + 1];
        this.keyHeldPrev = new boolean[GameCanvas.ACTION_SOFT2 + 1];
        this.keyHeldNow = new boolean[GameCanvas.ACTION_SOFT2 + 1];
        for (int i = 0; i < this.keyDown.length; ++i) {
            this.keyDown[i] = false;
            this.keyHeldPrev[i] = false;
            this.keyPressedEvent[i] = false;
            this.keyHeldNow[i] = false;
        }
        this.menu = new MenuScreen();
        if (this.menu != null) {
            this.gameScreen = new GameLevel();
            if (this.gameScreen != null) {
                this.resetState();
                // Loading runs on this thread and repaints as it goes, so the splash bar advances
                // before this call returns.
                this.loadAssets();
                GameCanvas.painting = false;
                GameCanvas.transitioning = false;
                this.highscorePending = false;
                GameCanvas.frameDelay = 50;
                return this.initialized = true;
            }
        }
        return false;
    }

    public void collectMemory() {
        ResourceManager.runGc();
    }

    /**
     * Runs one frame per pass on the calling thread until updateState returns false.
     */
    public void gameLoop() {
        while (true) {
            // Pauses the level once when the canvas is hidden during play; shown remembers the
            // last visibility, so the pause isn't repeated every frame.
            if (!this.isShown() && this.shown && this.state == 2) {
                this.gameScreen.pauseLevel();
                this.shown = false;
            }
            else if (this.isShown() && !this.shown) {
                // Coming back into view only updates the flag; no resume call is made here.
                this.shown = true;
            }
            // A key counts as held for this frame if it is still down or was pressed and released
            // since the last frame, so a quick tap is never lost; the one-shot press flag is then
            // cleared, only once it has been seen.
            for (int i = 0; i < this.keyDown.length; ++i) {
                if (this.keyDown[i] || this.keyPressedEvent[i]) {
                    this.keyHeldNow[i] = true;
                    this.keyPressedEvent[i] = false;
                }
                else {
                    this.keyHeldNow[i] = false;
                }
            }
            // A -1 from the menu or level ends the loop, after which run frees memory and destroys
            // the app.
            if (!this.updateState()) {
                break;
            }
            // Copied after the update, so the next frame's update sees this frame's held state as
            // the previous one.
            for (int i = 0; i < this.keyDown.length; ++i) {
                this.keyHeldPrev[i] = this.keyHeldNow[i];
            }
            if (this.shown) {
                this.repaint();
            }
            else {
                // A hidden canvas isn't repainted, so the flag is cleared here to keep the wait
                // below from blocking on a paint that won't come.
                GameCanvas.painting = false;
            }
            if (GameCanvas.frameDelay != 0) {
                try {
                    Thread.sleep(GameCanvas.frameDelay);
                }
                catch (Exception ex) {}
            }
            // Waits for a paint in progress to end, so the next update doesn't change state in the
            // middle of a draw.
            while (GameCanvas.painting) {}
        }
    }

    /**
     * Returns false for 0, which can't be requested, and returns true without reloading for the
     * current state. The old screen is released before the new one loads.
     */
    public boolean setState(final int newState) {
        if (newState != 0) {
            if (newState != this.state) {
                this.stopState();
                this.state = newState;
                this.enterState();
            }
            return true;
        }
        return false;
    }

    /**
     * The menu and level return the next state: 0 stays, -1 quits and any other number switches.
     * Example: a menu return of 2 releases the menu and loads the level. The splash switches to
     * the menu itself once introDone is set, dropping its three sprites first.
     */
    public boolean updateState() {
        int next = 0;
        switch (this.state) {
            case 0: {
                return true;
            }
            case 3: {
                if (this.introDone) {
                    this.splashIte1 = null;
                    this.splashIte2 = null;
                    this.splashKiloo = null;
                    this.setState(1);
                    break;
                }
                break;
            }
            case 1: {
                next = this.menu.update(this.keyHeldNow, this.keyHeldPrev);
                break;
            }
            case 2: {
                next = this.gameScreen.update(this.keyHeldNow, this.keyHeldPrev);
                break;
            }
        }
        if (next == -1) {
            return false;
        }
        if (next != 0) {
            this.setState(next);
        }
        return true;
    }

    public void enterState() {
        // transitioning is raised before the wait, so any paint that starts afterwards draws
        // nothing, while the busy-wait lets the current paint finish before the screen's data
        // changes.
        GameCanvas.transitioning = true;
        while (GameCanvas.painting) {}
        switch (this.state) {
            case 1: {
                if (!this.menu.load(this.highscorePending)) {
                    this.menu.reset();
                    // After a failed load, updateState does nothing in state 0 and paint draws
                    // nothing.
                    this.state = 0;
                    break;
                }
                break;
            }
            case 2: {
                // Entering a level clears the high score flag that rankScore sets.
                this.highscorePending = false;
                if (!this.gameScreen.loadAssets()) {
                    this.gameScreen.releaseArrays();
                    this.state = 0;
                    break;
                }
                break;
            }
        }
        GameCanvas.transitioning = false;
    }

    /**
     * Releases the current screen under the same paint guard as enterState.
     */
    public void stopState() {
        GameCanvas.transitioning = true;
        while (GameCanvas.painting) {}
        switch (this.state) {
            case 1: {
                this.menu.reset();
                break;
            }
            case 2: {
                this.gameScreen.releaseArrays();
                break;
            }
        }
        GameCanvas.transitioning = false;
    }

    public boolean isKeyDown(final int action) {
        // Reads the live state rather than the per-frame latch; an out-of-range action gives
        // false.
        return this.initialized && action >= 0 && action < this.keyDown.length && this.keyDown[action];
    }

    /**
     * Linear search. Each handler checks every array, so a code listed in two arrays would drive
     * both actions.
     */
    public boolean matchesKey(final int keyCode, final int[] keyCodes) {
        if (this.initialized) {
            for (int i = 0; i < keyCodes.length; ++i) {
                if (keyCodes[i] == keyCode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * painting stays true for the whole draw so gameLoop and the state switches can wait for it;
     * during a switch nothing is drawn.
     */
    public void paint(final Graphics graphics) {
        GameCanvas.painting = true;
        if (!GameCanvas.transitioning) {
            switch (this.state) {
                case 1: {
                    this.menu.paint(graphics);
                    break;
                }
                case 2: {
                    this.gameScreen.paint(graphics);
                    break;
                }
                case 3: {
                    this.paintSplash(graphics);
                    break;
                }
            }
        }
        GameCanvas.painting = false;
    }

    /**
     * Clears only keyDown; keyPressedEvent stays set, so a tap released before the next frame is
     * still latched by gameLoop.
     */
    public synchronized void keyReleased(final int keyCode) {
        if (this.initialized) {
            if (this.matchesKey(keyCode, GameCanvas.leftKeys)) {
                this.keyDown[GameCanvas.ACTION_LEFT] = false;
            }
            if (this.matchesKey(keyCode, GameCanvas.rightKeys)) {
                this.keyDown[GameCanvas.ACTION_RIGHT] = false;
            }
            if (this.matchesKey(keyCode, GameCanvas.upKeys)) {
                this.keyDown[GameCanvas.ACTION_UP] = false;
            }
            if (this.matchesKey(keyCode, GameCanvas.downKeys)) {
                this.keyDown[GameCanvas.ACTION_DOWN] = false;
            }
            if (this.matchesKey(keyCode, GameCanvas.fireKeys)) {
                this.keyDown[GameCanvas.ACTION_FIRE] = false;
            }
            if (this.matchesKey(keyCode, GameCanvas.softKey1Keys)) {
                this.keyDown[GameCanvas.ACTION_SOFT1] = false;
            }
            if (this.matchesKey(keyCode, GameCanvas.softKey2Keys)) {
                this.keyDown[GameCanvas.ACTION_SOFT2] = false;
            }
        }
    }

    /**
     * Sets the one-shot flag and the live flag together for every action mapped to the code;
     * synchronized with keyReleased.
     */
    public synchronized void keyPressed(final int keyCode) {
        if (this.initialized) {
            if (this.matchesKey(keyCode, GameCanvas.leftKeys)) {
                this.keyPressedEvent[GameCanvas.ACTION_LEFT] = (this.keyDown[GameCanvas.ACTION_LEFT] = true);
            }
            if (this.matchesKey(keyCode, GameCanvas.rightKeys)) {
                this.keyPressedEvent[GameCanvas.ACTION_RIGHT] = (this.keyDown[GameCanvas.ACTION_RIGHT] = true);
            }
            if (this.matchesKey(keyCode, GameCanvas.upKeys)) {
                this.keyPressedEvent[GameCanvas.ACTION_UP] = (this.keyDown[GameCanvas.ACTION_UP] = true);
            }
            if (this.matchesKey(keyCode, GameCanvas.downKeys)) {
                this.keyPressedEvent[GameCanvas.ACTION_DOWN] = (this.keyDown[GameCanvas.ACTION_DOWN] = true);
            }
            if (this.matchesKey(keyCode, GameCanvas.fireKeys)) {
                this.keyPressedEvent[GameCanvas.ACTION_FIRE] = (this.keyDown[GameCanvas.ACTION_FIRE] = true);
            }
            if (this.matchesKey(keyCode, GameCanvas.softKey1Keys)) {
                this.keyPressedEvent[GameCanvas.ACTION_SOFT1] = (this.keyDown[GameCanvas.ACTION_SOFT1] = true);
            }
            if (this.matchesKey(keyCode, GameCanvas.softKey2Keys)) {
                this.keyPressedEvent[GameCanvas.ACTION_SOFT2] = (this.keyDown[GameCanvas.ACTION_SOFT2] = true);
            }
        }
    }

    public static void setFrameDelay(final int frameDelay) {
        GameCanvas.frameDelay = frameDelay;
    }

    public static int getFrameDelay() {
        return GameCanvas.frameDelay;
    }

    public static boolean isPainting() {
        return GameCanvas.painting;
    }

    /**
     * A positive rank marks a high score entry as pending; the flag is passed to the menu on its
     * next load.
     */
    public int rankScore(final int score) {
        final int rank = this.menu.rankScore(score);
        if (rank > 0) {
            this.highscorePending = true;
        }
        else {
            this.highscorePending = false;
        }
        return rank;
    }

    /**
     * Loads in an order the splash relies on. Save data comes first, then the one-sprite loading
     * group; its sprite stays referenced even though the next loadGroup replaces the arrays. The
     * game group loads last, with repaints so the bar moves. Setting fadingIn and assetsReady at
     * the end starts the splash timeline. splashEndY becomes 208 - 13 = 195 on the fixed screen.
     */
    public void loadAssets() {
        this.loadSaveData();
        ResourceManager.loadGroup(1, false);
        this.loadingSprite = ResourceManager.getSprite("loading.kspr");
        ResourceManager.loadGroup(0, true);
        SoundManager.loadSounds();
        this.splashIte1 = ResourceManager.getSprite("splash_ITE_1.kspr");
        this.splashIte2 = ResourceManager.getSprite("splash_ITE_2.kspr");
        this.splashKiloo = ResourceManager.getSprite("splash_Kiloo.kspr");
        this.splashEndY = HugoIceCave.screenHeight - 10 - 3;
        this.fadingIn = true;
        this.assetsReady = true;
    }

    /**
     * Drives the splash from paint calls, so its pace follows the repaint rate; splashTick counts
     * painted frames after loading. The fade takes 16 frames, and when it reaches 0 the stacked
     * sprites drop in. After tick 60 they fall away, after 66 the logo drops and bounces, and
     * after 120 it falls away; once its top is below the screen, introDone hands over to the menu.
     */
    public void paintSplash(final Graphics graphics) {
        if (this.assetsReady) {
            ++this.splashTick;
        }
        if (this.splashTick > 0 && !this.splashStarted && this.fadeAlpha == 0) {
            this.splashStarted = true;
            // Sprites are centered horizontally; kilooX is in plain pixels, while kilooY starts
            // one sprite height above the screen in fixed point.
            this.kilooX = HugoIceCave.screenWidth - this.splashKiloo.width >> 1;
            this.kilooY = -(this.splashKiloo.height << 8);
            this.ite1X = HugoIceCave.screenWidth - this.splashIte1.width >> 1;
            this.ite2X = HugoIceCave.screenWidth - this.splashIte2.width >> 1;
            // Starts the pair above the screen by their combined height.
            this.ite1Y = -(this.splashIte1.height + this.splashIte2.height << 8);
            this.ite1Velocity = 0;
        }
        if (this.splashTick > 60 && this.introHold) {
            this.introHold = false;
        }
        // Set every frame after tick 66; the check below clears bouncing again after tick 120.
        if (this.splashTick > 66) {
            this.logoFalling = true;
            this.logoBouncing = true;
        }
        if (this.splashTick > 120 && this.logoBouncing) {
            this.logoBouncing = false;
        }
        if (this.kilooY >> 8 > HugoIceCave.screenHeight) {
            this.introDone = true;
        }
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        if (this.fadingIn) {
            // The first step gives 240 and after 16 paints the value is 0; the next paint clamps
            // it there and ends the fade.
            this.fadeAlpha -= this.fadeStep;
            if (this.fadeAlpha < 0) {
                this.fadeAlpha = 0;
                this.fadingIn = false;
            }
        }
        if (this.fadeAlpha != 0) {
            // Three quarters of the screen: 208 * 192 >> 8 = 156 px, which centers the bar at barX
            // 26.
            final int barWidth = HugoIceCave.screenWidth * 192 >> 8;
            final int barY = 100;
            final int barX = HugoIceCave.screenWidth - barWidth >> 1;
            final String loadingText = StringTable.getString("LoadingString");
            final int stringWidth = font.stringWidth(loadingText);
            // Text and frame go from black toward the white background as fadeAlpha falls.
            graphics.setColor(this.blendColor(0, this.fadeAlpha));
            graphics.drawString(loadingText, HugoIceCave.screenWidth - stringWidth >> 1, barY - 20, Graphics.LEFT + Graphics.TOP);
            graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 13);
            // loadProgress runs 0..256, so the filled width is a fraction of barWidth; 128 gives
            // 78 px.
            final int barFill = ResourceManager.loadProgress * barWidth >> 8;
            graphics.setColor(this.blendColor(0x4E7CBA, this.fadeAlpha));
            graphics.fillRect(barX, barY, barFill, 10);
            if (this.loadingSprite != null) {
                this.loadingSprite.setPosition(HugoIceCave.screenWidth - this.loadingSprite.width - 3, HugoIceCave.screenHeight - this.loadingSprite.height - 3);
                // Alternates between the first two frames using the counter that refreshCanvas
                // advances.
                this.loadingSprite.setFrame(HugoIceCave.frameCounter & 0x1);
                this.loadingSprite.draw(graphics);
                // A sprite can't be colour-blended, so a white rectangle with alpha 256 -
                // fadeAlpha is laid over it through the Nokia DirectGraphics ARGB fill; at
                // fadeAlpha 128 the cover is half opaque.
                if (this.fadeAlpha < this.maxAlpha) {
                    final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                    final int x = HugoIceCave.screenWidth - this.loadingSprite.width - 3;
                    final int y = HugoIceCave.screenHeight - this.loadingSprite.height - 3;
                    final int x2 = x + this.loadingSprite.width;
                    final int y2 = y + this.loadingSprite.height;
                    final int[] xEdges = { x, x2, x2, x };
                    final int[] yEdges = { y, y, y2, y2 };
                    if (directGraphics != null) {
                        directGraphics.fillPolygon(xEdges, 0, yEdges, 0, 4, 0xFFFFFF | 256 - this.fadeAlpha << 24);
                    }
                }
            }
        }
        if (this.splashStarted) {
            // Gravity adds 256 per frame, one pixel per frame squared.
            this.ite1Y += this.ite1Velocity;
            // The rest line uses << 7, half the 8-bit scale, so the pair stops with its top at
            // half the free height, centered vertically. Example: a combined height of 100 on 208
            // gives 108 << 7, which is 54 px. Each bounce reverses the speed and quarters it, and
            // a speed of 256 or less stops it.
            if (this.ite1Y >= HugoIceCave.screenHeight - (this.splashIte1.height + this.splashIte2.height) << 7 && this.introHold) {
                this.ite1Y = HugoIceCave.screenHeight - (this.splashIte1.height + this.splashIte2.height) << 7;
                this.ite1Velocity = -(this.ite1Velocity >> 2);
                if (Math.abs(this.ite1Velocity) <= 256) {
                    this.ite1Velocity = 0;
                }
            }
            else {
                this.ite1Velocity += 256;
            }
        }
        if (this.logoFalling) {
            this.kilooY += this.logoVelocity;
            // Same centered rest line as the pair, but the speed isn't zeroed, so the logo keeps
            // making sub-pixel hops until logoBouncing clears after tick 120.
            if (this.kilooY >= HugoIceCave.screenHeight - this.splashKiloo.height << 7 && this.logoBouncing) {
                this.kilooY = HugoIceCave.screenHeight - this.splashKiloo.height << 7;
                this.logoVelocity = -(this.logoVelocity >> 2);
            }
            else {
                this.logoVelocity += 256;
            }
        }
        // Drawn only while on screen, with the second sprite placed directly below the first.
        if (this.splashIte1 != null && this.splashIte2 != null && this.splashStarted && this.ite1Y >> 8 < HugoIceCave.screenHeight) {
            this.splashIte1.setPosition(this.ite1X, this.ite1Y >> 8);
            this.splashIte1.draw(graphics);
            this.splashIte2.setPosition(this.ite2X, (this.ite1Y >> 8) + this.splashIte1.height);
            this.splashIte2.draw(graphics);
        }
        if (this.splashKiloo != null && this.logoFalling && this.kilooY >> 8 < HugoIceCave.screenHeight) {
            this.splashKiloo.setPosition(this.kilooX, this.kilooY >> 8);
            this.splashKiloo.draw(graphics);
        }
    }

    /**
     * A failed load falls back to the menu's values, which is why initGame creates the menu before
     * loadAssets.
     */
    public void loadSaveData() {
        if (!SaveStore.loadAll()) {
            this.saveDefaults();
            SaveStore.saveAll();
        }
    }

    public void saveDefaults() {
        this.menu.saveHighscores();
        this.menu.saveSoundSettings();
    }
}
