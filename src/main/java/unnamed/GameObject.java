/*
 * Base for map objects: holds type, variant, owner, health, facing and two positions, a tile cell
 * and a pixel point kept at 24 pixels per tile by setTile. Subclasses supply update, which takes
 * the unit list and the map.
 */
package unnamed;

public abstract class GameObject{
    private static int instanceCount;
    protected boolean selected = false;
    /**
     * Reads the counter before the constructor body increments it, so ids run 0, 1, 2 in creation
     * order.
     */
    protected int id = instanceCount;
    protected int type;
    protected int variant;
    protected int health;
    protected int facing;
    protected Player owner;
    protected Point pixelPos;
    protected Point tilePos;
    /**
     * Set by the order methods in CombatUnit and reported by isBusy.
     */
    protected boolean orderIssued;
    /** Set once the world has taken the object off the map. */
    boolean removed;

    public GameObject(int type, int variant, Player owner) {
      instanceCount++;
      this.type = type;
      this.variant = variant;
      this.owner = owner;
      health = 0;
      pixelPos = new Point(0, 0);
      tilePos = new Point(0, 0);
    }

    public final void setTile(int x, int y) {
      tilePos.x = x;
      tilePos.y = y;
      // Pixel position is tile times 24, e.g. tile (2,3) gives (48,72).
      pixelPos.x = (x * 24);
      pixelPos.y = (y * 24);
    }

    abstract int update(UnitList list, GameMap map);

    public final Point getPosition() {
      return pixelPos;
    }

    public final Point getCell() {
      return tilePos;
    }

    public final int getType() {
      return type;
    }

    public final int getVariant() {
      return variant;
    }

    public final int getDirection() {
      return facing;
    }

    public final Player getOwner() {
      return owner;
    }

    public final int getHealth() {
      return health;
    }

    public final int getId() {
      return id;
    }

    public final boolean isBusy() {
      return orderIssued;
    }
  }
