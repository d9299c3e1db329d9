/*
 * Plays a new game that a menu pick reaches at stage 1, then stepped frame by frame. After stop()
 * halts the game's thread, frames(), hold() and press() run the game on the test's own thread.
 * Asserts read GameCanvas statics, the actors and the music Player's state. paint() renders one
 * frame into an RGB array, which white() and at() probe pixel by pixel.
 */
package act_2d_0_2;

import javax.microedition.media.Player;

import org.junit.Test;

import static act_2d_0_2.Game.*;
import static org.junit.Assert.*;

/** Jobs 6, 7, 13, 16, 17 and 18: a new game, moving, the HUD, lives, the pause menu and hiding. */
public class PlayTest {
   @Test
   public void job6_newGameLoadsStageOneWithItsTitleAndMusic() throws Exception {
      menu();
      cursor(0);
      press(GameCanvas.KEY_NUM5);
      awaitScreen(1);
      stop();
      assertEquals(0, GameCanvas.stageIndex);
      assertEquals(2, GameCanvas.lives);
      assertTrue("the stage title shows", GameCanvas.stateTimer > 0);
      assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
      // Slot 17 is the stage's boss; StageTest's boss() finds the boss as the live actor with
      // mirrored set.
      assertTrue(GameCanvas.actors[17].mirrored);
   }

   @Test
   public void job7_playerWalksInsideTheStageAndTheCameraFollows() throws Exception {
      play();
      // hold() keeps the key down for 15 frames and runs one more after release. The expected 75
      // is 15 plus 15 steps of 4, and the camera sits 50 behind at 25.
      hold(GameCanvas.KEY_NUM6, 15);
      assertEquals(15 + 15 * 4, player().posX);
      assertEquals(player().posX - 50, GameCanvas.cameraX);
      hold(GameCanvas.KEY_NUM8, 30);
      assertEquals("the band's far edge", 94, player().posZ);
      hold(GameCanvas.KEY_NUM2, 60);
      assertEquals("the slanted strip's near edge", 0, player().posZ);
      // Five frames left at 4 a step take x from 75 to 55 and turn the player to facing 0.
      hold(GameCanvas.KEY_NUM4, 5);
      assertEquals(55, player().posX);
      assertEquals(0, player().facing);
      assertEquals(0, player().state);
   }

   @Test
   public void job13_hudShowsHealthGaugeClockBossAndStageTitle() throws Exception {
      play();
      int[] screen = paint();
      // Pixel (95,14) is green while health is full. At 50 health the green ends at x 65, and at
      // 30 stamina the gauge's blue ends at x 47.
      assertEquals(0x08d718, at(screen, 95, 14));
      assertTrue("the stage title", white(screen, 80, 100, 130, 118));
      int gauge = at(screen, 40, 23);
      // Two paints of a full gauge differ at (40,23), while the part-filled gauge below paints the
      // same twice.
      assertNotEquals("a full gauge blinks", gauge, at(paint(), 40, 23));
      player().health = 50;
      player().stamina = 30;
      screen = paint();
      assertEquals(0x08d718, at(screen, 65, 14));
      assertNotEquals(0x08d718, at(screen, 66, 14));
      assertEquals(0x60c8e8, at(screen, 47, 23));
      assertNotEquals(0x60c8e8, at(screen, 48, 23));
      assertEquals(at(screen, 48, 23), at(paint(), 48, 23));
      assertTrue("the clock", white(screen, 105, 19, 125, 35));
      // A timeLeft of -1 hides the clock.
      GameCanvas.timeLeft = -1;
      assertFalse(white(paint(), 105, 19, 125, 35));
      // There is no boss bar until a boss is locked. The 50 frames let the stage title go, and the
      // player and camera at 1700 and 1650 lock slot 17.
      assertNotEquals(0xf70000, at(screen, 50, 192));
      frames(50);
      player().posX = 1700;
      GameCanvas.cameraX = 1650;
      frames(1);
      assertEquals(17, GameCanvas.lockedTargets[0]);
      screen = paint();
      assertEquals("the boss's health", 0xf70000, at(screen, 50, 192));
      assertFalse(white(screen, 80, 100, 130, 118));
   }

   @Test
   public void job16_clockOrHealthAtZeroCostsALifeThenTheGameIsOver() throws Exception {
      play();
      // A clock of 1 runs out within 400 frames. One life is lost, health returns to 100, the
      // clock to 90, and the player stands in state 0.
      GameCanvas.timeLeft = 1;
      for (int i = 0; i < 400 && GameCanvas.lives == 2; i++) {
         frames(1);
      }
      assertEquals(1, GameCanvas.lives);
      assertEquals(100, player().health);
      assertEquals(90, GameCanvas.timeLeft);
      assertEquals(0, player().state);
      // With no lives left, a player at zero health in the hurt state ends the game on screen
      // 0x0b; NUM1 there returns to the menu.
      GameCanvas.lives = 0;
      player().health = 0;
      player().state = 2;
      for (int i = 0; i < 400 && GameCanvas.screenState == 1; i++) {
         frames(1);
      }
      assertEquals(0x0b, GameCanvas.screenState);
      press(GameCanvas.KEY_NUM1);
      assertEquals(6, GameCanvas.screenState);
   }

   @Test
   public void job17_pauseMenuContinuesTogglesSoundAndGoesToTheMenu() throws Exception {
      play();
      press(-7);
      assertEquals(0x0a, GameCanvas.screenState);
      // In the pause menu NUM6 moves to the sound entry. Each NUM5 then flips musicEnabled and
      // stops or starts the Player, which reads PREFETCHED once stopped.
      press(GameCanvas.KEY_NUM6);
      press(GameCanvas.KEY_NUM5);
      assertFalse(GameCanvas.musicEnabled);
      assertEquals(Player.PREFETCHED, GameCanvas.musicPlayer.getState());
      press(GameCanvas.KEY_NUM5);
      assertTrue(GameCanvas.musicEnabled);
      assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
      // Back on entry 0, the fire key -5 continues play.
      press(GameCanvas.KEY_NUM4);
      press(-5);
      assertEquals(1, GameCanvas.screenState);
      press(-7);
      // The pause cursor starts on entry 0 again, so NUM4 wraps it to 2. Picking that with -6 goes
      // to the menu and stops the music.
      press(GameCanvas.KEY_NUM4);
      assertEquals("the cursor wraps", 2, GameCanvas.menuCursor);
      press(-6);
      assertEquals(6, GameCanvas.screenState);
      assertEquals(Player.PREFETCHED, GameCanvas.musicPlayer.getState());
   }

   @Test
   public void job18_hidingPausesAndStopsTheMusicShowingRestartsItIfItWasOn() throws Exception {
      play();
      Game.canvas.hideNotify();
      assertEquals(0x0a, GameCanvas.screenState);
      assertEquals(Player.PREFETCHED, GameCanvas.musicPlayer.getState());
      // showNotify sets running, so the updates that play() halted start again; stop() below halts
      // them before more frame stepping.
      Game.canvas.showNotify();
      assertTrue(GameCanvas.running);
      assertEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
      stop();
      // With music switched off, hiding and then showing leave the Player stopped.
      GameCanvas.musicEnabled = false;
      GameCanvas.musicPlayer.stop();
      Game.canvas.hideNotify();
      Game.canvas.showNotify();
      assertEquals(Player.PREFETCHED, GameCanvas.musicPlayer.getState());
      GameCanvas.musicEnabled = true;
      // Off the play screen, hiding halts the updates and leaves the menu showing.
      menu();
      Game.canvas.hideNotify();
      assertFalse("off play, updates stop", GameCanvas.running);
      assertEquals(6, GameCanvas.screenState);
      Game.canvas.showNotify();
      assertTrue(GameCanvas.running);
      stop();
   }

   /**
    * True when any pixel in the half-open box [left,right) by [top,bottom) is pure white; the scan
    * stops at the first one.
    */
   private static boolean white(int[] screen, int left, int top, int right, int bottom) {
      for (int y = top; y < bottom; y++) {
         for (int x = left; x < right; x++) {
            if (at(screen, x, y) == 0xffffff) {
               return true;
            }
         }
      }
      return false;
   }
}
