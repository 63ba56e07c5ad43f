/*
 * Maps Nokia DirectGraphics calls onto a MIDP Graphics: polygons are filled into an alpha RGB
 * image, and rotations become Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API DirectUtils: wraps a MIDP 2 Graphics so that translucent
 * fills are blended through an RGB image with alpha.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Direct(g);
    }

    static class Direct implements DirectGraphics {
        private final Graphics g;

        Direct(Graphics g) {
            this.g = g;
        }

        public void setARGBColor(int argbColor) {
            g.setColor(argbColor & 0xFFFFFF);
        }

        /**
         * Fills the pixels whose centres lie inside the polygon (even-odd rule) with the colour,
         * keeping its alpha.
         */
        public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
                left = Math.min(left, xPoints[xOffset + i]);
                right = Math.max(right, xPoints[xOffset + i]);
                top = Math.min(top, yPoints[yOffset + i]);
                bottom = Math.max(bottom, yPoints[yOffset + i]);
            }
            int w = right - left, h = bottom - top;
            if (nPoints < 3 || w <= 0 || h <= 0) {
                return;
            }
            int[] rgb = new int[w * h];
            for (int y = 0; y < h; y++) {
                double cy = top + y + 0.5;
                for (int x = 0; x < w; x++) {
                    double cx = left + x + 0.5;
                    boolean inside = false;
                    for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                        int xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                        int xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                        if ((yi > cy) != (yj > cy) && cx < xi + (double) (xj - xi) * (cy - yi) / (yj - yi)) {
                            inside = !inside;
                        }
                    }
                    if (inside) {
                        rgb[y * w + x] = argbColor;
                    }
                }
            }
            g.drawImage(Image.createRGBImage(rgb, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Only 90, 180 and 270 rotate here. The Nokia API also accepts horizontal and vertical
         * flip flags in manipulation, which this stub ignores, drawing such images unturned.
         */
        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            int transform = Sprite.TRANS_NONE;
            if (manipulation == 90) {
                transform = Sprite.TRANS_ROT270;
            } else if (manipulation == 180) {
                transform = Sprite.TRANS_ROT180;
            } else if (manipulation == 270) {
                transform = Sprite.TRANS_ROT90;
            }
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }
}
