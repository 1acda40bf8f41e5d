/*
 * Canvas that shows one GameCanvas2 at a time, handing it this canvas, the screen size and the
 * game before loading its resources. run repaints and flushes the current screen in an endless
 * loop while running is set. The shared lock keeps setScreen from swapping screens mid-paint.
 * onEnter and onExit set running and load or unload the current screen.
 */
package unnamed;

import dune.ui.DuneOnline;
import dune.ui.GameCanvasBase;

public final class SceneHost extends GameCanvasBase 
{
	private GameCanvas2 currentScreen;
	private boolean running;
	private DuneOnline game;
	
	public SceneHost(DuneOnline game) 
	{
		this.game = game;
	}
	
	public final synchronized void setScreen(GameCanvas2 screen) 
	{
		screen.canvas = this;
		
		if(currentScreen != null)
			currentScreen.unload();
		
		currentScreen = screen;
		
		currentScreen.width = screenWidth;
		currentScreen.height = screenHeight;
		currentScreen.game = game;
		
		currentScreen.loadResources();
		currentScreen.paint(graphics);
	}
	
	public final void run() 
	{
		while (true)
		{
			if (running && currentScreen != null) 
			{
				synchronized (this) { currentScreen.paint(graphics); }
				flushGraphics();
			}
			
			try { Thread.sleep(1); } 
			catch (InterruptedException e) { e.printStackTrace(); }
		}
	}

	public final void keyPressed(int keyCode) 
	{
		if (currentScreen != null) 
			currentScreen.handleKey(keyCode);
	}

	public final void keyRepeated(int keyCode) {}

	public final synchronized void onEnter() 
	{
		// A repeated onEnter returns here, so resources load once per entry.
		if (running)
			return;
		
		running = true;
		
		if (currentScreen != null)
			currentScreen.loadResources();
	}

	public final void onExit() 
	{
		running = false;
		
		if (currentScreen != null)
			currentScreen.unload();
	}
	
	// Getters //
	
	public final GameCanvas2 getScreen() { return currentScreen; }
}
