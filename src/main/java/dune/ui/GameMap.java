/*
 * Draws a turn-based networked game map and collects the local player's commands for each turn.
 * The endless run loop advances the world animation in steps at least 50 ms apart while in the
 * animate state, and when rendering is on it redraws terrain, structures, orders, units,
 * explosions, projectiles, carriers, the cursor, the menu and the minimap. It also counts the turn
 * timer down and, on reaching zero, hands the command buffer and command count to the parent and
 * goes idle. Key handlers and sendOrder append int records to that shared buffer under sendLock,
 * and clearCommands empties it. loadLevel creates the lists, buffers, grid and world, so it must
 * run before run or any key handling.
 */
package dune.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Sprite;
import unnamed.Building;
import unnamed.BuilderUnit;
import unnamed.CellListener;
import unnamed.Callback;
import unnamed.CombatUnit;
import unnamed.GameController;
import unnamed.GameEvent;
import unnamed.GameObject;
import unnamed.ObjectList;
import unnamed.Player;
import unnamed.TileMap;
import unnamed.UnitList;

/**
 * Экран игры.
 * Класс холста-канвы, отображающей игру. 
 */
public final class GameMap extends GameCanvasBase implements Callback, CellListener 
{
	/** Ход отправлен, ожидание. */
	private static int STATE_IDLE = 0;
	/** Идёт анимация игровых событий. */
	public static int STATE_ANIMATE = 1;
	/** Ожидание хода игрока и его отправка. */
	private static int STATE_TURN = 2;

	/** Палитра карты. */
	public static int[] PALETTE = {
		102, 102, 102,
		102, 102, 102,
		51, 51, 51,
		51, 51, 51,
		0, 0, 0,
		102, 102, 102,
		102, 102, 102,
		255, 128, 0
	};
	/** Цвета игроков. */
	private static int[] HIGHLIGHT_COLORS = {-4390912, -16728832, -16758050, -7077666, -7058944};
	/** Номер кадра и трансформация для каждого направления. */
	private byte[][] FRAME_OFFSETS = {
		{0, 0},
		{1, 0},
		{0, 5},
		{1, 5},
		{0, 3},
		{1, 3},
		{0, 6},
		{1, 6},
	};
	/** Номер изображения взрыва для каждого вида снарядов. */
	private int[] SPRITE_FOR_PROJECTILE = {1, 1, 0};
	/** Номер изображения взрыва для каждого вида юнитов. */
	private int[] SPRITE_FOR_UNIT = {0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
 	/** Количество видимых столбцов и строк игрового поля. */
	private int visibleCols, visibleRows;
	/** Размер одной ячейки карты. */
	private int TILE_SIZE = 24;
	/** Текущий выбранный в меню пункт. */
	private int menuSelection;
	/** Оставшееся количество циклов анимации игрового мира. */
	int animationSteps = 0;
	/** Оставшееся время. */
	volatile int turnTimer = 30;
	/** Количество введённых команд. */
	private int commandCount;

	/** Текущее состояние игры (анимация/ожидание ввода и т.п.). */
	int state = STATE_TURN;
	/** Выбранный элемент для постройки */
	int pendingBuildType = -1;	
	/** Время в последний раз прошедшей секунды и следующего шага анимации. */
	private long lastSecondTime, nextAnimTime;

	/** Рисуется ли карта (нет, когда в фоне). */
	private boolean rendering;
	
	/** Показывать ли меню. */
	private boolean showMenu;
	/** Показывать ли подсказку. */
	boolean showHint;
	
	/**
	 * Parent object that receives the finished command stream and opens the chat, reconnect and
	 * base screens.
	 */
	private DuneOnline online;
	/**
	 * Only the lastTime, frames and fps fields are used: run counts the frames drawn in each
	 * one-second window and shows the count from the previous window.
	 */
	private CellPosition fpsCounter = new CellPosition();
	
	/** Пункты меню опций. */
	private String menuItems[] =  
		{
			"Разведка",
			"Атакующее",
			"По воздуху"
		};

	/** Тексты сообщений слева вверху. */
	static String statusLabels[] =  
		{
			"Анимация",
			"Ход",
			"Отправка комманд",
			"Получение комманд",
			"Ждём ответ сервера",
			"Переподключение"
		};

	/** Текущее сообщение слева вверху. */
	String statusText;
	
	/** Слой наземных ячеек. */
	private TileMap terrainLayer;
	/** Слой-оверлей для пряностей. */
	private TileMap overlayLayer;
	/** Сетка ячеек игры. */
	private unnamed.GameMap mapGrid;
 	/** Игровой мир. */
	GameController world;
	/** Владелец развёрнутых юнитов и зданий. */
	Player localPlayer;
	/** Курсор выбора. */
	MapView cursor;
	/** Список структур. */
	private UnitList buildings;
	/** Список подвижных юнитов. */
	private UnitList units;
	/** Список снарядов. */
	private UnitList effects;
	/** Вспомогательные подвижные юниты (носители). */
	private UnitList specialUnits;
	/** Список спецэффектов (взрывы). */
	private ObjectList explosions;
	/** Список отрисовываемых заказов. */
	ObjectList orders = new ObjectList();
	
	/** Пустая строка миникарты. */
	private int blankRow[];
	/** Фреймбуфер для цветов миникарты. */
	private int[] pixelBuffer;
	/** Изображение миникарты. */
	private Image backBuffer;
	/** Рисовальщик миникарты. */
	private Graphics backGraphics;

	/** Режим выделения. */
	private boolean selecting;
	/** X-координата начальной точки выделения. */
	private int selectStartX;
	/** Y-координата начальной точки выделения. */
	private int selectStartY;

	/** Буфер ожидаемых к отправке комманд. */
	private ByteArrayOutputStream byteBuffer;
	/** Поток записи в буфер комманд. */
	private DataOutputStream outStream;
	/** Блокировщик для добавления или отправки комманд. */
	private Object sendLock = new Object();
	/** Текущее оповещение. */
	private String notice = "Сообщение!";
	
	
	/** Конструктор. 
	 * @param online Мидлет-родитель.
	 */
	public GameMap(DuneOnline online)
	{
		this.online = online;
		// Integer division drops a partial tile: a 250 px wide screen gives 250 / 24 = 10 columns,
		// with 10 px left over.
		visibleCols = (screenWidth / TILE_SIZE);
		visibleRows = (screenHeight / TILE_SIZE);
		// Holds 16 zeros. run copies it 256 times to clear 4096 = 64 × 64 minimap pixels. Zero is
		// fully transparent in the alpha-processed RGB image, so the terrain back buffer shows
		// through the cleared pixels.
		blankRow = new int[] {0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0};
	}
	
	/**
	 * Включает отрисовку карты.
	 */
    public final void onEnter()
    {
    	// Only the drawing block in run checks this flag, so animation steps and world updates
    	// continue while the screen is in the background.
    	rendering = true;
    }
    
    /**
	 * Выключает отрисовку карты (экран ушёл в фон).
	 */
    public final void onExit()
    {
    	rendering = false;
    }
	
	/**
	 * Главный цикл: анимация игрового мира и отрисовка экрана.
	 */
	public final void run()
	{
		// The initial status label matches the initial turn state.
		statusText = statusLabels[1];
		// The loop never exits. Each pass sleeps only 1 ms, so the frame rate is bounded by
		// drawing cost, while animation speed is paced separately by nextAnimTime.
		do
		{	
			// Время начала цикла
			long now = System.currentTimeMillis();
			// An exception in any frame is printed, and the loop carries on with the next frame
			// instead of stopping the thread.
			try
			{
				// Состояние анимации
				if ((animationSteps != 0) && (state == STATE_ANIMATE) && (now >= nextAnimTime))
				{
					// One animation step moves the world first and then updates every object list.
					// The next step waits at least 50 ms, so for example 20 remaining steps take
					// at least one second.
					world.animate();
					buildings.update();
					units.update();
					effects.update();
					specialUnits.update();
					nextAnimTime = System.currentTimeMillis() + 50;
					animationSteps--;
					// After the last step the world finishes its animation, and the screen returns
					// to the turn state and its status label, so the turn timer starts ticking
					// again.
					if (animationSteps == 0)
					{
						world.finishAnimation();
						statusText = statusLabels[1];
						state = STATE_TURN;
						Runtime.getRuntime().gc();
						System.out.println(Runtime.getRuntime().freeMemory());
					}
				}

				if (rendering)
				{
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, getWidth(), getHeight());
					
					// Рисуем все тайлы и оверлей
					terrainLayer.paint(graphics, cursor.scrollCol, cursor.scrollRow, visibleCols + 1, visibleRows + 1);
					// One extra column and row are painted because integer division in the constructor
					// drops a partly visible right column and bottom row.
					overlayLayer.paint(graphics, cursor.scrollCol, cursor.scrollRow, visibleCols + 1, visibleRows + 1);
					
					// Рисуем все структуры на карте
					Building building = null;
					CombatUnit unit = null;
		
					// Positions from getPosition are map pixels and getCell gives map cells.
					// Screen x is position minus scrollCol × TILE_SIZE; for example scrollCol 3
					// and position 120 give 120 − 72 = 48.
					for (int i = 0; i < buildings.count(); i++)
					{
						GameObject obj;
						if ((obj = buildings.get(i)).getType() == 1)
						{
							// While under construction, the placeholder sprite is tiled once per
							// cell of the footprint from placementSizes.
							if ((building = (Building)obj).isUnderConstruction())
							{
								Sprite prebuild = Resources.prebuildSprite;
								for (int col = 0; col < Building.placementSizes[obj.getVariant()][0]; col++)
								{
									for (int row = 0; row < Building.placementSizes[obj.getVariant()][1]; row++)
									{
										prebuild.setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX() + col*TILE_SIZE,
												-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY() + row*TILE_SIZE);
										prebuild.paint(graphics, null);
									}
								}
							}
							else
							{
								Sprite graphic = Resources.buildingSprites[building.getVariant()];
								graphic.setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX(),
										-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY());
								graphic.paint(graphics, null);
		
								// The flag sits near the bottom of the building, footprint height
								// × TILE_SIZE − 14 px down. A footprint two cells high puts it 48
								// − 14 = 34 px below the building's top.
								Resources.flagSprites[building.getOwner().getId()].setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX(),
										-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY() + Building.footprints[building.getVariant()][1] * TILE_SIZE - 14);
								Resources.flagSprites[building.getOwner().getId()].paint(graphics, null);
							}
		
							// Marks every footprint cell on the minimap overlay in the owner's
							// colour, at index row × width + col. These marks last only until the
							// overlay is cleared after the minimap is drawn.
							for (int col = 0; col < Building.placementSizes[obj.getVariant()][0]; col++)
							{
								for (int row = 0; row < Building.placementSizes[obj.getVariant()][1]; row++)
								{
									pixelBuffer[(obj.getCell().getY() + row) * mapGrid.width + obj.getCell().getX() + col] =
											HIGHLIGHT_COLORS[obj.getOwner().getId()];
								}
							}
						}
					}
					
					// Flags are shared per owner id, so each one advances a frame once per drawn
					// frame and not once per building.
					for	(int i = 0; i < Resources.flagSprites.length; i++)
					{
						if (Resources.flagSprites[i] != null)
						{
							Resources.flagSprites[i].nextFrame();
						}
					}
		
					// Рисуем заказы на карте
					for (int i = 0; i < orders.count(); i++)
					{
						// Each order is {col, row, building type} as added by handleKey. It is
						// drawn as a yellow block the size of the planned building until
						// clearCommands empties the list.
						int order[] = (int[])orders.get(i);
						graphics.setColor(0xffff00);
						graphics.fillRect(-cursor.scrollCol * TILE_SIZE + order[0] * TILE_SIZE,
								-cursor.scrollRow * TILE_SIZE + order[1] * TILE_SIZE,
								Building.placementSizes[order[2]][0] * TILE_SIZE,
								Building.placementSizes[order[2]][1] * TILE_SIZE);
					}
						
					for (int i = 0; i < units.count(); i++)
					{
						GameObject obj;
						if ((obj = units.get(i)).getType() == 0)
						{
							// The 64 × 64 bounds check keeps the overlay index inside the minimap;
							// units outside that range are not marked.
							if ((obj.getCell().getX() >= 0) && (obj.getCell().getY() >= 0) &&
									(obj.getCell().getY() < 64) && (obj.getCell().getX() < 64))
								pixelBuffer[obj.getCell().getY() * mapGrid.width + obj.getCell().getX()] = HIGHLIGHT_COLORS[obj.getOwner().getId()];
		
							// Dead units still mark the minimap, but their sprite is not drawn.
							if (!(unit = (CombatUnit)obj).isDead())
							{
								Sprite graphic = Resources.unitSprites[obj.getVariant()][obj.getOwner().getId()];
		
								// FRAME_OFFSETS maps each of the 8 directions to {base frame,
								// transform}. A moving unit passes base + 2 to setLoopFrame; a
								// standing unit shows the base frame.
								graphic.setTransform(FRAME_OFFSETS[obj.getDirection()][1]);
								if (unit.moveOrdered) graphic.setLoopFrame(FRAME_OFFSETS[obj.getDirection()][0] + 2);
								else graphic.setFrame(FRAME_OFFSETS[obj.getDirection()][0]);
		
								// Centres a sprite larger than a tile on its cell: a 32 px wide
								// sprite is shifted (32 − 24) / 2 = 4 px left.
								graphic.setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX() - (graphic.getWidth() - TILE_SIZE) / 2, 
										-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY() - (graphic.getHeight() - TILE_SIZE) / 2);
								graphic.paint(graphics, null);
		
								if (unit.hasAbility())
								{
									Sprite turretGraphic = Resources.turretSprites[unit.getTurretType()][obj.getOwner().getId()];
		
									turretGraphic.setTransform(FRAME_OFFSETS[unit.getTurretDirection()][1]); 
									turretGraphic.setFrame(FRAME_OFFSETS[unit.getTurretDirection()][0]);
		
									// The turret offset is looked up by unit variant and turret
									// direction, so the turret sits on the hull whichever way it
									// faces.
									turretGraphic.setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX() + UnitSizeTable.sizes[obj.getVariant()][unit.getTurretDirection()][0],
											-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY() + UnitSizeTable.sizes[obj.getVariant()][unit.getTurretDirection()][1]);
									turretGraphic.paint(graphics, null);
								}
							}
						}
					}
		
					for (int i = 0; i < explosions.count(); i++)
					{
						// Explosion sprites store map pixel coordinates. They are moved to screen
						// coordinates only for painting and then restored, so scrolling never
						// builds up in their stored position.
						Sprite explosion =  (Sprite)explosions.get(i);
						int cx = explosion.getX(), cy = explosion.getY();
						explosion.setPosition(-cursor.scrollCol * TILE_SIZE + cx - (explosion.getWidth() - TILE_SIZE) / 2,
								-cursor.scrollRow * TILE_SIZE + cy - (explosion.getHeight() - TILE_SIZE) / 2);
						explosion.paint(graphics, null);
						explosion.nextFrame();
						explosion.setPosition(cx, cy);
						// The sprite is removed once it shows its last frame, and i-- keeps the
						// next entry from being skipped after the list shifts down.
						if (explosion.getFrame() == explosion.getFrameCount() - 1) { explosions.remove(explosion); i--; }
					}
		
					for (int i = 0; i < effects.count(); i++)
					{
						GameEvent obj;
						// Projectiles with a negative direction are not drawn.
						if ((obj = (GameEvent)effects.get(i)).getDirection() >= 0)
						{
							Sprite graphic = Resources.shellSprites[obj.getVariant()];
		
							graphic.setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX() - (graphic.getWidth() - TILE_SIZE) / 2,
									-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY() - (graphic.getHeight() - TILE_SIZE) / 2);
							graphic.setTransform(FRAME_OFFSETS[obj.getDirection()][1]);
							graphic.setFrame(FRAME_OFFSETS[obj.getDirection()][0]);
							graphic.paint(graphics, null);
						}
					}
					
					// Рисуем вспомогательные юниты (носители)
					for (int i = 0; i < specialUnits.count(); i++)
					{
						GameObject obj;
						// Movement type 3 is the same test handle uses to route objects into
						// specialUnits. Hidden carriers still mark the minimap but are not drawn.
						if (((obj = specialUnits.get(i)).getType() == 0) && 
								(CombatUnit.movementTypes[obj.getVariant()] == 3))
						{
							if ((obj.getCell().getX() >= 0) && (obj.getCell().getY() >= 0) &&
									(obj.getCell().getY() < 64) && (obj.getCell().getX() < 64))
								pixelBuffer[obj.getCell().getY() * mapGrid.width + obj.getCell().getX()] = HIGHLIGHT_COLORS[obj.getOwner().getId()];
							
							BuilderUnit carrier = null;
							if (!(carrier = (BuilderUnit)obj).isHidden())
							{
								Sprite graphic = Resources.unitSprites[obj.getVariant()][obj.getOwner().getId()];
								graphic.setTransform(FRAME_OFFSETS[obj.getDirection()][1]);
								graphic.setFrame(FRAME_OFFSETS[obj.getDirection()][0]);
		
								graphic.setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX() - (graphic.getWidth() - TILE_SIZE) / 2, 
										-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY() - (graphic.getHeight() - TILE_SIZE) / 2);
								graphic.paint(graphics, null);
								
								// Кран носителя
								if (carrier.hasAbility())
								{
									Sprite turretGraphic = Resources.turretSprites[carrier.getTurretType()][obj.getOwner().getId()];
		
									// The crane uses the carrier's own direction and no centring
									// offset, unlike unit turrets.
									turretGraphic.setTransform(FRAME_OFFSETS[obj.getDirection()][1]); 
									turretGraphic.setFrame(FRAME_OFFSETS[obj.getDirection()][0]);
		
									turretGraphic.setPosition(-cursor.scrollCol * TILE_SIZE + obj.getPosition().getX(),
											-cursor.scrollRow * TILE_SIZE + obj.getPosition().getY());
									turretGraphic.paint(graphics, null);
									
								}
								
							}
						}
					}
					
					// Placement preview: a block sized by placementSizes, green when the grid
					// allows the building at the cursor cell and red otherwise. The normal cursor
					// is drawn only when no build is pending.
					if ((pendingBuildType != -1) && (cursor.getState() == MapView.STATE_BUILD))
					{
						if (world.getGrid().canPlaceBuilding(cursor.cursorCol,
								cursor.cursorRow, pendingBuildType)) {
							graphics.setColor(0x00ff00);
						} else {
							graphics.setColor(0xff0000);
						}
		
						graphics.fillRect(cursor.pixelX, cursor.pixelY,
								Building.placementSizes[pendingBuildType][0] * TILE_SIZE,
								Building.placementSizes[pendingBuildType][1] * TILE_SIZE);
					}
					else
					{
						cursor.paint(graphics);
					}
						
					if (showMenu)
					{
						graphics.setColor(0xff8800);
						// The box width is taken from the third item's text width. The block is
						// centred vertically: with 3 items and a 12 px line height, its top is
						// screenHeight / 2 − 18.
						graphics.fillRect(screenWidth / 2 - Resources.fontRenderer.getTextWidth(menuItems[2]) / 2,
								screenHeight / 2 - Resources.fontRenderer.getLineHeight() * menuItems.length / 2,
								Resources.fontRenderer.getTextWidth(menuItems[2]), Resources.fontRenderer.getLineHeight() * menuItems.length);
		
						graphics.setColor(0x000000);
	
						for (int i = 0; i < menuItems.length; i++)
							Resources.fontRenderer.draw(graphics, menuItems[i], screenWidth / 2 - Resources.fontRenderer.getTextWidth(menuItems[i]) / 2,
									screenHeight / 2 - Resources.fontRenderer.getLineHeight() * menuItems.length / 2 + Resources.fontRenderer.getLineHeight() * i);
		
						graphics.drawRect(screenWidth / 2 - Resources.fontRenderer.getTextWidth(menuItems[2]) / 2,
								screenHeight / 2 - Resources.fontRenderer.getLineHeight() * menuItems.length / 2 + Resources.fontRenderer.getLineHeight() * menuSelection,
								Resources.fontRenderer.getTextWidth(menuItems[2]), Resources.fontRenderer.getLineHeight());
					}
					
					// The timer ticks at most once per second and only in the turn state.
					// lastSecondTime starts at 0, so the first tick comes on the first frame. The
					// lock stops a key handler from appending a command while the buffer is handed
					// to sendStream.
					if (System.currentTimeMillis() - lastSecondTime >= 1000 && state == STATE_TURN)
					{
						synchronized (sendLock)
						{
							turnTimer--;
							lastSecondTime = System.currentTimeMillis();
							if (turnTimer == 0)
							{
								turnTimer = 30;
								showMenu = false;
								state = STATE_IDLE;
								online.sendStream(byteBuffer, commandCount);
							}
						}
					}
		
					// Orders the anchor and the cursor into a min/max box. Anchor column 5 with
					// cursor column 2 gives min 2 and max 5, a box 3 tiles wide.
					if (selecting)
					{
						int selMinX;
						int selMaxX;
						int selMinY;
						int selMaxY;
						
						if (cursor.cursorCol > selectStartX)
						{
							selMinX = selectStartX;
							selMaxX = cursor.cursorCol;
						}
						else
						{
							selMinX = cursor.cursorCol;
							selMaxX = selectStartX;
						}
						
						if (cursor.cursorRow > selectStartY)
						{
							selMinY = selectStartY;
							selMaxY = cursor.cursorRow;
						}
						else
						{
							selMinY = cursor.cursorRow;
							selMaxY = selectStartY;
						}
						
						graphics.setColor(0xffffff);
						graphics.drawRect(-cursor.scrollCol * TILE_SIZE + selMinX * TILE_SIZE,
								-cursor.scrollRow * TILE_SIZE + selMinY * TILE_SIZE,
								(selMaxX - selMinX) * TILE_SIZE,
								(selMaxY - selMinY) * TILE_SIZE);
					}
		
					graphics.setColor(0x000000);
					Resources.fontRenderer.draw(graphics, statusText,
							15, 0);
					Resources.fontRenderer.draw(graphics, "Время: " + turnTimer,
							15, Resources.fontRenderer.getLineHeight() + 1);
		
					// When the cursor reaches into the 64 px bottom-right corner, the minimap is
					// hidden so it does not cover the cursor, and the notice moves down to the
					// bottom edge.
					if ((cursor.pixelX + TILE_SIZE >= screenWidth - 64) && (cursor.pixelY + TILE_SIZE >= screenHeight - 64))
					{
						if (showHint)
							Resources.fontRenderer.draw(graphics, notice,
									screenWidth - Resources.fontRenderer.getTextWidth(notice), screenHeight - 1 - Resources.fontRenderer.getLineHeight());
					}
					else
					{									
						if (showHint)
							Resources.fontRenderer.draw(graphics, notice,
									screenWidth - Resources.fontRenderer.getTextWidth(notice), screenHeight - 66 - Resources.fontRenderer.getLineHeight());
						
						graphics.setColor(HIGHLIGHT_COLORS[localPlayer.getId()]);
						graphics.drawRect(screenWidth - 66, screenHeight - 66, 65, 65);
		
						graphics.drawImage(backBuffer, screenWidth - 65, screenHeight - 65, 0);
						// The per-frame unit and building marks are drawn as a 64 × 64 alpha image
						// over the terrain minimap. They are then cleared, so the next frame shows
						// only current positions.
						graphics.drawImage(Image.createRGBImage(pixelBuffer, 64, 64, true), screenWidth - 65, screenHeight -65,
								0);
		
						for (int i = 0; i < 256; i++)
							System.arraycopy(blankRow, 0, pixelBuffer, i << 4, blankRow.length);
					}
					
					// Credits are drawn right-aligned in the top corner.
					Resources.fontRenderer.draw(graphics, localPlayer.getCredits() + "", screenWidth
							- Resources.fontRenderer.getTextWidth(localPlayer.getCredits() + ""), 0);

					/* Подсчитываем FPS */
					if (fpsCounter.lastTime == 0)
						fpsCounter.lastTime = System.currentTimeMillis();
					// Frames are counted within the current second. At the end of each second the
					// count becomes the shown FPS and counting restarts.
					if (System.currentTimeMillis() - fpsCounter.lastTime < 1000)
						fpsCounter.frames++;
					else
					{
						fpsCounter.fps = fpsCounter.frames;
						fpsCounter.frames = 0;
						fpsCounter.lastTime = System.currentTimeMillis();
					}
	    			Resources.fontRenderer.draw(graphics, "FPS:" + fpsCounter.fps, 0, Resources.fontRenderer.getLineHeight() * 3);
					// Puts the frame drawn in this pass on screen.
					flushGraphics();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		while(true);
	}

	/** Обработчик нажатия клавиш.
	 * @param keyCode Код нажатой клавиши.
	 */
	public final void keyPressed(int keyCode)
	{
		handleKey(keyCode);
	}

	/** Обработчик действий клавиш.
	 * @param keyCode Код нажатой клавиши.
	 */
	private void handleKey(int keyCode)
	{
		// Both switches run for every key, so a key can trigger one of these actions and also a
		// game action.
		switch (keyCode)
		{
		// Правая софт-клавиша
		case -7:
			online.seeChat();
			break;
		case Canvas.KEY_NUM3:
			online.forceReconnect();
			break;
		}
		
		switch (getGameAction(keyCode))
		{
		case Canvas.UP:
			if (!showMenu)
				cursor.scrollUp();
			else
			{
				menuSelection--;
				// Menu selection is clamped to the range 0 to menuItems.length − 1.
				if (menuSelection < 0) menuSelection = 0;
			}
			break;
		case Canvas.DOWN:
			if (!showMenu)
				cursor.scrollDown();
			else
			{
				menuSelection++;
				if (menuSelection > menuItems.length - 1) menuSelection = menuItems.length - 1;
			}
			break;
		case Canvas.FIRE:
		{
			if (selecting)
			{
				// Finishes box selection. Own type-0 units are collected from cells where min ≤ x
				// < max and min ≤ y < max. Anchor (2,3) with cursor (4,3) therefore gives an empty
				// row range, and nothing is selected.
				cursor.resetSelection();
				selecting = false;
				
				int selMinX;
				int selMaxX;
				int selMinY;
				int selMaxY;
				
				if (cursor.cursorCol > selectStartX)
				{
					selMinX = selectStartX;
					selMaxX = cursor.cursorCol;
				}
				else
				{
					selMinX = cursor.cursorCol;
					selMaxX = selectStartX;
				}
				
				if (cursor.cursorRow > selectStartY)
				{
					selMinY = selectStartY;
					selMaxY = cursor.cursorRow;
				}
				else
				{
					selMinY = cursor.cursorRow;
					selMaxY = selectStartY;
				}

				for (int x = selMinX; x < selMaxX; x++)
				{
					for (int y = selMinY; y < selMaxY; y++)
					{
						GameObject unit = mapGrid.getUnit(x, y);
						if ((unit != null)
								&& (unit.getOwner() == this.localPlayer) && (unit.getType() == 0))
						{
							cursor.selection.add(unit);
						}
					}
				}

				// The cursor switches to unit mode only if at least one unit was selected;
				// otherwise it keeps the state set by resetSelection.
				if (cursor.selection.count() != 0)
				{
					cursor.setState(MapView.STATE_UNITS);
				}
			}
			else if ((cursor.getState() == MapView.STATE_BUILD) && (state == STATE_TURN))
			{
				// Writes a 16-byte record (code 2, building type, col, row) and records an order
				// for drawing. This happens only in the turn state and only if placement is
				// allowed; otherwise FIRE does nothing.
				if (world.getGrid().canPlaceBuilding(cursor.cursorCol,
						cursor.cursorRow, pendingBuildType))
				{
					try
					{
						synchronized (sendLock)
						{
							outStream.writeInt(2); // команда
							outStream.writeInt(pendingBuildType);
							outStream.writeInt(cursor.cursorCol);
							outStream.writeInt(cursor.cursorRow);
							cursor.setState(MapView.STATE_NONE);
							orders.add(new int[] {cursor.cursorCol, cursor.cursorRow,
									pendingBuildType});
							commandCount++;
							pendingBuildType = -1;
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else if ((cursor.getState() == MapView.STATE_STRUCTURE) && (state == STATE_TURN))
			{
				// Открываем экран своей достроенной структуры
				// The base screen opens only if the cell under the cursor still holds the selected
				// structure.
				if (world.getObjectAt(cursor.cursorCol, cursor.cursorRow) == cursor.selection.get(0))
				{
					Building b = (Building)cursor.selection.get(0);
					// The base screen opens only for a finished building owned by the local
					// player.
					if(!b.isUnderConstruction() && (b.getOwner() == localPlayer))
						online.seeBase(b);
				}
			}
			else
			{
				if ((cursor.getState() != MapView.STATE_NONE) && (cursor.getState() != MapView.STATE_STRUCTURE))
				{
					if (cursor.getState() == MapView.STATE_UNITS)
					{
						// If allOwnedByOwner returns false, FIRE just clears the selection.
						if (cursor.allOwnedByOwner())
						{
							GameObject selected;
							// A single variant-0 unit clicked on its own cell sends an 8-byte
							// record (code 1, id) and returns without opening the menu. A busy
							// unit, or a press outside the turn state, returns silently.
							if (cursor.selection.count() == 1)
							{
								selected = cursor.selection.get(0);
								if ((selected.getType() == 0) && 
										(selected.getVariant() == 0) && 
										(cursor.cursorCol == selected.getCell().getX()) &&
										(cursor.cursorRow == selected.getCell().getY()))
								{
									try
									{
										if (selected.isBusy())
											return;
										if (state == STATE_TURN)
										{
											synchronized (sendLock)
											{
												outStream.writeInt(1);
												outStream.writeInt(selected.getId());
												commandCount++;
												cursor.resetSelection();
												return;
											}
										}
										return;
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							}
							// The first FIRE opens the menu. A later FIRE in the turn state sends
							// the chosen option to every own, non-busy type-0 unit in the
							// selection, then clears the selection and closes the menu. Outside
							// the turn state the menu stays open.
							if (!showMenu)
								showMenu = true;
							else if (state == STATE_TURN)
							{
								GameObject unit;
								switch (menuSelection)
								{
								case 0:
									for (int i = 0; i < cursor.selection
											.count(); i++)
									{
										if (((unit = cursor.selection.get(i)).getType() == 0)
												&& (localPlayer == unit.getOwner()))
										{
											try
											{
												if (!unit.isBusy())
												{
													synchronized (sendLock)
													{
														// Options 0 and 1 both write code 0. Each record is
														// 16 bytes: code, unit id, target col, target row.
														outStream.writeInt(0);
														outStream.writeInt(unit
																.getId());
														outStream
																.writeInt(cursor.cursorCol);
														outStream
																.writeInt(cursor.cursorRow);
														commandCount++;
													}
												}
											}
											catch (IOException e)
											{
												e.printStackTrace();
											}
										}
									}
									break;
								case 1:
									for (int i = 0; i < cursor.selection
											.count(); i++)
									{
										if (((unit = cursor.selection.get(i)).getType() == 0)
												&& (localPlayer == unit.getOwner()))
										{
											try
											{
												if (!unit.isBusy())
												{
													synchronized (sendLock)
													{
														outStream.writeInt(0);
														outStream.writeInt(unit
																.getId());
														outStream
																.writeInt(cursor.cursorCol);
														outStream
																.writeInt(cursor.cursorRow);
														commandCount++;
													}
												}
											}
											catch (IOException e)
											{
												e.printStackTrace();
											}
										}
									}
									break;
								case 2:
									for (int i = 0; i < cursor.selection
											.count(); i++)
									{
										if (((unit = cursor.selection.get(i)).getType() == 0)
												&& (localPlayer == unit.getOwner()))
										{
											try
											{
												if (!unit.isBusy())
												{
													synchronized (sendLock)
													{
														// Option 2 writes code 4 in the same 16-byte layout.
														outStream
																.writeInt(4);
														outStream.writeInt(unit
																.getId());
														outStream
																.writeInt(cursor.cursorCol);
														outStream
																.writeInt(cursor.cursorRow);
														commandCount++;
													}
												}
											}
											catch (IOException e)
											{
												e.printStackTrace();
											}
										}
									}
									break;
								}
								cursor.resetSelection();
								showMenu = false;
							}
						}
						else
							cursor.resetSelection();
					}
				}
				else
				{
					// With no active selection, FIRE selects whatever object lies under the cursor
					// cell.
					cursor.setSelection(world.getObjectAt(cursor.cursorCol, cursor.cursorRow));
				}
			}
			break;
		}
		case Canvas.RIGHT:
			if (!showMenu)
				cursor.scrollRight();
			break;
		case Canvas.LEFT:			
			if (!showMenu)
				cursor.scrollLeft();
			break;
		case Canvas.GAME_B:
			cursor.toggleFastScroll();
			break;
		// Закончить ход
		case Canvas.GAME_C:
			// Setting the timer to 1 makes the next one-second tick in run reach zero and send the
			// commands.
			turnTimer = 1;
			break;
		case Canvas.GAME_A:
			// Pressing this key again cancels box selection without selecting anything; either way
			// the anchor moves to the cursor.
			selecting = !selecting;
			selectStartX = cursor.cursorCol;
			selectStartY = cursor.cursorRow;
			break;
		case Canvas.GAME_D:
			// Cancels the current selection and closes the menu.
			cursor.resetSelection();
			showMenu = false;
			break;
		}
	}

	public final void keyRepeated(int keyCode)
	{
		// Holding a key repeats its whole action, including FIRE and the box-selection toggle.
		handleKey(keyCode);
	}
	
	public final void keyReleased(int keyCode)
	{
		
	}

	/** Загружает игровую карту.
	 * @param mapName Путь к файлу ресурса.
	 * @param playerIds Массив идентификаторов игроков на карте.
	 */
	public final void loadLevel(String mapName, int[] playerIds)
	{
		// Each level gets a fresh command buffer and object lists, so nothing carries over from a
		// previous map.
		byteBuffer = new ByteArrayOutputStream();
		outStream = new DataOutputStream(byteBuffer);
 
		explosions = new ObjectList();
		buildings = new UnitList();
		units = new UnitList();
		effects = new UnitList();
		specialUnits = new UnitList();
		System.out.println(Runtime.getRuntime().freeMemory());
		Resources.loadAssets(playerIds);
		System.out.println(Runtime.getRuntime().freeMemory());
		try
		{
			// Map resource format: width and height as ints, then width × height tile ints with x
			// in the outer loop, then a spice count followed by that many (x, y) int pairs.
			DataInputStream map =
				new DataInputStream(getClass().getResourceAsStream(mapName));

			int cellsX, cellsY;
			cellsX=map.readInt(); cellsY=map.readInt();

			mapGrid = new unnamed.GameMap(cellsX, cellsY);
			// One overlay pixel per cell. The minimap back buffer is also one pixel per cell.
			pixelBuffer = new int[(cellsX * cellsY)];
			backBuffer = Image.createImage(mapGrid.width, mapGrid.height);
			backGraphics = backBuffer.getGraphics();

			mapGrid.setListener(this);
			terrainLayer = new TileMap(Resources.surfaceImage, cellsX, cellsY, TILE_SIZE, TILE_SIZE);

			overlayLayer = new TileMap(Resources.spiceImage, cellsX, cellsY, TILE_SIZE, Resources.spiceImage.getWidth());

			for (int x= 0; x < cellsX; x++)
			{
				for (int y = 0; y < cellsY; y++)
				{
					int tile = map.readInt();
					
					terrainLayer.setCell(x, y, tile);
					
					// Чтение типа поля из кода тайла
					if ((tile >= 0) && (tile <= 21))
						mapGrid.setCellType(x, y, 1);
					if ((tile >= 22) && (tile <= 39))
						mapGrid.setCellType(x, y, 0);
					if ((tile >= 40) && (tile <= 46))
						mapGrid.setCellType(x, y, 3);
					if ((tile >= 47) && (tile <= 54))
						mapGrid.setCellType(x, y, 4);
					if ((tile >= 55) && (tile <= 58))
						mapGrid.setCellType(x, y, 0);
					if ((tile >= 59) && (tile <= 70))
						mapGrid.setCellType(x, y, 2);
					if (tile == 71)
						mapGrid.setCellType(x, y, 5);
				}
			}
			int spiceTiles = map.readInt();
			for (int i = 0; i < spiceTiles; i++)
			{
				int x = map.readInt(), y = map.readInt();
				// Every listed spice cell gets the same cost, 100 × 8 = 800.
				mapGrid.setCellCost(x, y, (short)(100 * 8));
			}
			map.close();
		}
		catch (IOException e)
		{
			// A read failure prints a message only, and setup goes on to create the world.
			System.out.println("Exception in load map");
		}

		/* Задаём все параметры игровой логики */
		world = new GameController(mapGrid);

		// Adds one Player per id, in the order given.
		for (int i = 0; i < playerIds.length; i++)
			world.addPlayer(new Player(playerIds[i]));

		world.setListener(this);
		System.gc();
	}

	/** Обрабатывает действия игрового мира между ходами. */
	public final void handle(GameObject obj, int type)
	{
		// Type 0 registers a new object in the list for its object type, and type 2 starts an
		// explosion. Type 4 and other types do nothing.
		switch (type)
		{
			case 0:
				switch (obj.getType())
				{
				case 0:
					if (CombatUnit.movementTypes[obj.getVariant()] == 3) specialUnits.add(obj);
					else units.add(obj);
					break;
				case 1:
					buildings.add(obj);
					break;
				case 2:
					effects.add(obj);
					break;
				}
				break;

			case 2:
				// Запускаем анимацию взрыва снаряда
				if (obj.getType() == 2)
				{
					// The explosion image is picked by projectile variant, and its frame size is
					// used for both sprite dimensions. Animation starts at frame 20, and run
					// removes the sprite at its last frame.
					Sprite spawn = new Sprite(Resources.explosionImages[SPRITE_FOR_PROJECTILE[obj.getVariant()]],
							Resources.explosionImages[SPRITE_FOR_PROJECTILE[obj.getVariant()]].getFrameSize(), Resources.explosionImages[SPRITE_FOR_PROJECTILE[obj.getVariant()]].getFrameSize());
					spawn.setPosition(obj.getPosition().getX(), obj.getPosition().getY());
					spawn.setFrame(20);
					explosions.add(spawn);
				}
				// Запускаем анимацию уничтожения юнита
				if (obj.getType() == 0)
				{
					// Destroyed units use their own table of explosion images and start at frame
					// 25.
					Sprite spawn = new Sprite(Resources.explosionImages[SPRITE_FOR_UNIT[obj.getVariant()]],
							Resources.explosionImages[SPRITE_FOR_UNIT[obj.getVariant()]].getFrameSize(),
							Resources.explosionImages[SPRITE_FOR_UNIT[obj.getVariant()]].getFrameSize());
					spawn.setPosition(obj.getPosition().getX(), obj.getPosition().getY());
					spawn.setFrame(25);
					explosions.add(spawn);
				}
				break;

			case 4:
				break;
		}
	}
	
	/** Колбек карты: рисует ячейку на миникарте цветом её типа. */
	public final void onCellValue(int col, int row, int value)
	{
		// value selects an RGB triple from PALETTE: value 2 reads entries 6, 7 and 8.
		backGraphics.setColor(PALETTE[value*3], PALETTE[value*3+1],
				PALETTE[value*3+2]);
		backGraphics.drawLine(col, row, col, row);

		// Value 6 only recolours the minimap pixel. Value 5 also changes the terrain tile to 71,
		// the code loadLevel maps to type 5.
		if (value == 6)
			return;
		if (value == 5)
		{
			terrainLayer.setCell(col, row, 71);
		}
	}

	/** Убирает/добавляет пряность на слой спайсовых метаячеек. */
	public final void onCellFlag(int col, int row, boolean hasSpice)
	{
		// Spice shows overlay tile 0 and an orange minimap pixel. Removing it clears the overlay
		// cell and restores the cell type's palette colour.
		if (hasSpice)
		{
			overlayLayer.setCell(col, row, 0);
			backGraphics.setColor(0xff8800);
			backGraphics.drawLine(col, row, col, row);
		}
		else
		{
			overlayLayer.setCell(col, row, -1);
			int type = mapGrid.getCellType(col, row);
			backGraphics.setColor(PALETTE[type * 3], PALETTE[type * 3 + 1], PALETTE[type * 3 + 2]);
			backGraphics.drawLine(col, row, col, row);
		}
	}

	/** Сбрасывает введённые комманды в буфере. */
	public final void clearCommands()
	{
		// The turn timer is left unchanged. reset keeps outStream usable, because the stream still
		// wraps the same byte buffer.
		commandCount = 0;
		orders.clear();
		byteBuffer.reset();
	}
	
	/** Добавляет в буфер команду заказа постройки для здания. */
	final void sendOrder(int unitType, Building building)
	{
		try
		{
			synchronized (sendLock)
			{
				// Writes a 12-byte record (code 3, building id, unit type) regardless of game
				// state.
				outStream.writeInt(3); // команда
				outStream.writeInt(building.getId());
				outStream.writeInt(unitType);
				commandCount++;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
