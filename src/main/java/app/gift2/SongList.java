/*
 * Serializable song entry combining owner and description text, paging values, a version gate and
 * several id lists. mergeIds and rebuildSortedIds derive lists from the include/exclude and
 * blocked/allowed inputs, so they must be called again after those setters to keep the derived
 * lists current. getEnabled consults isVersionSupported before the stored flag, and setPageSize
 * forwards its value to the linked queue entry when one is set. Lookups such as isAllowed,
 * isBlocked and isChorusSinger treat a null list as empty.
 */
package app.gift2;

import java.io.Serializable;
import java.util.ArrayList;

import app.util2.AppUtils;

public class SongList implements Serializable
{
   /**
    * Fixed id; changing it makes previously serialised instances unreadable.
    */
   private static final long serialVersionUID = 1L;

   private long timestamp = 0;

   private String userId = null;

   private String ownerName = null;

   private String description = null;

   private String category = null;

   private String source = null;

   private String versionName = null;

   private int flags = 0;

   private boolean visible = true;

   private boolean refreshing = false;

   private int mode = 0;

   /**
    * The default 4 survives only the no-argument and five-argument constructors; the ten-argument
    * one overwrites it.
    */
   private int pageSize = 4;

   private String group = null;

   public int order = 0;

   private ArrayList<String> tagList = null;

   private String appVersion = null;
   private String platformType = null;
   private UserInfo userInfo = null;
   private String title = null;
   private int count = 0;
   private int offset = 0;
   private ArrayList<String> includeIds = null;
   private ArrayList<String> excludeIds = null;
   /**
    * Derived by mergeIds; setMergedIds can replace it, and the next mergeIds call clears and
    * refills that same list in place, so a caller holding the list sees its contents change.
    */
   private ArrayList<String> mergedIds = null;

   private int total = 0;

   private ArrayList<String> blockedIds = null;

   private ArrayList<String> allowedIds = null;

   /**
    * Derived by rebuildSortedIds and handed out as the live list through getSortedIds.
    */
   private ArrayList<String> sortedIds = null;

   private boolean enabled = true;

   public String cursor = null;
   public int skipCount = 0;
   public int sourceType = 1;
   private String lyric;
   public boolean fromCache = false;
   public boolean fromNetwork = false;
   private String sourceTag = null;
   public int sequence = 0;
   private int pageStart = 0;
   private int pageEnd = 0;
   /**
    * Starts at the song value of SongInfo2.QueueSingType, taken when the object is created.
    */
   public int queueType = SongInfo2.QueueSingType.QueueSingType_Song.getValue();
   /**
    * When set, setPageSize also pushes its value into this entry through setLrcType.
    */
   public SongInfo2 queueRef = null;

   /**
    * Reuses the existing list when present so outside references stay valid; the result is
    * includeIds followed by excludeIds with duplicates kept. Example: include [a, b] and exclude
    * [b] give [a, b, b]; both null give an empty list, never null.
    */
   public void mergeIds()
   {
      // 合并includeIds和excludeIds到mergedIds
      if (mergedIds == null)
         mergedIds = new ArrayList<String>();
      else
         mergedIds.clear();

      if (includeIds != null
         && includeIds.size() > 0)
         mergedIds.addAll(includeIds);

      if (excludeIds != null
         && excludeIds.size() > 0)
         mergedIds.addAll(excludeIds);
   }

   /**
    * Same pattern as mergeIds: blockedIds first, then allowedIds, duplicates kept, and an empty
    * list when both inputs are null.
    */
   public void rebuildSortedIds()
   {
      // 合并blockedIds和allowedIds到sortedIds
      if (sortedIds == null)
         sortedIds = new ArrayList<String>();
      else
         sortedIds.clear();

      if (blockedIds != null
            && blockedIds.size() > 0)
         sortedIds.addAll(blockedIds);

      if (allowedIds != null
            && allowedIds.size() > 0)
         sortedIds.addAll(allowedIds);
   }

   /**
    * Stores the value and mirrors it to queueRef via setLrcType; with no queueRef only the local
    * field changes.
    */
   public void setPageSize(int pageSize){
      this.pageSize = pageSize;

      if (queueRef != null){
         queueRef.setLrcType(pageSize);
      }
   }

   public boolean isVersionSupported ()
   {
      String platformType = this.platformType;
      String versionName  = this.appVersion;

     // Without platform type and app version there is nothing to check
     if (platformType == null
         || versionName == null)
         return false;

     // True for platforms "2" and "3" when the app version is not newer than their threshold
     if (platformType.equals ("2")   
            && !AppUtils.isVersionNewer (versionName, "5.6.5.4"))
         return true;
     else if (platformType.equals ("3")
              && !AppUtils.isVersionNewer (versionName, "5.6.21"))
        return true;
     else
        return false;
   }

   /**
    * The second argument is stored as pageEnd; pageStart has no getter, and only getPageEnd reads
    * back.
    */
   public void setPageRange (int pageStart, int pageTotal)
   {
    this.pageStart  = pageStart;
      this.pageEnd     = pageTotal;
  }
   
   /**
    * When isVersionSupported is true the result is false whatever setEnabled stored; otherwise the
    * stored flag is returned.
    */
   public boolean getEnabled ()
   {
      if (isVersionSupported ())
         return false;
      else
         return enabled;
   }

   /**
    * Sets only these text fields; the lists stay null, pageSize stays 4, and visible and enabled
    * stay true.
    */
   public SongList(String userId, String ownerName, String description, String title,
                   String version) {
      this.userId = userId;
      this.ownerName = ownerName;
      this.description = description;
      this.title = title;
      this.versionName = version;
   }

   /**
    * Sets the listed fields directly; title stays null here, unlike the five-argument constructor,
    * and queueRef is not touched.
    */
   public SongList(String userId,
                   String ownerName,
                   String description,
                   String category,
                   int mode,
                   int pageSize,
                   String group,
                   boolean visible,
		                long timestamp,
                   String version) {
		this.userId = userId;
		this.ownerName = ownerName;
		this.description = description;
      this.category = category;
      this.mode = mode;
      this.pageSize = pageSize;
      this.group = group;
      this.visible = visible;
      this.timestamp = timestamp;
		this.versionName = version;
	}

   public SongList()
   {
   }

   public boolean getVisible()
   {
      return visible;
   }

   /**
    * A null allowed list allows no id; contains compares with equals, so a null songId matches
    * only a stored null entry.
    */
   public boolean isAllowed(String songId)
   {
      return (allowedIds != null && allowedIds.contains(songId));
   }

   /**
    * Same null handling as isAllowed: a null list blocks nothing.
    */
   public boolean isBlocked(String songId)
   {
      return (blockedIds != null && blockedIds.contains(songId));
   }

   public void setAppVersion(String appVersion)
   {
      this.appVersion = appVersion;
   }

   public void setUserInfo(UserInfo userInfo)
   {
      this.userInfo = userInfo;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public void setMergedIds(ArrayList<String> mergedIds)
   {
      this.mergedIds = mergedIds;
   }

   public void setIncludeIds(ArrayList<String> includeIds)
   {
      this.includeIds = includeIds;
   }

   public void setSourceTag(String sourceTag)
   {
      this.sourceTag = sourceTag;
   }

   public void setOwnerName(String ownerName)
   {
      this.ownerName = ownerName;
   }

   public void setTagList(ArrayList<String> tagList)
   {
      this.tagList = tagList;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public void setTimestamp(long timestamp)
   {
      this.timestamp = timestamp;
   }

   public void setBlockedIds(ArrayList<String> blockedIds)
   {
      this.blockedIds = blockedIds;
   }

   public void setRefreshing(boolean refreshing)
   {
      this.refreshing = refreshing;
   }

   public void setOffset(int offset)
   {
      this.offset = offset;
   }

   public void setTotal(int total)
   {
      this.total = total;
   }

   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }

   public void setPlatformType(String platformType)
   {
      this.platformType = platformType;
   }

   public void setExcludeIds(ArrayList<String> excludeIds)
   {
      this.excludeIds = excludeIds;
   }

   public void setAllowedIds(ArrayList<String> allowedIds)
   {
      this.allowedIds = allowedIds;
   }

   public void setCount(int count)
   {
      this.count = count;
   }

   public void setGroup(String group)
   {
      this.group = group;
   }

   public void setCategory(String category)
   {
      this.category = category;
   }

   public String getAppVersion()
   {
      return appVersion;
   }

   public void setMode(int mode)
   {
      this.mode = mode;
   }

   public UserInfo getUserInfo()
   {
      return userInfo;
   }

   public void setFlags(int flags)
   {
      this.flags = flags;
   }

   public String getTitle()
   {
      return title;
   }

   public void setUserId(String userId)
   {
      this.userId = userId;
   }

   /**
    * Returns the live list, which is null until mergeIds or setMergedIds runs.
    */
   public ArrayList<String> getMergedIds()
   {
      return mergedIds;
   }

   public ArrayList<String> getIncludeIds()
   {
      return includeIds;
   }

   /**
    * The members marked among the chorus users: the exclude list (the seat's vocal or requesting
    * users), which mergeIds appends after the include list.
    */
   public ArrayList<String> getHighlightUsers()
   {
      return excludeIds;
   }

   public void setVersionName(String versionName)
   {
      this.versionName = versionName;
   }

   public String getSourceTag()
   {
      return sourceTag;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public String getOwnerName()
   {
      return ownerName;
   }

   public ArrayList<String> getTagList()
   {
      return tagList;
   }

   public long getTimestamp()
   {
      return timestamp;
   }

   public ArrayList<String> getSortedIds()
   {
      return sortedIds;
   }

   public ArrayList<String> getBlockedIds()
   {
      return blockedIds;
   }

   public int getPageSize()
   {
      return pageSize;
   }

   public int getTotal()
   {
      return total;
   }

   public ArrayList<String> getAllowedIds()
   {
      return allowedIds;
   }

   public int getCount()
   {
      return count;
   }

   public String getGroup()
   {
      return group;
   }

   public String getCategory()
   {
      return category;
   }

   public int getMode()
   {
      return mode;
   }

   public int getFlags()
   {
      return flags;
   }

   /**
    * Substitutes the string "0" for a null userId, so this getter never returns null; isLeadSinger
    * compares against the raw field instead.
    */
   public String getUserId()
   {
      return userId == null ? "0" : userId;
   }

   /** True when the user sings this song: its own user. */
   public boolean isLeadSinger(String aUserId)
   {
      // A null argument is never the lead singer, even when userId is null.
      return aUserId != null && aUserId.equals(userId);
   }

   /** True when the user is one of the song's accepted chorus users (the include list). */
   public boolean isChorusSinger(String aUserId)
   {
      // A null argument or a null include list yields false.
      return aUserId != null && includeIds != null && includeIds.contains(aUserId);
   }

   /** The song's own lyric text, when it carries one (a local song's tag or .lrc). */
   public String getLyric()
   {
      return lyric;
   }

   public void setLyric(String lyric)
   {
      this.lyric = lyric;
   }

   public int getPageEnd ()
   {
      return pageEnd;
   }

   public String getVersionName()
   {
      return versionName;
   }

   public String getDescription()
   {
      return description;
   }

   public boolean getRefreshing()
   {
      return refreshing;
   }

   // The queued user's identity and honor type, copied from the room user.
   private int identity;
   public int honorType;

   /**
    * identity is write-only in this class; no getter reads it back.
    */
   public void setIdentity(int identity)
   {
      this.identity = identity;
   }

   // The song's link-mic state, updated by the room manager when there is one.
   private MicInfo micInfo = null;

   public MicInfo getMicInfo()
   {
      return micInfo;
   }
}
