package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API DirectGraphics: the drawing calls the game makes with
 * colours that carry an alpha byte, and rotated images.
 */
public interface DirectGraphics {

    public void setARGBColor(int argbColor);

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    /**
     * manipulation is a counter-clockwise rotation of 0, 90, 180 or 270 degrees.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
