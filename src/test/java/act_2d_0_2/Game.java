package act_2d_0_2;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator headless, once a JVM, and plays it through its key handlers:
 * live, while the game's own thread runs, or frame by frame once stop() has halted its updates.
 */
final class Game {
   static GameCanvas canvas;
   static Thread thread;

   static GameCanvas start() throws Exception {
      if (canvas == null) {
         Headless.main(new String[] {"--appclassloader", "system", "act_2d_0_2.Main"});
         canvas = Main.canvas;
         await("the game's thread", () -> (thread = gameThread()) != null);
      }
      return canvas;
   }

   private static Thread gameThread() {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
         for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().equals(GameCanvas.class.getName()) && e.getMethodName().equals("run")) {
               return t;
            }
         }
      }
      return null;
   }

   static void await(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 15000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what);
         }
         Thread.yield();
      }
   }

   static void awaitScreen(int screenState) {
      await("screen " + screenState, () -> GameCanvas.screenState == screenState);
   }

   /** Presses and releases a key, each held until a frame has read it. */
   static void press(int key) {
      canvas.keyPressed(key);
      frame();
      canvas.keyReleased(key);
      frame();
   }

   private static void frame() {
      if (GameCanvas.running) {
         await("a frame to read the keys", () -> GameCanvas.prevKeys == GameCanvas.keyState);
      } else {
         frames(1);
      }
   }

   /** Holds a key for a number of frames, then releases it, frame by frame. */
   static void hold(int key, int count) {
      canvas.keyPressed(key);
      frames(count);
      canvas.keyReleased(key);
      frames(1);
   }

   /** Runs frames on this thread, as the game's loop does, once stop() has halted it. */
   static void frames(int count) {
      for (int i = 0; i < count; i++) {
         canvas.readKeys();
         canvas.updateGame();
      }
   }

   /** Halts the loop's updates and waits until its thread is out of them. */
   static void stop() {
      GameCanvas.running = false;
      await("the loop to halt", () -> {
         for (StackTraceElement e : thread.getStackTrace()) {
            if (e.getMethodName().matches("readKeys|updateGame|repaint|serviceRepaints")) {
               return false;
            }
         }
         return true;
      });
   }

   static Actor player() {
      return GameCanvas.actors[0];
   }

   /** Puts the player 40 to the left of an actor, facing it, 6 nearer in depth. */
   static Actor facing(int slot) {
      Actor target = GameCanvas.actors[slot];
      player().posX = target.posX - 40;
      player().posZ = target.posZ - 6;
      player().facing = 1;
      return target;
   }

   /** Leaves only the player and the given slots in the stage. */
   static void alone(int... slots) {
      for (int i = 1; i < GameCanvas.actors.length; i++) {
         GameCanvas.actors[i].state = -1;
         GameCanvas.actors[i].started = false;
      }
      for (int slot : slots) {
         GameCanvas.actors[slot].state = 0;
      }
   }

   static void untilPlayerIdle() {
      for (int i = 0; i < 100 && player().state != 0; i++) {
         frames(1);
      }
   }

   /** Defeats an enemy of the given drop pattern, as a hit does, and waits for its item. */
   static Actor drop(int slot, int pattern) {
      Actor item = GameCanvas.actors[slot];
      item.pattern = pattern;
      item.health = 0;
      item.state = 2;
      for (int i = 0; i < 200 && item.type != -7; i++) {
         frames(1);
      }
      return item;
   }

   /** Drops an item and walks the player onto it. */
   static void pickUp(int slot, int pattern) {
      walkOnto(drop(slot, pattern));
   }

   static void walkOnto(Actor item) {
      player().posX = item.posX - 20;
      player().posZ = item.posZ;
      hold(GameCanvas.KEY_NUM6, 2);
      assertEquals(-1, item.state);
   }

   /** What paint draws now, read back as RGB. */
   static int[] paint() {
      Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
      canvas.paint(image.getGraphics());
      int[] rgb = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
      image.getRGB(rgb, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      for (int i = 0; i < rgb.length; i++) {
         rgb[i] &= 0xffffff;
      }
      return rgb;
   }

   static int at(int[] screen, int x, int y) {
      return screen[y * GameCanvas.screenWidth + x];
   }

   /** From any screen to the menu, by the keys a player would press. */
   static void menu() throws Exception {
      start();
      await("the title", () -> GameCanvas.screenState != 4);
      if (GameCanvas.screenState == 1) {
         press(-7);
      }
      if (GameCanvas.screenState == 0x0a) {
         cursor(2);
         press(GameCanvas.KEY_NUM5);
      } else if (GameCanvas.screenState != 6) {
         press(-7);
      }
      awaitScreen(6);
   }

   /** Moves a menu's cursor left to the given entry. */
   static void cursor(int entry) {
      while (GameCanvas.menuCursor != entry) {
         press(GameCanvas.KEY_NUM4);
      }
   }

   /** A new game at stage 1, chosen from the menu, then halted for frame-by-frame play. */
   static void play() throws Exception {
      start();
      if (GameCanvas.running) {
         menu();
         cursor(0);
         press(GameCanvas.KEY_NUM5);
         awaitScreen(1);
         stop();
      } else {
         GameCanvas.screenState = 3;
         frames(2);
      }
      GameCanvas.random = new Random(1);
   }
}
