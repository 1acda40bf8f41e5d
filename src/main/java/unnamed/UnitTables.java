package unnamed;

public final class UnitTables{
  /**
   * Five entries per table. unitSlots stays five empty arrays.
   */
  public static int[][] unitRanks=new int[5][];
  public static int[][] unitSizes=new int[5][];
  public static int[][] unitSlots=new int[5][0];
  static { unitRanks[0]=new int[] { 4, 6, 2, 0, 9, 1 };
    unitRanks[1]=new int[] { 5, 4, 8, 6, 2, 0, 1 };
    unitRanks[2]=new int[] { 5, 4, 6, 2, 0, 9, 1 };
    unitRanks[3]=new int[] { 5, 4, 6, 2, 0, 9, 1, 7 };
    unitRanks[4]=new int[] { 5, 4, 6, 2, 0, 9, 1 };

    unitSizes[0]=new int[] { 3 };
    unitSizes[1]=new int[] { 3 };
    unitSizes[2]=new int[] { 3 };
    unitSizes[3]=new int[] { 3 };
    unitSizes[4]=new int[] { 3 };
  }
}
