/*
 * Tests the rules the fights and stages lean on, each one at its edges, on a fresh halted game set
 * up before every test. The rules are box overlap, attack reach, the walkable ground per stage,
 * key edge detection, stun and knockdown timing, item pickup, and the camera's trail and lock.
 * Most tests call GameCanvas's static methods directly, or set actor fields and step frames().
 * Results are read back from shared statics, so every test relies on play() in @Before to reset
 * the stage and reseed the Random.
 */
package act_2d_0_2;

import org.junit.Before;
import org.junit.Test;

import static act_2d_0_2.Game.*;
import static org.junit.Assert.*;

/** The rules the jobs rest on, each at its edges. */
public class RulesTest {
   @Before
   public void newGame() throws Exception {
      play();
   }

   @Test
   public void boxesOverlapOnlyWhenTheyShareAreaOnBothAxes() {
      int[] box = {0, 0, 10, 10};
      assertTrue(GameCanvas.rectsOverlap(box, new int[] {9, 9, 10, 10}));
      assertTrue(GameCanvas.rectsOverlap(box, new int[] {2, 2, 3, 3}));
      assertFalse("touching edges", GameCanvas.rectsOverlap(box, new int[] {10, 0, 10, 10}));
      assertFalse(GameCanvas.rectsOverlap(new int[] {10, 0, 10, 10}, box));
      assertFalse("apart in depth", GameCanvas.rectsOverlap(box, new int[] {5, 10, 10, 10}));
   }

   @Test
   public void attackBoxFollowsFacingDepthAndSides() {
      alone(1, 2);
      Actor enemy = GameCanvas.actors[1];
      Actor other = GameCanvas.actors[2];
      Actor player = player();
      player.posX = 500;
      player.posZ = 70;
      enemy.posZ = 70;
      enemy.posX = 540;
      // Facing 0, the player reaches only to its left: an enemy 40 to the right at 540 is missed,
      // and one 50 to the left at 450 is hit.
      player.facing = 0;
      assertFalse("behind a left-facing attacker", GameCanvas.tryAttack(player, 0));
      enemy.posX = 450;
      assertTrue(GameCanvas.tryAttack(player, 0));
      // A hit adds one to the enemy's hitCount, turns it to face away from the attacker (facing 1)
      // and sets waitTimer to 10.
      assertEquals(1, enemy.hitCount);
      assertEquals("turned away from the attacker", 1, enemy.facing);
      assertEquals(10, enemy.waitTimer);
      // State is put back to 0 between cases, so only the one changed field decides each miss. Ten
      // apart in depth misses, and at nine apart a knocked-down or airborne target is still
      // skipped.
      enemy.posZ = 80;
      enemy.state = 0;
      assertFalse("ten apart in depth", GameCanvas.tryAttack(player, 0));
      enemy.posZ = 79;
      enemy.state = 3;
      assertFalse("knocked down", GameCanvas.tryAttack(player, 0));
      enemy.state = 0;
      enemy.posY = -5;
      assertFalse("in the air", GameCanvas.tryAttack(player, 0));
      enemy.posY = 0;
      other.posX = 480;
      other.posZ = 70;
      enemy.facing = 0;
      // Slot 1, facing left, has slot 2 in reach at x 480, yet enemies never hit each other.
      assertFalse("enemies spare each other", GameCanvas.tryAttack(enemy, 0));
      other.posZ = 79;
      int health = other.health;
      // Both enemies are now in the player's reach at depth 79, but the hit lands on one target
      // only and slot 2's health is unchanged.
      assertTrue(GameCanvas.tryAttack(player, 0));
      assertEquals("a normal attack stops at its first hit", health, other.health);
      enemy.facing = 1;
      enemy.posX = 450;
      player.hitCount = 0;
      // An enemy's hit costs the player 15, 100 to 85, and leaves the player's hitCount at 0.
      assertTrue(GameCanvas.tryAttack(enemy, 0));
      assertEquals(100 - 15, player.health);
      assertEquals("the player counts no hits", 0, player.hitCount);
   }

   @Test
   public void walkableAreaPerStageAndCameraLimits() {
      GameCanvas.cameraMinX = 0;
      GameCanvas.cameraMaxX = 2048;
      // Each stage's open depth band is half-open. For stage 0, depth 55 is blocked, 56 and 95 are
      // open, and 96 is blocked.
      int[][] bands = {{56, 96}, {35, 101}, {28, 95}};
      for (byte stage = 0; stage < 3; stage++) {
         GameCanvas.stageIndex = stage;
         assertTrue(GameCanvas.isBlockedArea(100, 0, bands[stage][0] - 1, 60, 70));
         assertFalse(GameCanvas.isBlockedArea(100, 0, bands[stage][0], 60, 70));
         assertFalse(GameCanvas.isBlockedArea(100, 0, bands[stage][1] - 1, 60, 70));
         assertTrue(GameCanvas.isBlockedArea(100, 0, bands[stage][1], 60, 70));
      }
      GameCanvas.stageIndex = 0;
      // In camera section 4 of stage 0 the ground slants. At depth 20 its edges lie 20 outside x
      // 1155 and x 1660, and one step past either is blocked. Depths -1 and 96 are blocked even in
      // the middle.
      GameCanvas.cameraSection = 4;
      assertFalse("left slant", GameCanvas.isBlockedGround(1155 - 20, 0, 20, 60, 70));
      assertTrue(GameCanvas.isBlockedGround(1155 - 21, 0, 20, 60, 70));
      assertFalse("right slant", GameCanvas.isBlockedGround(1660 + 20, 0, 20, 60, 70));
      assertTrue(GameCanvas.isBlockedGround(1660 + 21, 0, 20, 60, 70));
      assertTrue(GameCanvas.isBlockedGround(1400, 0, -1, 60, 70));
      assertTrue(GameCanvas.isBlockedGround(1400, 0, 96, 60, 70));
      // A box 60 wide must stay between cameraMinX and cameraMaxX. At x 1416 it ends at 1476 and
      // fits, at 1417 it ends at 1477 and is blocked, and x 1299 is left of 1300.
      GameCanvas.cameraMinX = 1300;
      GameCanvas.cameraMaxX = 1476;
      assertTrue(GameCanvas.isBlockedGround(1299, 0, 60, 60, 70));
      assertTrue(GameCanvas.isBlockedArea(1299, 0, 60, 60, 70));
      assertFalse(GameCanvas.isBlockedArea(1416, 0, 60, 60, 70));
      assertTrue("right edge", GameCanvas.isBlockedArea(1417, 0, 60, 60, 70));
   }

   @Test
   public void keysCountAsPressedOnlyOnTheFrameTheyGoDown() {
      GameCanvas canvas = Game.canvas;
      canvas.keyPressed(GameCanvas.KEY_NUM5);
      canvas.readKeys();
      // NUM5 sets bit 0x20 in pressedKeys only on the readKeys that first sees it down; a second
      // read while it is held gives 0.
      assertEquals(0x20, GameCanvas.pressedKeys);
      canvas.readKeys();
      assertEquals("held", 0, GameCanvas.pressedKeys);
      canvas.keyPressed(-4);
      canvas.readKeys();
      assertEquals(0x02, GameCanvas.pressedKeys);
      // A release clears keyState at once, without a readKeys, which leaves only -4's bit 0x02.
      canvas.keyReleased(GameCanvas.KEY_NUM5);
      assertEquals(0x02, GameCanvas.keyState);
      canvas.keyReleased(-4);
      canvas.readKeys();
      canvas.keyPressed(-5);
      canvas.readKeys();
      assertEquals("fire shares 5's bit", 0x20, GameCanvas.pressedKeys);
      canvas.keyReleased(-5);
      canvas.keyPressed(-6);
      canvas.keyPressed(-7);
      canvas.readKeys();
      // Keys -6 and -7 give bits 0x2000 and 0x800, and both count as pressed on the same frame.
      assertEquals(0x2000 | 0x800, GameCanvas.pressedKeys);
      canvas.keyReleased(-6);
      canvas.keyReleased(-7);
      canvas.readKeys();
      assertEquals(0, GameCanvas.keyState);
   }

   @Test
   public void stunEndsKnockdownArcsAndTheLastBossRisesIntoAnAttack() {
      alone(1);
      Actor enemy = GameCanvas.actors[1];
      enemy.state = 2;
      enemy.waitTimer = 5;
      enemy.facing = 1;
      int x = enemy.posX;
      // A stun with waitTimer 5 ends within 6 frames, and with facing 1 the enemy moves back 5 in
      // x.
      frames(6);
      assertEquals("stun over", 0, enemy.state);
      assertEquals("pushed back once", x - 5, enemy.posX);
      enemy.state = 2;
      // With waitTimer 20 the stun arcs instead. posY, negative upward, peaks at -20, then the
      // enemy lands at 0 and returns to state 0.
      enemy.waitTimer = 20;
      int highest = 0;
      for (int i = 0; i < 100 && enemy.state != 0; i++) {
         frames(1);
         highest = Math.min(highest, enemy.posY);
      }
      assertEquals(-20, highest);
      assertEquals("back on its feet", 0, enemy.posY);
      assertEquals(0, enemy.state);
      // Type 5 is the boss StageTest meets on the last stage. From a knockdown with timer 0 it
      // rises straight into state 4.
      enemy.type = 5;
      enemy.state = 3;
      enemy.timer = 0;
      for (int i = 0; i < 100 && enemy.state == 3; i++) {
         frames(1);
      }
      assertEquals(4, enemy.state);
   }

   @Test
   public void itemsArePickedUpWithinFourteenAndAPowerUpDoesNotRestart() {
      alone(1, 2, 3);
      Actor item = drop(1, 0);
      // Fifteen apart in x, the item stays; one step closer, at 14, it is picked up and removed.
      player().posX = item.posX - 15;
      player().posZ = item.posZ;
      frames(1);
      assertNotEquals(-1, item.state);
      player().posX++;
      frames(1);
      assertEquals(-1, item.state);
      Actor first = drop(2, 3);
      Actor second = drop(3, 3);
      walkOnto(first);
      frames(50);
      // walkOnto holds a key for 2 frames and runs one more after release, so the second pickup
      // finds the timer 3 lower. The same boost runs on without restarting and ends when that
      // timer runs out.
      int timer = GameCanvas.powerUpTimer;
      walkOnto(second);
      assertEquals("the same power-up runs on", timer - 3, GameCanvas.powerUpTimer);
      assertEquals(10 + 10, GameCanvas.attackFrames[0][0][4]);
      frames(timer);
      assertEquals(10, GameCanvas.attackFrames[0][0][4]);
   }

   @Test
   public void cameraTrailsByAHundredAndLocksWhileThreeEnemiesAreStarted() {
      alone();
      player().posX = 600;
      // With no enemies, the camera trails the player by 50, 600 to 550. cameraMinX follows 100
      // behind that at 450, and it stops the player within one 4-wide step.
      frames(100);
      assertEquals(550, GameCanvas.cameraX);
      assertEquals(450, GameCanvas.cameraMinX);
      hold(GameCanvas.KEY_NUM4, 50);
      assertTrue("a step short of cameraMinX", player().posX >= 450 && player().posX - 4 < 450);
      alone(1, 2, 3);
      // Three started enemies lock cameraMaxX to the screen's right edge, cameraX plus
      // screenWidth, and the player's right side cannot pass it. Once one enemy is unstarted, the
      // limit goes back to worldWidth minus screenWidth.
      for (int i = 1; i <= 3; i++) {
         GameCanvas.actors[i].started = true;
         GameCanvas.actors[i].posX = 1000;
      }
      frames(1);
      int edge = GameCanvas.cameraX + GameCanvas.screenWidth;
      assertEquals(edge, GameCanvas.cameraMaxX);
      hold(GameCanvas.KEY_NUM6, 50);
      int right = player().posX + player().width;
      assertTrue("a step short of the locked edge", right <= edge && right + 4 > edge);
      GameCanvas.actors[3].started = false;
      frames(1);
      assertEquals(GameCanvas.worldWidth - GameCanvas.screenWidth, GameCanvas.cameraMaxX);
   }
}
