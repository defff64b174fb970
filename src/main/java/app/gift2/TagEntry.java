/*
 * Serializable label, key and value triple with plain accessors; all three start null.
 */
package app.gift2;

import java.io.Serializable;

public class TagEntry implements Serializable
{
   /**
    * Fixed id keeps stored instances readable; changing it breaks deserialisation of older data.
    */
   private static final long serialVersionUID = 3888834412145654175L;

   private String label = null;

   private String key = null;

   private String value = null;

   public String getLabel()
   {
      return label;
   }
   public String getKey()
   {
      return key;
   }
   public String getValue()
   {
      return value;
   }
   public void setLabel(String label)
   {
      this.label = label;
   }
   public void setKey(String key)
   {
      this.key = key;
   }
   public void setValue(String value)
   {
      this.value = value;
   }
}
