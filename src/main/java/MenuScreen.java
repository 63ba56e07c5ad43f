/*
 * Runs the game's front-end menu: a main menu, scrolling instructions, a highscore table and a
 * name-entry keyboard, with a vertical colour fade and sliding logos. load() gathers sprites,
 * strings, saved highscores and sound flags, wraps the instruction text, and opens either the main
 * menu or name entry. Each frame, update() takes the current and previous key states, advances the
 * fade, hands input to the handler picked by IntroScreen.getContent(), steps the logo slide and
 * then calls IntroScreen.update(). setState() moves IntroScreen's frame to a state's rect, and
 * paint() draws the background, the fade, that frame's content and the logos. Highscores and sound
 * flags persist through SaveStore.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen
{
	/**
	 * Top offset of the first option row from the frame origin, with OPTION_SPACE between rows.
	 * The four main-menu shadows sit at 11, 31, 51 and 71, and the white text is drawn 2 pixels
	 * higher.
	 */
	private static final int OPTION_Y = 11;
	private static final int OPTION_SPACE = 20;
	
	/**
	 * Logo slide endpoints as {x, y}. A position is start + (end - start) * alpha >> 8, where
	 * alpha is progress squared over 9. Progress 0 gives the start, and progress 48 gives 48*48/9
	 * = 256, which is the end. For the hugo logo at progress 24, alpha is 64 and x is 10 + (-40*64
	 * >> 8) = 0.
	 */
	public static final int[] hugoEndPos = { -30,  -40 };
	public static final int[] hugoStartPos = {  10,  17 };
	public static final int[] xmasEndPos = { 45, -52 };
	public static final int[] xmasStartPos = { 85,  5 };
	public static final int[] iceEndPos = { 180, -30 };
	public static final int[] iceStartPos = {  60, 40 };
	/**
	 * Current logo positions, rewritten by update() while animating and read by paint(). The xmas
	 * logo is driven by hugoProgress, so it moves with the hugo logo.
	 */
	public final int[] hugoPos = { 0, 0 };
	public final int[] xmasPos = { 0, 0 };
	public final int[] icePos = { 0, 0 };
	/**
	 * Gates the logo interpolation in update(); load() sets it.
	 */
	public boolean animating;
	/**
	 * Progress steps by 3 toward its target, between 48 (at the end positions) and 0 (at the start
	 * positions). load() starts it at 48 with target 0, so the logos slide in over 16 frames.
	 * Choosing play or exit sets the target back to 48.
	 */
	public int hugoProgress;
	public int hugoTarget;
	public int iceProgress;
	public int iceTarget;
	
	//State... //FIXME: altid currentstate, last state og nextstate!
	public final int stateNone = 0, stateMainMenu = 1, stateInstructions = 2, stateHighscores = 3, stateNameEntry = 4;
	
	public static final int rowCount = 3, columnCount = 3;	//menu

	//FIXME: Men tager vi ikke 1 extra op?...så den er lidt over skærmen? (det er farverne i det mindste)
	public final int[] mainMenuRect = {HugoIceCave.screenWidth >> 1, (HugoIceCave.screenHeight >> 1) + 10, 120, 110, 3};	//x,y,w,h,dir
	/**
	 * Each rect, like mainMenuRect above, is x, y, width, height and a fifth value; all start at
	 * the screen centre with y shifted 10 down. setState passes the first four to
	 * IntroScreen.transitionTo. Only the main menu's fifth value, 3, goes to setMaxScroll,
	 * matching the option positions 0 to 3 handled in updateMainMenu.
	 */
	public final int[] highscoreRect = {HugoIceCave.screenWidth >> 1, (HugoIceCave.screenHeight >> 1) + 10, 120, 110, 0};
	public final int[] nameEntryRect = {HugoIceCave.screenWidth >> 1, (HugoIceCave.screenHeight >> 1) + 10, 120, 110, 0};
	/**
	 * The width of optionsRect places the checkmark in paintOptions.
	 */
	public final int[] optionsRect = {HugoIceCave.screenWidth >> 1, (HugoIceCave.screenHeight >> 1) + 10, 120, 52, 1};
	public final int[] instructionsRect = {HugoIceCave.screenWidth >> 1, (HugoIceCave.screenHeight >> 1) + 10, 120, 110, 0}; //FIXME: lidt solid?
	/**
	 * Main-menu cursor position, recorded by setState when leaving the main menu and restored with
	 * setPos when returning. load() resets it to 0 after its own setState call.
	 */
	public int savedSelection;
	
	//Menu graphics...
	public Sprite backLayer1, backLayer2, backLayer3, hugoLogo, xmasLogo, iceLogo, check, cursorSprite;
	
	//Menu texts...
	public String backLabel, hsLabel, playLabel, highscoreLabel, instructionsLabel, optionsLabel, exitLabel, vibrationLabel, soundsLabel, instructionsText;
	/**
	 * textScroll is the instructions' scroll offset in pixels. textLineCount is the number of
	 * wrapped lines, counted by countTextLines in load().
	 */
	public int textScroll, textLineCount;
	/**
	 * Wrapped instruction lines and their pixel widths, filled by splitText. The widths let
	 * paintInstructions centre each line on the screen.
	 */
	public String textLines[];
	public int[] textLineWidths;
	
	//Highscores...
	public final String[] highscoreKeys = {"hs1","hs2","hs3","hs4","hs5"};
	/**
	 * Default scores and names for the five keys, written only by saveHighscores(). Because
	 * addHighscore inserts before the first lower score, a descending table stays descending.
	 */
	public final int[] highscoreDefaults = {20000, 15000, 10000, 7500, 5000};
	public final String[] highscoreDefaultNames = {"frosty","pat","sam","lee","hugo"};
	/**
	 * In-memory copy of the stored table, sized to highscoreKeys in the constructor and filled by
	 * loadHighscores().
	 */
	public String[] highscoreNames = null;
	public int[] highscoreScores = null;
	
	//Name entry...
	public int cursorIndex;
	/**
	 * Keys of the name-entry grid. cursorIndex runs from 0 to alphabet.length + 1: index 28 is the
	 * clear cell and index 29 is the enter cell, so the grid has 30 cells.
	 */
	public final char[] alphabet = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z',' ','*'};
	/**
	 * newScore is the score waiting for a name, set by rankScore. newEntryIndex is the 1-based
	 * rank of the last score that ranked (0 for none), and paintHighscores highlights that row.
	 * nameLength counts the letters typed, from 0 to 8.
	 */
	public int newScore, newEntryIndex, nameLength;
	public final int maxNameLength = 8;
	public final int keyCellWidth = 18, keyCellHeight = 18;
	/**
	 * nameChars and nameBuffer both receive each typed letter. nameBuffer is kept at length 8 with
	 * '\0' fill, so setCharAt can write any slot; its first nameLength characters form the name.
	 */
	public char[] nameChars;
	public StringBuffer nameBuffer;
	
	//Options...
	public final String[] soundKeys = {"vibra","sound"};
	/**
	 * Defaults of 1 for the vibra and sound keys, written only by saveSoundSettings(). In
	 * soundSettings, index 0 drives SoundManager.musicEnabled and index 1 drives soundEnabled.
	 */
	public final int[] soundDefaults = {1,1};
	public int[] soundSettings = {0,0}; //FIXME: load/save

	//Fading...
	public boolean fadeActive,fadingOut,lightFade;
	/**
	 * fadeAlpha is the covered share of the screen out of 256, since paint() fills the bottom
	 * screenHeight * fadeAlpha >> 8 rows. It drops by stepSize to fade in and rises by stepSize to
	 * fade out. lightFade picks white instead of the dark colour.
	 */
	public int fadeAlpha;
	/**
	 * Value that update() returns once a fade-out finishes: 2 when play is chosen and -1 for exit.
	 */
	public int nextState;

	//Fade settings
	public final int stepSize = 16;

	
	//FIXME: mockup
	public boolean showWelcome = true;
	/**
	 * showWelcome keeps the welcome banner up before the menu. frameCount goes up once per paint()
	 * and drives the background sway, the highlight pulse, the arrow bob and the cursor size.
	 */
	public int frameCount = 0;
	
	/**
	 * Sets the fade to start fully covered (255) and fading in, and sizes the highscore arrays to
	 * the key count.
	 */
	public MenuScreen()
	{
		nextState = stateMainMenu;
		
		//Load the tables...
		highscoreNames = new String[highscoreKeys.length];
		highscoreScores = new int[highscoreKeys.length];
		
		lightFade = true;
		fadeActive = true;
		fadingOut = false;
		fadeAlpha = 255;
	
		nameChars = new char[maxNameLength];
		nameBuffer = new StringBuffer(maxNameLength);
		// setLength pads the buffer with '\0' characters, so slots 0 to 7 can be written with
		// setCharAt straight away.
		nameBuffer.setLength(maxNameLength);
	}
	
	/**
	 * Prepares the menu for display and returns true. When newHighscore is set, it opens name
	 * entry instead of the main menu. Name entry later submits newScore, which only rankScore
	 * sets.
	 */
	public boolean load(boolean newHighscore)
	{
		frameCount = 0;
		
		//Logos ligger en del steder, så det er nemmere at load op en ad gangen...
		backLayer1 = ResourceManager.getSprite("back1.kspr");
		backLayer2 = ResourceManager.getSprite("back2.kspr");
		backLayer3 = ResourceManager.getSprite("back3.kspr");
		hugoLogo = ResourceManager.getSprite("logo_hugo.kspr");
		xmasLogo = ResourceManager.getSprite("xmaslogo.kspr");
		iceLogo = ResourceManager.getSprite("logo_icecave.kspr");
		check = ResourceManager.getSprite("check.kspr");
		cursorSprite = ResourceManager.getSprite("cursor_1.kspr");
		
		//Fade in again...
		nextState = stateMainMenu;
		// Restarts the fade-in from full cover each time the menu is loaded.
		fadeActive = true;
		fadingOut = false;
		fadeAlpha = 255;
		
		animating = true;
		// Logos start at their end positions (progress 48) and move toward their start positions
		// as progress falls to 0.
		hugoProgress = 48;	//Sæt frem
		hugoTarget = 0;
		iceProgress = 48;
		iceTarget = 0;
		
		// Placeholder positions until update() first interpolates them; xmasPos keeps whatever
		// value it already had.
		hugoPos[0] = -80;
		hugoPos[1] = -80;
		icePos[0] = -80;
		icePos[1] = -80;
		
		//FIXME: är inte alla med sprites..
		IntroScreen.initIntro();
		// After initIntro, these calls configure IntroScreen's step width, cursor overlay sprite,
		// bobbing and position before setState opens the first frame.
		IntroScreen.setStepWidth(20); //FIXME: (tileSize >> 1)
		IntroScreen.setOverlayOffset(10,10);
		IntroScreen.setOverlaySprite(ResourceManager.getSprite("cursor_1.kspr"));
		IntroScreen.setBobbing(true);
		IntroScreen.setPos(0);

		// While showWelcome is set, setState(stateMainMenu) shows the welcome banner instead of
		// moving the frame.
		if (!newHighscore)
		{
			setState(stateMainMenu);
		}
		else
		{
			setState(stateNameEntry); //FIXME: animation
		}
		
		int lines = 0;
		
		//Menu text...
		playLabel = StringTable.getString("MenuMainPlay");
		highscoreLabel = StringTable.getString("MenuMainHighscore");
		instructionsLabel = StringTable.getString("MenuMainInstructions");
		optionsLabel = StringTable.getString("MenuMainOptions");
		exitLabel = StringTable.getString("MenuMainExit");
		vibrationLabel = StringTable.getString("MenuOptionsVibration");
		soundsLabel = StringTable.getString("MenuOptionsSounds");
		instructionsText = StringTable.getString("MenuInstructionsText");
		backLabel = StringTable.getString("GenericBack");
		
		//Calculate width of every line in the text...
		if (instructionsText != null)
		{
			// Wrap width is the instructions frame width minus 6, which is 114 pixels. The count
			// sizes the arrays that splitText then fills, using the same font and width.
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			textLineCount = countTextLines(instructionsText, font, instructionsRect[2] - 6);
			
			textLines = new String[textLineCount];
			textLineWidths = new int[textLineCount];
			splitText(instructionsText, textLines, textLineWidths, font, instructionsRect[2] - 6);
		}

		//The previous selection
		savedSelection = 0;

		loadHighscores();
		
		//Just need to get soundvalues during load...
		for (int i=0;i<soundSettings.length;i++) soundSettings[i] = SaveStore.getInt(soundKeys[i]);
		// A stored 0 turns a flag off, and any other value turns it on.
		if (soundSettings[0] == 0) SoundManager.musicEnabled = false;
		else SoundManager.musicEnabled = true;
		if (soundSettings[1] == 0) SoundManager.soundEnabled = false;
		else SoundManager.soundEnabled = true;
		
		GameCanvas.setFrameDelay(75);
		
		//FIXME: wheels???
		
		if (!showWelcome)
		{
			// When there is no welcome banner, the menu music starts here. Otherwise update()
			// starts it once the banner has closed.
			ResourceManager.playSoundWithVolume(SoundManager.melody, 1, 140);
		}
		
		return true;
	}
	
	public void reset()
	{
	}

	/**
	 * Advances one frame. inputD is the current key state and pastInputD the previous frame's, so
	 * a key that is down now but was not down before counts as a fresh press. Returns nextState on
	 * the frame after a fade-out reaches 256, and stateMainMenu on every other frame.
	 */
	public int update(boolean inputD[], boolean pastInputD[])
	{
		// During a fade, menu input is not read, but the logos and IntroScreen still advance
		// below.
		if (fadeActive)
		{
			//If we're fading out we're done when fading is finished...
			if (fadingOut)
			{
				// The fade-out ends one frame after reaching 256, so the fully covered screen is
				// painted before the state changes. Starting from 0 in steps of 16, that takes 16
				// frames plus this one.
				if (fadeAlpha == 256)
				{
					fadeActive = false;
					return nextState;
				}
				
				//Fade in steps...
				fadeAlpha += stepSize;
				if (fadeAlpha > 256) fadeAlpha = 256;
			}
			else //it's fading in...
			{
				//Fade out steps...
				fadeAlpha -= stepSize;
				if (fadeAlpha < 0)
				{
					fadeAlpha = 0;
					fadeActive = false;	//...but keep on running the menu
				}
			}
		}
		else //we're waitin for intro...
		{
			// The welcome banner comes first; its handler only scrolls it or hides it.
			if (showWelcome)
			{
				updateWelcome(inputD, pastInputD);
				
				//If we're done, start the game...
				if (!IntroScreen.isBannerActive()) //TODO: eller det tager for lang tid...
				{
					//Show the setup...

					ResourceManager.playSoundWithVolume(SoundManager.melody, 1, 140);
					
					// Clearing showWelcome before setState makes it open the main menu frame
					// instead of showing the banner again.
					showWelcome = false;
					setState(stateMainMenu);
				}
			}
			else //if !showWelcome
			{
				// Input is handled only while IntroScreen reports the frame open, so nothing
				// reacts mid-transition. The content value picks the handler.
				if (IntroScreen.isOpen())
				{
					switch(IntroScreen.getContent())
					{
						case stateMainMenu: updateMainMenu(inputD, pastInputD); break;
						case stateInstructions: updateInstructions(inputD, pastInputD); break; //TODO: 2 screens
						case stateHighscores: updateHighscores(inputD, pastInputD); break;
						case stateNameEntry: updateNameEntry(inputD, pastInputD); break;
					}
				}
			}			
		}
	
		//Animating the logos...			
		if (animating)
		{
			// Squaring eases the slide: alpha = progress² / 9 runs from 0 to 256. Steps of 3 in
			// progress therefore move the logos quickly near 48 (45 to 48 is 225 to 256) and
			// slowly near 0 (0 to 3 is 0 to 1).
			int hugoAlpha = hugoProgress * hugoProgress / 9;
			int iceAlpha = iceProgress * iceProgress / 9;
			
			// Shifting right by 8 divides by 256, so alpha 256 lands exactly on the end point.
			hugoPos[0] = hugoStartPos[0] + ((hugoEndPos[0] - hugoStartPos[0]) * hugoAlpha >> 8);
			hugoPos[1] = hugoStartPos[1] + ((hugoEndPos[1] - hugoStartPos[1]) * hugoAlpha >> 8);
			
			xmasPos[0] = xmasStartPos[0] + ((xmasEndPos[0] - xmasStartPos[0]) * hugoAlpha >> 8);
			xmasPos[1] = xmasStartPos[1] + ((xmasEndPos[1] - xmasStartPos[1]) * hugoAlpha >> 8);
			
			icePos[0] = iceStartPos[0] + ((iceEndPos[0] - iceStartPos[0]) * iceAlpha >> 8);
			icePos[1] = iceStartPos[1] + ((iceEndPos[1] - iceStartPos[1]) * iceAlpha >> 8);
	
			// Progress moves 3 per frame toward its target and is clamped so it does not pass it.
			if (hugoProgress != hugoTarget)
			{
				if (hugoProgress > hugoTarget)
				{
					hugoProgress -= 3;
					if (hugoProgress < 0) hugoProgress = 0;
				}				
				else
				{
					hugoProgress += 3;
					if (hugoProgress > hugoTarget) hugoProgress = hugoTarget;
				}
			}
			
			if (iceProgress != iceTarget)
			{
				if (iceProgress > iceTarget)
				{
					iceProgress -= 3;
					if (iceProgress < 0) iceProgress = 0;
				}				
				else
				{
					iceProgress += 3;
					if (iceProgress > iceTarget) iceProgress = iceTarget;
				}
			}
		}
		
		//FIXME: wheels...
		
		//Always do this at the end of the update to make the intro run...
		IntroScreen.update();
	
		// Any frame that did not finish a fade-out returns stateMainMenu.
		return stateMainMenu;
	}
	
	/**
	 * Fire or the first soft key picks the option at IntroScreen.getPos(), and up and down move
	 * the cursor. All of these are ignored while the frame is scrolling.
	 */
	public void updateMainMenu(boolean inputD[], boolean pastInputD[])
	{
		//FIXME: ikke nødvendigt...men understøt 0-9
		if ((inputD[GameCanvas.ACTION_FIRE] && !pastInputD[GameCanvas.ACTION_FIRE]) ||
			(inputD[GameCanvas.ACTION_SOFT1] && !pastInputD[GameCanvas.ACTION_SOFT1]))
		{
			//Things are changing, please no input...
			if (!IntroScreen.isScrolling())
			{
				// Positions match the labels drawn by paintMainMenu: 0 play, 1 highscores, 2
				// instructions, 3 exit.
				switch(IntroScreen.getPos())
				{
					// Play starts a dark fade-out that ends with update() returning 2. It also
					// closes the frame, sends the logos back toward progress 48 and stops the
					// melody.
					case 0:
						//Remember the selection...
						savedSelection = IntroScreen.getPos();
						
						//Start fading out
						fadingOut = true;
						lightFade = false;
						fadeActive = true;	//Ready to fade out
						nextState = 2; //Ready for game...
						
						//Close menu...
						IntroScreen.close();
					
						//Animate...
						hugoTarget = 48;
						iceTarget = 48;
						
						ResourceManager.stopSound(SoundManager.melody);
						break;
					// loadHighscores refreshes the table while the transition runs;
					// paintHighscores reads it once the frame draws.
					case 1: setState(stateHighscores); loadHighscores(); break;
					case 2: setState(stateInstructions); break;
					// Exit works like play but uses a white fade and sets nextState to -1.
					case 3:
						//Start fading out
						fadingOut = true;
						lightFade = true;
						fadeActive = true;	//Ready to fade out
						nextState = -1; //Exit...
						
						//Close menu...
						IntroScreen.close();
						
						ResourceManager.stopSound(SoundManager.melody);
					
						//Animate...
						hugoTarget = 48;
						iceTarget = 48;
					break;
				}
			}
		}
		
		//Move cursor
		if (inputD[GameCanvas.ACTION_UP] && !pastInputD[GameCanvas.ACTION_UP])
		{
			// A press that arrives during a scroll step is dropped, not queued.
			if (!IntroScreen.isScrolling()) IntroScreen.stepBack();
		}
		
		if (inputD[GameCanvas.ACTION_DOWN] && !pastInputD[GameCanvas.ACTION_DOWN])
		{
			if (!IntroScreen.isScrolling()) IntroScreen.stepForward();
		}
	}
	
	/**
	 * Handles a two-row options list. Row 0 toggles soundSettings[0] and musicEnabled and stores
	 * the new value. Row 1 saves the store and returns to the main menu. The second soft key also
	 * saves, reapplies both sound flags and returns.
	 */
	public void updateOptions(boolean inputD[], boolean pastInputD[])
	{
		//FIXME: ikke nødvendigt...men understøt 0-9
		if ((inputD[GameCanvas.ACTION_FIRE] && !pastInputD[GameCanvas.ACTION_FIRE]) ||
			(inputD[GameCanvas.ACTION_SOFT1] && !pastInputD[GameCanvas.ACTION_SOFT1] && !IntroScreen.isScrolling()))
		{	
			switch(IntroScreen.getPos())
			{
				case 0:
					// Toggle: 0 becomes 1 and any other value becomes 0, both in memory and in
					// SaveStore; saveAll runs when leaving.
					if (soundSettings[0] == 0)
					{
						soundSettings[0] = 1;
						SoundManager.musicEnabled = true;
						SaveStore.putInt(soundKeys[0], 1);
					}
					else
					{
						soundSettings[0] = 0;
						SoundManager.musicEnabled = false;
						SaveStore.putInt(soundKeys[0], 0);
					}
					break;
				case 1: SaveStore.saveAll(); setState(stateMainMenu); break;
			}
		}
	
		//Cancel options...
		if (inputD[GameCanvas.ACTION_SOFT2] && !pastInputD[GameCanvas.ACTION_SOFT2])
		{
			SaveStore.saveAll();
			
			//Global sound handling
			if (soundSettings[0] == 0) SoundManager.musicEnabled = false;
			else SoundManager.musicEnabled = true;
			if (soundSettings[1] == 0) SoundManager.soundEnabled = false;
			else SoundManager.soundEnabled = true;
			
			setState(stateMainMenu);
		}
		
		//Move cursor
		if (inputD[GameCanvas.ACTION_UP] && !pastInputD[GameCanvas.ACTION_UP])
		{
			if (!IntroScreen.isScrolling()) IntroScreen.stepBack();
		}
		
		if (inputD[GameCanvas.ACTION_DOWN] && !pastInputD[GameCanvas.ACTION_DOWN])
		{
			if (!IntroScreen.isScrolling()) IntroScreen.stepForward();
		}
	}
	
	/**
	 * Any fresh fire or soft key returns to the main menu. Up and down are read as held rather
	 * than fresh presses, so the text scrolls 2 pixels every frame the key is down.
	 */
	public void updateInstructions(boolean inputD[], boolean pastInputD[])
	{
		//Exit...
		if ((inputD[GameCanvas.ACTION_FIRE] && !pastInputD[GameCanvas.ACTION_FIRE])  ||
			(inputD[GameCanvas.ACTION_SOFT2] && !pastInputD[GameCanvas.ACTION_SOFT2]) ||
			(inputD[GameCanvas.ACTION_SOFT1] && !pastInputD[GameCanvas.ACTION_SOFT1]))
		{
			setState(stateMainMenu);
		}

		//Scroll down...
		if (inputD[GameCanvas.ACTION_DOWN])
		{
			// The scroll range is the height of all lines minus the visible area, which is the
			// frame height less two tiles of title space. With 16-pixel tiles and 12 lines, that
			// is 192 - (110 - 32) = 114 pixels. A short text gives a negative range and no
			// scrolling.
			int scrollNeeded = textLineCount * HugoIceCave.tileSize - (instructionsRect[3] - 2 * HugoIceCave.tileSize);
			
			if (scrollNeeded > 0)
			{
				textScroll += 2;
				if (textScroll > scrollNeeded) textScroll = scrollNeeded;
			}
		}
		
		//Scroll up...
		if (inputD[GameCanvas.ACTION_UP])
		{
			// Scrolling up only needs a clamp at 0.
			textScroll -= 2;
			if (textScroll < 0) textScroll = 0;
		}
	}
	
	/**
	 * Any fresh fire or soft key leaves. Clearing newEntryIndex ends the new-entry highlight in
	 * paintHighscores.
	 */
	public void updateHighscores(boolean inputD[], boolean pastInputD[])
	{
		if ((inputD[GameCanvas.ACTION_FIRE] && !pastInputD[GameCanvas.ACTION_FIRE])  ||
			(inputD[GameCanvas.ACTION_SOFT2] && !pastInputD[GameCanvas.ACTION_SOFT2]) ||
			(inputD[GameCanvas.ACTION_SOFT1] && !pastInputD[GameCanvas.ACTION_SOFT1]))
		{
			newEntryIndex = 0;
			setState(stateMainMenu);
		}
	}
	
	/**
	 * Fire or the first soft key acts on the cell under cursorIndex (a letter, clear or enter),
	 * but only while the frame is not scrolling. The arrows move the cursor around the 30-cell
	 * grid and wrap at both ends.
	 */
	public void updateNameEntry(boolean inputD[], boolean pastInputD[])
	{
		if (!IntroScreen.isScrolling())
		{
			//FIXME: sprites...
			if ((inputD[GameCanvas.ACTION_FIRE] && !pastInputD[GameCanvas.ACTION_FIRE]) ||
				(inputD[GameCanvas.ACTION_SOFT1] && !pastInputD[GameCanvas.ACTION_SOFT1]))
			{
				// Enter uses the first nameLength characters as the name, or a single space when
				// nothing was typed, so an empty string is never passed. addHighscore ranks
				// newScore again, inserts it and saves, and then the table is shown.
				if (cursorIndex == alphabet.length + 1)
				{
					String name = nameBuffer.toString();
					if (nameLength != 0) name = name.substring(0,nameLength); else name = " ";
					
					addHighscore(newScore, name);
					setState(stateHighscores);
				}
				else
				{
					if (cursorIndex == alphabet.length) //Clear
					{
						// Clear removes the last letter by moving nameLength back (not below 0)
						// and blanking that slot with '\0'. At length 0 it blanks slot 0 again.
						nameLength--;
						if (nameLength < 0) nameLength = 0;
						
						nameBuffer.setCharAt(nameLength, '\0');
					}
					else //Insert a letter, replacing the last one if we're 8 chars already
					{
						// At 8 letters the last slot is overwritten instead of the name growing,
						// so nameLength stays within 0..8 and indexes stay within the 8-slot
						// arrays.
						if (nameLength >= maxNameLength) nameLength = maxNameLength - 1;
						
						nameChars[nameLength] = alphabet[cursorIndex];
						nameBuffer.setCharAt(nameLength, alphabet[cursorIndex]);

						nameLength++;
					}
				}
			}
		}
		
		//Move...
		if (inputD[GameCanvas.ACTION_RIGHT] && !pastInputD[GameCanvas.ACTION_RIGHT])
		{		
			// Right wraps from 29 (enter) back to 0; left wraps from 0 to 29.
			cursorIndex++;
			if (cursorIndex > alphabet.length + 1) cursorIndex = 0;
		}

		if (inputD[GameCanvas.ACTION_LEFT] && !pastInputD[GameCanvas.ACTION_LEFT])
		{
			cursorIndex--;
			if (cursorIndex < 0) cursorIndex = alphabet.length + 1;
		}

		if (inputD[GameCanvas.ACTION_UP] && !pastInputD[GameCanvas.ACTION_UP])
		{
			// With a width of 120 and cell size 18, there are 6 columns, as in paintNameEntry.
			int columns = nameEntryRect[2] / keyCellWidth;
			
			int tmp = cursorIndex;
			cursorIndex -= columns;
			// Moving up past the top row jumps to the same column near the bottom. With 6 columns
			// and 30 cells, index 2 becomes 30 - 6 + 2 = 26, which is also in column 2.
			if (cursorIndex < 0) cursorIndex = alphabet.length + 2 - columns + tmp;
		}
		
		if (inputD[GameCanvas.ACTION_DOWN] && !pastInputD[GameCanvas.ACTION_DOWN])
		{
			int columns = nameEntryRect[2] / keyCellWidth;
			
			cursorIndex += columns;
			// Moving down past the last cell wraps to the top row in the same column. From 27,
			// adding 6 gives 33, and 33 % 6 = 3.
			if (cursorIndex > alphabet.length + 1) cursorIndex %= columns;
		}
	}
	
	/**
	 * Down and up are read while held and scroll the banner text. Fire or the first soft key hides
	 * the banner, after which update() opens the main menu.
	 */
	public void updateWelcome(boolean inputD[], boolean pastInputD[])
	{
		if (inputD[GameCanvas.ACTION_DOWN]) IntroScreen.scrollTextUp();
		if (inputD[GameCanvas.ACTION_UP]) IntroScreen.scrollTextDown();
		if (inputD[GameCanvas.ACTION_FIRE] ||
			inputD[GameCanvas.ACTION_SOFT1])
		{
			IntroScreen.hideBanner();
		}
	}

	//For state change...
	public void setState(int state)
	{
		// IntroScreen.getContent is used here as the current menu state. Entering the state that
		// is already current does nothing, so its fields are not reset.
		if (IntroScreen.getContent() != state) // if it's a new state
		{
			// Leaving the main menu records its cursor, so that a later return can restore it
			// through setPos(savedSelection).
			if (IntroScreen.getContent() == stateMainMenu) // if the current state is stateMainMenu
			{
				savedSelection = IntroScreen.getPos(); // save the current position
			}
						
			switch (state)
			{
				case stateMainMenu: //From namehisghscore or instructions...
					// While showWelcome is set, this state shows the welcome banner, and the break
					// skips the frame transition.
					if (showWelcome)
					{
						IntroScreen.showBanner(0, StringTable.getString("HugoSaysWelcome"), 2, 10, 4, 10);
						break;
					}
					// The main menu is the only state here that passes true as the last argument
					// to transitionTo; the others pass false.
					IntroScreen.transitionTo(mainMenuRect[0], mainMenuRect[1], mainMenuRect[2], mainMenuRect[3], state, true); //FIXME: setrect?
					IntroScreen.setMaxScroll(mainMenuRect[4]);
					IntroScreen.setPos(savedSelection);
				break;
				case stateInstructions:
					// Instructions always reopen scrolled to the top.
					textScroll = 0;
					IntroScreen.transitionTo(instructionsRect[0], instructionsRect[1], instructionsRect[2], instructionsRect[3],
										state, false);
				break;
				case stateHighscores:
					IntroScreen.transitionTo(highscoreRect[0], highscoreRect[1], highscoreRect[2], highscoreRect[3],
										state, false);
				break;
				case stateNameEntry: //FIXME: smiley
					IntroScreen.transitionTo(nameEntryRect[0], nameEntryRect[1], nameEntryRect[2], nameEntryRect[3], state, false);
					// Name entry starts with the cursor on 'a', no letters typed, '.' in every
					// nameChars slot and the buffer blanked to '\0'.
					cursorIndex = 0;
					nameLength = 0;
					for (int i=0; i<maxNameLength;i++)
					{
						nameChars[i] = '.';
						nameBuffer.setCharAt(i, '\0');
					}
					break;
			}
		}
	}
	
	//Draw screen
	public void paint(Graphics g)
	{
		// Draw order is background, fade cover, state frame with banner, then logos, so the logos
		// end up on top.
		if (g == null) return;

		frameCount++;
		
		//FIXME: optimer med clipping !?!?!?
		g.setClip(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);
		
		//Background...
		if (backLayer1 != null || backLayer2 != null || backLayer3 != null)
		{
			// Background sway: frameCount & 0x3FF counts 0 to 1023, halved to 0 to 511, then
			// folded above 256 so the offset rises to 256 and falls back. For example, frame 700
			// gives 350, which folds to 162. All three layers shift left by that many pixels.
			int scale = frameCount & 0x03FF;
			scale = scale >> 1;
			if (scale > 256) scale = 256 - (scale - 256);
			
			// Layers stack from the top: layer 3 at y 0, layer 2 below it, and layer 1 below both,
			// placed using their heights.
			backLayer1.setPosition(-scale, backLayer2.getHeight() + backLayer3.getHeight());
			backLayer1.draw(g);
			backLayer2.setPosition(-scale, backLayer3.getHeight());
			backLayer2.draw(g);
			backLayer3.setPosition(-scale, 0);
			backLayer3.draw(g);
		}
		
		//Fancy...
		if (fadeActive)
		{
			if (lightFade) g.setColor(0xFFFFFF); else g.setColor(0x23303E);
			
			// The cover grows up from the bottom edge: at fadeAlpha 128 it fills the lower half,
			// and at 256 it fills every row.
			int drawSize = HugoIceCave.screenHeight * fadeAlpha >> 8;
			g.fillRect(0,HugoIceCave.screenHeight - drawSize, HugoIceCave.screenWidth, drawSize);
		}
		
		//Draw state... (FIXME: +animations??? wheels???? stars), (or before overlay...)
		paintState(g);
		
		// Paint Hugo Logo
		if ((hugoLogo != null) && (iceLogo != null))
		{
			// The ice logo is drawn first, so the hugo and xmas logos overlap it.
			iceLogo.setPosition(icePos[0], icePos[1]);
			iceLogo.draw(g);
			hugoLogo.setPosition(hugoPos[0], hugoPos[1]);
			hugoLogo.draw(g);
			xmasLogo.setPosition(xmasPos[0], xmasPos[1]);
			xmasLogo.draw(g);
		}
	}
	
	public void paintState(Graphics g)
	{
		//Background stuff...
		if (IntroScreen.drawFrame(g))
		{
			// Content and the cursor overlay are drawn only when IntroScreen.drawFrame reports the
			// frame visible; the banner is drawn either way.
			switch(IntroScreen.getContent())
			{
				case stateMainMenu: paintMainMenu(g); break;
				case stateInstructions: paintInstructions(g); break;
				case stateHighscores: paintHighscores(g); break;
				case stateNameEntry: paintNameEntry(g); break;
			}
			IntroScreen.drawOverlay(g);
		}
		
		//FIXME: move...
		IntroScreen.drawBanner(g);
	}
	
	/**
	 * Left offset of option text inside the frame. textAnchor places each string by its top-left
	 * corner.
	 */
	public static final int textX = 34;
	public final static int textAnchor = Graphics.LEFT + Graphics.TOP;
	
	//Draw the menu.... FIXME: lines!!!, // no clipping
	public void paintMainMenu(Graphics g)
	{
		if (g == null) return;
		
		// Labels follow the moving frame by adding IntroScreen's origin. Each label is drawn first
		// as a black shadow 2 pixels right of and 2 pixels below the white text.
		int addPosX = IntroScreen.getOriginX();
		int addPosY = IntroScreen.getOriginY();
		
		//FIXME: ??? bruge sprites...
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0, 0, 0);
		//Shadows
		g.drawString(playLabel, textX + addPosX + 2, OPTION_Y + addPosY, textAnchor);
		g.drawString(highscoreLabel, textX + addPosX + 2, OPTION_Y + OPTION_SPACE + addPosY, textAnchor);
		g.drawString(instructionsLabel, textX + addPosX + 2, OPTION_Y + (OPTION_SPACE << 1) + addPosY, textAnchor);
		g.drawString(exitLabel, textX + addPosX + 2, OPTION_Y + (OPTION_SPACE * 3) + addPosY, textAnchor);

		g.setColor(255, 255, 255);
		//Options
		g.drawString(playLabel, textX + addPosX, OPTION_Y - 2 + addPosY, textAnchor);
		g.drawString(highscoreLabel, textX + addPosX, OPTION_Y - 2 + OPTION_SPACE + addPosY, textAnchor);
		g.drawString(instructionsLabel, textX + addPosX, OPTION_Y - 2 + (OPTION_SPACE * 2) + addPosY, textAnchor);
		g.drawString(exitLabel, textX + addPosX, OPTION_Y - 2 + (OPTION_SPACE * 3) + addPosY, textAnchor);
	}
	
	//Draw the menu.... FIXME: lines!!!, // no clipping
	public void paintInstructions(Graphics g)
	{
		if (g == null) return;
		
		int addPosY;
		
		addPosY = IntroScreen.getOriginY();
		
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		//DRAW title
		g.setFont(font);
		// The title is centred on the screen, not the frame, using its width in the bold font.
		int width = font.stringWidth(instructionsLabel);
		g.setColor(0);
		g.drawString(instructionsLabel,((HugoIceCave.screenWidth - width) >> 1) + 2, addPosY + 8, textAnchor);
		g.setColor(0xFFFFFF);
		g.drawString(instructionsLabel,(HugoIceCave.screenWidth - width) >> 1, addPosY + 6, textAnchor);
		
		int[] bounds = {0,0,0,0};
		IntroScreen.fillBounds(bounds);
		
		//Setup clipping
		if (bounds[1] < (addPosY + (HugoIceCave.tileSize << 1)))
		{
			// Clips to the frame bounds but below the two-tile title band, reducing the height by
			// the amount cut off the top, so scrolled text never covers the title.
			bounds[3] -= (addPosY + (HugoIceCave.tileSize << 1)) - bounds[1];
			bounds[1] = addPosY + (HugoIceCave.tileSize << 1);
		}
		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]); //TODO: ikke enddelig?
		
		//Text settings...
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		
		//Visible lines of the text
		int newY = addPosY + (HugoIceCave.tileSize << 1) - (textScroll % HugoIceCave.tileSize);
		int i = textScroll / HugoIceCave.tileSize;
		int tempTextLineHeight = i + (instructionsRect[3] - (HugoIceCave.tileSize << 1)) / HugoIceCave.tileSize + 2;
		
		if (tempTextLineHeight > textLineCount) tempTextLineHeight = textLineCount;	//the number of lines
		for (; i < tempTextLineHeight; i++) //textrendering
		{
			// A line left null by splitText still advances the row.
			if (textLines[i] != null)
			{
				g.setColor(0, 0, 0);
				g.drawString(textLines[i], ((HugoIceCave.screenWidth - textLineWidths[i]) >> 1) + 0x02, newY + 0x02, textAnchor);
				g.setColor(0xFFFFFF);
				g.drawString(textLines[i], ((HugoIceCave.screenWidth - textLineWidths[i]) >> 1), newY, textAnchor);
			}
			newY += HugoIceCave.tileSize;
		}
		
		//Reenable clipping
		g.setClip(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);

		//Scroll arrows...
		if (IntroScreen.isOpen())
		{
			// Arrows show only while the frame is open: a down arrow (frame 1) while more text
			// lies below, and an up arrow (frame 3) once scrolled away from the top. Bit 2 of
			// frameCount makes both bob by one pixel, in opposite directions.
			int scrollSpeed = HugoIceCave.tileSize;
			int scrollNeeded = textLineCount * scrollSpeed - (instructionsRect[3] - (HugoIceCave.tileSize << 1));
			
			//Down...
			if (textScroll < scrollNeeded)
			{
				cursorSprite.setFrame(1);
				cursorSprite.setPosition((HugoIceCave.screenWidth + instructionsRect[2] - 2 * cursorSprite.getWidth()) >> 1,
									     addPosY + instructionsRect[3] - (cursorSprite.getHeight() >> 1) + ((frameCount & 0x04) >> 2));
				cursorSprite.draw(g);
			}
			
			//Up...
			if (textScroll != 0)
			{
				cursorSprite.setFrame(3);
				cursorSprite.setPosition(((HugoIceCave.screenWidth + instructionsRect[2] - (cursorSprite.getWidth() << 2)) >> 1) + 2,
										 addPosY + instructionsRect[3] - (cursorSprite.getHeight() >> 1) - ((frameCount & 0x04) >> 2));
				cursorSprite.draw(g);
			}
		}
	}
	
	//fixme: grimt!, //FIXME: likt highscores, og ligne textren!!?
	public void paintHighscores(Graphics g)
	{
		if (g == null) return;

		//To be able to use offsets...
		int addPosX = IntroScreen.getOriginX();
		int addPosY = IntroScreen.getOriginY();
		int i;
		
		//Draw...
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		//DRAW title
		g.setFont(font);
		int width = font.stringWidth(highscoreLabel);
		int y = 6;
		g.setColor(0, 0, 0);
		g.drawString(highscoreLabel, ((HugoIceCave.screenWidth - width) >> 1) + 0x02, y + addPosY + 0x02, textAnchor);
		g.setColor(0xFFFFFF);
		g.drawString(highscoreLabel, (HugoIceCave.screenWidth - width) >> 1, y + addPosY, textAnchor);
		
		//Setup text settings...
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		
		//Shadow text
		g.setColor(0, 0, 0);
		// Names are left-aligned 8 pixels inside the frame and scores right-aligned 8 pixels
		// inside its right edge. There is one row per tile, starting three tiles down less 10.
		for (i=0; i<highscoreKeys.length ; i++)
		{
			g.drawString(highscoreNames[i],  addPosX + 8 + 0x02, addPosY + (HugoIceCave.tileSize * 3) - 10 + (i * HugoIceCave.tileSize) + 0x02, textAnchor);
			g.drawString(""+highscoreScores[i], addPosX + highscoreRect[2] - 8 + 0x02, addPosY + (HugoIceCave.tileSize * 3) - 10 + (i * HugoIceCave.tileSize) + 0x02, Graphics.TOP + Graphics.RIGHT);
		}
		
		//Drawing scores...
		g.setColor(0xFFFFFF);
		for (i=0; i<highscoreKeys.length ; i++)
		{
			// The row of a new entry pulses. (frameCount << 5) % 256 cycles through 0, 32 and up
			// to 224, folded above 128, which gives a red channel from 127 to 255 with green and
			// blue fixed at 0xa0.
			if (newEntryIndex != 0)
			{
				// The row right after the highlighted one, where i equals the 1-based rank, sets
				// the colour back to white.
				if (newEntryIndex == i + 1)
				{
					int color = (frameCount << 5) % 256;
					if (color > 128) color = 256 - color;
					g.setColor((color + 127 << 16) | 0xa0a0);
				}
				else
					if (i == newEntryIndex) g.setColor(0xFFFFFF);
			}
			
			g.drawString(highscoreNames[i],  addPosX + 8, addPosY + (HugoIceCave.tileSize * 3) - 10 + (i * HugoIceCave.tileSize), textAnchor);
			g.drawString(""+highscoreScores[i], addPosX + highscoreRect[2] - 8, addPosY + (HugoIceCave.tileSize * 3) - 10 + (i * HugoIceCave.tileSize), Graphics.TOP + Graphics.RIGHT);
		}
	}
	
	//FIXME: render???
	public void paintNameEntry(Graphics g)
	{
		int i, x, y, xPos, yPos;
		
		// With a width of 120 and 18-pixel cells there are 6 columns and 28 / 6 = 4 full rows. The
		// offsets then work out to (8 + 12) >> 1 = 10 across and (-11 + 38) >> 1 = 13 down.
		int columns = nameEntryRect[2] / keyCellWidth;
		int rows = alphabet.length / columns;
		
		//Setup offsets...
		int addPosX = (8 + (nameEntryRect[2] - (columns * keyCellWidth))) >> 1;
		int addPosY = (-11 + (nameEntryRect[3] - (rows * keyCellHeight))) >> 1;
		
		xPos = IntroScreen.getOriginX() + addPosX;
		yPos = IntroScreen.getOriginY() + addPosY;
		
		//Draw font...
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xFFFFFF);

		// Cells 0 to 27 draw letters with a shadow. Cells 28 and 29 draw check frames 0 and 1, for
		// clear and enter.
		for (i=0; i<alphabet.length + 2; i++) //+ ENTER, CLEAR
		{
			x = xPos + ((i % columns) * keyCellWidth);
			y = yPos + ((i / columns) * keyCellHeight);
			
			if (i < alphabet.length)
			{
				//TODO: skygge og center...
				g.setColor(0);
				g.drawChar(alphabet[i], x + 2, y + 2, 0);
				g.setColor(0xFFFFFF);
				g.drawChar(alphabet[i], x, y, 0);
			}
			else
			{
				check.setFrame(i - alphabet.length);
				check.setPosition(x - 2, y + 2); //FIXME: positionen er forkert
				check.draw(g);
			}
		}
		
		//draw cursor...
		x = xPos + ((cursorIndex % columns) * keyCellWidth) - 4;
		// The cursor box sits 4 pixels left of its cell and grows or shrinks by the BOB_TABLE
		// value mi, split evenly between the two sides. A black outline one pixel larger surrounds
		// the green box.
		y = yPos + ((cursorIndex / columns) * keyCellHeight);
		
		//Bobbing size
		int mi = IntroScreen.BOB_TABLE[frameCount % IntroScreen.BOB_TABLE.length];
		g.setColor(0x66C85F);
		g.drawRect(x - (mi >> 1), y - (mi >> 1), keyCellWidth - 6 + mi,  keyCellHeight - 6 + mi);
		g.setColor(0, 0, 0);
		g.drawRect(x - (mi >> 1) - 1, y - (mi >> 1) - 1, keyCellWidth - 6 + mi + 2,  keyCellHeight - 6 + mi + 2);
		
		//Name box...
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);
		int size = IntroScreen.getProgress() * 48 >> 8;
		if (IntroScreen.getState() == IntroScreen.STATE_OPEN
		 || IntroScreen.getState() == IntroScreen.STATE_OPENING) size = 48 - size;
		size = (size * size) / 9;
		y = yPos + nameEntryRect[3] + (size * 40 >> 8);
		
		// The typed letters are shown in quotes and centred on the screen, with the clip reset
		// first.
		String s = nameBuffer.toString().substring(0,nameLength);
		s = '"' + s + '"';
		int width = font.stringWidth(s);
		
		g.setClip(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);
		g.setColor(0);
		g.drawString(s, ((HugoIceCave.screenWidth - width) >> 1) + 0x02, y + 0x02, textAnchor);

		g.setColor(0xFFFFFF);
		g.drawString(s, (HugoIceCave.screenWidth - width) >> 1, y, textAnchor);
	}
	
	//FIXME: billeder
	public void paintOptions(Graphics g)
	{
		if (g == null) return;
		
		int addPosX, addPosY;
		
		// Draws the vibration and back rows the same way as the main menu. It adds a check sprite
		// in the first row near the frame's right edge, whose frame is soundSettings[0].
		addPosX = IntroScreen.getOriginX();
		addPosY = IntroScreen.getOriginY();
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

		g.setColor(0, 0, 0);
		g.drawString(vibrationLabel, textX + addPosX + 2, OPTION_Y + addPosY, textAnchor);

		g.drawString(backLabel, textX + addPosX + 2, OPTION_Y + OPTION_SPACE + addPosY, textAnchor);
		
		g.setColor(255, 255, 255);
		
		g.drawString(vibrationLabel, textX + addPosX, OPTION_Y - 2 + addPosY, textAnchor);

		g.drawString(backLabel, textX + addPosX, OPTION_Y - 2 + OPTION_SPACE + addPosY, textAnchor);
		
		//Checkmark...
		check.setFrame(soundSettings[0]);
		check.setPosition(addPosX + optionsRect[2] - 20, addPosY + OPTION_Y + 0 * OPTION_SPACE);
		check.draw(g);
	}
	
	
	//Reads the highscores from the store
	public void loadHighscores()
	{
		int i;
		// Names are read under each key and scores under the key with 'i' appended, so 'hs1' and
		// 'hs1i' form the first entry.
		for (i=0; i<highscoreKeys.length ; i++)
		{
			highscoreNames[i] = SaveStore.getString(highscoreKeys[i]);
			highscoreScores[i] = SaveStore.getInt(highscoreKeys[i]+"i");
		}
	}
	
	//Writes the default highscores to the store
	public void saveHighscores()
	{
		int i;
		for (i=0; i<highscoreKeys.length ; i++)
		{
			// Writes the default names and scores under the same key pairs that loadHighscores
			// reads. Unlike addHighscore, it does not call saveAll.
			SaveStore.putString(highscoreKeys[i], highscoreDefaultNames[i]);
			SaveStore.putInt(highscoreKeys[i]+"i", highscoreDefaults[i]);
		}
	}
	
	public int rankScore(int score)
	{
		int i;
		// Returns the 1-based rank of the first entry the score strictly beats, or 0 if it beats
		// none, so a tie ranks below the existing entry. It stores the score in newScore and any
		// rank in newEntryIndex. Against the default table, 12000 first beats 10000 and ranks 3.
		newScore = score;
		for (i=0; i<highscoreScores.length ; i++)
		{
			if (score > highscoreScores[i])
			{
				newEntryIndex = i + 1;
				return i + 1;
			}
		}

		return 0;
	}
	
	// FIXME: private???, endre navn på parameter
	public boolean addHighscore(int score, String name)
	{
		// Inserts by shifting entries down one place from the second-to-last to the rank position,
		// which drops the last entry. For rank 3 of five, entry 4 moves to 5 and 3 moves to 4,
		// then slot 3 is written. All five pairs are then stored and saveAll is called.
		int newPos = rankScore(score);
		if (newPos > 0) //0 means not new highscore
		{		
			//Put the new score in the list...
			newPos--;
			int i;
			for (i=(highscoreScores.length)-2;i>=newPos;i--)
			{
				highscoreScores[i + 1] = highscoreScores[i];
				highscoreNames[i + 1] = highscoreNames[i];
			}
			highscoreScores[newPos] = score;
			highscoreNames[newPos] = name;
			
			//Save all the highscores again...
			for (i=0; i<highscoreKeys.length ; i++)
			{
				SaveStore.putString(highscoreKeys[i], highscoreNames[i]);
				SaveStore.putInt(highscoreKeys[i]+"i", highscoreScores[i]);
			}
			
			SaveStore.saveAll();
			
			return true;
		}
		return false;
	}
	
	//Writes the default sound settings to the store
	public void saveSoundSettings()
	{
		int i;
		// Writes the default of 1 for both keys without calling saveAll.
		for (i=0; i<soundKeys.length ; i++)
		{
			SaveStore.putInt(soundKeys[i], soundDefaults[i]);
		}
	}

	//Counts the lines the text is wrapped into; if a word doesn't fit, the lines splitText writes before it
	public int countTextLines(String string, Font font, int maxWidth)
    {
		// Uses the same scan as splitText so that its result can size the arrays. A space ends a
		// candidate line, and once the text from the line start to that space is as wide as
		// maxWidth or wider, the line breaks at the previous space that fitted.
		int lines = 0;
		
		int lastMatchSpace = 0, lastMatchBreak = 0;
		
		// A newline counts a line unless it comes right at the line start, so blank lines add
		// nothing. A newline that is the last character does not move the line start.
		for (int i=0; i<string.length(); i++)
		{
			//Line-breaks
			if (string.charAt(i) == '\n')
			{
				//Don't get multiple lines just because of line-breaks...
				if (i != lastMatchBreak) lines++;
				
				//Don't get multiple lines just because of ending...
				if (i != string.length() - 1) lastMatchBreak = lastMatchSpace = i + 1;
			}
			
			if (string.charAt(i) == ' ')
			{
				if(i != lastMatchBreak)	//don't test, if no characters...
				{
					if (font.stringWidth(string.substring(lastMatchBreak, i)) < maxWidth)
					{
						lastMatchSpace = i;
					}
					else
					{
						//CHECK FOR ERROR
						if (lastMatchSpace == lastMatchBreak) return lines;
						
						// If no space fitted since the line start, counting has already stopped
						// with the lines so far. Otherwise the next line starts after the last
						// space that fitted. If the text up to this space is already too wide, the
						// count returns one more line.
						lastMatchBreak = lastMatchSpace + 1;
						lastMatchSpace = i;
						
						if (font.stringWidth(string.substring(lastMatchBreak, i)) > maxWidth) return lines + 1;
						lines++; //recount on next line
					}
				}
			}
		}
		
		//get last line...
		if (lastMatchBreak != string.length())
		{
			// The text left after the last break counts as one line, or two when it is wider than
			// maxWidth.
			if (font.stringWidth(string.substring(lastMatchBreak, string.length())) > maxWidth) lines++; //Recheck last line, if it's far to wide
			lines++; //New line for overflow
		}
		
		return lines;
    } 
	
	//Wraps the text into lines and their widths, returns the line count or 0 if a word doesn't fit
	public int splitText(String string, String[] stringList, int[] stringListWidths, Font font, int maxWidth)
    {
		// Uses the same scan as countTextLines, but stores each finished line and its width;
		// load() sizes both arrays with countTextLines' result.
		int lines = 0;
		
		int lastMatchSpace = 0, lastMatchBreak = 0;
		
		for (int i=0; i<string.length(); i++)
		{
			//Line-breaks
			if (string.charAt(i) == '\n')
			{
				//Don't get multiple lines just because of line-breaks...
				if ((i != lastMatchBreak)
				&& ((i - 1) != lastMatchBreak))
				{
					//At least get one line...
					stringList[lines] = string.substring(lastMatchBreak, i - 1); //FIXME: string hul...
					// The stored line runs from lastMatchBreak up to, but not including, i - 1. A
					// newline at the line start, or one character after it, stores nothing.
					stringListWidths[lines] = font.stringWidth(stringList[lines]);
					lines++;
				}
				
				//Don't get multiple lines just because of ending...
				if (i != string.length() - 1) lastMatchBreak = lastMatchSpace = i + 1;
			}
			
			if (string.charAt(i) == ' ')
			{
				if(i != lastMatchBreak)	//don't test, if no characters...
				{
					if (font.stringWidth(string.substring(lastMatchBreak, i)) < maxWidth)
					{
						lastMatchSpace = i;
					}
					else
					{
						//CHECK FOR ERROR
						if (lastMatchSpace == lastMatchBreak) return 0;
						
						// A full line runs from the line start to the last space that fitted, and
						// its width is kept for centring. The next line starts just after that
						// space. If the text up to the current space still does not fit, wrapping
						// gives up and returns 0.
						stringList[lines] = string.substring(lastMatchBreak, lastMatchSpace); //FIXME: string hul...
						stringListWidths[lines] = font.stringWidth(stringList[lines]);
						
						lastMatchBreak = lastMatchSpace + 1;
						lastMatchSpace = i;						
						lines++;
						
						if (font.stringWidth(string.substring(lastMatchBreak, i)) > maxWidth) return 0;
					}
				}
			}
		}
		
		//get last line...
		if (lastMatchBreak != string.length())
		{
			// A tail that is too wide is split once at the last space that fitted before the rest
			// is stored as the final line.
			if (font.stringWidth(string.substring(lastMatchBreak, string.length())) > maxWidth)
			{
				stringList[lines] = string.substring(lastMatchBreak, lastMatchSpace);
				stringListWidths[lines] = font.stringWidth(stringList[lines]);
				lastMatchBreak = lastMatchSpace + 1;
				lines++; //Overflow...
			}
			stringList[lines] = string.substring(lastMatchBreak, string.length());
			stringListWidths[lines] = font.stringWidth(stringList[lines]);
			lines++; //New line for last line
		}
		
		return lines;
    }

}
