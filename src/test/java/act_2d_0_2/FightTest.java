/*
 * Plays fights frame by frame through Game's helpers. Every test first starts a halted new game
 * with play(). It then clears the stage down to a few slots with alone(), places the player with
 * facing() or by hand, and sends keys with press(), which runs two frames. Asserts read the state,
 * health and item fields in the actors array, whose slot 0 is the player. Because play() seeds the
 * game's Random with 1, whatever the game draws from it comes out the same on every run.
 */
package act_2d_0_2;

import org.junit.Test;

import static act_2d_0_2.Game.*;
import static org.junit.Assert.*;

/** Jobs 8 to 12: the combo, the special and dash attacks, enemies, crates, drops and items. */
public class FightTest {
   @Test
   public void job8_comboChainsThreeHitsThatStunKnockDownAndDefeat() throws Exception {
      play();
      alone(1);
      Actor enemy = facing(1);
      press(GameCanvas.KEY_NUM5);
      assertEquals(4, player().state);
      // Pressing again while the first combo state holds chains the next hit, and the loop ends
      // once the state moves on.
      while (player().state == 4) {
         press(GameCanvas.KEY_NUM5);
      }
      assertEquals(5, player().state);
      assertEquals("stunned by the first hit", 2, enemy.state);
      while (player().state == 5) {
         press(GameCanvas.KEY_NUM5);
      }
      assertEquals(6, player().state);
      untilPlayerIdle();
      // The three hits cost 10, 15 and 20, so the enemy is left with 100 - 45 = 55.
      assertEquals(100 - 10 - 15 - 20, enemy.health);
      assertEquals("knocked down", 3, enemy.state);
      // Waits up to 100 frames for the knocked-down enemy to come back to state 0 before the
      // finishing hit.
      for (int i = 0; i < 100 && enemy.state != 0; i++) {
         frames(1);
      }
      // At 5 health the next single hit is fatal. facing() places the player again because the
      // hits may have moved the enemy.
      enemy.health = 5;
      facing(1);
      press(GameCanvas.KEY_NUM5);
      untilPlayerIdle();
      for (int i = 0; i < 200 && enemy.state != -1; i++) {
         frames(1);
      }
      assertEquals("defeated and removed", -1, enemy.state);
   }

   @Test
   public void job9_specialAndDashCostTheGaugeOrHealth() throws Exception {
      play();
      alone(1, 2, 3);
      Actor first = facing(1);
      Actor second = GameCanvas.actors[2];
      // Stacking the second enemy on the first puts both inside the special's reach at once.
      second.posX = first.posX;
      second.posZ = first.posZ;
      press(GameCanvas.KEY_NUM9);
      assertEquals(0x0b, player().state);
      // press() runs two frames, so stamina is read after one frame of refill.
      assertEquals("emptied, then refilled for a frame", 1, player().stamina);
      untilPlayerIdle();
      assertEquals("every target in range is struck", 100 - 25, first.health);
      assertEquals(100 - 25, second.health);
      // Forces the hurt state while the gauge is spent; the special still starts and takes 10
      // health instead, 100 to 90.
      player().state = 2;
      press(GameCanvas.KEY_NUM9);
      assertEquals("breaks out of being hurt", 0x0b, player().state);
      assertEquals(90, player().health);
      untilPlayerIdle();
      Actor far = GameCanvas.actors[3];
      // Standing 100 to the left of the far enemy leaves a gap for the dash to close. The dash
      // costs another 10 health, 90 to 80, and hits for 35.
      player().posX = far.posX - 100;
      player().posZ = far.posZ;
      press(GameCanvas.KEY_NUM7);
      assertEquals(0x0c, player().state);
      assertEquals(80, player().health);
      untilPlayerIdle();
      assertEquals("the dash reaches ahead", 100 - 35, far.health);
   }

   @Test
   public void job10_enemiesWakeChaseAndAttackThePlayer() throws Exception {
      play();
      alone(1);
      Actor enemy = GameCanvas.actors[1];
      player().posX = 100;
      player().posZ = enemy.posZ;
      frames(1);
      assertFalse(enemy.started);
      boolean walked = false, attacked = false, hurt = false;
      // For up to 2000 frames, records whether the enemy ever walked (state 1) and attacked (state
      // 4), and whether the player was hurt (state 2). The loop stops once the player is knocked
      // down (state 3).
      for (int i = 0; i < 2000 && player().state != 3; i++) {
         frames(1);
         walked |= enemy.state == 1;
         attacked |= enemy.state == 4;
         hurt |= player().state == 2;
      }
      assertTrue(enemy.started);
      assertTrue(walked && attacked && hurt);
      assertEquals("knocked down", 3, player().state);
      assertTrue(player().health < 100);
      assertEquals("facing the player", 0, enemy.facing);
   }

   @Test
   public void job11_cratesBreakIntoItemsAndDefeatedEnemiesDropOne() throws Exception {
      play();
      alone(5, 18);
      Actor crate = GameCanvas.actors[18];
      assertEquals(-6, crate.type);
      // Forty to the left at the crate's own depth is within the plain attack's reach. The hit
      // turns the crate, type -6, into an item, type -7, whose frame comes from itemTable for its
      // pattern.
      player().posX = crate.posX - 40;
      player().posZ = crate.posZ;
      press(GameCanvas.KEY_NUM5);
      untilPlayerIdle();
      frames(10);
      assertEquals(-7, crate.type);
      assertEquals(GameCanvas.itemTable[crate.pattern][1], crate.frame);
      // Moves the player away so the item is not picked up; within 131 frames the item vanishes on
      // its own.
      player().posX = 300;
      frames(131);
      assertEquals("vanished", -1, crate.state);
      Actor enemy = GameCanvas.actors[5];
      // The enemy starts with drop pattern -1, yet defeating it sets a pattern from 2 to 4.
      assertEquals(-1, enemy.pattern);
      enemy.health = 5;
      facing(5);
      press(GameCanvas.KEY_NUM5);
      for (int i = 0; i < 200 && enemy.type != -7; i++) {
         frames(1);
      }
      assertEquals(-7, enemy.type);
      assertTrue(enemy.pattern >= 2 && enemy.pattern <= 4);
   }

   @Test
   public void job12_itemsHealOrStartAPowerUp() throws Exception {
      play();
      alone(1);
      player().health = 80;
      // Pattern 1 heals, and the result is capped at 100.
      pickUp(1, 1);
      assertEquals("capped", 100, player().health);
      alone(2);
      pickUp(2, 3);
      frames(2);
      // Pattern 3 raises the player's attackFrames entry from 10 to 20. The boost ends within the
      // next 300 frames, which also leaves pendingPowerUp at -1.
      assertEquals(10 + 10, GameCanvas.attackFrames[0][0][4]);
      frames(300);
      assertEquals(10, GameCanvas.attackFrames[0][0][4]);
      assertEquals(-1, GameCanvas.pendingPowerUp);
      alone(2);
      pickUp(2, 3);
      frames(2);
      alone(3);
      player().health = 1;
      // Pattern 2, taken at 1 health, cancels the running boost. It then heals one point a frame:
      // 51 after 50 frames, and capped at 100 after 100 more.
      pickUp(3, 2);
      assertEquals("another power-up ends the boost", 10, GameCanvas.attackFrames[0][0][4]);
      frames(50);
      assertEquals("one a frame", 1 + 50, player().health);
      frames(100);
      assertEquals(100, player().health);
      // Pattern 4 knocks out the started enemy in slot 5 (state 3, health 0) and leaves the
      // unstarted slot 16 at state 0.
      alone(4, 5, 16);
      GameCanvas.actors[5].started = true;
      pickUp(4, 4);
      frames(2);
      assertEquals("knocked out", 3, GameCanvas.actors[5].state);
      assertEquals(0, GameCanvas.actors[5].health);
      assertEquals("not started", 0, GameCanvas.actors[16].state);
      alone(2);
      pickUp(2, 3);
      frames(2);
      // A boost still running when play() starts a new game must not carry over into it.
      play();
      assertEquals("a new game starts without the boost", 10, GameCanvas.attackFrames[0][0][4]);
   }
}
