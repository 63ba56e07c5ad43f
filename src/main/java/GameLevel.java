/*
 * Runs one play session: loadAssets loads sprites and allocates the stone, rock and fragment
 * arrays, and then the host calls update with the current and previous key arrays and paint on
 * each frame. In the walking phase Hugo hops across an 18-stone grid collecting symbols that
 * appear on stones, while stones shake and sink and rocks fall on them. Once every required symbol
 * is collected he walks to the exit, and the placing phase asks the player to rebuild the
 * collected order on a rack. A matching order raises level and reloads the per-level tables.
 * Fades, a pause menu and a sliding text message sit over both phases, and update returns 1 once
 * an exit fade completes, otherwise 2.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameLevel {
  // per-level tables, indexed by level (0..9)
  public final boolean[] allowSameTab = { false, false, false, false, false, true, true, true, true, true };
  /**
   * spawnMin and spawnRange set the frames between symbol drops in updateTimers as spawnMin +
   * nextInt() % spawnRange; the remainder keeps the sign of nextInt, so level 0 gives 41 to 79
   * frames.
   */
  public final int[] spawnMinTab = { 60, 60, 50, 50, 40, 60, 60, 50, 50, 40 };
  public final int[] spawnRangeTab = { 20, 20, 25, 30, 20, 20, 20, 25, 30, 20 };
  /**
   * lifeMin and lifeRange give how long a dropped item stays on its stone, combined the same way:
   * level 0 yields 81 to 159 frames.
   */
  public final int[] lifeMinTab = { 120, 120, 100, 90, 80, 120, 120, 100, 90, 80 };
  public final int[] lifeRangeTab = { 40, 30, 40, 30, 25, 40, 30, 40, 30, 25 };
  /**
   * Number of symbols a level asks for; it bounds findFreeSlot and sizes the board panel, and it
   * must not exceed the eight entries of targetSeq and playerSeq.
   */
  public final int[] targetCountTab = { 3, 3, 4, 4, 5, 5, 6, 6, 7, 8 };
  /**
   * When set for a level, updateStoneSprites drops a rock on a random stone every autoMin +
   * nextInt() % autoRange frames; rocks dropped for an idle Hugo in updateHugo come on top of
   * these.
   */
  public final boolean[] autoSpawnTab = { false, true, false, false, false, true, true, true, true, true };
  public final int[] autoMinTab = { 40, 200, 200, 200, 200, 180, 160, 120, 80, 40 };
  public final int[] autoRangeTab = { 20, 100, 100, 100, 100, 100, 80, 60, 40, 20 };
  public final int spareMax = 3;
  
  /**
   * Sliding message state: showMessage fills it, updateMessage moves msgSlide between 0 and 48 and
   * recomputes msgY, and paintMessage draws while msgSlide is non-zero.
   */
  public boolean msgActive;
  public int msgSlide;
  public int msgDuration;
  public int msgShadow;
  public int msgLines;
  public int msgFontSize;
  public int msgGap;
  public String msgLine1 = null;
  public String msgLine2 = null;
  public String msgLine3 = null;
  public int[] msgX = { 0, 0, 0 };
  public int[] msgY = { 0, 0, 0 };
  public int msgLineHeight;
  public int msgBlockHeight;
  public int msgTop;
  
  public String exitLabel;
  public String continueLabel;
  
  public final int floorY = 308;
  public final int stepSlow = 1;
  public final int stepMedium = 2;
  public final int stepFast = 4;
  public final int stepMax = 8;
  public final int spawnGap = 20;
  public final int unitStep = 1;
  public final int moveDelay = 20;
  /**
   * Fade state: fadeLevel from 0 to 256 is the share of the screen, from the top, that paint
   * covers with a solid rectangle; fadeIn raises it toward 256, otherwise it drops toward 0,
   * fadeSpeed per frame.
   */
  public boolean fading;
  public boolean fadeIn;
  public int fadeLevel;
  public final int fadeSpeed = 20;
  /**
   * Set when the session should end; update returns 1 once a fade-in completes with this flag on.
   */
  public boolean exiting;
  public int cameraX;
  /**
   * Current phase, one of the phase constants below; it is -1 only until loadAssets calls
   * setPhase, which acts only when the phase changes.
   */
  public int phase;
  public boolean paused;
  public final int phaseWalking = 0;
  public final int phasePlacing = 1;
  public final int phaseOutro = 2;
  public final int phaseMessage = 3;
  public final int noSprite = -1;
  public final int cellZero = 0;
  public final int cellOne = 1;
  public final int cellTwo = 2;
  /**
   * Offset for the score anchor: loadAssets puts the right-aligned score at screenWidth - 6, 6.
   */
  public final int[] scoreOffset = { -6, 6 };
  public int[] scorePos = { 0, 0 };
  public int lives;
  public int level;
  public int score;
  public int prevScore;
  public int nextBonus;
  public int scoreBlink;
  public int livesBlink;
  public final int stoneSlotA = 10;
  public final int stoneSlotB = 10;
  public final int stoneSlotC = 17;
  public final int faceFront = 0;
  public final int faceBack = 1;
  public final int faceLeft = 2;
  public final int faceRight = 3;
  public final int faceIdle = 4;
  public final int faceSpecial = 5;
  public final int faceFinal = 6;
  /**
   * Hugo's state: 0 standing, 1 to 4 walking back, forward, left and right, 5 falling after a sunk
   * stone or a rock hit, 6 reached the exit.
   */
  public int hugoState;
  public boolean turning;
  /**
   * turnFrame is a facing from 0 to 7, kept in range by & 7; moves set turnTarget 0 for right, 2
   * for up, 4 for left and 6 for down, and the idle sprite is drawn with this value as its frame.
   */
  public int turnFrame;
  public int turnTarget;
  public int idleTimer;
  public boolean moving;
  // positions are fixed point with 8 fractional bits
  public int[] cellPos = { 0, 0 };
  public int[] hugoPos = { 0, 0 };
  public int[] moveEnd = { 0, 0 };
  public int[] moveStart = { 0, 0 };
  public int moveCounter;
  public int moveFrames;
  public int moveSpan;
  public int moveProgress;
  public int hugoSlide;
  /**
   * Read before hugoCol or hugoRow change, so it holds the cell Hugo stands on when a move starts,
   * not the destination.
   */
  public int targetCell;
  public int horizFrames = 10;
  public int vertFrames = 8;
  /**
   * Grid row used to interleave Hugo with the three stone rows in paintPlay: rows below 3 draw
   * with stone row 0, row 3 with row 1, and row 4 and above with row 2.
   */
  public int hugoRowLayer;
  public int[] spareArray = null;
  public int hugoCol;
  public int hugoRow;
  public final int gridCols = 9;
  /**
   * The grid below is stored by rows with index = col + 9 * row: stones 0..5 sit in row 2, 6..11
   * in row 3 and 12..17 in row 4, all at columns 2 to 7; the exit 64 is at column 7 of row 1,
   * above stone 5, and the start cell 65 is at column 1 of row 4.
   */
  public final int gridRows = 6;
  // 9x6 walk grid: 0..17 = stone index, 64 = exit gate, 65 = blocked, -1 = no ground
  public final int[] grid = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 64, -1, -1, -1, 0, 1, 2, 3, 4, 5, -1, -1, -1, 6, 7, 8, 9, 10, 11, -1, -1,
      65, 12, 13, 14, 15, 16, 17, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

  /**
   * Anchor offsets are subtracted from Hugo's pixel position before each sprite is drawn, so
   * hugoPos marks a fixed point of the figure rather than the sprite's corner.
   */
  public final int[] idleOffset = { 32, 74 };
  public final int[] backOffset = { 39, 90 };
  public final int[] forwardOffset = { 24, 85 };
  public final int[] leftOffset = { 52, 81 };
  public final int[] rightOffset = { 52, 81 };
  public boolean upHeld;
  public boolean downHeld;
  public boolean leftHeld;
  public boolean rightHeld;
  public boolean actionHeld;
  public boolean upPressed;
  public boolean downPressed;
  public boolean leftPressed;
  public boolean rightPressed;
  public boolean actionPressed;
  public boolean extraPressed;
  public boolean sparePressed;
  public final int frontIndex = 0;
  public final int backIndex = 1;
  public final int leftIndex = 2;
  public final int rightIndex = 3;
  /**
   * Stone layout for the three rows: x = rowBaseX + colSpacing * col and y = rowGap * row, before
   * stoneOriginX and stoneOriginY are added; lower rows spread wider.
   */
  public final int[] colSpacing = { 50, 57, 64 };
  public final int[] rowBaseX = { 40, 20, 0 };
  public final int rowGap = 15;
  public final int stoneOriginX = 111;
  public final int stoneOriginY = 150;
  /**
   * Sinking stones move by stoneSinkStep per frame up to stoneSinkMax, so a full sink or a full
   * rise takes 15 frames.
   */
  public final int stoneSinkStep = 4;
  public final int stoneSinkMax = 60;
  public boolean allowSameCell;
  public int[] stoneBob = null;
  public int[] stoneX = null;
  public int[] stoneY = null;
  public int[] stoneState = null;
  public int[] stoneTimer = null;
  public int stoneShowTime = 20;
  public int stoneSpawnDelay = 30;
  public int spawnCooldown;
  /**
   * Bob values for the short pop a stone makes when stepped on or struck, indexed by stoneTimer.
   */
  public final int[] popOffsets = { 0, 1, 2, 1, 0 };
  /**
   * Per-row offset from a stone's drawn corner to the point where Hugo stands and its item is
   * drawn; row N here is stone row N.
   */
  public final int[] row0Offset = { 14, 6 };
  public final int[] row1Offset = { 18, 7 };
  public final int[] row2Offset = { 22, 8 };
  public final int[] exitPos = { 440, 122 };
  public final int[] homePos = { 70, 200 };
  public final int modeNone = 0;
  public final int modeRound = 1;
  public final int modeEnd = 2;
  public final int shakeFrames = 20;
  public final int shakeMax = 40;
  /**
   * gateState 0 lets the player edit the sequence, 1 shakes the gate for shakeFrames before the
   * verdict, and 2 raises an opened gate.
   */
  public int gateState;
  public boolean gateOpened;
  public final int[] boardPos = { 32, 20 };
  public final int[] boardSize = { 110, 160 };
  public int bobPhase;
  public int gateY;
  public int gateX;
  public int boardScroll;
  public int boardStep;
  public int cursorCol;
  public int cursorRow;
  public int placedCount;
  public int gateTimer;
  public int slideOffset;
  public int slideTarget;
  /**
   * Symbols placed so far, each stored as column | 128; only the low seven bits are compared or
   * drawn.
   */
  public int[] playerSeq = { 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Per symbol, 128 once it is placed in playerSeq; this keeps it out of the bright rack pass and
   * blocks placing it twice.
   */
  public int[] slotUsed = { 0, 0, 0, 0, 0, 0, 0, 0 };
  public boolean extraFlag;
  public boolean spareFlag;
  /**
   * Item per stone: 0 none; bit 0x80 set means an item is present; 0xC0 is the filler item, and a
   * symbol is stored as its slot number | 0x80.
   */
  public int[] stoneItem = null;
  public int[] stoneLife = null;
  public int flameFrame;
  public int spawnTimer;
  public int spawnMin = 40;
  public int spawnRange = 20;
  public int lifeMin = 120;
  public int lifeRange = 40;
  public final int[] flameOffset = { 16, 23 };
  public final int[] smokeOffset = { 16, 23 };
  public final int slotCount = 8;
  /**
   * Symbols in the order collected; reset to -1 each round and compared with playerSeq when the
   * player submits.
   */
  public int[] targetSeq = null;
  public int collectedCount;
  public int targetCount;
  /**
   * Per symbol slot: 0 free, 64 currently lying on a stone, 128 collected this round; findFreeSlot
   * counts any non-zero entry as used.
   */
  public int[] slotBusy = { 0, 0, 0, 0, 0, 0, 0, 0 };
  public boolean effectActive;
  /**
   * Grid row Hugo was on at pickup; like hugoRowLayer, it places the pickup animation between the
   * stone rows.
   */
  public int effectLayer;
  public int effectTimer;
  public int effectFrame;
  public int effectStone;
  public int[] effectPos = { 0, 0 };
  public final int[] effectOrigin = { 30, 140 };
  public final int[] effectOffset = { 16, 30 };
  public boolean autoSpawn;
  public int autoMin;
  public int autoRange;
  public int autoTimer;
  public final int effectSize = 8;
  /**
   * Pool of eight falling rocks: position and velocity are stored as x,y pairs in 8.8 fixed point,
   * spriteType holds the draw row and spriteStone the stone the rock drops onto.
   */
  public boolean[] spriteActive;
  public int[] spriteLife;
  public int[] spritePos;
  public int[] spriteVel;
  public int[] spriteType;
  public int[] spriteStone;
  public int[] spriteAnim;
  public final int bodyMax = 32;
  /**
   * Fragment pool of bodyMax entries with the same pair layout; bodyStone holds the draw row
   * passed by the caller, and bodyRot picks one of four frames.
   */
  public boolean[] bodyActive;
  public int[] bodyLife;
  public int[] bodyPos;
  public int[] bodyVel;
  public int[] bodyStone;
  public int[] bodyRot;
  public int bgAnim;
  public int[] flameBase = { 6, 29 };
  /**
   * Four x,y pairs in background pixels where flames are drawn, shifted by flameBase and the
   * camera.
   */
  public int[] flameSpots = { 72, 47, 102, 54, 481, 54, 512, 46 };
  public Sprite backLayer1 = null;
  public Sprite backLayer2 = null;
  public Sprite backLayer3 = null;
  public Sprite pole3 = null;
  public Sprite pole2 = null;
  public Sprite pole1 = null;
  public Sprite memSprite = null;
  public Sprite rollSprite = null;
  public Sprite vaseSprite = null;
  public Sprite sackSprite = null;
  public Sprite scoreIcon = null;
  public Sprite hugoIdle = null;
  public Sprite hugoBack = null;
  public Sprite hugoForward = null;
  public Sprite hugoLeft = null;
  public Sprite hugoRight = null;
  public Sprite guessSprite = null;
  public Sprite gateSprite = null;
  public Sprite spareSprite = null;
  public Sprite stoneSprite0 = null;
  public Sprite stoneSprite1 = null;
  public Sprite stoneShadow = null;
  public Sprite cursorSprite = null;
  public Sprite exclaimSprite = null;
  public Sprite flameSprite = null;
  public int blinkCounter;
  public int pulseTimer;
  /**
   * pulse is true on a frame where pulseTimer ran out; the timer reloads to a value from 0 to 3,
   * so pulses come every one to four frames.
   */
  public boolean pulse;

  /**
   * Prepares a new game: allocates the stone arrays, loads sprites, sets lives to 2, level to 0
   * and the first bonus at 10000, sets up the pause overlay and enters the walking phase. Returns
   * true only when allocateArrays also succeeds.
   */
  public boolean loadAssets() {
    exitLabel = StringTable.getString("PauseExit");
    continueLabel = StringTable.getString("PauseContinue");
    paused = false;
    // phase must differ from phaseWalking so that the setPhase call below runs resetRound.
    phase = -1;
    pulseTimer = 0;
    pulse = false;
    stoneState = new int[18];
    stoneTimer = new int[18];
    stoneItem = new int[18];
    stoneLife = new int[18];
    targetSeq = new int[8];
    stoneBob = new int[18];
    stoneX = new int[18];
    stoneY = new int[18];
    if(stoneState != null && stoneItem != null && stoneTimer != null && targetSeq != null && stoneBob != null
        && stoneX != null && stoneY != null) {
      backLayer1 = ResourceManager.getSprite("back1.kspr");
      backLayer2 = ResourceManager.getSprite("back2.kspr");
      backLayer3 = ResourceManager.getSprite("back3.kspr");
      memSprite = ResourceManager.getSprite("mem.kspr");
      rollSprite = ResourceManager.getSprite("roll.kspr");
      vaseSprite = ResourceManager.getSprite("vase.kspr");
      sackSprite = ResourceManager.getSprite("sack_0.kspr");
      pole3 = ResourceManager.getSprite("pole3_0.kspr");
      pole2 = ResourceManager.getSprite("pole2_0.kspr");
      pole1 = ResourceManager.getSprite("pole1_0.kspr");
      scoreIcon = ResourceManager.getSprite("score_0.kspr");
      hugoIdle = ResourceManager.getSprite("hugo_idle.kspr");
      hugoBack = ResourceManager.getSprite("hugo_move_backward.kspr");
      hugoForward = ResourceManager.getSprite("hugo_move_forward.kspr");
      hugoLeft = ResourceManager.getSprite("hugo_move_left.kspr");
      hugoRight = ResourceManager.getSprite("hugo_move_right.kspr");
      guessSprite = ResourceManager.getSprite("guess_0.kspr");
      gateSprite = ResourceManager.getSprite("gate_0.kspr");
      stoneSprite0 = ResourceManager.getSprite("stone_0.kspr");
      stoneSprite1 = ResourceManager.getSprite("stone_1.kspr");
      stoneShadow = ResourceManager.getSprite("stone_shadow.kspr");
      cursorSprite = ResourceManager.getSprite("cursor_2.kspr");
      exclaimSprite = ResourceManager.getSprite("exclamation.kspr");
      flameSprite = ResourceManager.getSprite("flame.kspr");
      lives = 2;
      level = 0;
      score = 0;
      prevScore = 0;
      nextBonus = 10000;
      spawnCooldown = stoneSpawnDelay;
      scorePos[0] = HugoIceCave.screenWidth + scoreOffset[0];
      scorePos[1] = scoreOffset[1];
      // Level tables must be applied before setPhase(phaseWalking), because resetRound reads
      // spawnMin and spawnRange from them.
      loadLevelSettings(0);
      exiting = false;
      fading = true;
      fadeLevel = 255;
      fadeIn = false;
      // Sets up the shared overlay used as the pause menu; update treats overlay position 0 as
      // continue and position 1 as exit.
      IntroScreen.initIntro();
      IntroScreen.setMaxScroll(1);
      IntroScreen.setStepWidth(20);
      IntroScreen.setOverlayOffset(10, 25);
      IntroScreen.setOverlaySprite(ResourceManager.getSprite("cursor_1.kspr"));
      IntroScreen.setBobbing(true);
      IntroScreen.setPos(0);
      // msgActive must be false here, because showMessage ignores requests while a message is
      // active and resetRound relies on it to show the level banner.
      msgActive = false;
      msgSlide = 0;
      setPhase(phaseWalking);
      SoundManager.startAll();
      // The rock and fragment pools are allocated last; update and paint index them, so a false
      // return means the level cannot run.
      if(allocateArrays()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Drops every per-round array and asks for a collection; update and paint index these arrays, so
   * loadAssets has to run again before either is used.
   */
  public void releaseArrays() {
    stoneState = null;
    stoneTimer = null;
    stoneItem = null;
    stoneLife = null;
    targetSeq = null;
    stoneX = null;
    stoneY = null;
    stoneBob = null;
    spareArray = null;
    bodyActive = null;
    bodyLife = null;
    bodyPos = null;
    bodyVel = null;
    bodyStone = null;
    bodyRot = null;
    spriteActive = null;
    spriteLife = null;
    spritePos = null;
    spriteVel = null;
    spriteType = null;
    spriteStone = null;
    spriteAnim = null;
    System.gc();
  }

  /**
   * Allocates the fragment pool of bodyMax entries and the rock pool of eight, with two ints per
   * entry for position and velocity and four per rock for spriteAnim.
   */
  public boolean allocateArrays() {
    bodyActive = new boolean[bodyMax];
    bodyLife = new int[bodyMax];
    bodyPos = new int[bodyMax * 2];
    bodyVel = new int[bodyMax * 2];
    bodyStone = new int[bodyMax];
    bodyRot = new int[bodyMax];
    if(bodyActive != null && bodyLife != null && bodyPos != null && bodyVel != null && bodyStone != null) {
      int maxParticles = 8;
      spriteActive = new boolean[maxParticles];
      spriteLife = new int[maxParticles];
      spritePos = new int[maxParticles * 2];
      spriteVel = new int[maxParticles * 2];
      spriteType = new int[maxParticles];
      spriteStone = new int[maxParticles];
      spriteAnim = new int[maxParticles * 4];
      if(spriteActive != null && spriteLife != null && spritePos != null && spriteVel != null
          && spriteType != null && spriteStone != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Switches phase and runs its entry work once: resetRound for walking and startRound for
   * placing; other phases, and calls with the current phase, do nothing.
   */
  public void setPhase(int newPhase) {
    if(phase != newPhase) {
      phase = newPhase;
      switch(phase) {
        case phaseWalking:
          resetRound();
          break;
        case phasePlacing:
          startRound();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Starts a walking round: clears stones, items and symbol slots, lays out the 18 stones, puts
   * Hugo at home, schedules the first item drop and shows the level banner under a fade that
   * starts fully covered.
   */
  public void resetRound() {
    int i = 0;
    for(i = 0; i < stoneState.length; i++) {
      stoneState[i] = 0;
      stoneTimer[i] = 0;
      stoneItem[i] = 0;
      stoneLife[i] = 0;
    }
    for(i = 0; i < slotCount; i++) {
      slotBusy[i] = 0;
    }
    for(i = 0; i < targetSeq.length; i++) {
      targetSeq[i] = -1;
    }
    // Example: stone 8 is row 1, column 2, so x = 20 + 57 * 2 = 134 and y = 15; stone 17 gets x =
    // 0 + 64 * 5 = 320 and y = 30.
    for(i = 0; i < 3; i++) {
      int baseX = rowBaseX[i];
      int spacing = colSpacing[i];
      int rowY = rowGap * i;
      int col = 0;
      while(col < 6) {
        int stoneIndex = col + 6 * i;
        stoneX[stoneIndex] = baseX + spacing * col;
        stoneY[stoneIndex] = rowY;
        col++;
      }
    }
    for(i = 0; i < 18; i++) {
      stoneBob[i] = 0;
    }
    resetHugo();
    hugoState = 0;
    flameFrame = 0;
    // nextInt() can be negative, so the remainder ranges from -(spawnRange - 1) to spawnRange - 1
    // around spawnMin.
    spawnTimer = spawnMin + HugoIceCave.random.nextInt() % spawnRange;
    effectActive = false;
    collectedCount = 0;
    // The level number is shown 1-based: two lines with a 5 pixel gap, medium font, 30 frames and
    // a 2 pixel shadow.
    showMessage(2, 5, StringTable.getString("InGameLevel") + (level + 1),
        StringTable.getString("InGameGetReady"), "", Font.SIZE_MEDIUM, 30, 2);
    fading = true;
    fadeLevel = 255;
    fadeIn = false;
    GameCanvas.setFrameDelay(70);
  }

  /**
   * Prepares the placing board: scrolls the guess image so its right part fits the screen, clears
   * the player's sequence, puts the cursor on column 0 and sets slideTarget to 256, so
   * updateAnimation opens the panels 30 at a time and they are full after 9 frames (8 steps reach
   * 240, the 9th clamps).
   */
  public void startRound() {
    // boardScroll is the width of the image beyond the screen, or 0 when the image is narrower.
    boardScroll = guessSprite.getWidth() - HugoIceCave.screenWidth;
    if(boardScroll < 0) {
      boardScroll = 0;
    }
    gateY = 0;
    gateX = 0;
    boardStep = 1;
    int i = 0;
    for(i = 0; i < slotUsed.length; i++) {
      slotUsed[i] = 0;
    }
    for(i = 0; i < playerSeq.length; i++) {
      playerSeq[i] = 0;
    }
    cursorCol = 0;
    placedCount = 0;
    slideOffset = 0;
    slideTarget = 256;
    gateOpened = false;
    gateState = 0;
    gateTimer = 0;
    fading = true;
    fadeLevel = 255;
    fadeIn = false;
    GameCanvas.setFrameDelay(70);
  }

  public void onShow() {
  }

  public void onHide() {
  }

  /**
   * Per-frame step, where keys and prevKeys are this frame's and the previous frame's action
   * states and a press is a key down now that was up before. Input feeds the held and pressed
   * flags; the phase update runs unless paused or fading; the pause menu is driven while paused; a
   * fade runs otherwise. Returns 1 when an exit fade has finished, else 2.
   */
  public int update(boolean[] keys, boolean[] prevKeys) {
    pulseTimer--;
    if(pulseTimer < 0) {
      pulse = true;
      pulseTimer = HugoIceCave.random.nextInt() & 3;
    } else {
      pulse = false;
    }
    blinkCounter++;
    // While a banner is up, up/down scroll its text and fire or soft key 1 dismiss it; gameplay
    // input below is then ignored.
    if(IntroScreen.isBannerActive()) {
      if(keys[GameCanvas.ACTION_DOWN]) {
        IntroScreen.scrollTextUp();
      }
      if(keys[GameCanvas.ACTION_UP]) {
        IntroScreen.scrollTextDown();
      }
      if(keys[GameCanvas.ACTION_FIRE] || keys[GameCanvas.ACTION_SOFT1]) {
        IntroScreen.hideBanner();
      }
    }
    // While fading, the phase logic stays frozen except in placing, whose gate sequence keeps
    // running under the fade.
    if(!fading) {
      if(!paused) {
        if(!IntroScreen.isBannerActive()) {
          // Pause only opens on the soft key 2 press edge and only while the overlay is idle, so
          // holding the key does not reopen it.
          if(keys[GameCanvas.ACTION_SOFT2] && !prevKeys[GameCanvas.ACTION_SOFT2] && IntroScreen.getState() == IntroScreen.STATE_HIDDEN && !fading) {
            pauseLevel();
          }
          // Held flags follow the key on each frame; the pressed flags below are set only on the
          // frame the key goes down. While a banner is showing none of them is assigned, so they
          // keep their previous values.
          if(keys[GameCanvas.ACTION_RIGHT]) {
            rightHeld = true;
          } else {
            rightHeld = false;
          }
          if(keys[GameCanvas.ACTION_LEFT]) {
            leftHeld = true;
          } else {
            leftHeld = false;
          }
          if(keys[GameCanvas.ACTION_UP]) {
            upHeld = true;
          } else {
            upHeld = false;
          }
          if(keys[GameCanvas.ACTION_DOWN]) {
            downHeld = true;
          } else {
            downHeld = false;
          }
          if(keys[GameCanvas.ACTION_RIGHT] && !prevKeys[GameCanvas.ACTION_RIGHT]) {
            rightPressed = true;
          } else {
            rightPressed = false;
          }
          if(keys[GameCanvas.ACTION_LEFT] && !prevKeys[GameCanvas.ACTION_LEFT]) {
            leftPressed = true;
          } else {
            leftPressed = false;
          }
          if(keys[GameCanvas.ACTION_UP] && !prevKeys[GameCanvas.ACTION_UP]) {
            upPressed = true;
          } else {
            upPressed = false;
          }
          if(keys[GameCanvas.ACTION_DOWN] && !prevKeys[GameCanvas.ACTION_DOWN]) {
            downPressed = true;
          } else {
            downPressed = false;
          }
        }
        switch(phase) {
          case phaseWalking:
            updatePlaying();
            break;
          case phasePlacing:
            updatePlacing();
            break;
          case phaseOutro:
            updateIdle();
            break;
          default:
            break;
        }
      } else {
        // Paused: the placing board still animates so its panels can close, and menu keys act only
        // once the overlay reports that it is open.
        if(phase == phasePlacing) {
          updateAnimation();
        }
        if(IntroScreen.getState() == IntroScreen.STATE_OPEN) {
          if(keys[GameCanvas.ACTION_DOWN] && !prevKeys[GameCanvas.ACTION_DOWN]) {
            IntroScreen.stepForward();
          }
          if(keys[GameCanvas.ACTION_UP] && !prevKeys[GameCanvas.ACTION_UP]) {
            IntroScreen.stepBack();
          }
          // Fire or soft key 1 picks the entry under the overlay cursor: position 0 resumes and
          // position 1 starts the exit fade.
          if(keys[GameCanvas.ACTION_FIRE] && !prevKeys[GameCanvas.ACTION_FIRE] || keys[GameCanvas.ACTION_SOFT1] && !prevKeys[GameCanvas.ACTION_SOFT1]) {
            switch(IntroScreen.getPos()) {
              case 0:
                paused = false;
                // Resuming reopens the placing panels that pauseLevel collapsed, but not once the
                // gate verdict has started.
                if(phase == phasePlacing && gateState == 0) {
                  slideTarget = 256;
                }
                IntroScreen.close();
                break;
              case 1:
                fading = true;
                fadeIn = true;
                fadeLevel = 0;
                exiting = true;
                hideMessage();
                IntroScreen.close();
                break;
              default:
                break;
            }
          }
          // Soft key 2 closes the menu the same way as the continue entry.
          if(keys[GameCanvas.ACTION_SOFT2] && !prevKeys[GameCanvas.ACTION_SOFT2]) {
            paused = false;
            if(phase == phasePlacing && gateState == 0) {
              slideTarget = 256;
            }
            IntroScreen.close();
          }
        }
      }
    } else {
      if(phase == phasePlacing) {
        updatePlacing();
      }
      // A fade-in ends only after fadeLevel has been 256 for a frame and no banner is showing;
      // from 0 it takes 13 steps of 20 to reach 256 (12 steps give 240, then it clamps), so an
      // exit returns 1 one frame later.
      if(fadeIn) {
        if(fadeLevel == 256 && !IntroScreen.isBannerActive()) {
          fading = false;
          if(exiting) {
            return 1;
          }
        }
        fadeLevel += fadeSpeed;
        if(fadeLevel > 256) {
          fadeLevel = 256;
        }
      } else {
        // Opening fade: from 255, 13 steps of 20 take it below 0, where it clamps and ends.
        fadeLevel -= fadeSpeed;
        if(fadeLevel < 0) {
          fadeLevel = 0;
          fading = false;
        }
      }
    }
    // The message animates while playing or during a fade, but stays still while the pause menu is
    // up without a fade.
    if(!paused || fading) {
      updateMessage();
    }
    IntroScreen.update();
    return 2;
  }

  /**
   * Walking-phase step in a fixed order: timers and item drops, then Hugo, stones and rocks. When
   * lives has fallen to -1 it starts the closing fade with exiting set and a game-over banner
   * whose text depends on rankScore's result; walking updates stop while that fade runs.
   */
  public void updatePlaying() {
    updateTimers();
    updateHugo();
    updateStones();
    updateStoneSprites();
    if(lives == -1) {
      fading = true;
      fadeIn = true;
      fadeLevel = 0;
      exiting = true;
      if(HugoIceCave.getGameCanvas().rankScore(score) != 0) {
        IntroScreen.showBanner(100, StringTable.getString("HugoSaysGameOverHighscore"), 0, 0, 0, 10);
        SoundManager.playLead(true);
      } else {
        IntroScreen.showBanner(100, StringTable.getString("HugoSaysGameOver"), 0, 0, 0, 10);
        SoundManager.playLead(false);
      }
    }
  }

  /**
   * Placing step. In gate state 0, left and right wrap the cursor over columns 0..8, where 8 is
   * the submit column; up places the symbol under the cursor or, on column 8 with a full sequence,
   * submits; down removes the last placed symbol. States 1 and 2 then time the gate's outcome.
   */
  public void updatePlacing() {
    updateAnimation();
    if(gateState == 0) {
      if(leftPressed) {
        cursorCol--;
        if(cursorCol < 0) {
          cursorCol = 8;
        }
      }
      if(rightPressed) {
        cursorCol++;
        if(cursorCol > 8) {
          cursorCol = 0;
        }
      }
      if(upPressed) {
        // Submit compares only the low seven bits because the two arrays differ in bit 128:
        // playerSeq entries have it set and targetSeq entries do not.
        if(cursorCol == 8) {
          if(placedCount == targetCount) {
            boolean allMatch = true;
            int i = 0;
            for(i = 0; i < targetCount; i++) {
              if((targetSeq[i] & 0x7F) != (playerSeq[i] & 0x7F)) {
                allMatch = false;
              }
            }
            if(allMatch) {
              // level increments at the verdict, so the loadLevelSettings(level) calls below pick
              // up the next level's tables; a mismatch leaves level as it is and the same level
              // repeats.
              level++;
              gateOpened = true;
            }
            // Every submit shakes the gate for 20 frames and collapses the panels before the
            // result is shown.
            gateTimer = shakeFrames;
            gateState = 1;
            slideTarget = 0;
            SoundManager.setTone(true);
            return;
          }
        } else if(placedCount < targetCount && slotUsed[cursorCol] == 0) {
          slotUsed[cursorCol] = 128;
          playerSeq[placedCount] = cursorCol | 128;
          placedCount++;
          SoundManager.playEffect(cursorCol);
        }
      }
      if(downPressed && placedCount > 0) {
        slotUsed[playerSeq[placedCount - 1] & 0x7F] = 0;
        playerSeq[placedCount - 1] = 0;
        placedCount--;
      }
    }
    if(gateState == 1) {
      gateTimer--;
      // At zero the verdict plays: an open gate moves to state 2 with 40 frames and scores 1000
      // with a blink; a closed one plays a jingle, shows a banner and starts a fade-in. gateTimer
      // then goes negative while gateState stays 1.
      if(gateTimer == 0) {
        SoundManager.setTone(false);
        if(gateOpened) {
          SoundManager.playBonus(true);
          gateState = 2;
          gateTimer = 40;
          IntroScreen.showBanner(100, StringTable.getString("HugoSaysGateOpen"), 0, 0, 0, 10);
          addScore(1000, true);
        } else {
          SoundManager.playJingle();
          IntroScreen.showBanner(100, StringTable.getString("HugoSaysGateNotOpen"), 0, 0, 0, 10);
          fading = true;
          fadeIn = true;
          fadeLevel = 0;
        }
      } else if(gateTimer > 0) {
        if(pulse) {
          SoundManager.playRandomTone();
        }
        gateY = HugoIceCave.random.nextInt() & 1;
        gateX = HugoIceCave.random.nextInt() & 1;
      } else if(!fading && !isMessageActive() && !IntroScreen.isBannerActive()) {
        // After a failed attempt this waits for the fade, the message and the banner to finish,
        // then returns to the walking phase at the same level.
        loadLevelSettings(level);
        setPhase(phaseWalking);
      }
    } else if(gateState == 2) {
      gateTimer--;
      // Opened gate: it rises 4 pixels a frame, the fade starts when the timer reaches 10, and the
      // next round starts once the timer is negative, the fade has ended and no banner remains.
      if(gateTimer < 0 && !fading && !IntroScreen.isBannerActive()) {
        SoundManager.playBonus(false);
        loadLevelSettings(level);
        setPhase(phaseWalking);
      } else {
        gateY -= 4;
        gateX = HugoIceCave.random.nextInt() & 1;
        if(gateTimer == 10) {
          fading = true;
          fadeIn = true;
          fadeLevel = 0;
        }
      }
    }
  }

  public void updateIdle() {
  }

  /**
   * Board animation: bobPhase walks BOB_TABLE two entries at a time for the cursor pulse, and
   * slideOffset moves 30 per frame toward slideTarget. A decrease clamps at 0, the only lower
   * target this class sets.
   */
  public void updateAnimation() {
    bobPhase += 2;
    if(bobPhase > IntroScreen.BOB_TABLE.length - 1) {
      bobPhase = 0;
    }
    if(slideTarget != slideOffset) {
      if(slideTarget < slideOffset) {
        slideOffset -= 30;
        if(slideOffset < 0) {
          slideOffset = 0;
        }
      } else {
        slideOffset += 30;
        if(slideOffset > slideTarget) {
          slideOffset = slideTarget;
        }
      }
    }
  }

  /**
   * Hugo's frame step in three exclusive modes. While turning, the facing moves one step per frame
   * toward turnTarget and the pending move waits. While moving, he holds for two frames, slides
   * over moveFrames - 4 frames, then lands and reacts to the destination stone. When idle, held
   * keys start a move in the order left, right, up, down, and states 5 and 6 run the fall or hand
   * over to placing. Idle drops, rock hits and shake tones are checked after every mode.
   */
  public void updateHugo() {
    if(turning) {
      // Turning toward right (0) goes up through 7 when the facing is above 4, otherwise down;
      // from 0 toward 6 it goes 7, 6. Example: from facing 2 to 0 it steps 1, 0; from 6 to 0 it
      // steps 7, then 8 & 7 = 0.
      if(turnTarget == 0) {
        if(turnFrame > 4) {
          turnFrame++;
        } else {
          turnFrame--;
        }
      } else if(turnFrame == 0 && turnTarget > 4) {
        turnFrame--;
      } else if(turnTarget > turnFrame) {
        turnFrame++;
      } else {
        turnFrame--;
      }
      turnFrame &= 7;
      // If the cell being left sinks while Hugo turns, he starts falling and the move is dropped.
      if(targetCell >= 0 && targetCell < 64 && getStoneVisual(targetCell) == 2) {
        hugoState = 5;
        SoundManager.stopBass();
        moveCounter = 0;
        moving = false;
      }
      if(turnTarget == turnFrame) {
        turning = false;
      }
    } else if(moving) {
      if(moveFrames == 0) {
        moving = false;
      } else {
        // frame lags moveCounter by two, so the slide starts on the third frame; at frame 0 the
        // cell being left pops, unless it is shaking.
        int frame = moveCounter - 2;
        if(frame == 0) {
          SoundManager.playWarning();
          if(targetCell >= 0 && targetCell < 64 && stoneState[targetCell] != 1) {
            stoneState[targetCell] = 3;
            stoneTimer[targetCell] = 0;
          }
        }
        if(frame < 0) {
          frame = 0;
        }
        // Landing runs on each of the last frames (for 10-frame moves, at moveCounter 8 and 9). On
        // a resting stone he picks up its item and pops it; on a shaking stone he picks it up and
        // restarts the shake; on a sunk stone he falls.
        if(frame >= moveFrames - 4) {
          hugoRowLayer = hugoRow;
          hugoSlide = 0;
          int cellId = getCurrentCell();
          if(cellId >= 0 && cellId < 64) {
            int visual = getStoneVisual(cellId);
            if(visual == 0) {
              if(cellId < 18) {
                // Only indices below 18 carry items; the item is cleared only when pickUpStone
                // reports that the stone held one.
                if(pickUpStone(stoneItem[cellId], hugoRowLayer, hugoPos[0] >> 8, hugoPos[1] >> 8)) {
                  stoneItem[cellId] = 0;
                }
              }
              stoneState[cellId] = 3;
              stoneTimer[cellId] = 0;
            } else if(visual == 1) {
              if(cellId < 18) {
                if(pickUpStone(stoneItem[cellId], hugoRowLayer, hugoPos[0] >> 8, hugoPos[1] >> 8)) {
                  stoneItem[cellId] = 0;
                }
              }
              stoneTimer[cellId] = stoneShowTime;
            } else {
              hugoState = 5;
              SoundManager.stopBass();
              moveCounter = 0;
              moving = false;
            }
          }
          frame = moveFrames - 4;
        }
        if(frame != moveFrames - 4) {
          // Integer step over moveFrames - 4 frames. Example: stone 7 to stone 8 is 57 pixels,
          // 14592 in fixed point, so 2432 per frame over 6 frames; the final frame snaps to
          // moveEnd to absorb the rounding.
          int stepX = (moveEnd[0] - moveStart[0]) / (moveFrames - 4);
          int stepY = (moveEnd[1] - moveStart[1]) / (moveFrames - 4);
          hugoPos[0] = moveStart[0] + stepX * frame;
          hugoPos[1] = moveStart[1] + stepY * frame;
        } else {
          hugoPos[0] = moveEnd[0];
          hugoPos[1] = moveEnd[1];
        }
        // Animation frame index scaled from moveSpan, the sprite's frame count, over moveFrames:
        // with a span of 8 and 8 frames, counter 4 gives (2048 / 8) * 4 >> 8 = 4.
        moveProgress = (moveSpan << 8) / moveFrames * moveCounter >> 8;
        moveCounter++;
        if(moveCounter == moveFrames) {
          // getCellTarget returns 64 only when all symbols are collected, so reaching the exit
          // then starts the fade that state 6 waits on before placing.
          if(getCellTarget(hugoCol + hugoRow * 9) == 64) {
            hugoState = 6;
            fading = true;
            fadeIn = true;
            fadeLevel = 0;
          } else {
            hugoState = 0;
          }
          moving = false;
        }
      }
    } else if(hugoState != 5 && hugoState != 6) {
      // Standing: Hugo snaps to the end of the last move. Each canMove call runs getCellTarget,
      // which writes the destination into cellPos, so moveEnd has to be read from cellPos right
      // after that call.
      hugoPos[0] = moveEnd[0];
      hugoPos[1] = moveEnd[1];
      if(leftHeld) {
        if(canMoveLeft()) {
          moveSpan = hugoLeft.sequence;
          targetCell = getCurrentCell();
          hugoCol--;
          moveStart[0] = hugoPos[0];
          moveStart[1] = hugoPos[1];
          moveEnd[0] = cellPos[0];
          moveEnd[1] = cellPos[1];
          moveCounter = 0;
          moveFrames = horizFrames;
          moveProgress = 0;
          turnTarget = 4;
          if(turnTarget != turnFrame) {
            turning = true;
          } else {
            turning = false;
          }
          moving = true;
          hugoState = 3;
        }
      } else if(rightHeld) {
        if(canMoveRight()) {
          moveSpan = hugoRight.sequence;
          targetCell = getCurrentCell();
          hugoCol++;
          moveStart[0] = hugoPos[0];
          moveStart[1] = hugoPos[1];
          moveEnd[0] = cellPos[0];
          moveEnd[1] = cellPos[1];
          moveCounter = 0;
          moveFrames = horizFrames;
          moveProgress = 0;
          turnTarget = 0;
          if(turnTarget != turnFrame) {
            turning = true;
          } else {
            turning = false;
          }
          moving = true;
          hugoState = 4;
        }
      } else if(upHeld) {
        if(canMoveUp()) {
          moveSpan = hugoBack.sequence;
          targetCell = getCurrentCell();
          hugoRow--;
          moveStart[0] = hugoPos[0];
          moveStart[1] = hugoPos[1];
          moveEnd[0] = cellPos[0];
          moveEnd[1] = cellPos[1];
          moveCounter = 0;
          moveFrames = vertFrames;
          moveProgress = 0;
          turnTarget = 2;
          if(turnTarget != turnFrame) {
            turning = true;
          } else {
            turning = false;
          }
          moving = true;
          hugoState = 1;
        }
      } else if(downHeld) {
        if(canMoveDown()) {
          moveSpan = hugoForward.sequence;
          targetCell = getCurrentCell();
          hugoRow++;
          moveStart[0] = hugoPos[0];
          moveStart[1] = hugoPos[1];
          moveEnd[0] = cellPos[0];
          moveEnd[1] = cellPos[1];
          moveCounter = 0;
          moveFrames = vertFrames;
          moveProgress = 0;
          turnTarget = 6;
          if(turnTarget != turnFrame) {
            turning = true;
          } else {
            turning = false;
          }
          moving = true;
          hugoState = 2;
        }
      }
    } else if(hugoState == 5) {
      // Falling: 1536 is 6 pixels a frame. After 20 frames a life is lost, and Hugo respawns at
      // home unless lives has reached -1, which updatePlaying turns into game over in this same
      // frame.
      hugoPos[1] += 1536;
      moveCounter++;
      if(moveCounter >= 20) {
        lives--;
        livesBlink = 0;
        if(lives != -1) {
          resetHugo();
          hugoState = 0;
        }
      }
    } else if(hugoState == 6 && !fading) {
      // State 6 waits for the exit fade to finish before switching phase.
      setPhase(phasePlacing);
    }
    // Standing still for more than 100 frames on a stone drops a rock on that stone; the home cell
    // gives -1 and is exempt.
    if(!moving) {
      idleTimer++;
    } else {
      idleTimer = 0;
    }
    if(idleTimer > 100) {
      int cellId = getCurrentCell();
      if(cellId != -1) {
        spawnStone(cellId);
        idleTimer = 0;
      }
    }
    // While standing or turning, a rock reaching head height above the checked cell knocks Hugo
    // down; during a turn the cell being left is the one checked.
    if(!moving || turning) {
      int checkCell;
      if(turning) {
        checkCell = targetCell;
      } else {
        checkCell = getCurrentCell();
      }
      if(checkStoneHit(checkCell)) {
        hugoState = 5;
        SoundManager.stopBass();
        moveCounter = 0;
        moving = false;
      }
    }
    // Standing on a shaking stone plays a random tone on pulse frames.
    if((!moving || turning) && hugoState != 5) {
      int cellId = getCurrentCell();
      if(cellId != -1 && stoneState[cellId] == 1 && pulse) {
        SoundManager.playRandomTone();
      }
    }
  }

  /**
   * Returns the stone index under Hugo from grid position col + 9 * row, or -1 off the stones, on
   * the exit or on the home cell. Example: home column 1, row 4 gives index 37, which holds 65, so
   * the result is -1.
   */
  public int getCurrentCell() {
    int index = hugoCol + 9 * hugoRow;
    if(index < grid.length && grid[index] >= 0 && grid[index] < 64) {
      return grid[index];
    }
    return -1;
  }

  /**
   * Checks a grid index as a move destination and, as a side effect, writes its anchor into
   * cellPos in 8.8 fixed point. Returns the stone index, 64 for the exit once collectedCount
   * equals targetCount, and -1 for the locked exit, the blocked cell, cells with no ground or an
   * index outside the grid.
   */
  public int getCellTarget(int index) {
    if(index >= 0 && index < grid.length) {
      if(grid[index] == 64) {
        // cellPos is written even while the exit is locked; callers do not read it in that case.
        cellPos[0] = exitPos[0] << 8;
        cellPos[1] = exitPos[1] << 8;
        if(targetCount == collectedCount) {
          return grid[index];
        }
        return -1;
      }
      if(grid[index] == 65) {
        return -1;
      }
      int stoneIndex = grid[index];
      if(stoneIndex >= 0 && stoneIndex < stoneX.length) {
        // The addition happens before the shift: (stoneX + stoneOriginX) << 8. Each row then adds
        // its own standing offset.
        cellPos[0] = stoneX[stoneIndex] + stoneOriginX << 8;
        // Example: stone 8 sits at stoneX 134 and stoneY 15, so its anchor is 134 + 111 + 18 = 263
        // pixels across and 15 + 150 + 7 = 172 down.
        cellPos[1] = stoneY[stoneIndex] + stoneOriginY << 8;
        if(stoneIndex >= 0 && stoneIndex < 6) {
          cellPos[0] += row0Offset[0] << 8;
          cellPos[1] += row0Offset[1] << 8;
        } else if(stoneIndex >= 6 && stoneIndex < 12) {
          cellPos[0] += row1Offset[0] << 8;
          cellPos[1] += row1Offset[1] << 8;
        } else if(stoneIndex >= 12 && stoneIndex < 18) {
          cellPos[0] += row2Offset[0] << 8;
          cellPos[1] += row2Offset[1] << 8;
        }
      }
      return grid[index];
    }
    return -1;
  }

  /**
   * Each neighbour test only asks getCellTarget, so an allowed move also leaves the destination
   * anchor in cellPos for the caller.
   */
  public boolean canMoveUp() {
    if(getCellTarget(hugoCol + (hugoRow - 1) * 9) == -1) {
      return false;
    }
    return true;
  }

  public boolean canMoveDown() {
    if(getCellTarget(hugoCol + (hugoRow + 1) * 9) == -1) {
      return false;
    }
    return true;
  }

  public boolean canMoveLeft() {
    if(getCellTarget(hugoCol - 1 + hugoRow * 9) == -1) {
      return false;
    }
    return true;
  }

  public boolean canMoveRight() {
    if(getCellTarget(hugoCol + 1 + hugoRow * 9) == -1) {
      return false;
    }
    return true;
  }

  /**
   * Puts Hugo on the home cell (column 1, row 4) at homePos, facing right and stationary, with the
   * idle timer cleared.
   */
  public void resetHugo() {
    moving = false;
    turning = false;
    turnFrame = 0;
    turnTarget = 0;
    hugoCol = 1;
    hugoRow = 4;
    hugoRowLayer = hugoRow;
    moveEnd[0] = homePos[0] << 8;
    moveEnd[1] = homePos[1] << 8;
    moveStart[0] = moveEnd[0];
    moveStart[1] = moveEnd[1];
    hugoPos[0] = moveEnd[0];
    hugoPos[1] = moveEnd[1];
    idleTimer = 0;
  }

  /**
   * Converts the fixed-point position to screen pixels using the camera. A turn, and states 0, 5
   * and 6, show the idle sprite at the current facing; the walking states use their direction
   * sprite at moveProgress.
   */
  public void paintHugo(Graphics g) {
    int drawX = (hugoPos[0] >> 8) - cameraX;
    int drawY = hugoPos[1] >> 8;
    if(turning) {
      paintIdleHugo(drawX, drawY, turnFrame, g);
    } else {
      switch(hugoState) {
        case 0:
        case 5:
        case 6:
          paintIdleHugo(drawX, drawY, turnFrame, g);
          break;
        case 1:
          paintBackHugo(drawX, drawY, moveProgress, g);
          break;
        case 2:
          paintForwardHugo(drawX, drawY, moveProgress, g);
          break;
        case 3:
          paintLeftHugo(drawX, drawY, moveProgress, g);
          break;
        case 4:
          paintRightHugo(drawX, drawY, moveProgress, g);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Drawn with the sprite anchored by idleOffset; frame is capped at the sprite's sequence count.
   */
  public void paintIdleHugo(int x, int y, int frame, Graphics g) {
    int offX = x - idleOffset[0];
    int offY = y - idleOffset[1];
    if(hugoIdle != null) {
      if(frame > hugoIdle.sequence) {
        frame = hugoIdle.sequence;
      }
      hugoIdle.setFrame(frame);
      hugoIdle.setPosition(offX, offY);
      hugoIdle.draw(g);
    }
  }

  /**
   * A frame above the sprite's count is replaced by its last index; the other direction painters
   * below work the same way with their own offsets.
   */
  public void paintBackHugo(int x, int y, int frame, Graphics g) {
    int offX = x - backOffset[0];
    int offY = y - backOffset[1];
    if(hugoBack != null) {
      if(frame > hugoBack.sequence) {
        frame = hugoBack.sequence - 1;
      }
      hugoBack.setFrame(frame);
      hugoBack.setPosition(offX, offY);
      hugoBack.draw(g);
    }
  }

  public void paintForwardHugo(int x, int y, int frame, Graphics g) {
    int offX = x - forwardOffset[0];
    int offY = y - forwardOffset[1];
    if(hugoForward != null) {
      if(frame > hugoForward.sequence) {
        frame = hugoForward.sequence - 1;
      }
      hugoForward.setFrame(frame);
      hugoForward.setPosition(offX, offY);
      hugoForward.draw(g);
    }
  }

  public void paintLeftHugo(int x, int y, int frame, Graphics g) {
    int offX = x - leftOffset[0];
    int offY = y - leftOffset[1];
    if(hugoLeft != null) {
      if(frame > hugoLeft.sequence) {
        frame = hugoLeft.sequence - 1;
      }
      hugoLeft.setFrame(frame);
      hugoLeft.setPosition(offX, offY);
      hugoLeft.draw(g);
    }
  }

  public void paintRightHugo(int x, int y, int frame, Graphics g) {
    int offX = x - rightOffset[0];
    int offY = y - rightOffset[1];
    if(hugoRight != null) {
      if(frame > hugoRight.sequence) {
        frame = hugoRight.sequence - 1;
      }
      hugoRight.setFrame(frame);
      hugoRight.setPosition(offX, offY);
      hugoRight.draw(g);
    }
  }

  /**
   * Every stoneSpawnDelay frames this tries to start a shake on a random stone; the modulus gives
   * indices up to 16. An unsuitable pick leaves the cooldown negative, so the next frame tries
   * again. Each stone then advances its own state.
   */
  public void updateStones() {
    spawnCooldown--;
    if(spawnCooldown < 0) {
      int randomVal = HugoIceCave.random.nextInt();
      if(randomVal < 0) {
        randomVal = -randomVal;
      }
      int index = randomVal % 17;
      // The stone under Hugo can be picked only on levels with allowSameCell set, and only a free
      // stone qualifies: resting and fully risen, or popping.
      if((allowSameCell || getCurrentCell() != index) && getStoneCollide(index) == 0) {
        spawnCooldown = stoneSpawnDelay;
        stoneTimer[index] = stoneShowTime;
        stoneState[index] = 1;
      }
    }
    for(int i = 0; i < 18; i++) {
      updateStone(i);
    }
  }

  /**
   * Stone state machine: 0 resting, rising back up if it was sunk; 1 shaking until its timer ends;
   * 2 sinking and held under; 3 a short pop after being stepped on or struck.
   */
  public void updateStone(int index) {
    switch(stoneState[index]) {
      case 0:
        if(stoneBob[index] != 0) {
          stoneBob[index] -= stoneSinkStep;
          if(stoneBob[index] < 0) {
            stoneBob[index] = 0;
          }
        }
        break;
      case 1:
        stoneTimer[index]--;
        if(stoneTimer[index] > 0) {
          // Random jitter of 0 or 1 pixel; a Hugo standing on the stone rides it.
          stoneBob[index] = HugoIceCave.random.nextInt() & 1;
          if(index == getCurrentCell() && !moving) {
            hugoPos[1] = moveEnd[1] + (stoneBob[index] << 8);
          }
        } else {
          // A shaking stone that expires loses its item; a symbol frees its slot for reuse, while
          // the filler (0x40 set) has no slot.
          if((stoneItem[index] & 0x80) == 128 && (stoneItem[index] & 0x40) != 64) {
            slotBusy[stoneItem[index] & 0x7F] = 0;
          }
          stoneItem[index] = 0;
          stoneState[index] = 2;
          stoneBob[index] = 0;
          // The stone stays sunk from 50 up to 99 frames, then state 0 lifts it back over 15
          // frames.
          stoneTimer[index] = 50 + Math.abs(HugoIceCave.random.nextInt()) % 50;
        }
        break;
      case 2:
        // A sunk stone under a standing Hugo makes him fall.
        if(index == getCurrentCell() && hugoState != 5 && !moving) {
          hugoState = 5;
          SoundManager.stopBass();
          moveCounter = 0;
          moving = false;
        }
        if(stoneBob[index] != stoneSinkMax) {
          stoneBob[index] += stoneSinkStep;
          if(stoneBob[index] > stoneSinkMax) {
            stoneBob[index] = stoneSinkMax;
          }
        }
        stoneTimer[index]--;
        if(stoneTimer[index] < 0) {
          stoneState[index] = 0;
        }
        break;
      case 3:
        // A pop takes one frame per popOffsets entry; hitStone starts at entry 2, the other
        // callers at 0.
        if(stoneTimer[index] < popOffsets.length) {
          stoneBob[index] = popOffsets[stoneTimer[index]];
          if(index == getCurrentCell() && hugoState != 5) {
            hugoPos[1] = moveEnd[1] + (stoneBob[index] << 8);
          }
          stoneTimer[index]++;
        } else {
          stoneState[index] = 0;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Returns 0 when a stone can take a new shake or item, meaning resting and fully risen, or
   * popping; anything else, unknown states included, returns 2.
   */
  public int getStoneCollide(int index) {
    switch(stoneState[index]) {
      case 0:
        if(stoneBob[index] != 0) {
          return 2;
        }
        return 0;
      case 1:
        return 2;
      case 2:
        return 2;
      case 3:
        return 0;
    }
    return 2;
  }

  /**
   * Same as getStoneCollide except that shaking returns 1, which updateHugo treats as standable
   * with an item still to collect.
   */
  public int getStoneVisual(int index) {
    switch(stoneState[index]) {
      case 0:
        if(stoneBob[index] != 0) {
          return 2;
        }
        return 0;
      case 1:
        return 1;
      case 2:
        return 2;
      case 3:
        return 0;
    }
    return 2;
  }

  /**
   * Walking-phase timers: the vase flame animation, item lifetimes, timed item drops and the
   * pickup animation.
   */
  public void updateTimers() {
    flameFrame++;
    // flameFrame counts to twice the vase frame count because it is drawn as flameFrame >> 1,
    // which holds each frame for two ticks.
    if(flameFrame >= vaseSprite.sequence << 1) {
      flameFrame = 0;
    }
    for(int i = 0; i < 18; i++) {
      if(stoneItem[i] != 0) {
        stoneLife[i]--;
        if(stoneLife[i] < 0) {
          // An expired symbol frees its slot; masking with 0x7F keeps the 0x40 bit, so the
          // filler's value 0x40 fails the next test and frees nothing.
          if((stoneItem[i] & 0x80) == 128) {
            int slot = stoneItem[i] & 0x7F;
            if((slot & 0x40) != 64) {
              slotBusy[slot] = 0;
            }
          }
          stoneItem[i] = 0;
        }
      }
    }
    spawnTimer--;
    // Drops stop once the set is complete. A drop needs a free stone that Hugo is not on and that
    // holds no item; a failed pick waits for the next timer.
    if(collectedCount != targetCount && spawnTimer < 0) {
      spawnTimer = spawnMin + HugoIceCave.random.nextInt() % spawnRange;
      int randomVal = HugoIceCave.random.nextInt();
      if(randomVal < 0) {
        randomVal = -randomVal;
      }
      int index = randomVal % 17;
      if(getCurrentCell() != index && getStoneCollide(index) == 0 && stoneItem[index] == 0) {
        // A random value from 0 to 15 below memSprite's frame count asks for a symbol; if
        // findFreeSlot has none, or the roll was too high, the stone gets the filler 0xC0 instead.
        int itemType = HugoIceCave.random.nextInt() & 0xF;
        if(itemType < memSprite.sequence) {
          itemType = findFreeSlot();
          if(itemType != -1) {
            stoneItem[index] = itemType | 0x80;
          }
        }
        if(itemType >= memSprite.sequence || itemType == -1) {
          stoneItem[index] = 0xC0;
        }
        stoneLife[index] = lifeMin + HugoIceCave.random.nextInt() % lifeRange;
      }
    }
    // effectTimer starts at 100; effectFrame climbs to the roll's last doubled frame and holds
    // there, the symbol's sound plays 10 frames in, and the effect ends once the timer has gone
    // below 0.
    if(effectActive) {
      if(effectTimer >= 0) {
        effectFrame++;
        if(effectFrame >= (rollSprite.sequence << 1) - 1) {
          effectFrame = (rollSprite.sequence << 1) - 1;
        }
        effectTimer--;
        if(effectTimer == 90) {
          SoundManager.playEffect(effectStone & 0x7);
        }
      } else {
        effectActive = false;
      }
    }
  }

  /**
   * Picks a random free symbol slot, marks it 64 and returns it, or returns -1 when the busy count
   * has reached targetCount or all eight are busy. Example: slots 1 and 4 busy, targetCount 3,
   * pick 2; the free slots seen are 0, 2 and 3, and the countdown drops below 0 at slot 3.
   */
  public int findFreeSlot() {
    int used = 0;
    int available = slotCount;
    for(int i = 0; i < slotCount; i++) {
      if(slotBusy[i] != 0) {
        used++;
        available--;
      }
    }
    if(used >= targetCount || available == 0) {
      return -1;
    }
    int pick = Math.abs(HugoIceCave.random.nextInt() % available);
    for(int i = 0; i < slotCount; i++) {
      if(slotBusy[i] == 0 && --pick < 0) {
        slotBusy[i] = 64;
        return i;
      }
    }
    return -1;
  }

  /**
   * Collects the item at a landing. A symbol (0x80 set and 0x40 clear, so below 192) scores 500,
   * starts the pickup animation at the landing point on the given grid row, marks its slot
   * collected and appends it to targetSeq; the last symbol clears every other item. The filler
   * scores 100. Returns false for an empty stone.
   */
  public boolean pickUpStone(int itemData, int row, int x, int y) {
    if((itemData & 0x80) == 128) {
      if(itemData < 192) {
        effectPos[0] = x - effectOrigin[0];
        effectPos[1] = y - effectOrigin[1];
        effectLayer = row;
        effectTimer = 100;
        effectFrame = 0;
        effectStone = itemData & 0x7F;
        effectActive = true;
        addScore(500, false);
        slotBusy[itemData & 0x7F] = 128;
        SoundManager.playBass();
        targetSeq[collectedCount++] = itemData & 0x7F;
        if(collectedCount == targetCount) {
          for(int i = 0; i < stoneItem.length; i++) {
            stoneItem[i] = 0;
          }
        }
        return true;
      }
      addScore(100, false);
      SoundManager.playAmbient();
      return true;
    }
    return false;
  }

  /**
   * Adds points and calls levelUp when this addition crosses nextBonus; flash starts a 64-frame
   * score blink that paintPlay counts down.
   */
  public void addScore(int value, boolean flash) {
    prevScore = score;
    score += value;
    if(prevScore < nextBonus && score >= nextBonus) {
      levelUp();
    }
    if(flash) {
      scoreBlink = 64;
    }
  }

  /**
   * Grants a life while below 4 and doubles the threshold (10000, 20000, 40000). At 4 lives
   * nothing changes, and since later scores start at or above nextBonus, that threshold does not
   * fire again.
   */
  public void levelUp() {
    if(lives < 4) {
      lives++;
      nextBonus *= 2;
      livesBlink = 64;
    }
  }

  /**
   * Draws the pickup animation: the roll sprite at half rate, then the collected symbol on top
   * once the roll has reached its last frame.
   */
  public void paintMovingStone(Graphics g) {
    if(effectActive) {
      rollSprite.setPosition(effectPos[0] - cameraX, effectPos[1]);
      rollSprite.setFrame(effectFrame >> 1);
      rollSprite.drawIfOnScreen(g);
      if(effectFrame == (rollSprite.sequence << 1) - 1) {
        memSprite.setFrame(effectStone & 0xF);
        memSprite.setPosition(effectPos[0] + effectOffset[0] - cameraX, effectPos[1] + effectOffset[1]);
        memSprite.drawIfOnScreen(g);
      }
    }
  }

  /**
   * itemData arrives with 0x80 masked off; a clear 0x40 bit means a symbol and draws the animated
   * vase, a set bit draws the sack.
   */
  public void paintStoneIcon(Graphics g, int itemData, int x, int y) {
    if((itemData & 0x40) == 0) {
      vaseSprite.setPosition(x - flameOffset[0], y - flameOffset[1]);
      vaseSprite.setFrame(flameFrame >> 1);
      vaseSprite.drawIfOnScreen(g);
    } else {
      sackSprite.setPosition(x - smokeOffset[0], y - smokeOffset[1]);
      sackSprite.drawIfOnScreen(g);
    }
  }

  /**
   * Draws the current phase, then the fade cover from the top, the message, the overlay frame with
   * the pause labels when its content is 1, and the banner last so it stays on top. Example:
   * fadeLevel 128 covers the top half of the screen.
   */
  public void paint(Graphics g) {
    if(g != null) {
      g.setClip(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);
      switch(phase) {
        case phaseWalking:
          paintPlay(g);
          break;
        case phasePlacing:
          paintBoard(g);
          break;
        case phaseOutro:
          paintOutro(g);
          break;
        default:
          break;
      }
      if(fadeLevel > 0) {
        g.setColor(0x23303E);
        int fadeHeight = HugoIceCave.screenHeight * fadeLevel >> 8;
        g.fillRect(0, 0, HugoIceCave.screenWidth, fadeHeight);
      }
      paintMessage(g);
      if(IntroScreen.drawFrame(g)) {
        int mx = IntroScreen.getOriginX();
        int my = IntroScreen.getOriginY();
        // Content 1 is the pause menu: each label is drawn with a black shadow 2 pixels down and
        // right.
        switch(IntroScreen.getContent()) {
          case 1:
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0, 0, 0);
            g.drawString(continueLabel, mx + 34, my + 27, Graphics.LEFT + Graphics.TOP);
            g.drawString(exitLabel, mx + 34, my + 20 + 27, Graphics.LEFT + Graphics.TOP);
            g.setColor(255, 255, 255);
            g.drawString(continueLabel, mx + 32, my + 25, Graphics.LEFT + Graphics.TOP);
            g.drawString(exitLabel, mx + 32, my + 20 + 25, Graphics.LEFT + Graphics.TOP);
            break;
          default:
            break;
        }
        IntroScreen.drawOverlay(g);
      }
      IntroScreen.drawBanner(g);
    }
  }

  /**
   * Walking-phase frame, painted back to front so later rows overlap earlier ones: far background
   * and flames; stone row 0 with its items, plus Hugo, the pickup animation and rocks if they
   * belong to that row; then the next background layer with row 1, then row 2; then the exit hints
   * and the score, lives and counter.
   */
  public void paintPlay(Graphics g) {
    // The camera centres Hugo horizontally, clamped so that the background's edges stay on screen.
    cameraX = (hugoPos[0] >> 8) - (HugoIceCave.screenWidth >> 1);
    if(cameraX < 0) {
      cameraX = 0;
    }
    if(cameraX > backLayer1.getWidth() - HugoIceCave.screenWidth) {
      cameraX = backLayer1.getWidth() - HugoIceCave.screenWidth;
    }
    boolean allCollected = false;
    boolean nearExit = false;
    if(collectedCount == targetCount) {
      allCollected = true;
      // nearExit is set when the exit's x, less 10, lies left of the screen's right edge; the
      // exclamation then blinks over it, otherwise a cursor sprite blinks at the right edge.
      if(exitPos[0] - 10 - cameraX < HugoIceCave.screenWidth) {
        nearExit = true;
      }
    }
    int camOffset = -cameraX;
    if(g != null) {
      backLayer1.setPosition(camOffset, backLayer2.getHeight() + backLayer3.getHeight());
      backLayer1.draw(g);
      bgAnim++;
      int animFrame = bgAnim >> 1;
      int layerH = backLayer2.height + backLayer3.height;
      int flame = 0;
      while(flame < 4) {
        int pairIdx = flame << 1;
        flameSprite.setPosition(flameSpots[pairIdx] - flameBase[0] - cameraX,
            flameSpots[pairIdx + 1] - flameBase[1] + layerH);
        // Adding the flame index staggers the four flames; each frame is held for two ticks
        // through bgAnim >> 1.
        flameSprite.setFrame(Math.abs((animFrame + flame) % 4));
        flameSprite.drawIfOnScreen(g);
        flame++;
      }
      // blinkCounter & 4 gives 4 frames on and 4 off.
      if(allCollected && nearExit && (blinkCounter & 4) == 0) {
        exclaimSprite.setPosition(exitPos[0] - cameraX - exclaimSprite.width + 5, exitPos[1]
            - exclaimSprite.height);
        exclaimSprite.draw(g);
      }
      int stone = 0;
      while(stone < 6) {
        int sx = stoneX[stone];
        int sy = stoneY[stone];
        if(pole3 != null) {
          pole3.setPosition(sx + camOffset + stoneOriginX, sy + stoneOriginY + stoneBob[stone]);
          pole3.drawIfOnScreen(g);
        }
        if((stoneItem[stone] & 0x80) != 0) {
          paintStoneIcon(g, stoneItem[stone] & 0x7F, sx + camOffset + stoneOriginX + row0Offset[0], sy + stoneOriginY
              + row0Offset[1]);
        }
        stone++;
      }
      if(hugoRowLayer < 3) {
        paintHugo(g);
      }
      if(effectLayer < 3) {
        paintMovingStone(g);
      }
      paintStones(g, 0);
      backLayer2.setPosition(camOffset, backLayer3.getHeight());
      backLayer2.draw(g);
      for(stone = 6; stone < 12; stone++) {
        int sx = stoneX[stone];
        int sy = stoneY[stone];
        if(pole2 != null) {
          pole2.setPosition(sx + camOffset + stoneOriginX, sy + stoneOriginY + stoneBob[stone]);
          pole2.drawIfOnScreen(g);
        }
        if((stoneItem[stone] & 0x80) != 0) {
          paintStoneIcon(g, stoneItem[stone] & 0x7F, sx + camOffset + stoneOriginX + row1Offset[0], sy + stoneOriginY
              + row1Offset[1]);
        }
      }
      if(hugoRowLayer >= 3 && hugoRowLayer < 4) {
        paintHugo(g);
      }
      if(effectLayer >= 3 && effectLayer < 4) {
        paintMovingStone(g);
      }
      paintStones(g, 1);
      backLayer3.setPosition(camOffset, 0);
      backLayer3.draw(g);
      for(stone = 12; stone < 18; stone++) {
        int sx = stoneX[stone];
        int sy = stoneY[stone];
        if(pole1 != null) {
          pole1.setPosition(sx + camOffset + stoneOriginX, sy + stoneOriginY + stoneBob[stone]);
          pole1.drawIfOnScreen(g);
        }
        if((stoneItem[stone] & 0x80) != 0) {
          paintStoneIcon(g, stoneItem[stone] & 0x7F, sx + camOffset + stoneOriginX + row2Offset[0], sy + stoneOriginY
              + row2Offset[1]);
        }
      }
      if(hugoRowLayer >= 4) {
        paintHugo(g);
      }
      if(effectLayer >= 4) {
        paintMovingStone(g);
      }
      paintStones(g, 2);
      if(allCollected && !nearExit && (blinkCounter & 4) == 0) {
        cursorSprite.setPosition(HugoIceCave.screenWidth - exclaimSprite.width,
            HugoIceCave.screenHeight >> 1);
        cursorSprite.setFrame(0);
        cursorSprite.draw(g);
      }
      int life = 0;
      while(life < lives) {
        // While livesBlink counts down, the newest life icon blinks, and break skips it on off
        // frames; livesBlink decreases only here in paint.
        if(livesBlink > 0 && life == lives - 1) {
          livesBlink--;
          if((livesBlink & 4) == 4) break;
        }
        scoreIcon.setPosition(10 + 17 * life, 10);
        scoreIcon.draw(g);
        life++;
      }
      String scoreText = String.valueOf(score);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      if(scoreBlink > 0) {
        scoreBlink--;
      }
      if((scoreBlink & 4) == 0) {
        g.setColor(0, 0, 0);
        g.drawString(scoreText, scorePos[0] + 2, scorePos[1] + 2, Graphics.TOP + Graphics.RIGHT);
        g.setColor(255, 255, 255);
        g.drawString(scoreText, scorePos[0], scorePos[1], Graphics.TOP + Graphics.RIGHT);
      }
      // Symbols collected over symbols needed, 16 pixels under the score.
      String counterText = collectedCount + "/" + targetCount;
      g.setColor(0, 0, 0);
      g.drawString(counterText, scorePos[0] + 2, scorePos[1] + 2 + 16, Graphics.TOP + Graphics.RIGHT);
      g.setColor(255, 255, 255);
      g.drawString(counterText, scorePos[0], scorePos[1] + 16, Graphics.TOP + Graphics.RIGHT);
    }
  }

  /**
   * Placing-phase frame: the gate and the guess image scrolled by boardScroll, then, while
   * slideOffset > 0, the top panel with the placed symbols and the bottom rack of choices, both
   * opening vertically from their middle as slideOffset rises to 256.
   */
  public void paintBoard(Graphics g) {
    int cellW = memSprite.getWidth();
    int cellH = memSprite.getHeight();
    int rackY = 160;
    int panelTop = 20;
    int panelH;
    int panelW;
    // Fewer than 6 targets fit in one row; more use two rows, four cells wide.
    if(targetCount < 6) {
      panelH = 6 + cellH;
      panelW = targetCount * cellW + 6;
    } else {
      panelH = 6 + 2 * cellH;
      panelW = 4 * cellW + 6;
    }
    int panelX = HugoIceCave.screenWidth - panelW >> 1;
    if(g != null && guessSprite != null && gateSprite != null) {
      g.setColor(0x253444);
      g.fillRect(boardPos[0] - boardScroll, boardPos[1], boardSize[0], boardSize[1]);
      gateSprite.setPosition(boardPos[0] - boardScroll + gateX, boardPos[1] + gateY);
      gateSprite.draw(g);
      guessSprite.setPosition(-boardScroll, 0);
      guessSprite.draw(g);
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      if(slideOffset > 0) {
        // panel with the sequence placed so far
        int clipLeft = panelX;
        int clipRight = panelX + panelW;
        // The vertical inset shrinks as slideOffset grows. Example: panelH 40 and slideOffset 128
        // give (20 * 128) >> 8 = 10 pixels off the top and the bottom; at 256 the inset is 0.
        int clipTop = panelTop
            + ((panelH >> 1) * (256 - slideOffset) >> 8);
        int clipBottom = panelTop + panelH
            - ((panelH >> 1) * (256 - slideOffset) >> 8);
        g.setClip(clipLeft - 1, clipTop - 1, clipRight - clipLeft + 2, clipBottom - clipTop + 2);
        int[] panelXEdges = { clipLeft, clipRight, clipRight, clipLeft };
        int[] panelYEdges = { clipTop, clipTop, clipBottom, clipBottom };
        g.setColor(0, 0, 0);
        g.drawRect(clipLeft - 1, clipTop - 1, clipRight - clipLeft + 1, clipBottom
            - clipTop + 1);
        if(dg != null) {
          // Translucent fill through the DirectGraphics extension with an ARGB color; without it
          // an opaque rectangle in the current color is drawn.
          dg.fillPolygon(panelXEdges, 0, panelYEdges, 0, 4, 0x60303030);
        } else {
          g.fillRect(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
        }
        if(placedCount > 0) {
          int placed = placedCount;
          int offsetA = 0;
          int offsetB = 0;
          boolean twoRows = false;
          // With more than 5 targets the first four placed symbols go on row 1 and the rest on row
          // 2, each row centred on its own count.
          if(targetCount > 5) {
            if(placed > 4) {
              placed = 4;
            }
            offsetA = (HugoIceCave.screenWidth >> 1)
                - (cellW * placed >> 1);
            if(placedCount >= 4) {
              offsetB = HugoIceCave.screenWidth - cellW * (placedCount - 4) >> 1;
            }
            twoRows = true;
          } else {
            offsetA = HugoIceCave.screenWidth - cellW * placedCount >> 1;
          }
          int yRow1 = 20;
          int yRow2 = 20 + cellH;
          int x = 0;
          while(x < placed) {
            memSprite.setFrame(playerSeq[x] & 0x7F);
            memSprite.setPosition(offsetA + cellW * x, yRow1);
            memSprite.draw(g);
            x++;
          }
          if(twoRows && placedCount >= 4) {
            x = 4;
            while(x < placedCount) {
              memSprite.setFrame(playerSeq[x] & 0x7F);
              memSprite.setPosition(offsetB + cellW * (x - 4), yRow2);
              memSprite.draw(g);
              x++;
            }
          }
        }
        // scrolling rack of selectable symbols
        int rackLeft = 20;
        int rackRight = HugoIceCave.screenWidth - 20;
        int rackTop = rackY + (((cellH + 2 >> 1) - 2) * (256 - slideOffset) >> 8);
        int rackBottom = rackY + cellH + 2 - ((cellH + 2 >> 1) * (256 - slideOffset) >> 8);
        g.setClip(rackLeft - 1, rackTop - 1, rackRight - 18, rackBottom - rackTop + 2);
        // The rack is a ring of nine entries, eight symbols plus the submit entry 8, centred on
        // cursorCol; visibleCount + 1 cells are drawn so the edges stay filled. Example: with
        // cursorCol 0 and half 2, the cells show entries 7, 8, 0, 1, 2 and so on.
        int startX = HugoIceCave.screenWidth - cellW >> 1;
        int visibleCount = HugoIceCave.screenWidth / cellW;
        int offset = startX - cellW * (visibleCount >> 1);
        int half = visibleCount >> 1;
        int x = 0;
        while(x < visibleCount + 1) {
          int idx = (x - half + cursorCol) % 9;
          if(idx < 0) {
            idx += 9;
          }
          // First pass, under the dark overlay: entries that cannot be chosen, meaning placed
          // symbols and the submit entry while the sequence is incomplete, so they appear dimmed.
          if(idx < 8) {
            if(slotUsed[idx] != 0) {
              memSprite.setFrame(idx);
              memSprite.setPosition(offset + cellW * x, rackY);
              memSprite.draw(g);
            }
          } else if(placedCount != targetCount) {
            memSprite.setFrame(idx);
            memSprite.setPosition(offset + cellW * x, rackY);
            memSprite.draw(g);
          }
          x++;
        }
        int[] rackXEdges = { rackLeft, rackRight, rackRight, rackLeft };
        int[] rackYEdges = { rackTop, rackTop, rackBottom, rackBottom };
        if(dg != null) {
          dg.fillPolygon(rackXEdges, 0, rackYEdges, 0, 4, 0x90303030);
        } else {
          g.fillRect(rackLeft, rackTop, rackRight - rackLeft, rackBottom - rackTop);
        }
        // Second pass, over the overlay: entries that can be chosen are drawn at full brightness.
        x = 0;
        while(x < visibleCount + 1) {
          int idx = (x - half + cursorCol) % 9;
          if(idx < 0) {
            idx += 9;
          }
          memSprite.setFrame(idx);
          memSprite.setPosition(offset + cellW * x, rackY);
          if(idx < 8) {
            if(slotUsed[idx] == 0) {
              memSprite.draw(g);
            }
          } else if(placedCount == targetCount) {
            memSprite.setFrame(idx);
            memSprite.setPosition(offset + cellW * x, rackY);
            memSprite.draw(g);
          }
          x++;
        }
        // Only while editing: a pulsing green frame around the centre cell, plus blinking cursor
        // sprites: frame 3 when up would place or submit, frame 1 under the panel when down can
        // remove, and frames 2 and 0 at the left and right edges.
        if(gateState == 0) {
          int hx = HugoIceCave.screenWidth - cellW >> 1;
          int bob = IntroScreen.BOB_TABLE[bobPhase];
          g.setColor(0x66C85F);
          g.drawRect(hx - (bob >> 1) + 2, rackY - (bob >> 1) + 2, cellW + bob - 4, cellH + bob
              - 4);
          int slotCenterY = rackY;
          int barBottom = panelTop + panelH;
          if((blinkCounter & 4) == 0) {
            g.setClip(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);
            if(cursorCol != 8 && placedCount != targetCount && slotUsed[cursorCol] == 0) {
              cursorSprite.setPosition(HugoIceCave.screenWidth - cursorSprite.width >> 1,
                  slotCenterY - cursorSprite.height);
              cursorSprite.setFrame(3);
              cursorSprite.draw(g);
            }
            if(cursorCol == 8 && placedCount == targetCount) {
              cursorSprite.setPosition(HugoIceCave.screenWidth - cursorSprite.width >> 1,
                  slotCenterY - cursorSprite.height);
              cursorSprite.setFrame(3);
              cursorSprite.draw(g);
            }
            if(placedCount > 0) {
              cursorSprite.setPosition(HugoIceCave.screenWidth - cursorSprite.width >> 1,
                  barBottom);
              cursorSprite.setFrame(1);
              cursorSprite.draw(g);
            }
            cursorSprite.setPosition(0, slotCenterY + (cellH + 2 - cursorSprite.height >> 1));
            cursorSprite.setFrame(2);
            cursorSprite.draw(g);
            cursorSprite.setPosition(HugoIceCave.screenWidth - cursorSprite.width, slotCenterY
                + (cellH + 2 - cursorSprite.height >> 1));
            cursorSprite.setFrame(0);
            cursorSprite.draw(g);
          }
        }
        g.setColor(0, 0, 0);
        g.drawRect(rackLeft - 1, rackTop - 1, rackRight - rackLeft + 1, rackBottom
            - rackTop + 1);
        g.setClip(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);
      }
    }
  }

  public void paintIntro(Graphics g) {
  }

  public void paintOutro(Graphics g) {
  }

  /**
   * Copies one row of the level tables, with levels past 9 reusing row 9, and restarts the
   * auto-rock timer at autoMin.
   */
  private void loadLevelSettings(int level) {
    if(level >= 10) {
      level = 9;
    }
    allowSameCell = allowSameTab[level];
    spawnMin = spawnMinTab[level];
    spawnRange = spawnRangeTab[level];
    lifeMin = lifeMinTab[level];
    lifeRange = lifeRangeTab[level];
    targetCount = targetCountTab[level];
    autoSpawn = autoSpawnTab[level];
    autoMin = autoMinTab[level];
    autoRange = autoRangeTab[level];
    autoTimer = autoMin;
  }

  /**
   * Starts a message of up to three centred lines, unless one is already showing, in which case
   * the call is ignored. The block height is lines * lineHeight + gap * (lines - 1), centred
   * vertically, and the slide-in starts from msgSlide 0.
   */
  private void showMessage(int lineCount, int gap, String line1, String line2, String line3, int fontSize, int duration,
      int shadow) {
    if(!msgActive) {
      msgActive = true;
      msgSlide = 0;
      if(lineCount > 3) {
        lineCount = 3;
      }
      msgLines = lineCount;
      msgGap = gap;
      msgLine1 = line1;
      msgLine2 = line2;
      msgLine3 = line3;
      msgFontSize = fontSize;
      msgShadow = shadow;
      msgDuration = duration;
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, msgFontSize);
      msgLineHeight = font.getHeight();
      msgBlockHeight = msgLineHeight * msgLines + msgGap * (msgLines - 1);
      msgTop = HugoIceCave.screenHeight - msgBlockHeight >> 1;
      if(msgLine1 != null) {
        msgX[0] = HugoIceCave.screenWidth - font.stringWidth(msgLine1) >> 1;
      }
      if(msgLine2 != null) {
        msgX[1] = HugoIceCave.screenWidth - font.stringWidth(msgLine2) >> 1;
      }
      if(msgLine3 != null) {
        msgX[2] = HugoIceCave.screenWidth - font.stringWidth(msgLine3) >> 1;
      }
    }
  }

  private void hideMessage() {
    msgActive = false;
  }

  /**
   * True while the message is shown or still sliding out.
   */
  private boolean isMessageActive() {
    if(!msgActive && msgSlide <= 0) {
      return false;
    }
    return true;
  }

  /**
   * msgSlide moves 3 per frame between 0 and 48, so 16 frames each way; msgDuration counts down
   * from the start, slide-in included, and then lets the block slide out.
   */
  private void updateMessage() {
    boolean moved = false;
    if(msgActive) {
      if(msgSlide != 48) {
        moved = true;
        msgSlide += 3;
        if(msgSlide > 48) {
          msgSlide = 48;
        }
      }
      msgDuration--;
      if(msgDuration < 0) {
        msgActive = false;
      }
    } else if(msgSlide != 0) {
      moved = true;
      msgSlide -= 3;
      if(msgSlide < 0) {
        msgSlide = 0;
      }
    }
    if(msgLines > 0 && moved) {
      int t = 48 - msgSlide;
      int ease = 256 - t * t / 9;
      msgY[0] = -msgBlockHeight + ((msgTop + msgBlockHeight) * ease >> 8);
      msgY[1] = msgY[0] + msgLineHeight + msgGap;
      msgY[2] = msgY[1] + msgLineHeight + msgGap;
    }
  }

  /**
   * Draws each line twice, first the shadow in black offset by msgShadow, then white on top; lines
   * beyond msgLines are skipped.
   */
  private void paintMessage(Graphics g) {
    if(msgSlide != 0) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, msgFontSize));
      g.setColor(0, 0, 0);
      if(msgLines > 0 && msgLine1 != null) {
        g.drawString(msgLine1, msgX[0] + msgShadow, msgY[0] + msgShadow, Graphics.LEFT + Graphics.TOP);
      }
      if(msgLines > 1 && msgLine2 != null) {
        g.drawString(msgLine2, msgX[1] + msgShadow, msgY[1] + msgShadow, Graphics.LEFT + Graphics.TOP);
      }
      if(msgLines > 2 && msgLine3 != null) {
        g.drawString(msgLine3, msgX[2] + msgShadow, msgY[2] + msgShadow, Graphics.LEFT + Graphics.TOP);
      }
      g.setColor(255, 255, 255);
      if(msgLines > 0 && msgLine1 != null) {
        g.drawString(msgLine1, msgX[0], msgY[0], Graphics.LEFT + Graphics.TOP);
      }
      if(msgLines > 1 && msgLine2 != null) {
        g.drawString(msgLine2, msgX[1], msgY[1], Graphics.LEFT + Graphics.TOP);
      }
      if(msgLines > 2 && msgLine3 != null) {
        g.drawString(msgLine3, msgX[2], msgY[2], Graphics.LEFT + Graphics.TOP);
      }
    }
  }

  /**
   * Rock pool accessors: x at index 2i and y at 2i + 1, in 8.8 fixed point; indices of 8 or more
   * read 0 or are ignored. The Alt getters read the same entries as the plain ones.
   */
  public int getSpriteX(int index) {
    if(index < 8) {
      return spritePos[index << 1];
    }
    return 0;
  }

  public int getSpriteY(int index) {
    if(index < 8) {
      return spritePos[1 + (index << 1)];
    }
    return 0;
  }

  public int getSpriteXAlt(int index) {
    if(index < 8) {
      return spritePos[index << 1];
    }
    return 0;
  }

  public int getSpriteYAlt(int index) {
    if(index < 8) {
      return spritePos[1 + (index << 1)];
    }
    return 0;
  }

  public void setSpritePos(int index, int x, int y) {
    if(index < 8) {
      int pairIdx = index << 1;
      spritePos[pairIdx] = x;
      spritePos[pairIdx + 1] = y;
    }
  }

  public void setSpriteVel(int index, int vx, int vy) {
    if(index < 8) {
      int pairIdx = index << 1;
      spriteVel[pairIdx] = vx;
      spriteVel[pairIdx + 1] = vy;
    }
  }

  /**
   * Applies one frame of velocity to position; updateStoneSprites adds gravity before calling
   * this.
   */
  public void moveSprite(int index) {
    if(index < 8) {
      int pairIdx = index << 1;
      spritePos[pairIdx] += spriteVel[pairIdx];
      pairIdx++;
      spritePos[pairIdx] += spriteVel[pairIdx];
    }
  }

  public void addSpriteVel(int index, int dvx, int dvy) {
    if(index < 8) {
      int pairIdx = index << 1;
      spriteVel[pairIdx] += dvx;
      pairIdx++;
      spriteVel[pairIdx] += dvy;
    }
  }

  /**
   * Fragment accessors with the same layout, bounded by bodyMax.
   */
  public int getBodyX(int index) {
    if(index < bodyMax) {
      return bodyPos[index << 1];
    }
    return 0;
  }

  public int getBodyY(int index) {
    if(index < bodyMax) {
      return bodyPos[1 + (index << 1)];
    }
    return 0;
  }

  public int getBodyXAlt(int index) {
    if(index < bodyMax) {
      return bodyPos[index << 1];
    }
    return 0;
  }

  public int getBodyYAlt(int index) {
    if(index < bodyMax) {
      return bodyPos[1 + (index << 1)];
    }
    return 0;
  }

  public void setBodyPos(int index, int x, int y) {
    if(index < bodyMax) {
      int pairIdx = index << 1;
      bodyPos[pairIdx] = x;
      bodyPos[pairIdx + 1] = y;
    }
  }

  public void setBodyVel(int index, int vx, int vy) {
    if(index < bodyMax) {
      int pairIdx = index << 1;
      bodyVel[pairIdx] = vx;
      bodyVel[pairIdx + 1] = vy;
    }
  }

  public void moveBody(int index) {
    if(index < bodyMax) {
      int pairIdx = index << 1;
      bodyPos[pairIdx] += bodyVel[pairIdx];
      pairIdx++;
      bodyPos[pairIdx] += bodyVel[pairIdx];
    }
  }

  public void addBodyVel(int index, int dvx, int dvy) {
    if(index < bodyMax) {
      int pairIdx = index << 1;
      bodyVel[pairIdx] += dvx;
      pairIdx++;
      bodyVel[pairIdx] += dvy;
    }
  }

  /**
   * Activates the first free fragment slot; when all bodyMax slots are in use it returns false and
   * the fragment is dropped. The stone argument is stored as the draw row that paintStones
   * matches.
   */
  public boolean spawnBody(int x, int y, int vx, int vy, int stone, int life) {
    for(int i = 0; i < bodyMax; i++) {
      if(!bodyActive[i]) {
        bodyActive[i] = true;
        bodyLife[i] = life;
        bodyStone[i] = stone;
        setBodyPos(i, x, y);
        setBodyVel(i, vx, vy);
        return true;
      }
    }
    return false;
  }

  /**
   * Activates the first free slot of the eight rocks, or returns false when all of them are
   * active.
   */
  public boolean spawnSprite(int x, int y, int vx, int vy, int layer, int stone, int life) {
    for(int i = 0; i < 8; i++) {
      if(!spriteActive[i]) {
        spriteLife[i] = life;
        spriteStone[i] = stone;
        spriteActive[i] = true;
        spriteType[i] = layer;
        setSpritePos(i, x, y);
        setSpriteVel(i, vx, vy);
        return true;
      }
    }
    return false;
  }

  /**
   * Drops a rock above the given stone: x is the stone's drawn left edge, y starts at 0, -10 or
   * -20 pixels for rows 0, 1 and 2, and the rock has no starting velocity, a life of 100 frames
   * and its stone's row as draw layer.
   */
  public boolean spawnStone(int index) {
    int baseX = stoneX[index] + stoneOriginX;
    int yOffset = 0;
    int type = 0;
    if(index >= 6) {
      type++;
      yOffset -= 10;
    }
    if(index >= 12) {
      type++;
      yOffset -= 10;
    }
    return spawnSprite(baseX << 8, yOffset << 8, 0, 0, type, index, 100);
  }

  /**
   * Lands a falling rock on its stone. The rest height is stoneY + bob + stoneOriginY minus the
   * row offset's second entry, in fixed point. Once the rock passes it, the rock is clamped there,
   * a resting stone pops from entry 2, the rock turns into four fragments and a tone plays.
   */
  public void hitStone(int index) {
    if(spriteStone[index] >= 0 && spriteStone[index] < 18) {
      int baseY;
      if(spriteStone[index] < 6) {
        baseY = row0Offset[1];
      } else if(spriteStone[index] >= 6 && spriteStone[index] < 12) {
        baseY = row1Offset[1];
      } else {
        baseY = row2Offset[1];
      }
      int baseYPos = stoneY[spriteStone[index]] + stoneBob[spriteStone[index]] + stoneOriginY - baseY << 8;
      if(getSpriteY(index) > baseYPos) {
        setSpritePos(index, getSpriteX(index), baseYPos);
        if(stoneState[spriteStone[index]] == 0 && stoneBob[spriteStone[index]] == 0) {
          stoneState[spriteStone[index]] = 3;
          stoneTimer[spriteStone[index]] = 2;
        }
        spriteActive[index] = false;
        // Fragment vertical speed comes from the rock's x position shifted right by 5, halved for
        // two of them; the four get fixed horizontal speeds, two in each direction, and start 8 to
        // 12 pixels right of the rock.
        int vel = getSpriteXAlt(index) >> 5;
        int spriteYPos = getSpriteY(index);
        spawnBody(getSpriteX(index) + 2048, spriteYPos, 560, -vel, spriteType[index], 100);
        spawnBody(getSpriteX(index) + 2560, spriteYPos, 1110, -(vel >> 1), spriteType[index], 100);
        spawnBody(getSpriteX(index) + 3072, spriteYPos, -816, -vel, spriteType[index], 100);
        spawnBody(getSpriteX(index) + 2640, spriteYPos, -1408, -(vel >> 1), spriteType[index], 100);
        SoundManager.playTone();
      }
    }
  }

  /**
   * Draws the rocks and fragments belonging to one stone row; a rock within 200 pixels above its
   * stone casts a shadow whose frame grows as the rock gets closer.
   */
  public void paintStones(Graphics g, int layer) {
    for(int i = 0; i < 8; i++) {
      if(spriteActive[i] && spriteType[i] == layer) {
        int drawX = (getSpriteX(i) >> 8) - cameraX;
        int drawY = getSpriteY(i) >> 8;
        if(spriteStone[i] >= 0 && spriteStone[i] < 18) {
          int shadowY = stoneOriginY + stoneY[spriteStone[i]] + stoneBob[spriteStone[i]];
          int dist = shadowY - drawY;
          if(dist < 200 && dist >= 0) {
            int shadowX;
            int frame;
            if(spriteType[i] == 0) {
              shadowX = row0Offset[1] - 7;
              // Row 0 example: a dist of 150 gives frame 0, 75 gives 5 and 0 gives 10, then the
              // result is capped at the shadow's frame count minus 2. Row 2 needs no lower clamp
              // because dist < 200 keeps 10 - 10 * dist / 200 at 1 or more.
              frame = 10 - 10 * dist / 150;
              if(frame < 0) {
                frame = 0;
              }
              if(frame > stoneShadow.sequence - 2) {
                frame = stoneShadow.sequence - 2;
              }
            } else if(spriteType[i] == 1) {
              shadowX = row1Offset[1] - 3;
              frame = 10 - 10 * dist / 175;
              if(frame < 0) {
                frame = 0;
              }
              if(frame > stoneShadow.sequence - 2) {
                frame = stoneShadow.sequence - 2;
              }
            } else {
              shadowX = row2Offset[1] - 1;
              frame = 10 - 10 * dist / 200;
              if(frame > stoneShadow.sequence - 1) {
                frame = stoneShadow.sequence - 1;
              }
            }
            stoneShadow.setFrame(frame);
            stoneShadow.setPosition(drawX + shadowX, shadowY);
            stoneShadow.drawIfOnScreen(g);
          }
        }
        stoneSprite0.setPosition(drawX, drawY);
        stoneSprite0.drawIfOnScreen(g);
      }
    }
    for(int i = 0; i < bodyMax; i++) {
      if(bodyActive[i] && bodyStone[i] == layer) {
        stoneSprite1.setPosition((getBodyX(i) >> 8) - cameraX, getBodyY(i) >> 8);
        // bodyRot >> 8 & 3 picks one of four frames.
        stoneSprite1.setFrame(bodyRot[i] >> 8 & 3);
        stoneSprite1.drawIfOnScreen(g);
      }
    }
  }

  /**
   * Rock step: optional timed drops on random stones below 17, then gravity of 308 (about 1.2
   * pixels per frame squared) on every active rock and fragment, a landing test for rocks, and
   * removal when life runs out or y passes screenWidth + 80 pixels.
   */
  public void updateStoneSprites() {
    if(autoSpawn) {
      autoTimer--;
      if(autoTimer < 0) {
        autoTimer = autoMin + HugoIceCave.random.nextInt() % autoRange;
        spawnStone(Math.abs(HugoIceCave.random.nextInt() % 17));
      }
    }
    for(int i = 0; i < 8; i++) {
      if(spriteActive[i]) {
        addSpriteVel(i, 0, 308);
        moveSprite(i);
        hitStone(i);
        spriteLife[i]--;
        if(spriteLife[i] < 0 || getSpriteY(i) > HugoIceCave.screenWidth + 80 << 8) {
          spriteActive[i] = false;
        }
      }
    }
    for(int i = 0; i < bodyMax; i++) {
      if(bodyActive[i]) {
        addBodyVel(i, 0, 308);
        moveBody(i);
        // Rotation adds the fragment's y position on each frame, so the chosen frame changes at a
        // rate set by its height.
        bodyRot[i] += getBodyYAlt(i);
        bodyLife[i]--;
        if(bodyLife[i] < 0 || getBodyY(i) > HugoIceCave.screenWidth + 80 << 8) {
          bodyActive[i] = false;
        }
      }
    }
  }

  /**
   * Tests whether a falling rock aimed at the given cell has reached Hugo's head. The contact
   * height is the stone's rest height raised by 224/256 of the idle sprite's height, in fixed
   * point. On contact the rock is clamped, the stone pops from entry 0, the rock breaks into
   * fragments as in hitStone, and true is returned.
   */
  public boolean checkStoneHit(int index) {
    int headHeight = hugoIdle.getHeight() * 224;
    if(index != -1) {
      for(int i = 0; i < 8; i++) {
        if(index == spriteStone[i]) {
          int rowOffset;
          if(spriteStone[i] < 6) {
            rowOffset = row0Offset[1];
          } else if(spriteStone[i] >= 6 && spriteStone[i] < 12) {
            rowOffset = row1Offset[1];
          } else {
            rowOffset = row2Offset[1];
          }
          if(spriteActive[i]) {
            int baseYPos = (stoneY[spriteStone[i]] + stoneBob[spriteStone[i]] + stoneOriginY - rowOffset << 8) - headHeight;
            if(getSpriteY(i) > baseYPos) {
              setSpritePos(i, getSpriteX(i), baseYPos);
              if(stoneState[spriteStone[i]] == 0 && stoneBob[spriteStone[i]] == 0) {
                stoneState[spriteStone[i]] = 3;
                stoneTimer[spriteStone[i]] = 0;
              }
              spriteActive[i] = false;
              int vel = getSpriteXAlt(i) >> 5;
              int spriteYPos = getSpriteY(i);
              spawnBody(getSpriteX(i) + 2048, spriteYPos, 560, -vel, spriteType[i], 100);
              spawnBody(getSpriteX(i) + 2560, spriteYPos, 1110, -(vel >> 1), spriteType[i], 100);
              spawnBody(getSpriteX(i) + 3072, spriteYPos, -816, -vel, spriteType[i], 100);
              spawnBody(getSpriteX(i) + 2640, spriteYPos, -1408, -(vel >> 1), spriteType[i], 100);
              SoundManager.playTone();
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  public boolean isLevelPaused() {
    return paused;
  }

  /**
   * Opens the pause overlay at the screen centre, 110 by 80, with content 1 so that paint draws
   * continueLabel and exitLabel; in the placing phase the panels also collapse while paused. A
   * second call while paused does nothing.
   */
  public void pauseLevel() {
    if(!paused) {
      paused = true;
      if(phase == phasePlacing) {
        slideTarget = 0;
      }
      IntroScreen.transitionTo(HugoIceCave.screenWidth >> 1, HugoIceCave.screenHeight >> 1, 110, 80, 1, true);
    }
  }
}
