/*
 * Shows a title and a list of rows, each with an icon, a name, a count and an optional mark, and
 * lets the player choose a house and an ally index and toggle readiness. Each accepted choice is
 * forwarded to the game object and sets needsRedraw. That flag blocks further input and makes
 * paint draw a dimming overlay with a status message until setItems supplies new data and clears
 * it. setItems and paint both hold the lock, so paint never sees a half-replaced set of arrays.
 * loadResources must run before painting, because it sizes the overlay buffer and loads the icons.
 */
package unnamed;

import dune.ui.Resources;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ReadyMenu extends GameCanvas2 {
   /**
    * ARGB buffer one int per canvas pixel, filled by loadResources and drawn over the screen while
    * an update is pending.
    */
   private int[] snapshot;
   private String[] itemNames;
   private int[] itemIcons;
   private int[] itemCounts;
   /**
    * Parallel row arrays. paint indexes the icon, count and mark arrays by position in itemNames,
    * so each must be at least as long as itemNames.
    */
   private boolean[] itemMarked;
   private String title;
   private boolean dataLoaded;
   private Object lock = new Object();
   private boolean ready;
   private String notReadyLabel = "Не готов";
   /**
    * Set after a choice is sent to the game and cleared only by setItems; while it is set,
    * handleKey ignores every key.
    */
   private boolean needsRedraw;
   private int houseIndex;
   private int allyIndex;

   /**
    * Every key passes through both switches: the raw code may toggle readiness or exit, and then
    * the mapped game action may change a choice. UP and DOWN move allyIndex within 0..3, and LEFT
    * and RIGHT move houseIndex within 0..4. A step past a bound is undone without calling the game
    * or setting needsRedraw; for example, RIGHT at 4 stays at 4. No choice changes while ready is
    * set.
    */
   public final void handleKey(int key) {
      if(this.needsRedraw) {
         return;
      }

      switch(key) {
      case -7:
         this.game.readyOrNotReady();
         // The local flag flips together with the request, and it chooses which of the two texts
         // appears in the bottom-right label.
         this.ready = !this.ready;
         this.needsRedraw = true;
         break;
      case -6:
         this.game.exitFromGameItem();
         break;
      }

      switch(this.getGameAction(key)) {
         case Canvas.UP:
            if(this.ready) {
               break;
            } else {
               ++this.allyIndex;
               if(this.allyIndex > 3) {
                  this.allyIndex = 3;
               } else {
                  this.game.switchAlly(this.allyIndex);
                  this.needsRedraw = true;
               }
               break;
            }
         case Canvas.LEFT:
            if(this.ready) {
               break;
            } else {
               --this.houseIndex;
               if(this.houseIndex < 0) {
                  this.houseIndex = 0;
               } else {
                  this.game.switchHouse(this.houseIndex);
                  this.needsRedraw = true;
               }
               break;
            }
         case Canvas.RIGHT:
            if(this.ready) {
               break;
            } else {
               ++this.houseIndex;
               if(this.houseIndex > 4) {
                  this.houseIndex = 4;
               } else {
                  this.game.switchHouse(this.houseIndex);
                  this.needsRedraw = true;
               }
               break;
            }
         case Canvas.DOWN:
            if(this.ready) {
               break;
            } else {
               --this.allyIndex;
               if(this.allyIndex < 0) {
                  this.allyIndex = 0;
               } else {
                  this.game.switchAlly(this.allyIndex);
                  this.needsRedraw = true;
               }
               break;
            }
      }
   }

   public final void paint(Graphics graphics) {
      try {
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.width, height);
         graphics.setColor(16746496);
         // Until the icons are loaded, only the cleared background is shown.
         if(Resources.houseLogos == null) {
            return;
         }

         synchronized(this.lock) {
            if(this.dataLoaded) {
               Resources.fontRenderer.draw(graphics, this.title, this.width / 2 - Resources.fontRenderer.getTextWidth(this.title) / 2, 0);

               for(int i = 0; i < this.itemNames.length; ++i) {
                  // Rows start one gap of 7 plus one icon height from the top and are one icon
                  // height apart, using each row's own icon. With 16-pixel icons, row 2 sits at 7
                  // + 16 + 32 = 55. Names start at the width of logo 0.
                  graphics.drawImage(Resources.houseLogos[this.itemIcons[i]], 0, 7 + Resources.houseLogos[this.itemIcons[i]].getHeight() + i * Resources.houseLogos[this.itemIcons[i]].getHeight(), 0);
                  Resources.fontRenderer.draw(graphics, this.itemNames[i], Resources.houseLogos[0].getWidth(), 7 + Resources.houseLogos[this.itemIcons[i]].getHeight() + i * Resources.houseLogos[this.itemIcons[i]].getHeight());
                  if(this.itemMarked[i]) {
                     Resources.fontRenderer.draw(graphics, "x", this.width - Resources.fontRenderer.getTextWidth("x"), 7 + Resources.houseLogos[this.itemIcons[i]].getHeight() + i * Resources.houseLogos[this.itemIcons[i]].getHeight());
                  }

                  // The count ends 20 pixels left of the mark column, whether or not the mark is
                  // drawn.
                  Resources.fontRenderer.draw(graphics, this.itemCounts[i] + "", this.width - Resources.fontRenderer.getTextWidth("x") - Resources.fontRenderer.getTextWidth(this.itemCounts[i] + "") - 20, 7 + Resources.houseLogos[this.itemIcons[i]].getHeight() + i * Resources.houseLogos[this.itemIcons[i]].getHeight());
               }
            }

            Resources.fontRenderer.draw(graphics, "Выход", 0, height - Resources.fontRenderer.getLineHeight() - 2);
            if(!this.ready) {
               Resources.fontRenderer.draw(graphics, "Готов", this.width - Resources.fontRenderer.getTextWidth("Готов"), height - Resources.fontRenderer.getLineHeight() - 2);
            } else {
               Resources.fontRenderer.draw(graphics, this.notReadyLabel, this.width - Resources.fontRenderer.getTextWidth(this.notReadyLabel), height - Resources.fontRenderer.getLineHeight() - 2);
            }

            // Drawn last, so the overlay and the centred message cover everything painted before
            // them.
            if(this.needsRedraw) {
               graphics.drawRGB(this.snapshot, 0, this.width, 0, 0, this.width, height, true);
               Resources.fontRenderer.draw(graphics, "Обновление...", this.width / 2 - Resources.fontRenderer.getTextWidth("Обновление...") / 2, height / 2 - Resources.fontRenderer.getLineHeight() / 2);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void unload() {
      // Only readiness is reset; the row data and dataLoaded keep their values.
      this.ready = false;
   }

   /**
    * The buffer holds width times height ints so it covers the whole canvas when drawn in paint.
    * Both choices also return to index 0.
    */
   public final void loadResources() {
      // Semi-transparent black overlay shown while waiting for an update
      this.snapshot = new int[this.width * height];

      for(int i = 0; i < this.snapshot.length; ++i) {
         this.snapshot[i] = -2013265920;
      }

      Resources.loadHouseIcons();
      this.houseIndex = 0;
      this.allyIndex = 0;
   }

   /**
    * Replaces the row arrays by reference under the lock, then clears needsRedraw, so input is
    * accepted again and the overlay is gone on the next paint.
    */
   public final void setItems(String[] names, int[] icons, int[] counts, boolean[] marked, String title) {
      synchronized(this.lock) {
         System.out.println("set");
         this.itemNames = names;
         this.itemIcons = icons;
         this.itemCounts = counts;
         this.itemMarked = marked;
         this.title = title;
         this.dataLoaded = true;
         this.needsRedraw = false;
      }
   }
}
