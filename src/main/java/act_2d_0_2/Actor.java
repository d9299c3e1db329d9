/*
 * Holds the position, size, timers and animation state of one game object and advances it one tick
 * per update call, which picks a routine from type. Type -7 runs checkPickup against
 * GameCanvas.actors[0], type -6 runs a breakable that becomes an item, and types 0 to 5 run
 * updateChase, updateHome and then updateBehavior in that order every tick. updateBehavior is a
 * state machine over state that sets frame from GameCanvas.animGroups and calls
 * GameCanvas.tryAttack at fixed timer values. init is reused to turn a breakable or defeated
 * fighter into an item in place.
 */
package act_2d_0_2;

public class Actor {
   public int posX;
   public int posY;
   public int posZ;
   public int width;
   public int height;
   public int facing;
   /**
    * A value of -1 makes update return at once, which is how the actor is removed.
    */
   public int state;
   public int type;
   /**
    * Counts ticks within a state; states that finish set it to -1 so the increment at the end of
    * the tick leaves it at 0 for the next state.
    */
   public int timer;
   public int chaseTimer;
   public int frame;
   public int health;
   public int maxHealth;
   public int waitTimer;
   public int hitCount;
   /**
    * updateChase treats -1 as unset and never moves it then.
    */
   public int targetX;
   public int savedZ;
   /**
    * -1 is idle, 0 lets updateChase push targetX each tick, and state 11 sets 1, which updateChase
    * ignores.
    */
   public int mode;
   /**
    * Once set to 0, updateHome records the home point and then steps 1, 2, 3 and back to -1.
    */
   public int phase;
   public int homeX;
   public int homeZ;
   /**
    * Row of GameCanvas.itemTable; on defeat -2 makes the fighter vanish and -1 picks a random row.
    */
   public int pattern;
   public int maxStamina;
   public int stamina;
   public boolean hit;
   public boolean mirrored;
   public boolean started;
   public boolean visible;
   /**
    * Column into the current GameCanvas.animGroups row.
    */
   private int animStep;

   /**
    * Leaves targetX, savedZ, homeX, homeZ, the stamina fields and animStep as they were, so
    * callers converting an actor keep those values.
    */
   public void init(int width, int height, int posX, int posY, int posZ, int facing, int state, int typeCode, int maxHealth, int pattern) {
      this.posX = posX;
      this.posY = posY;
      this.posZ = posZ;
      this.facing = facing;
      this.state = state;
      // type codes above 100 mark a mirrored actor
      if (typeCode > 100) {
         this.mirrored = true;
      } else {
         this.mirrored = false;
      }

      // For example, code 105 gives type 5 and mirrored true, and code 7 gives type 7.
      this.type = typeCode % 100;
      this.timer = 0;
      this.chaseTimer = 0;
      this.width = width;
      this.height = height;
      this.waitTimer = 0;
      this.maxHealth = maxHealth;
      this.health = maxHealth;
      this.hitCount = 0;
      // Starting at -1 keeps updateChase and updateHome idle until a state sets them.
      this.mode = -1;
      this.phase = -1;
      this.frame = 0;
      this.pattern = pattern;
      this.visible = true;
      this.started = false;
      this.hit = false;
   }

   public void setStamina(int maxStamina, int stamina) {
      this.maxStamina = maxStamina;
      this.stamina = stamina;
   }

   // Called by GameCanvas.tryAttack on each actor it hits; tryAttack applies the hit itself.
   public void onHit() {}

   /**
    * No bounds check here; updateBehavior tests GameCanvas.isBlockedArea and isBlockedGround for
    * type 0 before calling it.
    */
   public void translate(int dx, int dy, int dz) {
      this.posX += dx;
      this.posY += dy;
      this.posZ += dz;
   }

   public int getFrameIndex() {
      // Uses the absolute type so item types such as -7 read row 7.
      return GameCanvas.animFrameMap[Math.abs(this.type)][this.frame];
   }

   /**
    * Moves targetX 10 per tick away from posX in the facing direction until it reaches 100 past
    * posX. For example, state 12 sets targetX to posX + 60 facing 1; it then goes 70, 80, 90, 100,
    * and on the next tick mode becomes -1.
    */
   public void updateChase() {
      if (this.mode != 0) {
         return;
      }

      if (this.facing == 1) {
         if (this.targetX != -1 && this.targetX < this.posX + 100) {
            this.targetX += 10;
         } else if (this.targetX >= this.posX + 100) {
            this.mode = -1;
         }
      } else if (this.targetX != -1 && this.targetX > this.posX - 100) {
         this.targetX -= 10;
      } else if (this.targetX <= this.posX - 100) {
         this.mode = -1;
      }

      // Still called on the tick mode was just cleared above, and a hit also ends the chase.
      if (GameCanvas.tryAttack(this, 4)) {
         this.mode = -1;
      }
   }

   public void updateHome() {
      // Home is 20 behind the facing side and 20 lower in z, taken from the position at that tick.
      if (this.phase == 0) {
         if (this.facing == 1) {
            this.homeX = this.posX - 20;
         } else {
            this.homeX = this.posX + 20;
         }

         this.homeZ = this.posZ - 20;
      }

      if (this.phase == -1) {
         return;
      }

      // Phase runs 0, 1, 2, 3 and then -1, so four ticks are active.
      ++this.phase;
      if (this.phase > 3) {
         this.phase = -1;
      }

   }

   /**
    * State 0 holds frame 0, state 1 waits, and state 2 blinks and then turns into an item.
    */
   public void updateBreakable() {
      switch(this.state) {
         case 0:
            this.frame = 0;
            this.timer = 0;
            break;
         case 1:
         default:
            break;
         case 2:
            this.frame = 1;
            if (this.timer == 10) {
               // Width, height and maxHealth become 0, and the new type from itemTable column 0
               // changes which routine update runs next tick.
               this.init(0, 0, this.posX, this.posY, this.posZ, this.facing, 0, GameCanvas.itemTable[this.pattern][0], 0, this.pattern);
               this.frame = GameCanvas.itemTable[this.pattern][1];
            } else if (this.timer % 2 == 0) {
               if (this.visible) {
                  this.visible = false;
               } else {
                  this.visible = true;
               }
            }

            // Runs after the conversion too, so the new item starts with timer 1.
            ++this.timer;
      }

   }

   public void checkPickup() {
      // picked up when the player is close enough
      if (Math.abs(GameCanvas.actors[0].posX - this.posX) + Math.abs(GameCanvas.actors[0].posZ - this.posZ) < 15) {
         // Column 1 is also the frame that init callers give the item, so the same value picks
         // both the look and the effect.
         if (GameCanvas.itemTable[this.pattern][1] < 2) {
            GameCanvas.actors[0].health += GameCanvas.itemTable[this.pattern][2];
            if (GameCanvas.actors[0].health > GameCanvas.actors[0].maxHealth) {
               GameCanvas.actors[0].health = GameCanvas.actors[0].maxHealth;
            }
         } else if (GameCanvas.itemTable[this.pattern][2] != GameCanvas.pendingPowerUp) {
            GameCanvas.endDamageBoost();
            GameCanvas.pendingPowerUp = (byte)GameCanvas.itemTable[this.pattern][2];
            GameCanvas.powerUpTimer = 0;
         }

         this.state = -1;
         this.frame = -1;
      } else if (this.timer > 130) {
         this.state = -1;
         this.frame = -1;
      } else if (this.timer > 100 && this.timer % 2 == 0) {
         if (this.visible) {
            this.visible = false;
         } else {
            this.visible = true;
         }
      }

      ++this.timer;
   }

   public void updateBehavior() {
      // Horizontal step applied at the end of state 2.
      int dx = 0;
      switch(this.state) {
         case 0:
            this.frame = 0;
            this.timer = 0;
            this.posY = 0;
            this.animStep = 0;
            return;
         case 1:
            // The timer cycles 0, 1, 2, so each of the four walk frames is held for three ticks.
            if (this.timer == 0) {
               ++this.animStep;
               this.animStep %= 4;
            }

            this.frame = GameCanvas.animGroups[0][this.animStep];
            ++this.timer;
            this.timer %= 3;
            return;
         case 2:
            if (!this.started) {
               this.started = true;
            }

            // Only on the first hurt tick is the frame set and the actor pushed 5 away from its
            // facing.
            if (this.frame != GameCanvas.animGroups[5][0]) {
               this.frame = GameCanvas.animGroups[5][0];
               if (this.facing == 0) {
                  dx += 5;
               } else {
                  dx -= 5;
               }
            }

            // Goes to knockdown when waitTimer is 20 or more or health is 0 or less; otherwise it
            // returns to idle only on the tick waitTimer equals 0.
            if (this.waitTimer < 20 && this.health > 0) {
               if (this.waitTimer == 0) {
                  this.state = 0;
               }
            } else {
               this.state = 3;
               this.timer = 0;
               this.waitTimer = 0;
            }

            // Runs after the knockdown reset too, so state 3 starts with waitTimer at -1.
            --this.waitTimer;
            if (this.type == 0) {
               // Type 0 stays put only when both checks report blocked.
               if (GameCanvas.isBlockedArea(this.posX + dx, 0, this.posZ, this.width, this.height) && GameCanvas.isBlockedGround(this.posX + dx, 0, this.posZ, this.width, this.height)) {
                  return;
               }

               this.translate(dx, 0, 0);
               return;
            }

            this.translate(dx, 0, 0);
            return;
         case 3:
            // knocked back: rise, fall, then lie on the ground
            if (this.timer < 40) {
               int stepX = 0;
               // Rises 5 per tick from 0 to -20, four ticks, stepping 8 back each time.
               if (this.posY > -20 && this.timer == 0) {
                  if (this.facing == 0) {
                     stepX += 8;
                  } else {
                     stepX -= 8;
                  }

                  this.posY -= 5;
                  this.animStep = 1;
               } else if (this.posY <= -20 && this.timer == 0) {
                  // Setting timer to 1 stops the rising branch from running again.
                  ++this.timer;
                  this.animStep = 2;
               } else if (this.posY != 0 && this.animStep != 3) {
                  if (this.facing == 0) {
                     stepX += 8;
                  } else {
                     stepX -= 8;
                  }

                  this.posY += 5;
               } else if (this.posY == 0 && this.animStep == 2) {
                  this.animStep = 3;
                  this.posY = 0;
               } else if (this.animStep == 3 && this.timer == 25) {
                  if (this.health > 0) {
                     if (this.type != 5) {
                        this.state = 0;
                     } else {
                        this.state = 4;
                     }

                     this.timer = 0;
                     if (this.facing == 0) {
                        // Moves 20 back toward the facing side in this same tick; type 5 goes
                        // straight to attack state 4.
                        stepX -= 20;
                     } else {
                        stepX += 20;
                     }

                     this.posY = 0;
                     this.animStep = 0;
                  } else {
                     this.timer = 50;
                  }
               }

               if (this.animStep == 3) {
                  // The timer only runs while lying on the ground.
                  ++this.timer;
               }

               if (this.type == 0) {
                  if (!GameCanvas.isBlockedArea(this.posX + stepX, 0, this.posZ, this.width, this.height) || !GameCanvas.isBlockedGround(this.posX + stepX, 0, this.posZ, this.width, this.height)) {
                     this.translate(stepX, 0, 0);
                  }
               } else {
                  this.translate(stepX, 0, 0);
               }

               this.frame = GameCanvas.animGroups[5][this.animStep];
               break;
            } else {
               // defeated: blink, then vanish or turn into a dropped item
               if (this.timer == 40) {
                  if (this.pattern == -2) {
                     this.started = false;
                     this.state = -1;
                     this.frame = -1;
                  } else {
                     if (this.pattern == -1) {
                        // The shift clears the sign bit, so the row is 2, 3 or 4.
                        this.pattern = (GameCanvas.random.nextInt() >>> 1) % 3 + 2;
                     }

                     // Health becomes 0 and state 0, and the decrement below leaves the new item
                     // with timer -1.
                     this.init(20, 20, this.posX, this.posY, this.posZ, this.facing, 0, GameCanvas.itemTable[this.pattern][0], 0, this.pattern);
                     this.frame = GameCanvas.itemTable[this.pattern][1];
                  }
               } else if (this.timer % 2 == 0) {
                  if (this.visible) {
                     this.visible = false;
                  } else {
                     this.visible = true;
                  }
               }

               --this.timer;
               return;
            }
         case 4:
            if (this.type == 0) {
               // Type 0 attacks at timer 3 and goes on to state 5 at timer 6 only when hitCount is
               // 1 and the attack hit.
               if (this.timer == 0) {
                  this.animStep = 0;
               } else if (this.timer == 3) {
                  this.animStep = 1;
                  this.hit = GameCanvas.tryAttack(this, 0);
               } else if (this.timer == 6) {
                  if (this.hitCount == 1 && this.hit) {
                     this.state = 5;
                  } else {
                     this.state = 0;
                  }

                  // Set to -1 so the increment below starts the next state at 0.
                  this.timer = -1;
               }
            } else if (this.type == 5) {
               if (this.timer == 0) {
                  this.animStep = 0;
               } else if (this.timer == 4) {
                  ++this.animStep;
               } else if (this.timer == 6) {
                  // Type 5 attacks at timer 6 with a random index of 0, 1 or 2.
                  GameCanvas.tryAttack(this, (GameCanvas.random.nextInt() >>> 1) % 3);
               } else if (this.timer == 8) {
                  this.state = 0;
                  this.timer = -1;
               }
            } else if (this.timer == 0) {
               this.animStep = 0;
            } else if (this.timer == 6) {
               ++this.animStep;
            } else if (this.timer == 8) {
               GameCanvas.tryAttack(this, 0);
            } else if (this.timer == 10) {
               this.state = 0;
               this.timer = -1;
            }

            this.frame = GameCanvas.animGroups[1][this.animStep];
            ++this.timer;
            return;
         case 5:
            if (this.timer == 0) {
               if (this.type == 0) {
                  this.animStep = 0;
               }
            } else if (this.timer != 2 && this.timer != 3 && this.timer != 4 && this.timer != 6) {
               if (this.timer == 8) {
                  this.hit = GameCanvas.tryAttack(this, 1);
                  if (this.hitCount == 2 && this.hit) {
                     this.state = 6;
                  } else {
                     this.state = 0;
                  }

                  this.timer = -1;
               }
            } else {
               ++this.animStep;
            }

            this.frame = GameCanvas.animGroups[2][this.animStep];
            ++this.timer;
            return;
         case 6:
            if (this.timer == 0) {
               this.animStep = 0;
            } else if (this.timer == 1) {
               ++this.animStep;
            } else if (this.timer == 3) {
               GameCanvas.tryAttack(this, 2);
               ++this.animStep;
            } else if (this.timer == 5) {
               this.state = 0;
               this.timer = -1;
               // The third hit ends the chain and clears hitCount.
               this.hitCount = 0;
            }

            this.frame = GameCanvas.animGroups[3][this.animStep];
            ++this.timer;
            return;
         case 11:
            // Turns around, sets a reach 45 ahead at tick 1, strikes at tick 3, turns back at tick
            // 5, sets a reach 40 ahead at tick 7, strikes at tick 8 and ends at 13, using
            // animGroups[4] columns 0 to 6.
            if (this.timer == 0) {
               this.animStep = 0;
               if (this.facing == 0) {
                  this.facing = 1;
               } else {
                  this.facing = 0;
               }
            } else if (this.timer == 1) {
               ++this.animStep;
               if (this.facing == 1) {
                  this.targetX = this.posX + 45;
               } else {
                  this.targetX = this.posX - 45;
               }

               this.savedZ = this.posZ;
               this.mode = 1;
            } else if (this.timer == 3) {
               if (this.facing == 1) {
                  this.targetX += 10;
               } else {
                  this.targetX -= 10;
               }

               ++this.animStep;
               GameCanvas.tryAttack(this, 3);
            } else if (this.timer == 5) {
               this.mode = -1;
               if (this.facing == 0) {
                  this.facing = 1;
               } else {
                  this.facing = 0;
               }

               ++this.animStep;
            } else if (this.timer == 6) {
               ++this.animStep;
            } else if (this.timer == 7) {
               if (this.facing == 1) {
                  this.targetX = this.posX + 40;
               } else {
                  this.targetX = this.posX - 40;
               }

               this.savedZ = this.posZ;
               this.mode = 1;
               ++this.animStep;
            } else if (this.timer == 8) {
               if (this.facing == 1) {
                  this.targetX += 10;
               } else {
                  this.targetX -= 10;
               }

               GameCanvas.tryAttack(this, 3);
               ++this.animStep;
            } else if (this.timer == 13) {
               this.state = 0;
               this.timer = -1;
               this.mode = -1;
            }

            this.frame = GameCanvas.animGroups[4][this.animStep];
            ++this.timer;
            return;
         case 12:
            if (this.timer == 0) {
               if (this.facing == 1) {
                  this.targetX = this.posX + 60;
               } else {
                  this.targetX = this.posX - 60;
               }

               this.savedZ = this.posZ;
               this.animStep = 0;
               // Mode 0 lets updateChase push targetX from 60 to 100 over the next ticks; with
               // posX unchanged, it clears mode on the same tick this state ends at timer 5.
               this.mode = 0;
            } else if (this.timer == 5) {
               this.state = 0;
               this.timer = -1;
            }

            this.frame = GameCanvas.animGroups[6][this.animStep];
            ++this.timer;
            return;
      }
   }

   public void update() {
      // Removed actors are skipped entirely.
      if (this.state == -1) {
         return;
      }

      // negative types are items, 0..5 are fighters
      switch(this.type) {
         case -7:
            this.checkPickup();
            break;
         case -6:
            this.updateBreakable();
            break;
         case -1:
         case -5:
         case -4:
         case -3:
         case -2:
         // Types -5 to -1 and any other value do nothing each tick.
         default:
            break;
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            this.updateChase();
            this.updateHome();
            this.updateBehavior();
      }

   }
}
