/*
 * Static lookup tables filled once when the class loads, five rows in each.
 */
package unnamed;

public final class UnitTables{
  public static int[][] factoryUnits=new int[5][];
  public static int[][] airFactoryUnits=new int[5][];
  public static int[][] unitSlots=new int[5][0];
  static { factoryUnits[0]=new int[] { 4, 6, 2, 0, 9, 1 };
    factoryUnits[1]=new int[] { 5, 4, 8, 6, 2, 0, 1 };
    factoryUnits[2]=new int[] { 5, 4, 6, 2, 0, 9, 1 };
    factoryUnits[3]=new int[] { 5, 4, 6, 2, 0, 9, 1, 7 };
    factoryUnits[4]=new int[] { 5, 4, 6, 2, 0, 9, 1 };

    airFactoryUnits[0]=new int[] { 3 };
    airFactoryUnits[1]=new int[] { 3 };
    airFactoryUnits[2]=new int[] { 3 };
    airFactoryUnits[3]=new int[] { 3 };
    airFactoryUnits[4]=new int[] { 3 };
  }
}
