/*
 * Changes the visible screen on its own thread. Displayable targets go straight to the Display.
 * Anything else becomes the menu canvas's screen, and the menu canvas is then shown through
 * game.setDisplay.
 */
package dune.ui;

import javax.microedition.lcdui.Displayable;

import unnamed.GameCanvas2;

final class DisplaySwitchThread extends Thread {

    private final Object target;

    private final DuneOnline game;

    DisplaySwitchThread(DuneOnline game, Object t) {
    	this.game = game;
        target = t;
    }

    public final void run() {
        if(target instanceof Displayable) {
            if(target instanceof GameCanvasBase) {
                GameCanvasBase co = (GameCanvasBase)target;
                co.setFullScreenMode(true);
                co.onEnter();
            }
            Displayable prev = DuneOnline.getDisplay(game).getCurrent();
            // The new canvas gets onEnter before the old one gets onExit; re-showing the current
            // canvas skips onExit for it.
            if(target != prev && prev instanceof GameCanvasBase) {
                ((GameCanvasBase)prev).onExit();
            }
            DuneOnline.getDisplay(game).setCurrent((Displayable)target);
        } else {
            if(DuneOnline.getMenuCanvas(game).getScreen() != target) {
            	DuneOnline.getMenuCanvas(game).setScreen((GameCanvas2)target);
            }
            game.setDisplay(DuneOnline.getMenuCanvas(game));
        }
    }
}
