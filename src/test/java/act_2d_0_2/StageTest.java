/*
 * Clears stages by defeating their boss. defeatBoss() isolates the live mirrored actor, brings it
 * on screen so it is locked, and finishes it with one hit, which leads to stage-clear screen 2.
 * The tests then step frames until that screen passes. They check the next stage's index, boss
 * type and painted pixels, or the win screen and the return to the menu.
 */
package act_2d_0_2;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static act_2d_0_2.Game.*;
import static org.junit.Assert.*;

/** Jobs 14 and 15: clearing a stage, the next one with its scenery and enemies, and the win. */
public class StageTest {
   /**
    * The RGB of an image's top-left pixel, for matching a tile or sprite against the painted
    * screen.
    */
   private static int color(Image image) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return rgb[0] & 0xffffff;
   }

   private static Actor boss() {
      for (Actor actor : GameCanvas.actors) {
         if (actor.mirrored && actor.state != -1) {
            return actor;
         }
      }
      throw new AssertionError("no boss");
   }

   /** Locks the boss by bringing it on screen, then defeats it with a hit. */
   private static void defeatBoss() {
      Actor boss = boss();
      int slot = java.util.Arrays.asList(GameCanvas.actors).indexOf(boss);
      alone(slot);
      // With the camera 100 left of the boss, the boss is on screen; the lockedTargets assert
      // checks the lock after one frame.
      GameCanvas.cameraX = boss.posX - 100;
      facing(slot);
      frames(1);
      assertEquals(slot, GameCanvas.lockedTargets[0]);
      boss.health = 1;
      press(GameCanvas.KEY_NUM5);
      for (int i = 0; i < 200 && GameCanvas.screenState == 1; i++) {
         frames(1);
      }
      assertEquals(-1, boss.state);
      assertEquals(2, GameCanvas.screenState);
   }

   @Test
   public void job14_bossLocksReinforcementsComeAndTheNextStageIsDrawn() throws Exception {
      play();
      alone(17);
      player().posX = 1700;
      GameCanvas.cameraX = 1650;
      frames(2);
      assertEquals(17, GameCanvas.lockedTargets[0]);
      Actor reinforcement = GameCanvas.actors[1];
      // Locking the boss brings back slot 1, which alone() had cleared, as a started type-1 enemy.
      assertNotEquals(-1, reinforcement.state);
      assertEquals(1, reinforcement.type);
      assertTrue(reinforcement.started);
      defeatBoss();
      for (int i = 0; i < 200 && GameCanvas.screenState == 2; i++) {
         frames(1);
      }
      assertEquals(1, GameCanvas.screenState);
      assertEquals(1, GameCanvas.stageIndex);
      Actor boss = boss();
      assertEquals(4, boss.type);
      GameCanvas.cameraX = boss.posX - 100;
      int[] screen = paint();
      // The bottom-left pixel must match tile image 6, and a point 10 inside the boss, which sits
      // at screen x 100, must match player image 4.
      assertEquals("its own ground", color(Game.canvas.tileImages[6]), at(screen, 0, GameCanvas.screenHeight - 1));
      assertEquals("its boss", color(Game.canvas.playerImages[4]), at(screen, 110, boss.posZ + 116 - 10));
   }

   @Test
   public void job15_clearingStageThreeWinsAndReturnsToTheMenu() throws Exception {
      play();
      hold(GameCanvas.KEY_NUM6, 1);
      player().posX = 1700;
      frames(1);
      // Forcing the clear screen with stageIndex 1 and stateTimer 121 lets two frames load stage
      // index 2.
      GameCanvas.stageIndex = 1;
      GameCanvas.screenState = 2;
      GameCanvas.stateTimer = 121;
      frames(2);
      assertEquals(2, GameCanvas.stageIndex);
      // Ten frames down at 2 a frame take depth from 40 to 20.
      hold(GameCanvas.KEY_NUM2, 10);
      assertEquals("the near strip is open at the start", 40 - 10 * 2, player().posZ);
      assertEquals(5, boss().type);
      defeatBoss();
      for (int i = 0; i < 200 && GameCanvas.screenState == 2; i++) {
         frames(1);
      }
      assertEquals(0x0c, GameCanvas.screenState);
      frames(51);
      assertEquals(6, GameCanvas.screenState);
   }
}
