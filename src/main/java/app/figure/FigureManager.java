/*
 * Fetches figure-show data from the server, turns the JSON replies into the app's bean objects,
 * and downloads and unpacks the matching resource archive. Each request method checks the network,
 * lazily creates one NetworkClient, encrypts a query string, posts it, decrypts the reply and
 * hands it to the matching parse method; any failure ends as a null result. Parsing the figure
 * list, or calling setCurrentItem, sets the shared baseUrl, currentItem and hasMore state.
 * downloadResource and resolveUrl then build file paths from that baseUrl, so one of those two
 * must run first. Callers reach the shared state through getInstance.
 */
package app.figure;

import app.emoji.bean.AccountProfile;
import app.emoji.bean.GridCell;
import app.emoji.bean.KeyValue;
import app.emoji.bean.PagedList;
import app.emoji.bean.QueryState;
import app.download.FileDownloader;
import app.error.NetworkException;
import app.live.theme.BackgroundConfig;
import app.live.theme.ShowLayoutConfig;
import app.live.theme.Theme;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.JsonUtil;
import app.util2.SongFileUtils;
import app.util2.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FigureManager {
   /**
    * Created on the first getInstance call and reused afterwards; downloadResource reads its base
    * directory from this instance only.
    */
   private static FigureManager instance;
   /**
    * Created on the first request by any request method and then reused by all of them.
    */
   private NetworkClient client;
   /**
    * Local directory for the current figure resources, derived through DataCacheUtil.getFontPath
    * from the list reply's "c" value or from setCurrentItem's bannerUrl; it is the prefix for
    * resolveUrl and the download paths.
    */
   private String baseUrl;
   /**
    * Theme whose rank matched the list's show type in the last parse, or the one passed to
    * setCurrentItem; it keeps its earlier value when no parsed theme matches.
    */
   private Theme currentItem;
   private String theme;
   /**
    * Reset to false at the start of getFigureList; set from the parsed theme list, or from the
    * rank in setCurrentItem.
    */
   private boolean hasMore;

   /**
    * The constructor is public, so separate managers can exist, but downloadResource always uses
    * the base directory of the getInstance object, not of the caller.
    */
   public FigureManager() {
      this.client = null;
      this.baseUrl = null;
      this.currentItem = null;
      this.theme = null;
      this.hasMore = false;
   }

   public static FigureManager getInstance() {
      if (instance == null) {
         instance = new FigureManager();
      }

      return instance;
   }

   // Downloads the figure resource archive into the base directory and unpacks it,
   // unless both the unpacked directory and the archive are already present.
   private static void downloadResource(String url, FigureManager.ProgressListener listener) {
      // A blank url returns without touching the disk or calling the listener.
      if (TextUtil.isNotBlank(url)) {
         String baseDir = getInstance().getBaseUrl();
         String unpackedDir = TextUtil.concat(baseDir, "/");
         String filePath = TextUtil.concat(baseDir, ".zip");
         DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
         // With base directory "X", the check looks for "X/" and "X.zip"; both must exist to skip
         // the download, and the listener then gets (100, 1, 10) once and nothing else.
         if (cacheUtil.fileExists(unpackedDir) && cacheUtil.fileExists(filePath)) {
            if (listener != null) {
               listener.onProgress(100, 1, 10L);
            }
         } else {
            if (listener != null) {
               listener.onProgress(87, 2, 30L);
            }

            // Clears the whole figure directory before the new download, so resources from an
            // earlier base directory are removed.
            cacheUtil.clearDirectory(CacheKeys.getFigureDir(), true);
            cacheUtil.createFileDir(baseDir);
            String tempPath = TextUtil.concat(baseDir, ".tmp");
            // Removes any leftover temp file so the download into "X.tmp" starts from an empty
            // file.
            cacheUtil.deleteFile(tempPath);
            FileDownloader downloader = new FileDownloader(null);

            try {
               int result = downloader.resumeDownload(url, tempPath);
               // Only a result of 1 from resumeDownload leads to copying and unpacking; any other
               // result goes straight to the final stage-100 call with nothing unpacked.
               if (result == 1) {
                  if (listener != null) {
                     listener.onStage(90);
                  }

                  // The download stays in the temp file until copyEncryptedFile has written the
                  // ".zip" path that the cache check above looks for.
                  SongFileUtils.copyEncryptedFile(tempPath, filePath);
                  if (listener != null) {
                     listener.onStage(95);
                  }

                  cacheUtil.deleteFile(tempPath);
                  if (listener != null) {
                     listener.onStage(97);
                  }

                  // Unpacks into the base directory itself, producing the "X/" directory that the
                  // cache check tests.
                  cacheUtil.unzipFile(filePath, baseDir, "");
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (listener != null) {
               listener.onStage(100);
            }
         }
      }

   }

   /**
    * Parses the figure list reply into a ShowLayoutConfig and, as side effects, sets baseUrl,
    * currentItem and hasMore. Returns null for an empty reply or when "o" is present and not "0".
    */
   private ShowLayoutConfig parseFigureList(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         JSONObject root = new JSONObject(response);
         // A missing "o" counts as success, the same as "0"; every parse method here uses this
         // rule.
         if (root.isNull("o") || "0".equals(root.getString("o"))) {
            ShowLayoutConfig config = new ShowLayoutConfig();
            String idsStr;
            if (!root.isNull("alreadyPutOnId")) {
               idsStr = JsonUtil.getJsonString(root, "alreadyPutOnId");
               if (!TextUtil.isNotBlank(idsStr)) {
                  idsStr = "0";
               }

               // The worn ids come as a '|' separated string: "3|7" adds ids 3 and 7, and a blank
               // value becomes "0" and adds the single id 0. A piece that is not a number throws
               // NumberFormatException out of this method.
               String[] arr = idsStr.split("\\|");
               for (String idStr : arr) {
                  config.addFigureId(Integer.parseInt(idStr));
               }
            }

            if (!root.isNull("figureShowSex")) {
               config.setFigureType(JsonUtil.getJsonInt(root, "figureShowSex"));
            }

            if (!root.isNull("tip")) {
               idsStr = JsonUtil.getJsonString(root, "tip");
               config.setTitle(idsStr);
            }

            String tmlUrl;
            if (!root.isNull("c")) {
               tmlUrl = JsonUtil.getJsonString(root, "c");
               config.setSubtitle(tmlUrl);
               if (config.getSubtitle() != null) {
                  // Only a non-null subtitle replaces baseUrl, so a reply without "c" keeps the
                  // directory from the previous parse or from setCurrentItem.
                  this.baseUrl = DataCacheUtil.INSTANCE.getFontPath(config.getSubtitle());
               }
            }

            if (!root.isNull("d")) {
               config.setShowType(JsonUtil.getJsonInt(root, "d"));
            }

            if (!root.isNull("m")) {
               root.getString("m");
            }

            int i;
            JSONObject item;
            PagedList share;
            if (!root.isNull("a")) {
               JSONArray imageArray = root.getJSONArray("a");

               // Each "a" entry is stored in PagedList's generic fields: id to id, imageUrl to
               // name, type to count, typeName to cover, iconUrl to thumbnail, name to url,
               // hadScrap to total, priceScrap to pageSize, wearType to pageNo and sex to
               // sortType. Code that reads these items must use the matching getters.
               for(i = 0; i < imageArray.length(); ++i) {
                  item = imageArray.getJSONObject(i);
                  share = new PagedList();
                  if (!item.isNull("id")) {
                     share.setId(item.getInt("id"));
                  }

                  if (!item.isNull("imageUrl")) {
                     tmlUrl = item.getString("imageUrl");
                     share.setName(tmlUrl);
                  }

                  if (!item.isNull("type")) {
                     share.setCount(item.getInt("type"));
                  }

                  if (!item.isNull("typeName")) {
                     tmlUrl = item.getString("typeName");
                     share.setCover(tmlUrl);
                  }

                  if (!item.isNull("iconUrl")) {
                     tmlUrl = item.getString("iconUrl");
                     share.setThumbnail(tmlUrl);
                  }

                  if (!item.isNull("name")) {
                     tmlUrl = item.getString("name");
                     share.setUrl(tmlUrl);
                  }

                  if (!item.isNull("hadScrap")) {
                     share.setTotal(item.getInt("hadScrap"));
                  }

                  if (!item.isNull("priceScrap")) {
                     share.setPageSize(item.getInt("priceScrap"));
                  }

                  if (!item.isNull("wearType")) {
                     share.setPageNo(item.getInt("wearType"));
                  }

                  if (!item.isNull("sex")) {
                     share.setSortType(item.getInt("sex"));
                  }

                  config.addShowInfo(share);
               }
            }

            if (!root.isNull("b")) {
               JSONArray themeArray = root.getJSONArray("b");

               // Themes map b1 to rank, b2 to title, b3 to subtitle, b4 to iconUrl, b5 to
               // styleName, b6 to bannerUrl and b7 to colorCode.
               for(i = 0; i < themeArray.length(); ++i) {
                  item = themeArray.getJSONObject(i);
                  Theme theme = new Theme();
                  if (!item.isNull("b1")) {
                     theme.setRank(JsonUtil.getJsonInt(item, "b1"));
                  }

                  if (!item.isNull("b2")) {
                     theme.setTitle(JsonUtil.getJsonString(item, "b2"));
                  }

                  if (!item.isNull("b3")) {
                     theme.setSubtitle(JsonUtil.getJsonString(item, "b3"));
                  }

                  if (!item.isNull("b4")) {
                     theme.setIconUrl(JsonUtil.getJsonString(item, "b4"));
                  }

                  if (!item.isNull("b5")) {
                     theme.setStyleName(JsonUtil.getJsonString(item, "b5"));
                  }

                  if (!item.isNull("b6")) {
                     theme.setBannerUrl(JsonUtil.getJsonString(item, "b6"));
                  }

                  if (!item.isNull("b7")) {
                     tmlUrl = JsonUtil.getJsonString(item, "b7");
                     theme.setColorCode(tmlUrl);
                  }

                  config.addTheme(theme);
                  // Compares against the show type read from "d" above, so "d" must be parsed
                  // before this loop; when several themes share that rank, the last one wins.
                  if (theme.getRank() == config.getShowType()) {
                     this.currentItem = theme;
                  }
               }

               // Only set when "b" is present; otherwise hasMore keeps the false that
               // getFigureList set before the request.
               this.hasMore = config.hasMultipleThemes();
            }

            return config;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Parses the background list reply into a BackgroundConfig. It uses the same "o" success rule
    * and '|' id splitting as parseFigureList, but does not touch baseUrl, currentItem or hasMore.
    */
   public BackgroundConfig parseBgList(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.logChunked("figure", "形象秀背景列表:", response);
         BackgroundConfig config = new BackgroundConfig();
         JSONObject root = new JSONObject(response);
         if (root.isNull("o") || "0".equals(root.getString("o"))) {
            String imgKey;
            if (!root.isNull("alreadyPutOnId")) {
               imgKey = JsonUtil.getJsonString(root, "alreadyPutOnId");
               if (!TextUtil.isNotBlank(imgKey)) {
                  imgKey = "0";
               }

               String[] arr = imgKey.split("\\|");
               for (String idStr : arr) {
                  config.addFigureId(Integer.parseInt(idStr));
               }
            }

            // The current background image goes into bgSubtitle and the "tip" text into bgTitle.
            if (!root.isNull("nowImgUrl")) {
               imgKey = JsonUtil.getJsonString(root, "nowImgUrl");
               config.setBgSubtitle(imgKey);
            }

            if (!root.isNull("tip")) {
               imgKey = JsonUtil.getJsonString(root, "tip");
               config.setBgTitle(imgKey);
            }

            if (!root.isNull("m")) {
               root.getString("m");
            }

            ArrayList<AccountProfile> infoList = new ArrayList<>();
            int i;
            JSONObject item;
            AccountProfile info;
            if (!root.isNull("a")) {
               JSONArray bgArray = root.getJSONArray("a");

               for(i = 0; i < bgArray.length(); ++i) {
                  item = bgArray.getJSONObject(i);
                  // Background fields go into AccountProfile's generic setters: id to level,
                  // dynamicImgType to status, imageUrl to nickname, dynamicImgUrl to avatarUrl,
                  // name to accountName, showType to userId, the big and small images to token and
                  // refreshToken, intro to sessionKey, hadScrap to count, type to shuffleOrder,
                  // priceScrap to sortIndex and wearType to pageSize.
                  info = new AccountProfile();
                  if (!item.isNull("id")) {
                     info.setLevel(item.getInt("id"));
                  }

                  if (!item.isNull("dynamicImgType")) {
                     info.setStatus(item.getInt("dynamicImgType"));
                  }

                  if (!item.isNull("imageUrl")) {
                     imgKey = item.getString("imageUrl");
                     info.setNickname(imgKey);
                  }

                  if (!item.isNull("dynamicImgUrl")) {
                     imgKey = item.getString("dynamicImgUrl");
                     info.setAvatarUrl(imgKey);
                  }

                  if (!item.isNull("name")) {
                     imgKey = item.getString("name");
                     info.setAccountName(imgKey);
                  }

                  if (!item.isNull("showType")) {
                     info.setUserId(item.getInt("showType"));
                  }

                  if (!item.isNull("figureShowBigImg")) {
                     imgKey = item.getString("figureShowBigImg");
                     info.setToken(imgKey);
                  }

                  if (!item.isNull("figureShowSmallImg")) {
                     imgKey = item.getString("figureShowSmallImg");
                     info.setRefreshToken(imgKey);
                  }

                  if (!item.isNull("intro")) {
                     imgKey = item.getString("intro");
                     info.setSessionKey(imgKey);
                  }

                  if (!item.isNull("hadScrap")) {
                     info.setCount(item.getInt("hadScrap"));
                  }

                  if (!item.isNull("type")) {
                     info.setShuffleOrder(item.getInt("type"));
                  }

                  if (!item.isNull("priceScrap")) {
                     info.setSortIndex(item.getInt("priceScrap"));
                  }

                  if (!item.isNull("wearType")) {
                     info.setPageSize(item.getInt("wearType"));
                  }

                  // Every background starts with flag 0; the "e" pass below raises it to 1 for the
                  // ids it lists.
                  info.setFlag(0);
                  // Entries whose level reads 0 after parsing are left out of the list and of the
                  // "e" matching.
                  if (info.getLevel() != 0) {
                     infoList.add(info);
                  }
               }
            }

            // Attach the "e" entries to the backgrounds whose ids they list
            if (!root.isNull("e") && infoList.size() > 0) {
               JSONArray animArray = root.getJSONArray("e");
               new ArrayList<>();

               for(i = 0; i < animArray.length(); ++i) {
                  item = animArray.getJSONObject(i);
                  // An "e" entry that lacks any of e1, e2 or e3 is skipped entirely.
                  if (!item.isNull("e1") && !item.isNull("e2") && !item.isNull("e3")) {
                     String[] nodearr = JsonUtil.getJsonString(item, "e1").split("\\|");
                     String imgJar = JsonUtil.getJsonString(item, "e2");
                     String functionId = JsonUtil.getJsonString(item, "e3");
                     if (nodearr.length > 0) {
                        // For e1 "12|15", the e2 and e3 values go to the backgrounds with level 12
                        // and 15; an id with no matching background is ignored.
                        for(int j = 0; j < nodearr.length; ++j) {
                           for (AccountProfile profile : infoList) {
                              // The id is compared as text against the level, and the break means
                              // only the first background with that level is updated.
                              if (String.valueOf(profile.getLevel()).equals(nodearr[j])) {
                                 profile.setCredentials(imgJar, functionId);
                                 profile.setFlag(1);
                                 break;
                              }
                           }
                        }
                     }
                  }
               }
            }

            // Only the kept backgrounds, with level not 0, are added, including any credentials
            // and flags from the "e" pass.
            config.addInfos(infoList);
            return config;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Switches to another theme without a network call, deriving the base directory from bannerUrl
    * in the same way the list parse derives it from "c". A null currentItem throws on getRank.
    */
   public void setCurrentItem(Theme currentItem, String bannerUrl) {
      this.baseUrl = DataCacheUtil.INSTANCE.getFontPath(bannerUrl);
      this.currentItem = currentItem;
      // A theme of rank 1 sets hasMore to false; any other rank sets it to true.
      this.hasMore = currentItem.getRank() != 1;
   }

   /**
    * Returns {id, isSucceed, m} from parseConvertResult, or null on no network, no reply, a failed
    * "o" or any exception.
    */
   public Object[] convertFigure(String userId, int largeId, int smallId) {
      Object[] result = null;

      try {
         // The NetworkException is caught by this method's own catch, so no network just yields
         // null.
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.CONVERT_FIGURE);
         StringBuilder params = new StringBuilder();
         // Sends, for example, "userId=u1&id=5&type=2" for largeId 5 and smallId 2; the values are
         // appended as given.
         params.append("userId=").append(userId).append("&id=").append(largeId).append("&type=").append(smallId);
         // The query string is encrypted before the POST and the reply bytes are decrypted before
         // parsing; every request method here follows this sequence.
         byte[] encryptedParams = AppUtils.encryptString(params.toString());
         byte[] response = this.client.sendPostForBytes(url, encryptedParams);
         if (response != null) {
            String decrypted = AppUtils.decryptToString(response);
            result = this.parseConvertResult(decrypted);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Posts to the endpoint shared by figures and backgrounds with the same id and type parameters
    * as convertFigure, and returns the six-element array from parseDressResult.
    */
   public Object[] dressFigure(String userId, int largeId, int smallId) {
      Object[] result = null;

      try {
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.DRESS_FIGURE_OR_BG);
         StringBuilder params = new StringBuilder();
         params.append("userId=").append(userId).append("&id=").append(largeId).append("&type=").append(smallId);
         byte[] encryptedParams = AppUtils.encryptString(params.toString());
         byte[] response = this.client.sendPostForBytes(url, encryptedParams);
         if (response != null) {
            String decrypted = AppUtils.decryptToString(response);
            result = this.parseDressResult(decrypted);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * drawType is sent as "price" and theme as "themeId"; returns {isSucceed, drawNum, items, m}
    * from parseDrawResult, or null on failure.
    */
   public Object[] drawFigure(String userId, int drawType, int theme) {
      Object[] result = null;

      try {
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.GET_DRAW_RESULT_FIGURE);
         StringBuilder params = new StringBuilder();
         params.append("userId=").append(userId).append("&price=").append(drawType).append("&themeId=").append(theme);
         byte[] encryptedParams = AppUtils.encryptString(params.toString());
         byte[] response = this.client.sendPostForBytes(url, encryptedParams);
         if (response != null) {
            String decrypted = AppUtils.decryptToString(response);
            result = this.parseDrawResult(decrypted);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * smallId is sent as "num" rather than "type"; returns {isSucceed, tip, m} from
    * parseRecycleResult, or null on failure.
    */
   public Object[] recycleFigure(String userId, int largeId, int smallId) {
      Object[] result = null;

      try {
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.RECYCLE_FIGURE);
         StringBuilder params = new StringBuilder();
         params.append("userId=").append(userId).append("&id=").append(largeId).append("&num=").append(smallId);
         byte[] encryptedParams = AppUtils.encryptString(params.toString());
         byte[] response = this.client.sendPostForBytes(url, encryptedParams);
         if (response != null) {
            String decrypted = AppUtils.decryptToString(response);
            result = this.parseRecycleResult(decrypted);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Starts a new thread for each call, so every listener callback runs off the calling thread,
    * and two calls close together can work on the same files at the same time.
    */
   public void downloadAsync(String downloadUrl, FigureManager.ProgressListener listener) {
      (new Thread(() -> {
         downloadResource(downloadUrl, listener);
      })).start();
   }

   /**
    * Fetches the draw page for a theme and returns the QueryState from parseDrawPage, or null on
    * any failure.
    */
   public QueryState getDrawPage(String userId, int theme) {
      QueryState result = null;

      try {
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.GET_DRAW_PAGE_FIGURE);
         StringBuilder params = new StringBuilder();
         params.append("userId=").append(userId).append("&themeId=").append(theme);
         AppLog.logChunked("figure", "形象秀抽奖界面:", url, "?", params.toString());
         byte[] encryptedParams = AppUtils.encryptString(params.toString());
         byte[] response = this.client.sendPostForBytes(url, encryptedParams);
         if (response != null) {
            String decrypted = AppUtils.decryptToString(response);
            result = this.parseDrawPage(decrypted);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Fetches one figure's details by id; returns the PagedList from parseFigureDetail, or null on
    * any failure.
    */
   public PagedList getFigureInfo(String userId, int figureId) {
      PagedList result = null;

      try {
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FIGURE_INFO);
         StringBuilder params = new StringBuilder();
         params.append("userId=").append(userId).append("&id=").append(figureId);
         byte[] encryptedParams = AppUtils.encryptString(params.toString());
         byte[] response = this.client.sendPostForBytes(url, encryptedParams);
         if (response != null) {
            String decrypted = AppUtils.decryptToString(response);
            result = this.parseFigureDetail(decrypted);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Requests the figure list for a theme and parses it, which updates baseUrl, currentItem and
    * hasMore; returns null on any failure.
    */
   public ShowLayoutConfig getFigureList(String userId, int theme) {
      // Cleared before the request so a failed or theme-less reply leaves hasMore false rather
      // than the previous value.
      this.hasMore = false;
      ShowLayoutConfig result = null;

      try {
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FIGURE_LIST);
         StringBuilder params = new StringBuilder();
         params.append("userId=").append(userId);
         // A theme of -1 is sent as themeId 1; any other value is sent unchanged.
         if (theme != -1) {
            params.append("&themeId=").append(theme);
         } else {
            params.append("&themeId=").append("1");
         }

         AppLog.logChunked("figure", "形象秀列表:", url, "?", params.toString());

         // Exceptions from the POST or the parse are caught here and printed; the outer catch
         // handles only the network check and client creation.
         try {
            byte[] encryptedParams = AppUtils.encryptString(params.toString());
            byte[] response = this.client.sendPostForBytes(url, encryptedParams);
            if (response != null) {
               String decrypted = AppUtils.decryptToString(response);
               AppLog.logChunked("figure", "形象秀列表:", decrypted);
               result = this.parseFigureList(decrypted);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * With baseUrl "B" and "a.png" this returns "B/a.png"; a blank path returns "" without using
    * baseUrl.
    */
   public String resolveUrl(String relativePath) {
      return TextUtil.isNotBlank(relativePath) ? TextUtil.concat(this.baseUrl, "/", relativePath) : "";
   }

   /**
    * Requests the background list for a theme; returns the BackgroundConfig from parseBgList, or
    * null when the network, request or parse fails.
    */
   public BackgroundConfig getFigureBgList(String userId, int theme) {
      BackgroundConfig result = null;

      try {
         if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
         }

         if (this.client == null) {
            this.client = new NetworkClient();
         }

         String url = UrlConfig.resolveUrl(ApiEndpoint.GET_FIGURE_BGLIST);
         StringBuilder params = new StringBuilder();
         params.append("userId=").append(userId).append("&themeId=").append(theme);
         AppLog.logChunked("figure", "形象秀背景列表url:", url, "?", params.toString());

         try {
            byte[] encryptedParams = AppUtils.encryptString(params.toString());
            byte[] response = this.client.sendPostForBytes(url, encryptedParams);
            if (response != null) {
               String decrypted = AppUtils.decryptToString(response);
               result = this.parseBgList(decrypted);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Returns {id, isSucceed, m}, using 0, 0 and null for missing keys; returns null for an empty
    * reply or an "o" other than "0".
    */
   public Object[] parseConvertResult(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.getInstance().logDebug("兑换形象秀协议信息 : " + response);
         JSONObject root = new JSONObject(response);
         if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
            return null;
         }

         int figureId = 0;
         if (!root.isNull("id")) {
            figureId = root.getInt("id");
         }

         int toUserId = 0;
         if (!root.isNull("isSucceed")) {
            toUserId = root.getInt("isSucceed");
         }

         String message = null;
         if (!root.isNull("m")) {
            message = root.getString("m");
         }

         return new Object[]{figureId, toUserId, message};
      }

      return null;
   }

   /**
    * Builds a QueryState from the draw page reply: intro to name, freeLottery to position, freeS
    * to index, freeTime to count, vipLevel to pageNo, tenPrice to pageSize, onePrice to maxCount,
    * imgHeadUrl to keyword, imgName to sortKey, residueCardNum to status and drawType to offset.
    */
   public QueryState parseDrawPage(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.logChunked("figure", "形象秀抽奖:", response);
         JSONObject root = new JSONObject(response);
         if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
            return null;
         } else {
            QueryState state = new QueryState();
            if (!root.isNull("intro")) {
               String intro = root.getString("intro");
               state.setName(intro);
            }

            if (!root.isNull("freeLottery")) {
               state.setPosition(root.getInt("freeLottery"));
            }

            if (!root.isNull("freeS")) {
               state.setIndex(root.getInt("freeS"));
            }

            if (!root.isNull("freeTime")) {
               state.setCount(root.getInt("freeTime"));
            }

            if (!root.isNull("vipLevel")) {
               state.setPageNo(root.getInt("vipLevel"));
            }

            if (!root.isNull("tenPrice")) {
               state.setPageSize(root.getInt("tenPrice"));
            }

            if (!root.isNull("onePrice")) {
               state.setMaxCount(root.getInt("onePrice"));
            }

            String imgUrl;
            if (!root.isNull("imgHeadUrl")) {
               imgUrl = root.getString("imgHeadUrl");
               state.setKeyword(imgUrl);
            }

            if (!root.isNull("imgName")) {
               imgUrl = root.getString("imgName");
               state.setSortKey(imgUrl);
            }

            if (!root.isNull("residueCardNum")) {
               state.setStatus(root.getInt("residueCardNum"));
            }

            if (!root.isNull("drawType")) {
               int drawType = JsonUtil.getJsonInt(root, "drawType");
               state.setOffset(drawType);
            }

            // drawNum is stored only when the offset taken from drawType is not 1, so drawType
            // must be read first; with drawType 1 the retry count keeps its default.
            if (!root.isNull("drawNum") && state.getOffset() != 1) {
               int key = JsonUtil.getJsonInt(root, "drawNum");
               state.setRetryCount(key);
            }

            return state;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns {isSucceed, drawNum, items, m}; the items use the same PagedList mapping as the
    * figure list, with intro stored as key.
    */
   public Object[] parseDrawResult(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.getInstance().logDebug("获取形象秀抽奖结果 : " + response);
         AppLog.logChunked("figure", "形象秀抽奖结果:", response);
         // Stays -1 when the reply has no "drawNum", so callers can tell a missing count from a
         // count of 0.
         int requestType = -1;
         JSONObject root = new JSONObject(response);
         if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
            return null;
         }

         int isSucceed = 0;
         if (!root.isNull("isSucceed")) {
            isSucceed = root.getInt("isSucceed");
         }

         if (!root.isNull("drawNum")) {
            requestType = root.getInt("drawNum");
         }

         // The list stays null when "a" is absent but is empty when "a" is an empty array.
         ArrayList resultList = null;
         PagedList shareInfo;
         if (!root.isNull("a")) {
            resultList = new ArrayList();
            JSONArray resultArray = root.getJSONArray("a");

            for(int i = 0; i < resultArray.length(); ++i) {
               JSONObject item = resultArray.getJSONObject(i);
               shareInfo = new PagedList();
               if (!item.isNull("id")) {
                  shareInfo.setId(item.getInt("id"));
               }

               if (!item.isNull("imageUrl")) {
                  shareInfo.setName(item.getString("imageUrl"));
               }

               if (!item.isNull("sex")) {
                  shareInfo.setSortType(item.getInt("sex"));
               }

               if (!item.isNull("intro")) {
                  shareInfo.setKey(item.getString("intro"));
               }

               if (!item.isNull("name")) {
                  shareInfo.setUrl(item.getString("name"));
               }

               if (!item.isNull("typeName")) {
                  shareInfo.setCover(item.getString("typeName"));
               }

               if (!item.isNull("type")) {
                  shareInfo.setCount(item.getInt("type"));
               }

               if (!item.isNull("iconUrl")) {
                  shareInfo.setThumbnail(item.getString("iconUrl"));
               }

               resultList.add(shareInfo);
            }
         }

         String message = null;
         if (!root.isNull("m")) {
            message = root.getString("m");
         }

         return new Object[]{isSucceed, requestType, resultList, message};
      }

      return null;
   }

   /**
    * Returns {isSucceed, nowImgUrl, name, dynamicImgType, worn ids, m}, with 0 or null for missing
    * keys; the worn ids stay as one '|' separated string.
    */
   public Object[] parseDressResult(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.logChunked("figure", "装扮形象秀/背景协议信息:", response);
         JSONObject root = new JSONObject(response);
         if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
            return null;
         }

         int result = 0;
         if (!root.isNull("isSucceed")) {
            result = root.getInt("isSucceed");
         }

         String message = null;
         if (!root.isNull("m")) {
            message = root.getString("m");
         }

         String gameUrl = null;
         if (!root.isNull("nowImgUrl")) {
            gameUrl = root.getString("nowImgUrl");
         }

         String name = null;
         if (!root.isNull("name")) {
            name = root.getString("name");
         }

         int dynImgType = 0;
         if (!root.isNull("dynamicImgType")) {
            dynImgType = root.getInt("dynamicImgType");
         }

         // Read without an isNull check; a blank value becomes "0", as in the list parsers.
         String idsStr = JsonUtil.getJsonString(root, "alreadyPutOnId");
         if (!TextUtil.isNotBlank(idsStr)) {
            idsStr = "0";
         }

         return new Object[]{result, gameUrl, name, dynImgType, idsStr, message};
      }

      return null;
   }

   /**
    * Maps the detail reply into a PagedList: name to url, intro to key, imageUrl to description,
    * type to count, hadScrap to total, priceScrap to pageSize, wearType to pageNo, integral to
    * offset, vipLevel text to label and multiple to score.
    */
   public PagedList parseFigureDetail(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.logChunked("figure", "形象秀详情:", response);

         PagedList figureInfo;
         // A JSONException, including bad JSON or a value of the wrong type, yields null here
         // instead of being thrown; other exceptions still leave the method.
         try {
            JSONObject root = new JSONObject(response);
            if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
               return null;
            }

            if (!root.isNull("m")) {
               root.getString("m");
            }

            figureInfo = new PagedList();
            if (!root.isNull("id")) {
               figureInfo.setId(root.getInt("id"));
            }

            String name;
            if (!root.isNull("name")) {
               name = root.getString("name");
               figureInfo.setUrl(name);
            }

            if (!root.isNull("intro")) {
               name = root.getString("intro");
               figureInfo.setKey(name);
            }

            if (!root.isNull("imageUrl")) {
               name = root.getString("imageUrl");
               figureInfo.setDescription(name);
            }

            if (!root.isNull("type")) {
               figureInfo.setCount(root.getInt("type"));
            }

            if (!root.isNull("hadScrap")) {
               figureInfo.setTotal(root.getInt("hadScrap"));
            }

            if (!root.isNull("priceScrap")) {
               figureInfo.setPageSize(root.getInt("priceScrap"));
            }

            if (!root.isNull("wearType")) {
               figureInfo.setPageNo(root.getInt("wearType"));
            }

            if (!root.isNull("integral")) {
               figureInfo.setOffset(root.getInt("integral"));
            }

            if (!root.isNull("vipLevel")) {
               name = root.getString("vipLevel");
               figureInfo.setLabel(name);
            }

            if (!root.isNull("multiple")) {
               figureInfo.setScore(root.getInt("multiple"));
            }
         } catch (JSONException e) {
            e.printStackTrace();
            figureInfo = null;
         }

         return figureInfo;
      } else {
         return null;
      }
   }

   /**
    * Returns {cards, payModes}, each null when its key is missing. Cards map Id to index,
    * ProductId to label, Num to width and Price to height; pay modes map img to key and url to
    * value.
    */
   public Object[] parseCardBuyList(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.getInstance().logDebug("获取形象秀次卡购买列表 : " + response);
         JSONObject root = new JSONObject(response);
         if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
            return null;
         }

         JSONObject item;
         ArrayList cardList = null;
         if (!root.isNull("cardList")) {
            cardList = new ArrayList();
            JSONArray cardArray = root.getJSONArray("cardList");

            for(int i = 0; i < cardArray.length(); ++i) {
               item = cardArray.getJSONObject(i);
               GridCell cardCover = new GridCell();
               if (!item.isNull("Id")) {
                  cardCover.setIndex(item.getInt("Id"));
               }

               if (!item.isNull("ProductId")) {
                  String productId = item.getString("ProductId");
                  cardCover.setLabel(productId);
               }

               if (!item.isNull("Num")) {
                  cardCover.setWidth(item.getInt("Num"));
               }

               if (!item.isNull("Price")) {
                  cardCover.setHeight(item.getInt("Price"));
               }

               cardList.add(cardCover);
            }
         }

         ArrayList payList = null;
         if (!root.isNull("payModeList")) {
            payList = new ArrayList();
            JSONArray payArray = root.getJSONArray("payModeList");

            for(int i = 0; i < payArray.length(); ++i) {
               KeyValue payCover = new KeyValue();
               item = payArray.getJSONObject(i);
               if (!item.isNull("img")) {
                  String imgUrl = item.getString("img");
                  payCover.setKey(imgUrl);
               }

               if (!item.isNull("url")) {
                  String url = item.getString("url");
                  payCover.setValue(url);
               }

               payList.add(payCover);
            }
         }

         return new Object[]{cardList, payList};
      }

      return null;
   }

   /**
    * Returns {isSucceed, tip, m}, using 0 or null for missing keys, or null for an empty or failed
    * reply.
    */
   public Object[] parseRecycleResult(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.getInstance().logDebug("回收形象秀碎片协议 : " + response);
         JSONObject root = new JSONObject(response);
         if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
            return null;
         }

         int isSucceed = 0;
         if (!root.isNull("isSucceed")) {
            isSucceed = root.getInt("isSucceed");
         }

         String message = null;
         if (!root.isNull("m")) {
            message = root.getString("m");
         }

         String tip = null;
         if (!root.isNull("tip")) {
            tip = root.getString("tip");
         }

         return new Object[]{isSucceed, tip, message};
      }

      return null;
   }

   /**
    * Returns {sex, figureShowImgUrl, m}, using 0 or null for missing keys, or null for an empty or
    * failed reply.
    */
   public Object[] parseSexUpdate(String response) throws Exception {
      if (response != null && response.trim().length() > 0) {
         AppLog.getInstance().logDebug("更新性别协议 : " + response);
         JSONObject root = new JSONObject(response);
         if (!root.isNull("o") && !"0".equals(root.getString("o"))) {
            return null;
         }

         String log = null;
         if (!root.isNull("figureShowImgUrl")) {
            log = root.getString("figureShowImgUrl");
         }

         String message = null;
         if (!root.isNull("m")) {
            message = root.getString("m");
         }

         int sex = 0;
         if (!root.isNull("sex")) {
            sex = root.getInt("sex");
         }

         return new Object[]{sex, log, message};
      }

      return null;
   }

   /**
    * Stored and returned as given; no other method here reads it.
    */
   public void setTheme(String theme) {
      this.theme = theme;
   }

   public Theme getCurrentItem() {
      return this.currentItem;
   }

   public String getTheme() {
      return this.theme;
   }

   /**
    * Null until a list parse with "c" or a setCurrentItem call has run, so downloads and resolved
    * paths depend on one of them happening first.
    */
   public String getBaseUrl() {
      return this.baseUrl;
   }

   /**
    * Reflects only the last getFigureList, parse or setCurrentItem call.
    */
   public boolean isHasMore() {
      return this.hasMore;
   }

   /**
    * Receives download progress from downloadResource on the download thread.
    */
   public interface ProgressListener {
      /**
       * Called once per download: (100, 1, 10) when the files already exist, or (87, 2, 30) before
       * a new download starts.
       */
      void onProgress(int progress, int state, long duration);

      /**
       * Called with 90, 95 and 97 after the download, copy and temp-file delete succeed, and with
       * 100 at the end of every new-download attempt, even a failed one.
       */
      void onStage(int progress);
   }
}
