/*
 * Paging and filter state for a listing: name and count are public fields, while page, page size,
 * keyword and tags go through accessors.
 */
package app.gift2;

import java.util.ArrayList;

public class ListingInfo
{
   public String name = null;

   public int count = 0;

   private int page = 0;

   private ArrayList<String> tags = null;

   /**
    * Page size starts at 1 and has only a setter; nothing in this class reads it back.
    */
   private int pageSize = 1;

   private String keyword = null;

   public int getPage()
   {
      return page;
   }
   public String getKeyword()
   {
      return keyword;
   }
   public ArrayList<String> getTags()
   {
      return tags;
   }
   public void setPage(int page)
   {
      this.page = page;
   }
   public void setKeyword( String keyword )
   {
      this.keyword = keyword;
   }
   public void setTags(ArrayList<String> list)
   {
      tags = list;
   }
   public void setPageSize(int pageSize)
   {
      this.pageSize = pageSize;
   }
}
