/*
 * Mutable span record with start and end index, level, and three text fields. Hint and label have
 * setters only, so nothing in this class reads them back.
 */
package app.gift2;

public class Segment
{
   public int getStartIndex()
   {
      return this.startIndex;
   }

   public int getEndIndex()
   {
      return this.endIndex;
   }

   public int getLevel()
   {
      return this.level;
   }

   public String getDescription()
   {
      return this.description;
   }

   public void setHint(String hint)
   {
      this.hint = hint;
   }

   public void setStartIndex(int startIndex)
   {
      this.startIndex = startIndex;
   }

   public void setEndIndex(int endIndex)
   {
      this.endIndex = endIndex;
   }

   public void setLevel(int level)
   {
      this.level = level;
   }

   public void setLabel(String label)
   {
      this.label = label;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   /**
    * No check ties the start index to the end index, so callers may set them in any order or
    * reversed.
    */
   private int level;
   private int endIndex;
   private String hint;
   private int startIndex;
   private String description;
   private String label;
}
