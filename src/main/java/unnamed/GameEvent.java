/*
 * Models a moving shot that starts at a copy of the source's position and moves toward a target, a
 * fixed number of pixel steps per update, applying its damage to units found on the map. The
 * constructor chooses the targeting. Homing variants share the target object's live position
 * Point, so they follow it; others copy it once and fly to that fixed spot. update is called
 * repeatedly and returns 2 once the shot has hit or run out, 0 while it is still in flight. Every
 * per-variant table is indexed by variant, so variant must be 0, 1 or 2.
 */
package unnamed;

public final class GameEvent extends GameObject {
   /**
    * Update budget for homing shots, set to 240 in the constructor and decremented once per
    * update; when it reaches 0 before the target tile is reached, the shot ends.
    */
   private int stepsLeft;
   private static int counter = 0;
   private Point target;
   private int damage;
   public static final boolean[] tracksTarget = new boolean[]{false, false, true};
   /**
    * Pixel steps taken per update call; for example, variant 2 moves 9 steps each call.
    */
   private static int[] stepCounts = new int[]{4, 5, 9};
   public static final boolean[] canHitAir = new boolean[]{false, false, true};
   /**
    * Mode 0 lets a non-homing shot be stopped by a type-1 unit on any tile it passes over before
    * its end point.
    */
   private static int[] modes = new int[]{0, 0, 1};

   public GameEvent(int variant, GameObject targetObject, GameObject source, int damage) {
      super(2, variant, null);
      this.stepsLeft = 240;
      // Homing variants follow the live position of the target
      if(tracksTarget[this.variant]) {
         this.target = targetObject.pixelPos;
      } else {
         this.target = new Point(targetObject.pixelPos.x, targetObject.pixelPos.y);
      }

      this.damage = damage;
      this.pixelPos = new Point(source.pixelPos.x, source.pixelPos.y);
   }

   /**
    * Advances the shot by one update and resolves hits. It returns 2 when the shot is finished and
    * 0 while it is still moving.
    */
   final int update(UnitList units, GameMap map) {
      int tileX;
      int tileY;
      GameObject hit;
      int endTileX;
      int endTileY;
      if(!tracksTarget[this.variant]) {
         missed: {
            // Each step moves one point along the line toward the target, and dividing by 24 turns
            // the pixel position into tile coordinates.
            for(int step = 0; step < stepCounts[this.variant]; ++step) {
               int[] next = GameUtil.nextStepOnLine(this.pixelPos.x, this.pixelPos.y, this.target.x, this.target.y);
               this.pixelPos.x = next[0];
               this.pixelPos.y = next[1];
               tileX = this.pixelPos.x / 24;
               tileY = this.pixelPos.y / 24;
               // The first type-1 unit met on the path takes the damage, and the shot ends there.
               if(modes[this.variant] == 0 && (hit = map.getUnit(tileX, tileY)) != null && hit.getType() == 1) {
                  hit.health -= this.damage;
                  return 2;
               }
            }

            endTileX = this.pixelPos.x / 24;
            endTileY = this.pixelPos.y / 24;
            // Arrival needs an exact pixel match. Otherwise the labelled block is left, update
            // returns 0, and the shot continues on the next call.
            if(this.pixelPos.x != this.target.x) {
               break missed;
            }

            if(this.pixelPos.y != this.target.y) {
               break missed;
            }

            hit = map.getUnit(endTileX, endTileY);
            if(hit != null) {
               hit.health -= this.damage;
            }

            // canHitAir variants also hit the secondary unit on the landing tile.
            if(canHitAir[this.variant]) {
               hit = map.getSecondaryUnit(endTileX, endTileY);
               if(hit != null) {
                  hit.health -= this.damage;
               }
            }

            return 2;
         }
      } else {
         int[] next;
         for(int step = 0; step < stepCounts[this.variant]; ++step) {
            next = GameUtil.nextStepOnLine(this.pixelPos.x, this.pixelPos.y, this.target.x, this.target.y);
            // Facing becomes the index of this step's pixel delta in the neighbour table.
            this.facing = GameUtil.indexOfPoint(Directions.neighbours, next[0] - this.pixelPos.x, next[1] - this.pixelPos.y);
            this.pixelPos.x = next[0];
            this.pixelPos.y = next[1];
         }

         endTileX = this.pixelPos.x / 24;
         endTileY = this.pixelPos.y / 24;
         --this.stepsLeft;
         // Arrival is checked by tile, not by pixel, because the shared target Point can move
         // between calls.
         if(this.pixelPos.x / 24 != this.target.x / 24 || this.pixelPos.y / 24 != this.target.y / 24) {
            // Once the budget is spent short of the target, only the secondary unit on the current
            // tile can take damage. For variant 2 that is after 240 calls of 9 steps each.
            if(this.stepsLeft == 0) {
               if(canHitAir[this.variant]) {
                  hit = map.getSecondaryUnit(this.pixelPos.x / 24, this.pixelPos.y / 24);
                  if(hit != null) {
                     hit.health -= this.damage;
                  }
               }

               return 2;
            }

            return 0;
         }

         // On arrival the unit on the tile takes the damage, and so does the secondary unit for
         // canHitAir variants.
         hit = map.getUnit(endTileX, endTileY);
         if(hit != null) {
            hit.health -= this.damage;
         }

         if(canHitAir[this.variant]) {
            hit = map.getSecondaryUnit(this.pixelPos.x / 24, this.pixelPos.y / 24);
            if(hit != null) {
               hit.health -= this.damage;
            }
         }

         return 2;
      }

      return 0;
   }
}
