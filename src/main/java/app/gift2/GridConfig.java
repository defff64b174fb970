/*
 * Holds a grid's column count, which starts at 4 until set.
 */
package app.gift2;

public class GridConfig
{
   public int getColumns()
   {
      return this.columns;
   }

   public void setColumns(int columns)
   {
      this.columns = columns;
   }

   private int columns = 4;
}
