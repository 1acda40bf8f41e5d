/*
 * Integer grid point with a squared distance, e.g. (0,0) to (3,4) gives 25 with no square root. It
 * also searches growing squares around a unit's tile for an in-bounds map cell of non-zero cost.
 */
package unnamed;

public class Point 
{
	int x, y;
	
	public Point(int x, int y) { this.x = x; this.y = y; }
	public final int distanceSquared(Point b) { return (x - b.x) * (x - b.x) + (y - b.y) * (y - b.y); }

	public final int getX() { return x; }
	public final int getY() { return y; }
	
	public Point() {}
	
	public static Point findNearestTile(CombatUnit unit, GameMap map)
	{
		int sx = unit.tilePos.x;
		int sy = unit.tilePos.y;
		
		for(int size = 0; size < 64; size ++)
			for(int i = -size; i < size; i ++)
				for(int j = -size; j < size; j ++)
					if(map.inBounds(i + sx, j + sy) && map.getCellCost(i + sx, j + sy) != 0)
						return new Point(i + sx, j + sy);
		
		return null;
	}
	
}
