/*
 * Walks the menus of the one MicroEmulator run that Game.start() launches, while the game's own
 * thread keeps running. Each step therefore waits on GameCanvas statics through Game.await instead
 * of stepping frames. The tests run in name order, and each carries on from the screen the one
 * before it left. Exit comes last because it ends the game's thread.
 */
package act_2d_0_2;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 1 to 5, played in order as a player meets them: the splash and title come once a run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
   @Test
   public void job1_startShowsSplashThenTitle() throws Exception {
      GameCanvas canvas = Game.start();
      Game.await("the canvas to show", canvas::isShown);
      assertEquals(4, GameCanvas.screenState);
      assertNotNull(canvas.cloudImage);
      Game.await("the banner", () -> canvas.bannerImage != null);
      assertEquals(5, GameCanvas.screenState);
      assertNull(canvas.cloudImage);
      // The title prompt blinks on stateTimer, off while the timer is at most 5 and on above 5;
      // the test waits for both.
      Game.await("the prompt to blink off", () -> GameCanvas.stateTimer <= 5);
      Game.await("the prompt to blink on", () -> GameCanvas.stateTimer > 5);
   }

   @Test
   public void job2_anyKeyOnTheTitleOpensTheMenu() throws Exception {
      Game.start();
      Game.awaitScreen(5);
      Game.press(GameCanvas.KEY_POUND);
      Game.awaitScreen(6);
   }

   @Test
   public void job3_menuCyclesBothWaysAndPicks() throws Exception {
      Game.menu();
      // Three presses right from entry 0 give 1, 2, then wrap to 0; two presses left wrap to 2,
      // then reach 1.
      int[] rightThenLeft = {1, 2, 0, 2, 1};
      for (int i = 0; i < rightThenLeft.length; i++) {
         Game.press(i < 3 ? GameCanvas.KEY_NUM6 : GameCanvas.KEY_NUM4);
         assertEquals(rightThenLeft[i], GameCanvas.menuCursor);
      }
      // With the cursor left on entry 1, key -6 picks it and opens the help screen, 9.
      Game.press(-6);
      Game.awaitScreen(9);
   }

   @Test
   public void job4_helpScrollsWhileTextLiesBelowAndGoesBack() throws Exception {
      if (GameCanvas.screenState != 9) {
         Game.menu();
         Game.cursor(1);
         Game.press(GameCanvas.KEY_NUM5);
         Game.awaitScreen(9);
      }
      Game.await("the help text to be drawn", () -> GameCanvas.textComplete);
      // While textComplete is true, more text lies below. Each NUM8 press scrolls one line, and
      // menuCursor counts the lines scrolled.
      for (int line = 1; GameCanvas.textComplete; line++) {
         Game.press(GameCanvas.KEY_NUM8);
         assertEquals(line, GameCanvas.menuCursor);
      }
      int last = GameCanvas.menuCursor;
      assertTrue("the text is longer than a screen", last > 3);
      Game.press(GameCanvas.KEY_NUM8);
      assertEquals(last, GameCanvas.menuCursor);
      Game.press(GameCanvas.KEY_NUM2);
      assertEquals(last - 1, GameCanvas.menuCursor);
      Game.press(-7);
      Game.awaitScreen(6);
      assertEquals(0, GameCanvas.menuCursor);
   }

   @Test
   public void job5_exitEndsTheLoopClosesTheMusicAndDestroysTheMidlet() throws Exception {
      Game.menu();
      Game.cursor(2);
      MIDletAccess midlet = MIDletBridge.getMIDletAccess(Main.instance);
      // Sends the key straight to the canvas, without press()'s wait for a frame. It then joins
      // the game's thread for up to 15 seconds, because picking exit ends its loop.
      Game.canvas.keyPressed(GameCanvas.KEY_NUM5);
      Game.thread.join(15000);
      assertFalse(Game.thread.isAlive());
      assertEquals(Player.CLOSED, GameCanvas.musicPlayer.getState());
      assertNull("the display is cleaned up", midlet.getDisplayAccess());
   }
}
