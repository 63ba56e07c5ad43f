/*
 * Runs an intro overlay whose state is held entirely in static fields. It has three parts: a
 * translucent box that grows from its centre and shrinks back to it, an overlay sprite that
 * wobbles sideways and eases between vertical steps, and a banner that slides in from the lower
 * right. The banner blinks, pulses a bank sprite with a sound and can show word-wrapped scrolling
 * text in a bubble. initIntro loads sprites and lays out the banner, update advances every
 * animation by one tick, and drawFrame, drawOverlay and drawBanner render the result. A box
 * requested while another is visible is queued, and it opens only after the current one has
 * closed.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class IntroScreen {
	/**
	 * Box lifecycle runs HIDDEN, OPENING, OPEN, CLOSING, HIDDEN; only the two moving states use
	 * progress.
	 */
	public static final int STATE_HIDDEN = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_CLOSING = 2;
	public static final int STATE_OPEN = 3;
	
	/**
	 * Added to progress on every update in both OPENING and CLOSING.
	 */
	public static final int SLIDE_STEP = 30;
	
	public static int state;
	/**
	 * Set when a box is requested while one is visible; update opens the queued box once the state
	 * has returned to HIDDEN.
	 */
	public static boolean queued;
	public static int [] queuedCenter = { 0, 0 };
	public static int [] queuedSize = { 0, 0 };
	public static int queuedContent;
	public static boolean queuedBobbing;
	public static int [] center = { 0, 0 };
	public static int [] size = { 0, 0 };
	/**
	 * size is interpolated each update from startSize toward targetSize; for closing, targetSize
	 * is zeroed and the interpolation shrinks from startSize.
	 */
	public static int [] targetSize = { 0, 0 };
	/**
	 * Top-left corner of the box at its full target size, not its current size, so the overlay
	 * sprite is placed as if the box were already open.
	 */
	public static int [] origin = { 0, 0 };
	public static int [] startSize = { 0, 0 };
	public static int boxContent;
	public static int progress;
	
	public static boolean bobbing;
	public static Sprite overlaySprite = null;
	public static int [] overlayOffset = { 0, 0 };
	/**
	 * setPos and setMaxScroll store their values here while the box is visible; the next OPENING
	 * update applies both pending values together.
	 */
	public static boolean pendingChange;
	public static int pendingMaxScroll;
	public static int pendingPos;
	/**
	 * Pixel offset of the overlay that update eases toward pos * stepWidth by scrollSpeed per
	 * tick.
	 */
	public static int scrollOffset;
	public static int stepWidth;
	public static int maxPos;
	public static int pos;
	public static int bobIndex;
	public static int scrollSpeed;
	public static boolean scrolling;
	
	/**
	 * Horizontal offsets added to the overlay's x, one entry per update while bobbing; bobIndex
	 * wraps around all 14 entries.
	 */
	public static final int BOB_TABLE[] = {
		0, 2, 3, 4, 4, 3, 2, 0, -2, -3, -4, -4, -3, -2
	};
	
	// ---- Hugo banner ----
	
	public static boolean bannerActive;
	public static boolean bannerShowing;
	public static boolean bannerPersistent;
	public static boolean bannerHasText;
	public static boolean bannerTextDone;
	public static int blinkCountdown;
	public static int blinkFrames;
	public static int bannerTimer;
	/**
	 * The banner eases from bannerStart to bannerTarget while sliding in and back again while
	 * sliding out.
	 */
	public static int [] bannerTarget = { 0, 0 };
	public static int [] bannerStart = { 0, 0 };
	public static int bannerSlide;
	public static int [] bannerPos = { 0, 0 };
	public static boolean arrowActive;
	public static int arrowFrame,
					   arrowDelay,
					   arrowRepeats,
					   arrowInterval,
					   spareCounter,
					   bannerTextTimer;
	public static int [] arrowPos = { 0, 0 };
	public static int arrowSlide;
	public static int [] arrowShownPos = { 0, 0 };
	public static int [] arrowHiddenPos = { 0, 0 };
	public static int [] bubblePos = { 0, 0 };
	
	public static final int HIDDEN_OFFSET = -10;
	public static final int BANNER_SLIDE_SPEED = 7;
	public static final int ARROW_SLIDE_SPEED = 17;
	public static final int BLINK_BASE_DELAY = 20;
	public static final int BUBBLE_MARGIN = 10;
	/**
	 * Position of the blink sprite relative to the banner's top-left corner.
	 */
	public static final int BLINK_OFFSET[] = { 30, 42 };
	
	// ---- Text scrolling ----
	
	public static int
		textX = 14,
		textY = 93,
		textWidth = 60,
		textHeight = 75;
	/**
	 * Counts wrapped rows, not words; it drives the scroll limit and whether the arrows are drawn.
	 */
	public static int lineCount;
	public static int maxTextScroll;
	public static int minTextScroll;
	/**
	 * One entry per word, each keeping its trailing space so stringWidth includes the gap.
	 */
	public static String lines[];
	public static int lineX[];
	public static int lineWidth[];
	public static int lineY[];
	/**
	 * 0 shows the first row at the top; scrollTextUp lowers it to -minTextScroll to reveal later
	 * rows.
	 */
	public static int textScroll = 0;
	
	// ---- Sprites ----
	
	public static Sprite hugoSprite = null;
	public static Sprite blinkSprite = null;
	public static Sprite bankSprite = null;
	public static Sprite arrowSprite = null;
	public static Sprite bubbleSprite = null;
	
	// --------------------------------------------------------------------
	
	public static void initIntro() {
		// Resets box and scroll state and loads the banner sprites; call it once before update or
		// any draw method.
		state = STATE_HIDDEN;
		queued = false;
		size[0] = size[1] = 0;
		boxContent = 0;
		scrollOffset = bobIndex = pos = maxPos = 0;
		stepWidth = 20;
		bobbing = false;
		scrollSpeed = 6;
		
		hugoSprite = ResourceManager.getSprite("introHugo.kspr");
		blinkSprite = ResourceManager.getSprite("introBlink.kspr");
		bankSprite = ResourceManager.getSprite("introBank.kspr");
		arrowSprite = ResourceManager.getSprite("introArrow.kspr");
		bubbleSprite = ResourceManager.getSprite("introBubble.kspr");
		
		// When any sprite fails to load, the banner layout below is skipped.
		if (   (hugoSprite == null)
			|| (blinkSprite == null)
			|| (bankSprite == null)
			|| (arrowSprite == null)
			|| (bubbleSprite == null)
		) {
			return;
		} else {
			bannerTarget[0] = HugoIceCave.screenWidth - hugoSprite.width;
			bannerTarget[1] = HugoIceCave.screenHeight - hugoSprite.height;
			// The banner starts a quarter of its width right of where it ends.
			bannerStart[0] = bannerTarget[0] + (hugoSprite.width >> 2);
			bannerStart[1] = HugoIceCave.screenWidth;
			bannerPos[0] = bannerStart[0];
			bannerPos[1] = bannerStart[1];
			arrowShownPos[0] = bannerTarget[0];
			// Leaves three quarters of the bank sprite visible, e.g. a height of 40 gives 40 - 10
			// = 30 pixels above the bottom edge.
			arrowShownPos[1] =
				(HugoIceCave.screenHeight  -  (bankSprite.height
										  -  (bankSprite.height >> 2)));
			arrowHiddenPos[0] = bannerTarget[0];
			arrowHiddenPos[1] = HugoIceCave.screenHeight;
			bubblePos[0] = 0;
			bubblePos[1] =
				(  HugoIceCave.screenHeight
				 - bubbleSprite.height
				 - BUBBLE_MARGIN);
			bannerShowing = bannerActive = false;
			bannerPersistent = bannerHasText = false;
			blinkFrames = 0;
			// Also reset by showBanner, which only sets bannerTimer when its timer argument is
			// non-zero.
			bannerTimer = -1;
		}
	}
	
	// --------------------------------------------------------------------
	
	public static boolean isScrolling() {
		return scrolling;
	}
	
	public static void setScrollSpeed(int s) {
		scrollSpeed = s;
	}
	
	public static void setOverlayOffset(int x, int y) {
		overlayOffset[0] = x;
		overlayOffset[1] = y;
	}
	
	public static void setStepWidth(int s) {
		stepWidth = s;
	}
	
	public static void setBobbing(boolean b) {
		bobbing = b;
	}
	
	/**
	 * Changing the limit is deferred while a box is visible so the layout of the current box stays
	 * consistent.
	 */
	public static void setMaxScroll(int ms) {
		if (state == STATE_HIDDEN) {
			maxPos = ms;
			pendingChange = false;
		} else {
			pendingChange = true;
			pendingMaxScroll = ms;
		}
	}
	
	public static void setOverlaySprite(Sprite overlay) {
		overlaySprite = overlay;
	}
	
	public static int getPos() {
		return pos;
	}
	
	/**
	 * Applied immediately only when hidden, jumping scrollOffset without easing; otherwise it is
	 * deferred like setMaxScroll.
	 */
	public static void setPos(int p) {
		if (state == STATE_HIDDEN) {
			pos = p;
			scrollOffset = pos * stepWidth;
		} else {
			pendingChange = true;
			pendingPos = p;
		}
	}
	
	/**
	 * Changes only the target step; scrollOffset eases toward it in update, and only while bobbing
	 * without an active banner.
	 */
	public static void stepForward() {
		pos++;
		if (pos >= maxPos)
			pos = maxPos;
	}
	
	public static void stepBack() {
		pos--;
		if (pos < 0)
			pos = 0;
	}
	
	// --------------------------------------------------------------------
	
	public static boolean isOpen() {
		return state == STATE_OPEN;
	}
	
	public static int getProgress() {
		return progress;
	}
	
	// ---- Text scrolling ----
	
	public static void scrollTextDown() {
		textScroll += 3;
		if (textScroll > maxTextScroll)
			textScroll = maxTextScroll;
	}
	
	/**
	 * Moves 3 pixels per call and clamps, so a text 21 pixels too tall needs 7 calls to reach the
	 * end.
	 */
	public static void scrollTextUp() {
		textScroll -= 3;
		if (textScroll < -minTextScroll)
			textScroll = -minTextScroll;
	}
	
	// --------------------------------------------------------------------
	
	public static int getState() {
		return state;
	}
	
	public static int getContent() {
		return boxContent;
	}
	
	public static int getOriginX() {
		return origin[0];
	}
	
	public static int getOriginY() {
		return origin[1];
	}
	
	/**
	 * From HIDDEN the new box starts opening at once; from any other state it is queued and the
	 * current box closes first.
	 */
	public static void transitionTo(int cX, int cY,
									int w, int h,
									int content,
									boolean b
	) {
		switch (state) {
			case STATE_HIDDEN:
				startSize[0] = size[0];
				startSize[1] = size[1];
				queued = false;
				state = STATE_OPENING;
				center[0] = cX;
				center[1] = cY;
				targetSize[0] = w;
				targetSize[1] = h;
				boxContent = content;
				origin[0] = cX - (w >> 1);
				origin[1] = cY - (h >> 1);
				progress = 0;
				bobbing = b;
				break;
			
			// Starts closing from the current size, even when the box is only partly open.
			default:
				queued = true;
				state = STATE_CLOSING;
				queuedCenter[0] = cX;
				queuedCenter[1] = cY;
				queuedSize[0] = w;
				queuedSize[1] = h;
				queuedContent = content;
				queuedBobbing = b;
				startSize[0] = size[0];
				startSize[1] = size[1];
				targetSize[0] = targetSize[1] = 0;
				progress = 0;
				break;
		}
	}
	
	/**
	 * Clears any queued box, so nothing opens after this close finishes.
	 */
	public static void close() {
		queued = false;
		state = STATE_CLOSING;
		startSize[0] = size[0];
		startSize[1] = size[1];
		targetSize[0] = targetSize[1] = 0;
		progress = 0;
	}
	
	/**
	 * Writes x, y, width and height of the current box into a four-element array; width is twice
	 * size >> 1, so a size of 101 gives 100.
	 */
	public static boolean fillBounds(int [] b) {
		if ((b == null) || (b.length != 4))
			return false;
		
		b[0] = center[0] - (size[0] >> 1);
		b[1] = center[1] - (size[1] >> 1);
		b[2] = center[0] + (size[0] >> 1) - b[0];
		b[3] = center[1] + (size[1] >> 1) - b[1];
		
		return true;
	}
	
	/**
	 * Splits the text at spaces, wraps words into rows no wider than textWidth using the small
	 * system font, and then centres each row.
	 */
	public static void setText(String s) {
		int i, j, x, y;
		int numWords = 0;
		
		lineCount = 0;
		
		// Wort-Count
		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ' ')
				numWords++;
		}
		numWords++;
		
		lines = new String[numWords];
		lineX = new int[numWords];
		lineWidth = new int[numWords];
		lineY = new int[numWords];
		
		// Woerter extrahieren
		j = 0;
		String word = "";
		for (i=0; i < s.length(); i++) {
			word += s.charAt(i);
			if (s.charAt(i) == ' ') {
				lines[j++] = word;
				word = "";
			}
		}
		lines[j++] = word;
		
		// Zweidimensionale Positionen errechnen
		x = y = 0;
		Font f = Font.getFont(Font.FACE_SYSTEM,
							  Font.STYLE_PLAIN,
							  Font.SIZE_SMALL
							  );
		// A word that would pass the right edge starts a new row one font height lower.
		for (i = 0; i < lines.length; i++) {
			if (x + f.stringWidth(lines[i]) > textWidth) {
				x = 0;
				y += f.getHeight();
			}
			
			lineX[i] = x;
			lineY[i] = y;
			lineWidth[i] = f.stringWidth(lines[i]);
			x += f.stringWidth(lines[i]);
		}
		
		// Zentrieren
		i = 0;
		j = 0;
		// Groups consecutive words that share a row y, sums their widths and shifts the row right
		// by half the free space, e.g. a 40-pixel row in 60 moves 10.
		while (i < lines.length) {
			x = i;
			while (lineY[i] == lineY[x]) {
				i++;
				if (i >= lines.length)
					break;
			}
			for (j = x, y = 0; j < i; j++) {
				y += lineWidth[j];
			}
			for (j = x; j < i; j++) {
				lineX[j] += (textWidth - y)/2;
			}
			lineCount++;
		}
		
		maxTextScroll = 0;
		// Positive when the text is taller than the box, e.g. 8 rows of 12 pixels in 75 gives 21;
		// 0 when it fits.
		minTextScroll = Math.max(0, (lineCount * f.getHeight()) - textHeight);
		textScroll = 0;
	}
	
	// ---- Hugo banner ----
	
	public static void showBanner(int timer,
								  String
								  text,
								  int numArrows,
								  int arrowDelay,
								  int arrowDuration,
								  int textTimer
	) {
		// Ignored while a banner is active, including while it is still sliding out.
		if (!bannerActive) {
			if (timer == 0) {
				bannerPersistent = true;
			} else {
				bannerPersistent = false;
				bannerTimer = timer;
			}
			bannerActive = true;
			bannerShowing = true;
			bannerSlide = 0;
			arrowSlide = 0;
			if (text.length() > 0) {
				bannerHasText = true;
				bannerTextTimer = textTimer;
				setText(text);
			} else {
				bannerHasText = false;
			}
			arrowRepeats = numArrows;
			IntroScreen.arrowDelay = arrowDelay;
			arrowInterval = arrowDuration;
			bannerTextDone = false;
			// The remainder of % 10 lies in -9..9, so the first blink comes after 11 to 29
			// updates.
			blinkCountdown =
				  BLINK_BASE_DELAY
				+ (HugoIceCave.random.nextInt() % 10);
		}
	}
	
	public static void hideBanner() {
		bannerShowing = false;
		arrowActive = false;
		arrowFrame = -1;
		arrowRepeats = arrowDelay = 0;
		bannerHasText = bannerTextDone = false;
		lines = null;
		lineX = null;
		lineWidth = null;
		lineY = null;
	}
	
	public static boolean isBannerActive() {
		return bannerActive;
	}
	
	// --------------------------------------------------------------------
	
	public static void update() {
		boolean animationInProgress;
		int delta_x;
		int delta_y;
		
		// ---- Transition state ----
		
		switch (state) {
			case STATE_HIDDEN:
				// Starts the box that was queued by transitionTo once the previous box has fully
				// closed.
				if (queued) {
					startSize[0] = size[0];
					startSize[1] = size[1];
					center[0] = queuedCenter[0];
					center[1] = queuedCenter[1];
					targetSize[0] = queuedSize[0];
					targetSize[1] = queuedSize[1];
					boxContent = queuedContent;
					origin[0] = center[0] - (targetSize[0] >> 1);
					origin[1] = center[1] - (targetSize[1] >> 1);
					bobbing = queuedBobbing;
					state = STATE_OPENING;
					progress = 0;
				}
				break;
				
			case STATE_OPENING:
				// Applying pending values only when opening keeps pos and maxPos fixed while a box
				// is visible.
				if (pendingChange) {
					pos = pendingPos;
					scrollOffset = pos * stepWidth;
					maxPos = pendingMaxScroll;
					pendingChange = false;
				}
				// progress is in 1/256 units; at 30 per update a transition takes 9 updates.
				progress += SLIDE_STEP;
				if (progress < 256) {
					// Example: from 0 to 100 at progress 30, the size becomes 3000 >> 8 = 11.
					delta_x = targetSize[0] - startSize[0];
					delta_y = targetSize[1] - startSize[1];
					delta_x *= progress;
					delta_y *= progress;
					size[0] = startSize[0] + (delta_x >> 8);
					size[1] = startSize[1] + (delta_y >> 8);
				} else {
					size[0] = targetSize[0];
					size[1] = targetSize[1];
					state = STATE_OPEN;
				}
				break;
				
			case STATE_CLOSING:
				progress += SLIDE_STEP;
				if (progress < 256) {
					// Shrinks linearly toward zero, e.g. 100 at progress 128 gives 100 - 50 = 50.
					delta_x = startSize[0] * progress;
					delta_y = startSize[1] * progress;
					size[0] = startSize[0] - (delta_x >> 8);
					size[1] = startSize[1] - (delta_y >> 8);
				} else {
					size[0] = size[1] = 0;
					state = STATE_HIDDEN;
				}
				break;
			
			case STATE_OPEN:
				break;
		}
		
		// ---- Bobbing overlay sprite ----
		
		if (bobbing && !bannerActive) {
			int v;
			bobIndex++;
			if (bobIndex >= BOB_TABLE.length)
				bobIndex = 0;
			v = pos * stepWidth;
			if (scrollOffset != v) {
				if (v > scrollOffset)
					scrollOffset += scrollSpeed;
				else
					scrollOffset -= scrollSpeed;
				v = scrollOffset - v;
				if (v < 0)
					v = -v;
				// Snaps once within one speed step, e.g. a target of 40 at speed 6 steps 30 to 36,
				// which lies 4 away and then snaps to 40.
				if (v < scrollSpeed) {
					scrollOffset = pos * stepWidth;
					scrolling = false;
				} else {
					scrolling = true;
				}
			}
		}
		
		// ---- Hugo banner ----
		
		if (bannerActive) {
			animationInProgress = false;
			
			// Slide in hugo-banner
			if (bannerShowing) {
				// bannerSlide runs 0..48 in steps of 7, so sliding in takes 7 updates;
				// bannerActive is cleared only once sliding out reaches 0.
				if (bannerSlide != 48) {
					animationInProgress = true;
					bannerSlide += BANNER_SLIDE_SPEED;
					if (bannerSlide > 48)
						bannerSlide = 48;
				}
			} else {
				if (bannerSlide > 0) {
					animationInProgress = true;
					bannerSlide -= BANNER_SLIDE_SPEED;
					if (bannerSlide <= 0) {
						bannerSlide = 0;
						bannerActive = false;
					}
				}
			}
			
			if (animationInProgress) {
				int p;
				// Ease-out curve where (48 - slide)^2 / 9 runs from 256 down to 0, e.g. a slide of
				// 7 gives 256 - 186 = 70.
				p = 256 - (  (48
							  - bannerSlide)
						   * (48
							  - bannerSlide)
						   ) / 9;
				delta_x = bannerTarget[0] - bannerStart[0];
				delta_y = bannerTarget[1] - bannerStart[1];
				bannerPos[0] = bannerStart[0] + ((delta_x * p) >> 8);
				bannerPos[1] = bannerStart[1] + ((delta_y * p) >> 8);
			}
			
			// Slide in the arrow
			animationInProgress = false;
			if (arrowActive) {
				if (arrowSlide != 48) {
					animationInProgress = true;
					arrowSlide += ARROW_SLIDE_SPEED;
					if (arrowSlide > 48)
						arrowSlide = 48;
				}
			} else {
				if (arrowSlide > 0) {
					animationInProgress = true;
					arrowSlide -= ARROW_SLIDE_SPEED;
					if (arrowSlide < 0) {
						arrowSlide = 0;
					}
				}
			}
			
			if (animationInProgress) {
				int p;
				p = 256 - (  (  48
							  - arrowSlide)
						   * (48
							  - arrowSlide)
						   ) / 9;
				delta_x = arrowShownPos[0] - arrowHiddenPos[0];
				delta_y = arrowShownPos[1] - arrowHiddenPos[1];
				arrowPos[0] = arrowHiddenPos[0] + ((delta_x * p) >> 8);
				arrowPos[1] = arrowHiddenPos[1] + ((delta_y * p) >> 8);
			}
			
			// A timed banner hides after its count drops below zero; the slide-out continues on
			// later updates.
			if (!bannerPersistent) {
				bannerTimer--;
				if (bannerTimer < 0) {
					hideBanner();
				}
			}
			
			// blinkFrames is set to 3 and counts down; drawBanner shows the blink sprite while it
			// is positive.
			blinkFrames--;
			blinkCountdown--;
			if (blinkCountdown < 0) {
				blinkFrames = 3;
				blinkCountdown =
					  BLINK_BASE_DELAY
					+ (HugoIceCave.random.nextInt() % 10);
			}
			
			arrowFrame--;
			arrowDelay--;
			// The first expiry only slides the bank sprite in; later expiries pulse it, play the
			// sound and use up one repeat, and at zero repeats it slides out.
			if (arrowDelay < 0) {
				if (arrowRepeats == 0) {
					arrowActive = false;
				} else {
					if (!arrowActive) {
						arrowActive = true;
						arrowDelay = arrowInterval;
					} else {
						arrowFrame = 2;
						SoundManager.playIntro();
						arrowDelay = arrowInterval;
						arrowRepeats--;
					}
				}
			}
			
			// The bubble text appears only after textTimer updates have passed.
			if (bannerHasText) {
				bannerTextTimer--;
				if (bannerTextTimer < 0) {
					bannerTextDone = true;
				}
			}
		}
	}
	
	// --------------------------------------------------------------------
	
	public static boolean drawFrame(Graphics g) {
		// Returns false when there is nothing to draw.
		if ((g == null) || (state == STATE_HIDDEN)) {
			return false;
		}
		
		DirectGraphics d = DirectUtils.getDirectGraphics(g);
		
		// Uses half sizes on both sides, matching fillBounds.
		int l = center[0] - (size[0] >> 1);
		int r = center[0] + (size[0] >> 1);
		int t = center[1] - (size[1] >> 1);
		int b = center[1] + (size[1] >> 1);
		
		int [] x = { l,
		             r,
		             r,
		             l
		}, y = { t,
		         t,
		         b,
		         b
		};
		
		g.setColor(0, 0, 0);
		// The outline sits one pixel outside the filled area.
		g.drawRect(l-1, t-1, r-l+1, b-t+1);
		d.setARGBColor(0x60303030);
		if (d != null) {
			d.fillPolygon(x, 0,
						  y, 0,
						  4,
						  0x60303030
			);
		} else {
			g.fillRect(l, t, r-l, b-t);
		}
		
		// Leaves the clip at the box so following content drawing stays inside; drawOverlay resets
		// it.
		g.setClip(l, t, r-l, b-t);
		
		return true;
	}
	
	public static void drawOverlay(Graphics g) {
		if ((g == null) || (state == STATE_HIDDEN)) {
			return;
		}
		
		if (  bobbing
			 && (overlaySprite != null)
			 && !bannerActive
			 )
		{
			// x adds the bob offset, and y adds the eased scroll offset.
			overlaySprite.setPosition(
				  origin[0] + overlayOffset[0] + BOB_TABLE[bobIndex],
				  origin[1] + overlayOffset[1] + scrollOffset
			);
			overlaySprite.setFrame(0);
			overlaySprite.draw(g);
		}
		
		// Restores the full-screen clip that drawFrame narrowed.
		g.setClip(0,
				  0,
				  HugoIceCave.screenWidth,
				  HugoIceCave.screenHeight
		);
	}
	
	/**
	 * Draws nothing until showBanner has run; drawing order puts the blink over the banner and the
	 * bank sprite last.
	 */
	public static void drawBanner(Graphics g) {
		if (bannerActive) {
			hugoSprite.setPosition(bannerPos[0], bannerPos[1]);
			hugoSprite.draw(g);
			if (blinkFrames > 0) {
				blinkSprite.setPosition(bannerPos[0] + BLINK_OFFSET[0],
										bannerPos[1] + BLINK_OFFSET[1]
				);
				blinkSprite.draw(g);
			}
			
			// hideBanner clears bannerHasText together with the line arrays, so drawText is not
			// reached after they are dropped.
			if (bannerHasText && bannerTextDone) {
				bubbleSprite.setPosition(bubblePos[0], bubblePos[1]);
				bubbleSprite.draw(g);
				drawText(g);
			}
				
			// Frame 1 shows while arrowFrame is positive, which covers two updates after each
			// pulse.
			if (arrowSlide > 0) {
				bankSprite.setPosition(arrowPos[0], arrowPos[1]);
				if (arrowFrame > 0) {
					bankSprite.setFrame(1);
				} else {
					bankSprite.setFrame(0);
				}
				bankSprite.draw(g);
			}
		}
	}
	
	/**
	 * Draws the wrapped words offset by textScroll, fades them near the edges and adds scroll
	 * arrows when the text is taller than the box.
	 */
	public static void drawText(Graphics g) {
		if (g == null)
			return;
		
		int y;
		
		Font f = Font.getFont(Font.FACE_SYSTEM,
							  Font.STYLE_PLAIN,
							  Font.SIZE_SMALL
		);
		g.setFont(f);
		// Allows 10 pixels above and below the box so fading rows stay partly visible.
		g.setClip(0, textY - 10, 176, textHeight + 20);
		
		for (int i = 0; i < lines.length; i++) {
			y = lineY[i] + textScroll;
			
			// Fade lines towards white near the top and bottom edge
			g.setColor(0, 0, 0);
			int x;
			// Above the top the gray runs from black to white over 10 pixels, e.g. y = -4 gives 4
			// * 255 / 10 = 102.
			if (y < 0) {
				x = y + 10;
				if (x <= 0)
					x = 0;
				x = 10 - x;
				g.setColor(x * 0xff/10, x * 0xff/10, x * 0xff/10);
			}
			// Below textHeight - 10 the same fade applies, e.g. y = 70 in 75 gives 5 steps, 127.
			if (y > textHeight - 10) {
				x = y - (textHeight - 10);
				if (x <= 0)
					x = 0;
				if (x > 10)
					x = 10;
				g.setColor(x * 0xff/10, x * 0xff/10, x * 0xff/10);
			}
			
			g.drawString(lines[i],
						 textX + lineX[i],
						 textY + lineY[i] + textScroll,
						 Graphics.LEFT + Graphics.TOP
			);
		}
		
		g.setClip(0, 0, HugoIceCave.screenWidth, HugoIceCave.screenHeight);
		
		// The lower arrow (frame 0) shows while later rows remain hidden, and the upper arrow
		// (frame 1) shows once the text has scrolled.
		if (lineCount*f.getHeight() > textHeight) {
			arrowSprite.setFrame(0);
			arrowSprite.setPosition(
				textX + ((textWidth - arrowSprite.width)/2),
				7 + textY + textHeight + 2
			);
			if (textScroll > -minTextScroll)
				arrowSprite.draw(g);

			arrowSprite.setFrame(1);
			arrowSprite.setPosition(
				textX + ((textWidth - arrowSprite.width)/2),
				-7 + textY - arrowSprite.height - 2
			);
			if (textScroll < maxTextScroll)
				arrowSprite.draw(g);
		}
	}
}
