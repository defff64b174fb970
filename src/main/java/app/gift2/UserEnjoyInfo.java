package app.gift2;

import com.google.gson.annotations.SerializedName;

/**
 * The user's enjoy (honor) info that getUserEnjoyInfo reads (a1, a2) and HonorInfoStore keeps: row is
 * the honor count, column the full gift count, depth the item id; the rest are public display fields.
 */
public class UserEnjoyInfo
{
   public int getRow()
   {
      return this.row;
   }

   public int getColumn()
   {
      return this.column;
   }

   public int getDepth()
   {
      return this.depth;
   }

   public void setRow(int row)
   {
      this.row = row;
   }

   public void setColumn(int column)
   {
      this.column = column;
   }

   public void setDepth(int depth)
   {
      this.depth = depth;
   }

   public UserEnjoyInfo()
   {
      // Both constructors repeat the field-initializer defaults. Any change to a default must be
      // made in all three places.
      this.priority = -100;
      this.tag = null;
      this.flags = 0;
      this.extraFlags = 0;
      this.note = null;
      this.label = null;
   }

   public UserEnjoyInfo(int row, int column, int depth)
   {
      this.priority = -100;
      this.tag = null;
      this.flags = 0;
      this.extraFlags = 0;
      this.note = null;
      this.label = null;

      // Position is assigned after the defaults, so the arguments win.
      this.row = row;
      this.column = column;
      this.depth = depth;
   }

   @SerializedName("a1")
   private int row = 0;

   @SerializedName("a2")
   private int column = 0;

   private int depth = 0;

   public int priority = -100;

   public String tag = null;

   public int flags = 0;

   public int extraFlags = 0;

   public String note = null;

   public String label = null;
}
