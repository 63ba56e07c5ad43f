/*
 * Holds a position, frame index, visibility and layer over an array of frame images, and draws the
 * current frame with its top-left corner at x, y. Copies share the image array. Drawing can be
 * culled against the screen or rotated in quarter turns through Nokia DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public int width, height;
	public int x, y;
	public int frame = 0;
	public int sequence;
	public Image[] frames;
	public boolean visible = true;	// default visible
	public int layer = 0;		// default layer
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public int getFrame() {
		return frame;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	/**
	 * Copies images, sequence and size only; position, frame, visibility and layer take their
	 * defaults.
	 */
	public Sprite(Sprite s) {
		frames = s.frames;
		sequence = s.sequence;
		width = s.width;
		height = s.height;
	}
	
	public Sprite() {
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void setFrame(int f) {
		frame = f;
	}
	
	public Sprite copy() {
		Sprite r = new Sprite();
		r.width = width;
		r.height = height;
		r.sequence = sequence;
		// Images dürfen ohne copy verwende werden,
		// da sie ohnehin konstant sind.
		r.frames = frames;
		return r;
	}
	
	public void setLayer(int layer) {
		this.layer = layer;
	}
	
	public int getLayer() {
		return layer;
	}
	
	public void draw(Graphics g) {
		if (!visible) {
			return;
		}
		g.drawImage(frames[frame], x, y, Graphics.LEFT + Graphics.TOP);
	}
	
	public void drawIfOnScreen(Graphics g) {
		// Draws only when the bounding box overlaps the screen.
		if (visible && ((x + width > 0) && (x < HugoIceCave.screenWidth) && (y + height > 0) && (y < HugoIceCave.screenHeight))) {
			g.drawImage(frames[frame], x, y, Graphics.LEFT + Graphics.TOP);
		}
	}
	
	public void drawRotated(Graphics g, int transform) {
		if (!visible) {
			return;
		}
		// Only the low two bits count, e.g. 6 & 3 = 2 gives 180 degrees; without DirectGraphics a
		// rotated draw does nothing.
		if ((transform & 3) == 0) {
			g.drawImage(frames[frame], x, y, Graphics.LEFT + Graphics.TOP);
		} else {
			DirectGraphics d = DirectUtils.getDirectGraphics(g);
			if (d != null) {
				d.drawImage(frames[frame], x, y, 0, 90 * (transform & 3));
			}
		}
	}
}
