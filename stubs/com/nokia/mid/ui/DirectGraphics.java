/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. Only the
 * members the game calls are here, drawn through MIDP's own Graphics: the 0x2000 horizontal flip
 * becomes Sprite.TRANS_MIRROR, and triangles take the RGB part of their ARGB colour (MIDP
 * Graphics has no alpha).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
   private final Graphics g;

   DirectGraphics(Graphics g) {
      this.g = g;
   }

   public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
      int transform = (manipulation & 0x2000) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
      this.g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
   }

   public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
      int color = this.g.getColor();
      this.g.setColor(argb & 0xffffff);
      this.g.fillTriangle(x1, y1, x2, y2, x3, y3);
      this.g.setColor(color);
   }

   public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb) {
      int color = this.g.getColor();
      this.g.setColor(argb & 0xffffff);
      this.g.drawLine(x1, y1, x2, y2);
      this.g.drawLine(x2, y2, x3, y3);
      this.g.drawLine(x3, y3, x1, y1);
      this.g.setColor(color);
   }
}
