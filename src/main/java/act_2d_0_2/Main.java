/*
 * Starts the game once by creating a GameCanvas, showing it and running it on its own thread;
 * later startApp calls do nothing because canvas is already set.
 */
package act_2d_0_2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
   static Display display;
   static GameCanvas canvas = null;
   static Main instance = null;

   protected void startApp() {
      if (canvas == null) {
         instance = this;
         canvas = new GameCanvas();
         display = Display.getDisplay(this);
         display.setCurrent(canvas);
         Thread thread = new Thread(canvas);
         thread.start();
      }

   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      display.setCurrent(null);
      this.notifyDestroyed();
   }
}
