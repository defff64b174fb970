/*
 * Loads ranking boards, friend searches, channel and area lists, a scan configuration and the
 * startup advert from the server. JSON replies are turned into model objects with org.json, and
 * XML replies are handed to the card parser classes through Xml.parse. Most board getters follow
 * one path: a cache file younger than ten minutes is parsed first, an empty result leads to a
 * network fetch whose raw reply is saved for page 1 only, and three boards then fall back to a
 * bundled, encrypted asset. All requests share one lazily created NetworkClient and one cancelled
 * flag, which several methods test after their request returns. The main board also carries a
 * timestamp, built from the cache file's modification time plus the server's update interval,
 * which getMainBangInfo compares with the clock.
 */
package api;

import android.util.Xml;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.emoji.bean.AccountInfo2;
import app.emoji.bean.ScanProgress;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.model5.SongRequest;
import app.net.ApiEndpoint;
import app.net.NetworkClient;
import app.net.UrlConfig;
import app.order.SongEntry;
import app.order.Summary;
import app.talent.model.ChartEntry;
import app.talent.model.Banner;
import app.talent.model.Category;
import app.talent.model.HomePage;
import app.talent.model.ProfileInfo;
import app.talent.model.Playlist;
import app.talent.model.RankCard;
import app.talent.model.RankingPage;
import app.talent.model.Song;
import app.talent.model.SongDetail;
import app.talent.model.TalentCard;
import app.talent.model.SongCollection;
import app.talent.model.TalentGroup;
import app.talent.model.TalentItem;
import app.talent.model.Track;
import app.talent.model.TopSongCard;
import app.talent.xml.RankCardXmlParser;
import app.talent.xml.TalentCardXmlParser;
import app.talent.xml.TopSongCardXmlParser;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.DeviceInfo;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance keeps its client and its cancelled flag for its whole life, and no method here
 * clears the flag, so the methods that test it keep refusing work after a cancel.
 */
public class TalentBangLoader {

    /**
     * Stays null until the first network method runs, which creates it; every later request reuses
     * it. Sharing one client is what lets cancel() abort whatever request is in progress.
     */
    private NetworkClient httpClient = null;
    /**
     * Set only by cancel(). Most methods test it after their fetch returns rather than before, so
     * a request already sent still completes, and the load helpers may still write the cache
     * before they throw DataFetchException.
     */
    private boolean cancelled = false;

    public void cancel() {
        // The flag is set before the client is cancelled, so a request that returns because of
        // that cancel already sees the flag when its caller checks it. If no request has run yet,
        // the client is null and only the flag changes.
        cancelled = true;
        if (httpClient != null) httpClient.cancel();
    }

    /**
     * 获取微光榜
     *
     * @param version 到达该时间后才重新下载
     */
    public HomePage getMainBangInfo(long version) {
        try {
            long currTime = System.currentTimeMillis();
            // version is an absolute time in milliseconds, normally the timestamp from
            // getMainBangCached. Example: a timestamp of 2,800,000 means nothing is requested
            // until the clock reaches 2,800,000, and null is returned before that. A timestamp of
            // 0, set after the bundled asset was copied, is always due.
            if (currTime >= version) {
                return loadMainBangFile("/talent/main_bang_v3");
            }
        } catch (Exception e) {
            // Failures are only printed and logged, and the method then returns null exactly as
            // when the board is not yet due, so callers cannot tell the two apart.
            e.printStackTrace();
            AppLog.logKlog("internal cache--->>> downMainBangInfo 更新出错啦！"
                    + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 搜索好友
     */
    public ArrayList<ProfileInfo> searchFriends(String name, int page,
                                                int pageSize) throws NetworkException {
        // fetchFindFriends returns null instead of throwing when the request fails, and
        // parseFindFriendList turns null into null. A failed, a rejected and a cancelled search
        // therefore all give null; only an unavailable network throws.
        String res = fetchFindFriends(name, page, pageSize);
        if (cancelled)
            return null;

        // An empty list means the server answered with no matches; null means a failed request, a
        // nonzero status or a cancel.
        return parseFindFriendList(res);
    }

    /**
     * 获取频道栏目
     */
    public ArrayList<Banner> getChannelList() throws NetworkException, DataFetchException {
        // Availability is checked before the client is created, so an offline call never creates
        // one.
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (httpClient == null)
            httpClient = new NetworkClient();
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_CHANNEL_LIST);
        url += "?platform=" + DeviceInfo.getPlatformType();
        try {
            // Any failure inside, including a NumberFormatException from the a3 field in
            // parseChannelList, reaches the caller as DataFetchException. A reply that
            // parseChannelList rejects comes back as null, not as an exception.
            return parseChannelList(httpClient.sendGet2(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * 获取地区列表，解析成功时写入缓存
     */
    public TalentGroup fetchAreaList(final String cacheFileName)
            throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }

        if (httpClient == null)
            httpClient = new NetworkClient();

        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_AREA_LIST);

        // The three query values are appended as returned, e.g.
        // ?platform=P&version=V&channel_id=C.
        url += ("?platform=" + DeviceInfo.getPlatformType() + "&version="
                + DeviceInfo.getAppVersionName() + "&channel_id="
                + DeviceInfo.getChannelId());

        try {
            String res = httpClient.sendGet2(url);
            TalentGroup areaList = parseAreaList(res);
            if (areaList != null) {
                // The raw response is cached only when parsing returned a list. A parse that
                // failed partway still returns a partly filled TalentGroup, so that response is
                // cached too.
                DataCacheUtil.INSTANCE.saveText(cacheFileName, res);
            }
            return areaList;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * 解析地区列表
     */
    public TalentGroup parseAreaList(String res) {
        TalentGroup areaList = null;
        // Null or empty text returns null before any JSON work.
        if (res == null || res.length() <= 0) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(res);

            // getString turns a numeric status into text, so both a JSON string "1" and a number 1
            // match and give null.
            if (!jObj.isNull("o") && "1".equals(jObj.getString("o"))) {
                return null;
            }

            // From here on a TalentGroup is returned even if a later JSONException cuts the parse
            // short; fields set before the error keep their values.
            areaList = new TalentGroup();

            if (!jObj.isNull("a")) {
                ArrayList<TalentItem> list = null;
                JSONArray array = jObj.getJSONArray("a");
                // An empty "a" array leaves items null rather than an empty list, and an absent
                // "a" leaves setItems uncalled.
                if (array != null && array.length() > 0) {
                    list = new ArrayList<TalentItem>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry becomes one TalentItem with "a1" as name and "a2" as value;
                        // an entry with neither still adds an empty item. An element that is not
                        // an object throws and ends the parse with the items added so far not
                        // stored.
                        JSONObject temp = array.getJSONObject(i);
                        TalentItem item = new TalentItem();
                        if (!temp.isNull("a1"))
                            item.setName(temp.getString("a1"));
                        if (!temp.isNull("a2"))
                            item.setValue(temp.getString("a2"));
                        list.add(item);
                    }
                }
                areaList.setItems(list);
            }

            if (!jObj.isNull("b")) {
                areaList.setTitle(jObj.getString("b"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areaList;
    }

    /**
     * 获取大秀榜，第一页依次尝试缓存、网络和内置数据
     */
    public RankingPage getBigShow(int page, int type) {
        RankingPage bang = null;
        try {
            // Pages after the first always go straight to the network and are never cached; the
            // null file name is never used because loadBigShowCache saves only when page is 1.
            if (page != 1) {
                // 不更新缓存
                return loadBigShowCache(null, page, type);
            }
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            // 600000 ms is ten minutes: a file written nine minutes ago is parsed, one written
            // eleven minutes ago is skipped. The name is used as the cache key directly, without
            // resolvePath, and loadBigShowCache saves under the same name, so read and write
            // match.
            if (!cache.isExpired("talent_big_show", 600000L)) {
                bang = parseBigShow(cache.readText("talent_big_show"));
            }
            // A page with null or empty entries counts as a miss, so a cached reply that parsed
            // but listed nobody still leads to a fetch.
            if (bang == null || bang.getEntries() == null
                    || bang.getEntries().size() <= 0) {
                // 更新缓存
                bang = loadBigShowCache("talent_big_show", page, type);
            }
            // Only a page with entries returns here. Any exception above, including
            // NetworkException when offline or the DataFetchException raised after a cancel,
            // returns null and skips the asset, so the asset is read only when the network
            // answered with no entries.
            if (bang != null && bang.getEntries() != null
                    && bang.getEntries().size() > 0) {
                return bang;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 加载本地默认数据
        try {
            // The fallback reads the asset of the same name through the top activity's
            // AssetManager and decrypts it unconditionally before parsing it as the same JSON
            // format. Any failure here is ignored, and bang keeps what the network produced, which
            // may be a page with an empty entry list or null.
            InputStream is = ActivityStackManager.getInstance()
                    .getTopActivity().getAssets().open("talent_big_show");

            if (is != null) {
                byte[] bytes;
                try {
                    bytes = SongFileUtils.readStreamBytes(is);
                } finally {
                    // Closed in finally so the stream is released even when reading throws.
                    is.close();
                }

                bytes = KCryptor.decrypt(bytes);

                // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
                // Android.
                String xml = new String(bytes);

                bang = parseBigShow(xml);

            }
        } catch (Exception err) {

        }
        return bang;
    }

    /**
     * 获取广场榜详情
     */
    public SongCollection getSquareBangDetailList(int page, int type,
                                               String cacheFileName) throws DataFetchException, NetworkException {
        SongCollection group = null;
        AppLog.logKlog("internal cache--->>> getSquareBangDetailList，"
                + " page:" + page + ",type:" + type + ",cacheName:" + cacheFileName);
        if (page == 1) {
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            // Unlike getBigShow and getPetRank, the name is first turned into a path with
            // resolvePath, and that path is what isExpired, readText and loadBangInfo all use.
            String filePath = cache.resolvePath(cacheFileName);
            if (!cache.isExpired(filePath, 600000L)) {
                group = parseBangDetail(cache.readText(filePath));
            }
            // A collection with null or empty songs counts as a miss, so a cached reply that
            // carries only the "m" name still leads to a fetch.
            if (group == null || group.getSongs() == null
                    || group.getSongs().size() <= 0) {
                // 更新缓存
                group = loadBangInfo(filePath, page, type);
            }

            // NetworkException and DataFetchException from loadBangInfo leave the method, so this
            // fallback runs only when a reply arrived but held no songs.
            if (group == null || group.getSongs() == null
                    || group.getSongs().size() <= 0) {
                // 加载本地默认数据
                try {
                    InputStream is = ActivityStackManager.getInstance()
                            .getTopActivity().getAssets().open("talent_day_star");

                    if (is != null) {
                        byte[] bytes;
                        try {
                            bytes = SongFileUtils.readStreamBytes(is);
                        } finally {
                            is.close();
                        }

                        // This asset is decrypted only when the helper reports it as encrypted, so
                        // a plain asset is parsed as it is; the big show and pet assets are
                        // decrypted unconditionally.
                        if (KCryptor.isEncrypted(bytes)) {
                            bytes = KCryptor.decrypt(bytes);
                        }

                        String xml = new String(bytes);

                        group = parseBangDetail(xml);

                    }
                } catch (Exception err) {

                }
            }
        } else {
            // 不更新缓存
            group = loadBangInfo(null, page, type);
        }
        return group;
    }

    /**
     * 刷新广场榜
     */
    public void refreshSquareBang(int page, int type, String cacheFileName)
            throws DataFetchException, NetworkException {
        // Only fills the cache file that getSquareBangDetailList reads, and does nothing while
        // that file is younger than ten minutes; nothing is parsed or returned.
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        String filePath = cache.resolvePath(cacheFileName);
        boolean isExpired = cache.isExpired(filePath, 600000L);
        if (isExpired) {
            String res = fetchSquareBangDetail(page, type);
            // Later pages and blank replies are not written, so an expired but good file survives
            // a blank answer.
            if (page == 1 && res != null && res.trim().length() > 0) {
                cache.saveText(filePath, res);
            }

            // The flag is tested after the save, so a cancelled refresh may already have replaced
            // the cache file when the exception is thrown.
            if (cancelled) {
                throw new DataFetchException();
            }
        }
    }

    /**
     * 获取宠物榜
     */
    public ArrayList<SongCollection> getPetRank()
            throws DataFetchException, NetworkException {
        ArrayList<SongCollection> list = null;
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        // One name serves as cache key, save target and asset name; it goes to isExpired and
        // readText without resolvePath.
        String filePath = "talent_pet_rank";

        boolean isExpired = cache.isExpired(filePath, 600000L);
        if (!isExpired) {
            String xml = cache.readText(filePath);
            list = parsePetRankList(xml);
        }
        // parsePetRankList returns an empty list for a reply without "a", which counts as a miss
        // here just like null.
        if (list == null || list.size() <= 0) {
            // 更新缓存
            list = loadPetRankCache(filePath);
        }
        // NetworkException and DataFetchException from loadPetRankCache leave the method, so the
        // asset is read only after a reply that parsed to no collections.
        if (list == null || list.size() <= 0) {
            // 加载本地默认数据
            try {
                InputStream is = ActivityStackManager.getInstance()
                        .getTopActivity().getAssets().open("talent_pet_rank");

                if (is != null) {
                    byte[] bytes;
                    try {
                        bytes = SongFileUtils.readStreamBytes(is);
                    } finally {
                        is.close();
                    }

                    // Always decrypted, unlike the square board asset, which is decrypted only
                    // when flagged.
                    bytes = KCryptor.decrypt(bytes);

                    String xml = new String(bytes);

                    list = parsePetRankList(xml);
                }
            } catch (Exception err) {
            }
        }
        return list;
    }

    /**
     * 刷新宠物榜
     */
    public void refreshPetRank() {

        try {
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            String filePath = "talent_pet_rank";

            // Unlike loadPetRankCache, the reply is saved only when the file has expired, so
            // calling this often costs at most one request per ten minutes.
            boolean isExpired = cache.isExpired(filePath, 600000L);
            if (isExpired) {
                String res = fetchHomePetBang();

                // The pet board has no pages, so any non-blank reply is written.
                if (res != null && res.trim().length() > 0) {
                    cache.saveText(filePath, res);
                }

                if (cancelled) {
                    // This exception, a NetworkException when offline and any request failure are
                    // all caught just below, so callers see no outcome; success shows only in the
                    // cache file.
                    throw new DataFetchException();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 获取RankCard列表，第一页优先读取缓存
     */
    public ArrayList<RankCard> getSquareList(String type, String cacheFileName,
                                             int page, int pageSize) throws NetworkException,
            DataFetchException {
        ArrayList<RankCard> list = null;

        // On page 1 a file younger than ten minutes is parsed first. parseSquareXml throws
        // DataFetchException for blank or malformed text instead of returning null, and that
        // exception leaves the method without reaching the network.
        if (page == 1) {
            // 更新缓存
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            String filePath = cache.resolvePath(cacheFileName);
            boolean isExpired = cache.isExpired(filePath, 600000L);
            if (!isExpired) {
                String xml = cache.readText(filePath);
                list = parseSquareXml(xml);
            }
            if (list == null || list.size() <= 0) {
                // type is used as the POST URL itself and "0" is sent as client_bang_version; the
                // page 1 reply is written to filePath.
                list = loadSquareListCache(filePath, type, page, pageSize);
            }
        } else {
            // Later pages pass a null file name, which is never written because saving happens
            // only for page 1.
            list = loadSquareListCache(null, type, page, pageSize);
        }
        return list;
    }

    /**
     * 获取TalentCard列表，第一页优先读取缓存
     */
    public ArrayList<TalentCard> getRankPage(String type, String cacheFileName,
                                             int page, int pageSize) throws NetworkException,
            DataFetchException {
        ArrayList<TalentCard> list = null;

        if (page == 1) {
            // 更新缓存
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            String filePath = cache.resolvePath(cacheFileName);
            // Same flow as getSquareList, but cached and fetched XML go through parseRankXmlK with
            // TalentCardXmlParser, and the fetch through loadRankCache and postBangRequest.
            boolean isExpired = cache.isExpired(filePath, 600000L);
            if (!isExpired) {
                String xml = cache.readText(filePath);
                list = parseRankXmlK(xml);
            }
            if (list == null || list.size() <= 0) {
                list = loadRankCache(filePath, type, page, pageSize);
            }
        } else {
            list = loadRankCache(null, type, page, pageSize);
        }
        return list;
    }

    /**
     * 获取TopSongCard列表，第一页优先读取缓存
     */
    public ArrayList<TopSongCard> getRankList(String type, String cacheFileName,
                                              int page, int pageSize) throws NetworkException,
            DataFetchException {
        ArrayList<TopSongCard> list = null;
        if (page == 1) {
            // 更新缓存
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            String filePath = cache.resolvePath(cacheFileName);
            // Same flow again, with parseRankXml, TopSongCardXmlParser and postBangRank; a cache
            // file is always read with the parser of the method that wrote it, as long as callers
            // keep cacheFileName distinct per method.
            boolean isExpired = cache.isExpired(filePath, 600000L);
            if (!isExpired) {
                String xml = cache.readText(filePath);
                list = parseRankXml(xml);
            }
            if (list == null || list.size() <= 0) {
                list = loadRankListCache(filePath, type, page, pageSize);
            }
        } else {
            list = loadRankListCache(null, type, page, pageSize);
        }
        return list;
    }

    /**
     * 获取更多榜单列表
     */
    public ArrayList<SongDetail> getMoreBangList() throws NetworkException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new NetworkClient();
        }
        ArrayList<SongDetail> list = null;
        // Unlike the other network getters, a failed request or parse is only printed and null is
        // returned; only an unavailable network throws.
        try {
            list = parseMoreBangList(httpClient.sendGet2(
                    UrlConfig.resolveUrl(ApiEndpoint.GET_SQUARE_MORE_BANG_LIST)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 按类型获取推荐选集
     */
    public ArrayList<SongRequest> getSelectDetailByType(int type)
            throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new NetworkClient();
        }
        // Every call asks for the first page with page_size=30 and is_cach=2, whatever the type.
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_SELECT_DETIAL_BY_TYPE)
                + "?platform=" + DeviceInfo.getPlatformType() + "&is_cach=2&type=" + type
                + "&page=1&page_size=30";
        try {
            // parseSelectDetailList calls Integer.parseInt on a2, a8, a9 and a10; a non-numeric
            // value throws NumberFormatException, which this catch turns into DataFetchException.
            return parseSelectDetailList(httpClient.sendGet2(url));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * 获取宠物排行，类型4使用简化格式
     */
    public ArrayList<Summary> getPetRankList(int rankType, int page, int pageSize)
            throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new NetworkClient();
        }
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_PET_RANK_LIST)
                + "?recordPetRankType=" + rankType + "&platform=" + DeviceInfo.getPlatformType()
                + "&page=" + page + "&pageSize=" + pageSize;
        try {
            String res = httpClient.sendGet2(url);
            // rankType 4 uses the simplified parser and every other value parsePetRecordList; both
            // read the same "a" entries and the shared "b" picture object but copy different
            // fields into Summary.
            return rankType == 4 ? parsePetRankKuro(res) : parsePetRecordList(res);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * 解析用户配置，同时保存录音编辑状态
     */
    public ScanProgress parseUserConfig(String res) {
        ScanProgress progress = null;
        // Null returns null. A non-null empty string passes this test; new JSONObject then throws
        // and the catch returns the still-null progress.
        if (res == null || res.trim().length() < 0) {
            return progress;
        }
        try {
            JSONObject jObj = new JSONObject(res);

            // Unlike the other parsers, a reply without "o" is rejected here, so only replies that
            // carry a status other than "1" produce a ScanProgress.
            if (jObj.isNull("o")) {
                return progress;
            }

            if ("1".equals(jObj.getString("o"))) {
                return null;
            }

            // Once created, progress is returned even if a later step throws, with the fields set
            // up to that point.
            progress = new ScanProgress();

            if (!jObj.isNull("a")) {

                JSONObject data = jObj.getJSONObject("a");

                // The "a" object is copied into a SongEntry: a1 to artist, a2 to album and a3 to
                // cover.
                SongEntry result = new SongEntry();

                result.artist = JsonUtil.getJsonString(data, "a1");
                result.album = JsonUtil.getJsonString(data, "a2");
                result.cover = JsonUtil.getJsonString(data, "a3");

                progress.result = result;
            }

            // done is true for any nonzero "b".
            progress.done = JsonUtil.getJsonInt(jObj, "b") != 0;
            progress.total = JsonUtil.getJsonInt(jObj, "d");
            progress.progress = JsonUtil.getJsonInt(jObj, "c");
            // errorCode falls back to 3 when "g" is absent or JSON null.
            if (!jObj.isNull("g")) {
                progress.errorCode = JsonUtil.getJsonInt(jObj, "g");
            } else {
                progress.errorCode = 3;
            }

            // Parsing also writes "e" and "f" to shared preferences under the keys named by the
            // two string resources, so parsing the same reply again rewrites them; these writes
            // happen after progress is filled.
            if (!jObj.isNull("e")) {
                PrefsHelper.putIntPref(
                        AppUtils.getStringRes(R.string.SP_KEY_RECORD_EDIT_STATE)
                        ,
                        jObj.optInt("e"));
            }

            if (!jObj.isNull("f")) {
                PrefsHelper
                        .putStringPref(AppUtils.getStringRes(R.string.SP_KEY_EDIT_RECORD_ID),
                                jObj.optString("f"));
            }

        } catch (Exception e) {

        }

        return progress;
    }

    /**
     * 解析大秀榜
     */
    private RankingPage parseBigShow(String res) {
        RankingPage bang = null;
        if (res == null || res.length() <= 0) {
            return bang;
        }
        try {
            JSONObject jObj = new JSONObject(res);

            // get returns the raw value, so only the JSON string "1" matches; a numeric 1 is an
            // Integer and passes, unlike the parsers that use getString.
            if (!jObj.isNull("o") && "1".equals(jObj.get("o"))) {
                return null;
            }

            RankingPage page = new RankingPage();

            // "np" goes into total and "rank" into page; both are optional.
            if (!jObj.isNull("np")) {
                page.setTotal(jObj.getInt("np"));
            }

            if (!jObj.isNull("rank")) {
                page.setPage(jObj.getInt("rank"));
            }

            ArrayList<ChartEntry> list = null;

            // A present "dataList" always yields a list, empty when the array is empty; an absent
            // one leaves entries null, which getBigShow treats as a miss.
            if (!jObj.isNull("dataList")) {
                list = new ArrayList<ChartEntry>();
                JSONArray arr = jObj.getJSONArray("dataList");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject temp = arr.getJSONObject(i);
                        if (temp == null)
                            continue;

                        ChartEntry item = new ChartEntry();

                        // Each entry must carry userId, nickName, headImgUrl, titleImg and
                        // cJumpUrl, stored through the setters as written. getInt and getString
                        // throw on a missing key, and because bang is assigned only after the
                        // loop, one incomplete entry makes the whole method return null.
                        item.setRank(temp.getInt("userId"));

                        item.setDuration(temp.getString("nickName"));

                        item.setTitle(temp.getString("headImgUrl"));

                        item.setArtist(temp.getString("titleImg"));

                        item.setAlbum(temp.getString("cJumpUrl"));

                        list.add(item);
                    }
                }
            }

            page.setEntries(list);
            bang = page;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bang;
    }

    /**
     * 默认好友
     */
    private ArrayList<ProfileInfo> parseFriendsDefaultList(String res) {
        ArrayList<ProfileInfo> list = null;
        if (res == null || res.trim().length() <= 0) {
            return list;
        }
        try {
            // No "o" status is checked in this parser.
            JSONObject jObj = new JSONObject(res);
            String prefix = "";
            if (!jObj.isNull("a")) {
                // "a" is a prefix joined to each "b3" signature: with a = "abc" and b3 = "123" the
                // signature becomes "abc123". Without "a" the prefix is empty and b3 is used
                // alone.
                prefix = jObj.getString("a");
            }

            if (!jObj.isNull("b")) {
                JSONArray jsonArray = jObj.getJSONArray("b");
                // Entries collect in items and reach list only after the loop, so a JSONException
                // on any entry returns null instead of a partial list.
                ArrayList<ProfileInfo> items = new ArrayList<ProfileInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = jsonArray.getJSONObject(i);
                    ProfileInfo item = new ProfileInfo();

                    if (!temp.isNull("b1")) {
                        item.setCity(temp.getString("b1"));
                    }

                    if (!temp.isNull("b2")) {
                        item.setRegion(temp.getString("b2"));
                    }

                    // 签名
                    if (!temp.isNull("b3")) {
                        item.setSignature(prefix + temp.getString("b3"));
                    }

                    if (!temp.isNull("b4")) {
                        item.setSchool(temp.getString("b4"));
                    }

                    if (!temp.isNull("b5")) {
                        item.setBirthday(temp.getString("b5"));
                    }

                    if (!temp.isNull("b6")) {
                        item.setPhone(temp.getString("b6"));
                    }

                    items.add(item);
                }
                list = items;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取默认好友列表
     */
    public ArrayList<ProfileInfo> getFriendsDefault(String userId, int size,
                                                    int page) throws NetworkException, DataFetchException {

        // Null becomes an empty string, which is sent as an empty userId value.
        userId = userId == null ? "" : userId;
        String res = fetchFriendsDefault(userId, size, page);

        // The check follows the request, so a cancel that arrives while it runs discards the
        // reply.
        if (cancelled)
            return null;

        return parseFriendsDefaultList(res);
    }

    /**
     * 查找用户的列表
     */
    private ArrayList<ProfileInfo> parseFindFriendList(String res) {
        // list is created up front, so past the first two guards every path returns a list: empty
        // when "b" is absent or empty, and holding the entries added so far when parsing throws
        // partway.
        ArrayList<ProfileInfo> list = new ArrayList<ProfileInfo>();
        if (res == null || res.trim().length() <= 0) {
            return null;
        }
        try {
            JSONObject jObj = new JSONObject(res);

            // optInt reads the status as a number: an "o" of 0 or "0" continues, any other number
            // returns null, and a non-numeric string reads as 0 and continues.
            if (!jObj.isNull("o") && jObj.optInt("o") != 0) {
                return null;
            }

            String prefix = "";

            if (!jObj.isNull("a")) {
                prefix = jObj.optString("a");
            }

            if (!jObj.isNull("b")) {
                JSONArray jsonArray = jObj.getJSONArray("b");
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return list;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temp = jsonArray.getJSONObject(i);
                    if (temp == null)
                        continue;

                    ProfileInfo item = new ProfileInfo();

                    // The key layout differs from parseFriendsDefaultList: here b2 is the
                    // signature and b3 the region, while b1, b4 and b6 keep their meaning.
                    if (!temp.isNull("b1")) {
                        item.setCity(temp.optString("b1"));
                    }
                    // 签名
                    if (!temp.isNull("b2")) {
                        item.setSignature(prefix + temp.optString("b2"));
                    }

                    if (!temp.isNull("b3")) {
                        item.setRegion(temp.optString("b3"));
                    }

                    if (!temp.isNull("b4")) {
                        item.setSchool(temp.optString("b4"));
                    }

                    temp.isNull("b5");

                    if (!temp.isNull("b6")) {
                        item.setPhone(temp.optString("b6"));
                    }

                    list.add(item);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析主榜的列表
     */
    private HomePage parseMainBang(String res) throws Exception {
        // Unlike the other parsers this one declares Exception and catches nothing, so malformed
        // JSON or a non-numeric q2 or q3 reaches the caller; both callers in this class catch it.
        // Null or blank text returns null, and any text that parses returns a HomePage even when
        // every section is missing.
        HomePage bang = null;
        if (res == null || res.trim().length() <= 0) {
            return bang;
        }
        JSONObject jObj = new JSONObject(res);

        bang = new HomePage();

        // 更新间隔（分钟）换算为毫秒
        if (!jObj.isNull("n")) {
            // Example: n = 30 gives 30 × 60 × 1000 = 1,800,000 ms, which getMainBangCached and
            // loadMainBangFile add to the file time to form the timestamp.
            bang.setUpdateTime(jObj.getLong("n") * 60L * 1000L);
        }

        // 资源路径前缀
        String prefix = "";

        // "r" is prefixed only to the q4 album of each playlist header.
        if (!jObj.isNull("r")) {
            prefix = jObj.getString("r");
        }

        if (!jObj.isNull("e")) {
            JSONArray arr = jObj.getJSONArray("e");
            if (arr != null && arr.length() > 0) {
                // Each e entry yields one SongDetail and its e1 title is added to tags in the same
                // step, so tags.get(i) is the title of songs.get(i); a null entry is skipped for
                // both lists at once.
                ArrayList<SongDetail> list = new ArrayList<SongDetail>();
                ArrayList<String> tags = new ArrayList<String>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject temp = arr.getJSONObject(i);
                    if (temp == null)
                        continue;

                    SongDetail item = new SongDetail();

                    item.setTitle(JsonUtil.getJsonString(temp, "e1"));

                    item.setDuration(JsonUtil.getJsonInt(temp, "e2"));

                    item.setYear(JsonUtil.getJsonInt(temp, "e3"));

                    item.setPlays(JsonUtil.getJsonInt(temp, "e4"));

                    list.add(item);
                    tags.add(JsonUtil.getJsonString(temp, "e1"));
                }
                bang.setTags(tags);
                bang.setSongs(list);
            }
        }

        if (!jObj.isNull("q")) {
            JSONArray arr = jObj.getJSONArray("q");
            if (arr != null && arr.length() > 0) {
                ArrayList<Playlist> list = new ArrayList<Playlist>();
                for (int i = 0; i < arr.length(); i++) {
                    // Each q entry becomes a Playlist whose info is a SongDetail built from q1 to
                    // q4 and q6, and whose songs are the tracks from q5; q6 is set after the
                    // tracks, on the info object already attached.
                    Playlist bang1 = new Playlist();

                    SongDetail item = new SongDetail();

                    JSONObject temp = arr.getJSONObject(i);

                    if (!temp.isNull("q1")) {
                        item.setTitle(temp.getString("q1"));
                    }

                    if (!temp.isNull("q2")) {
                        // q2 and q3 are read as text and parsed with Integer.parseInt, so a value
                        // such as "12a" throws NumberFormatException out of the whole parse.
                        item.setDuration(Integer
                                .parseInt(temp.getString("q2")));
                    }

                    if (!temp.isNull("q3")) {
                        item.setPopularity(Integer.parseInt(temp
                                .getString("q3")));
                    }

                    if (!temp.isNull("q4")) {
                        item.setAlbum(prefix + temp.getString("q4"));
                    }

                    bang1.setInfo(item);

                    ArrayList<Track> list1 = null;

                    // An absent or empty q5 leaves the playlist's songs null rather than empty.
                    if (!temp.isNull("q5")) {
                        JSONArray arr1 = temp.getJSONArray("q5");
                        if (arr1 != null && arr1.length() > 0) {
                            list1 = new ArrayList<Track>();
                            for (int k = 0; k < arr1.length(); k++) {
                                JSONObject temp1 = arr1.getJSONObject(k);

                                // Each track takes q51, q52 and q53 only when present, while q54
                                // is always passed through getJsonString.
                                Track item1 = new Track();

                                if (!temp1.isNull("q51")) {
                                    item1.setTitle(temp1.getString("q51"));
                                }

                                if (!temp1.isNull("q52")) {
                                    item1.setArtist(temp1.getString("q52"));
                                }

                                if (!temp1.isNull("q53")) {
                                    item1.setAlbum(temp1.getString("q53"));
                                }

                                item1.setProducer(JsonUtil.getJsonString(temp1,
                                        "q54"));

                                list1.add(item1);
                            }
                        }
                    }

                    if (!temp.isNull("q6")) {
                        item.setYear(temp.getInt("q6"));
                    }

                    bang1.setSongs(list1);

                    list.add(bang1);
                }
                bang.setPlaylists(list);
            }
        }

        // Each u entry becomes a Category from u1, u2 and u3; a missing key leaves that setter
        // uncalled.
        if (!jObj.isNull("u")) {
            JSONArray arr = jObj.getJSONArray("u");
            if (arr != null && arr.length() > 0) {
                ArrayList<Category> list = new ArrayList<Category>();
                for (int i = 0; i < arr.length(); i++) {
                    Category item = new Category();
                    JSONObject temp = arr.getJSONObject(i);
                    if (!temp.isNull("u1")) {
                        item.setName(temp.getString("u1"));
                    }

                    if (!temp.isNull("u2")) {
                        item.setDescription(temp.getString("u2"));
                    }

                    if (!temp.isNull("u3")) {
                        item.setImageUrl(temp.getString("u3"));
                    }

                    list.add(item);
                }
                bang.setCategories(list);
            }
        }

        // "index" is stored as the page number.
        bang.setPage(JsonUtil.getJsonInt(jObj, "index"));

        return bang;
    }

    /**
     * 解析榜的列表
     */
    private SongCollection parseBangDetail(String res) {
        SongCollection list = null;
        if (res == null || res.length() <= 0) {
            return list;
        }
        try {
            JSONObject jObj = new JSONObject(res);

            // getString turns a numeric status into text, so both "1" and 1 give null.
            if (!jObj.isNull("o") && "1".equals(jObj.getString("o"))) {
                return null;
            }

            // From here on the collection is returned with whatever was set before any
            // JSONException.
            list = new SongCollection();

            // The header is created only when e1, e4 and e5 are all present; a reply missing any
            // one gets no detail.
            if (!jObj.isNull("e1") && !jObj.isNull("e4")
                    && !jObj.isNull("e5")) {
                SongDetail detail = new SongDetail();

                detail.setTitle(JsonUtil.getJsonString(jObj, "e1"));

                detail.setYear(JsonUtil.getJsonInt(jObj, "e4"));

                detail.setPlays(JsonUtil.getJsonInt(jObj, "e5"));

                list.setDetail(detail);
            }

            if (!jObj.isNull("n")) {
                // visible is true for any nonzero "n".
                list.setVisible(JsonUtil.getJsonInt(jObj, "n") != 0);
            }

            // 歌曲列表
            ArrayList<Song> songs = new ArrayList<Song>();

            // Songs come from e2; "m" is used as the name only when e2 is absent or null, so a
            // reply with an empty e2 array gets neither songs nor a name.
            if (!jObj.isNull("e2")) {
                JSONArray arr = jObj.getJSONArray("e2");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        if (item == null)
                            continue;
                        Song detail = new Song();

                        // Each song reads e201 to e218 in order; parsePetRankList reads the same
                        // keys for its nested songs, so a change to this mapping belongs in both.
                        detail.setTitle(JsonUtil.getJsonString(item, "e201"));

                        detail.setTrackNumber(JsonUtil.getJsonInt(item, "e202"));

                        detail.setLyricist(JsonUtil.getJsonString(item, "e203"));

                        detail.setPlays(JsonUtil.getJsonInt(item, "e204"));

                        detail.setLikes(JsonUtil.getJsonInt(item, "e205"));

                        detail.setDownloads(JsonUtil.getJsonInt(item, "e206"));

                        detail.setArtist(JsonUtil.getJsonString(item, "e207"));

                        detail.setAlbum(JsonUtil.getJsonString(item, "e208"));

                        detail.setCover(JsonUtil.getJsonString(item, "e209"));

                        detail.setUrl(JsonUtil.getJsonString(item, "e210"));

                        detail.setDuration(JsonUtil.getJsonInt(item, "e211"));

                        detail.setRank(JsonUtil.getJsonInt(item, "e212"));

                        detail.setRating(JsonUtil.getJsonInt(item, "e213"));

                        detail.setSequence(JsonUtil.getJsonInt(item, "e214"));

                        detail.setLyrics(JsonUtil.getJsonString(item, "e215"));

                        detail.setStatus(JsonUtil.getJsonInt(item, "e216"));

                        detail.setGenre(JsonUtil.getJsonString(item, "e217"));

                        detail.setTags(JsonUtil.getJsonString(item, "e218"));

                        songs.add(detail);
                    }
                }
            } else if (!jObj.isNull("m")) {
                // 当无歌曲列表时，标题显示这个
                list.setName(jObj.getString("m"));
            }

            // songs is set even when empty, so callers test its size; getSquareBangDetailList
            // treats an empty list as a cache miss.
            list.setSongs(songs);

            // 热门标签
            if (!jObj.isNull("e3")) {
                // e3 is an object whose three tags e31, e32 and e33 are always added in that
                // order, one slot each, whatever getJsonString returns for a missing key.
                JSONObject jObj1 = jObj.getJSONObject("e3");
                ArrayList<String> tags = null;
                if (jObj1 != null) {
                    tags = new ArrayList<String>();

                    tags.add(JsonUtil.getJsonString(jObj1, "e31"));
                    tags.add(JsonUtil.getJsonString(jObj1, "e32"));
                    tags.add(JsonUtil.getJsonString(jObj1, "e33"));
                }
                list.setTags(tags);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.logKlog("internal cache--->>> parseGetMoreList err!!!");
        }
        return list;
    }

    /**
     * 解析宠物榜的列表
     */
    private ArrayList<SongCollection> parsePetRankList(String res) {
        ArrayList<SongCollection> list = null;
        if (res == null || res.length() <= 0) {
            return list;
        }
        try {
            JSONObject jObj = new JSONObject(res);

            // As in parseBangDetail, getString makes both "1" and 1 return null.
            if (!jObj.isNull("o") && "1".equals(jObj.getString("o"))) {
                return null;
            }

            // After the status check a list is always returned; an absent or empty "a" gives an
            // empty list, which getPetRank treats as a miss.
            list = new ArrayList<SongCollection>();

            if (!jObj.isNull("a")) {
                JSONArray arr = jObj.getJSONArray("a");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        // getJSONObject throws if an element is not an object, which ends the
                        // loop; collections added before that are kept.
                        JSONObject item = arr.getJSONObject(i);

                        SongCollection detail = new SongCollection();

                        // The header needs a1, a4 and a3 together; a1 becomes the title, a4 the
                        // genre and a3 the duration.
                        if (!item.isNull("a1") && !item.isNull("a4")
                                && !item.isNull("a3")) {
                            SongDetail detail1 = new SongDetail();

                            detail1.setTitle(JsonUtil.getJsonString(item,
                                    "a1"));

                            detail1.setGenre(JsonUtil.getJsonString(item,
                                    "a4"));

                            detail1.setDuration(JsonUtil.getJsonInt(item,
                                    "a3"));

                            detail.setDetail(detail1);
                        }

                        // Each collection gets a songs list, empty if a2 is missing, built with
                        // the same e201 to e218 mapping as parseBangDetail.
                        ArrayList<Song> list1 = new ArrayList<Song>();

                        if (!item.isNull("a2")) {
                            JSONArray arr1 = item.getJSONArray("a2");
                            if (arr1 != null && arr1.length() > 0) {
                                for (int j = 0; j < arr1.length(); j++) {
                                    JSONObject item1 = arr1.getJSONObject(j);
                                    if (item1 == null)
                                        continue;
                                    Song detail2 = new Song();

                                    detail2.setTitle(JsonUtil.getJsonString(
                                            item1, "e201"));

                                    detail2.setTrackNumber(JsonUtil
                                            .getJsonInt(item1, "e202"));

                                    detail2.setLyricist(JsonUtil
                                            .getJsonString(item1, "e203"));

                                    detail2.setPlays(JsonUtil.getJsonInt(
                                            item1, "e204"));

                                    detail2.setLikes(JsonUtil.getJsonInt(
                                            item1, "e205"));

                                    detail2.setDownloads(JsonUtil.getJsonInt(
                                            item1, "e206"));

                                    detail2.setArtist(JsonUtil.getJsonString(
                                            item1, "e207"));

                                    detail2.setAlbum(JsonUtil.getJsonString(
                                            item1, "e208"));

                                    detail2.setCover(JsonUtil.getJsonString(
                                            item1, "e209"));

                                    detail2.setUrl(JsonUtil.getJsonString(
                                            item1, "e210"));

                                    detail2.setDuration(JsonUtil.getJsonInt(
                                            item1, "e211"));

                                    detail2.setRank(JsonUtil.getJsonInt(item1,
                                            "e212"));

                                    detail2.setRating(JsonUtil.getJsonInt(
                                            item1, "e213"));

                                    detail2.setSequence(JsonUtil.getJsonInt(
                                            item1, "e214"));

                                    detail2.setLyrics(JsonUtil.getJsonString(
                                            item1, "e215"));

                                    detail2.setStatus(JsonUtil.getJsonInt(
                                            item1, "e216"));

                                    detail2.setGenre(JsonUtil.getJsonString(
                                            item1, "e217"));

                                    detail2.setTags(JsonUtil.getJsonString(
                                            item1, "e218"));

                                    list1.add(detail2);
                                }
                            }
                        }

                        detail.setSongs(list1);

                        list.add(detail);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析频道列表
     */
    private ArrayList<Banner> parseChannelList(String res) {
        if (res == null || res.length() <= 0) {
            return null;
        }
        // Past the status check a list is returned: empty if "a" is absent or empty, partial if a
        // JSONException interrupts.
        ArrayList<Banner> list = new ArrayList<Banner>();
        try {
            JSONObject jObj = new JSONObject(res);

            if (!jObj.isNull("o") && "1".equals(jObj.getString("o"))) {
                return null;
            }

            if (!jObj.isNull("a")) {
                JSONArray array = jObj.getJSONArray("a");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Banner item = new Banner();
                        if (!jsonObject.isNull("a1"))
                            item.setTitle(jsonObject.getString("a1"));
                        if (!jsonObject.isNull("a2"))
                            item.setSubtitle(jsonObject.getString("a2"));
                        // a3 goes through Integer.parseInt; its NumberFormatException is not a
                        // JSONException, so it escapes this method and getChannelList reports
                        // DataFetchException.
                        if (!jsonObject.isNull("a3"))
                            item.setPriority(Integer.parseInt(jsonObject
                                    .getString("a3")));
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析更多榜单列表
     */
    private ArrayList<SongDetail> parseMoreBangList(String res) {
        ArrayList<SongDetail> list = null;
        if (res == null || res.length() <= 0) {
            return list;
        }
        try {
            JSONObject jObj = new JSONObject(res);
            if (!jObj.isNull("o") && "1".equals(jObj.getString("o"))) {
                return null;
            }
            if (!jObj.isNull("a")) {
                JSONArray array = jObj.getJSONArray("a");
                if (array == null || array.length() < 0) {
                    return list;
                }
                // A present "a" yields a list, empty when the array is empty, with a1 stored as
                // duration and a2 as title; an absent "a" returns null.
                list = new ArrayList<SongDetail>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    if (temp == null) {
                        continue;
                    }
                    SongDetail item = new SongDetail();

                    item.setDuration(JsonUtil.getJsonInt(temp, "a1"));

                    item.setTitle(JsonUtil.getJsonString(temp, "a2"));
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析RankCard列表的XML
     */
    private ArrayList<RankCard> parseSquareXml(String xml)
            throws DataFetchException {
        try {
            ArrayList<RankCard> result = null;
            // Blank text and every parse failure surface as DataFetchException; the throw inside
            // the try is caught and replaced by a new DataFetchException, so callers cannot tell
            // the two apart.
            if (xml == null || xml.trim().length() <= 0) {
                throw new DataFetchException();
            }
            RankCardXmlParser parser = new RankCardXmlParser();
            // Xml.parse feeds the whole string to the handler, and the result is read from it only
            // after parsing finishes.
            Xml.parse(xml, parser);
            result = parser.getResult();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * 解析榜的列表
     */
    private ArrayList<TopSongCard> parseRankXml(String xml)
            throws DataFetchException {
        try {
            ArrayList<TopSongCard> result = null;
            if (xml == null || xml.trim().length() <= 0) {
                throw new DataFetchException();
            }
            // Same contract as parseSquareXml, with the TopSongCard handler.
            TopSongCardXmlParser parser = new TopSongCardXmlParser();
            Xml.parse(xml, parser);
            result = parser.getResult();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * 解析榜的列表
     */
    private ArrayList<TalentCard> parseRankXmlK(String xml)
            throws DataFetchException {
        // The blank check sits outside the try here, which gives callers the same
        // DataFetchException as the other two XML parsers.
        if (xml == null || xml.trim().length() <= 0) {
            throw new DataFetchException();
        }
        try {
            ArrayList<TalentCard> result = null;
            TalentCardXmlParser parser = new TalentCardXmlParser();
            Xml.parse(xml, parser);
            result = parser.getResult();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * 解析宠物榜（简化格式）
     */
    private ArrayList<Summary> parsePetRankKuro(String res) {
        ArrayList<Summary> list = null;
        // Null returns null. An empty string passes this guard; new JSONObject then throws
        // JSONException, which is caught, so the empty list created next is returned.
        if (res == null || res.trim().length() < 0) {
            return list;
        }
        list = new ArrayList<Summary>();
        try {
            JSONObject jObj = new JSONObject(res);

            // get is used, so only the string "1" returns null, not a numeric 1.
            if (!jObj.isNull("o") && "1".equals(jObj.get("o"))) {
                return null;
            }

            if (!jObj.isNull("a")) {
                JSONArray arr = jObj.getJSONArray("a");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        Summary card1 = new Summary();

                        // Values go into Summary setters as written: recordCount to timeoutMs,
                        // recordId and userId as decimal text to username and phone, headURL to
                        // nickname and nickName to city.
                        card1.setTimeoutMs(JsonUtil.getJsonInt(item, "recordCount"));

                        card1.setUsername(Integer.toString(JsonUtil.getJsonInt(item, "recordId")));

                        card1.setNickname(JsonUtil.getJsonString(item, "headURL"));

                        card1.setCity(JsonUtil.getJsonString(item, "nickName"));

                        card1.setPhone(Integer.toString(JsonUtil.getJsonInt(item, "userId")));

                        // 设置榜排名
                        card1.setRating(JsonUtil.getJsonInt(item, "index"));

                        // 根据等级显示宠物图片
                        if (!item.isNull("petLevel") && !jObj.isNull("b")) {
                            JSONObject obj = jObj.getJSONObject("b");
                            int level = item.getInt("petLevel");
                            if (level == 1 && !obj.isNull("petPicUrl1")) {
                                card1.setDescription(obj.getString("petPicUrl1"));
                            } else if (level == 2 && !obj.isNull("petPicUrl2")) {
                                card1.setDescription(obj.getString("petPicUrl2"));
                            } else if (level == 3 && !obj.isNull("petPicUrl3")) {
                                card1.setDescription(obj.getString("petPicUrl3"));
                            }
                        }

                        // petNum becomes maxSize and petLevel is also stored as minSize, so the
                        // level is kept even when no picture matched.
                        card1.setMaxSize(JsonUtil.getJsonInt(item, "petNum"));

                        // 设置宠物等级
                        card1.setMinSize(JsonUtil.getJsonInt(item, "petLevel"));

                        card1.setStatus(JsonUtil.getJsonInt(item, "gender"));

                        list.add(card1);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析宠物榜
     */
    private ArrayList<Summary> parsePetRecordList(String res) {
        ArrayList<Summary> list = null;
        // Same guards, status rule and picture rule as the rankType 4 parser, with more fields per
        // entry; recordId, score and userId are turned into text by concatenation with "".
        if (res == null || res.trim().length() < 0) {
            return list;
        }
        list = new ArrayList<Summary>();
        try {
            JSONObject jObj = new JSONObject(res);

            if (!jObj.isNull("o") && "1".equals(jObj.get("o"))) {
                return null;
            }

            if (!jObj.isNull("a")) {
                JSONArray arr = jObj.getJSONArray("a");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        Summary card1 = new Summary();

                        card1.setTimeoutMs(JsonUtil.getJsonInt(item, "recordCount"));

                        card1.setUsername("" + JsonUtil.getJsonInt(item, "recordId"));

                        card1.setLabel(JsonUtil.getJsonString(item, "createTime"));

                        // 设置榜排名
                        card1.setRating(JsonUtil.getJsonInt(item, "index"));

                        card1.setNickname(JsonUtil.getJsonString(item, "headURL"));

                        card1.setTag("" + JsonUtil.getJsonInt(item, "score"));

                        // playNum becomes the discount, goodNum the total and petCount the count,
                        // each read through getJsonInt.
                        card1.setDiscount(JsonUtil.getJsonInt(item, "playNum"));

                        // 设置歌名
                        card1.setTitle(JsonUtil.getJsonString(item, "songName"));

                        card1.setCount(JsonUtil.getJsonInt(item, "petCount"));

                        card1.setCity(JsonUtil.getJsonString(item, "nickName"));

                        card1.setPhone("" + JsonUtil.getJsonInt(item, "userId"));

                        // 根据等级显示宠物图片
                        if (!item.isNull("petLevel") && !jObj.isNull("b")) {
                            JSONObject obj = jObj.getJSONObject("b");
                            int level = item.getInt("petLevel");
                            if (level == 1 && !obj.isNull("petPicUrl1")) {
                                card1.setDescription(obj.getString("petPicUrl1"));
                            } else if (level == 2 && !obj.isNull("petPicUrl2")) {
                                card1.setDescription(obj.getString("petPicUrl2"));
                            } else if (level == 3 && !obj.isNull("petPicUrl3")) {
                                card1.setDescription(obj.getString("petPicUrl3"));
                            }
                        }

                        card1.setMinSize(JsonUtil.getJsonInt(item, "petLevel"));
                        card1.setTotal(JsonUtil.getJsonInt(item, "goodNum"));
                        card1.setMaxSize(JsonUtil.getJsonInt(item, "petNum"));

                        list.add(card1);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 推荐选集
     */
    public ArrayList<SongRequest> parseSelectDetailList(String res) {
        ArrayList<SongRequest> list = null;
        // Null or empty text returns null, as do a status of "1" and an absent or empty "a" array;
        // only a non-empty array creates the list.
        if (res == null || res.length() <= 0) {
            return list;
        }
        try {
            JSONObject jObj = new JSONObject(res);

            if (!jObj.isNull("o") && "1".equals(jObj.getString("o"))) {
                return null;
            }

            if (!jObj.isNull("a")) {
                JSONArray array = jObj.getJSONArray("a");
                if (array != null && array.length() > 0) {
                    list = new ArrayList<SongRequest>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonArray = array.getJSONObject(i);
                        SongRequest item = new SongRequest();
                        // Each field is copied only when present; a2, a8, a9 and a10 go through
                        // Integer.parseInt, whose NumberFormatException passes the JSONException
                        // catch and reaches the caller.
                        if (!jsonArray.isNull("a1"))
                            item.setLabel(jsonArray.getString("a1"));
                        if (!jsonArray.isNull("a2"))
                            item.setRetryCount(Integer.parseInt(jsonArray
                                    .getString("a2")));
                        if (!jsonArray.isNull("a3"))
                            item.setSubtitle(jsonArray.getString("a3"));
                        if (!jsonArray.isNull("a4"))
                            item.setCoverPath(jsonArray.getString("a4"));
                        if (!jsonArray.isNull("a5"))
                            item.setCoverUrl(jsonArray.getString("a5"));
                        if (!jsonArray.isNull("a6"))
                            item.setName(jsonArray.getString("a6"));
                        if (!jsonArray.isNull("a7"))
                            item.setArtistNameValue(jsonArray.getString("a7"));
                        if (!jsonArray.isNull("a8"))
                            item.setLimit(Integer.parseInt(jsonArray
                                    .getString("a8")));
                        if (!jsonArray.isNull("a9"))
                            item.setPage(Integer.parseInt(jsonArray
                                    .getString("a9")));
                        if (!jsonArray.isNull("a10"))
                            item.setMaxSize(Integer.parseInt(jsonArray
                                    .getString("a10")));
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 请求榜单
     */
    private String postBangRequest(String url, String version, int page,
                                   int pageSize) throws NetworkException, DataFetchException {
        if (NetworkClient.isNetworkAvailable() == false) {
            throw new NetworkException();
        }

        // url is the full POST target, passed in by callers as their type argument; a null URL
        // fails before any request.
        if (url == null) {
            throw new DataFetchException();
        }
        try {
            // Builds a form body such as
            // channel_id=C&platform=P&imei=I&client_bang_version=0&client_version=V&page=1&page_size=20.
            // Only the device id is URL-encoded; the other values are appended as returned.
            StringBuilder builder = new StringBuilder();
            builder.append("channel_id=").append(DeviceInfo.getChannelId());
            builder.append("&").append("platform=")
                    .append(DeviceInfo.getPlatformType());
            builder.append("&").append("imei=")
                    .append(URLEncoder.encode(DeviceInfo.loadDeviceId(), "UTF-8"));
            builder.append("&").append("client_bang_version=").append(version);

            builder.append("&").append("client_version=")
                    .append(DeviceInfo.getAppVersionName());

            // 页数
            builder.append("&").append("page=").append(page);
            builder.append("&").append("page_size=").append(pageSize);

            // getBytes uses the platform default charset, UTF-8 on Android.
            byte[] body = builder.toString().getBytes();
            if (httpClient == null) {
                httpClient = new NetworkClient();
            }

            // Every exception in the try, including network errors from the post, becomes a
            // DataFetchException and is not printed.
            return httpClient.sendPostForString(url, body);
        } catch (Exception e) {
            throw new DataFetchException();
        }
    }

    /**
     * 从网上加载广场榜详情
     */
    private SongCollection loadBangInfo(String cacheFileName,
                                     int page, int bangId) throws DataFetchException, NetworkException {
        // The fetch throws NetworkException when offline and DataFetchException when the request
        // fails; both leave before anything is cached.
        String res = fetchSquareBangDetail(page, bangId);
        AppLog.logKlog("internal cache--->>> loadBangInfo page:" + page + ",type:" + bangId);

        // Only non-blank page 1 replies are written, and before the cancel check, so a cancelled
        // page 1 load still updates the cache.
        if (page == 1 && res != null && res.trim().length() > 0) {
            DataCacheUtil.INSTANCE.saveText(cacheFileName, res);
        }
        if (cancelled) {
            throw new DataFetchException();
        }
        AppLog.logKlog("internal cache--->>> loadBangInfo res:" + res);
        return parseBangDetail(res);
    }

    /**
     * 从网上加载宠物榜
     */
    private ArrayList<SongCollection> loadPetRankCache(
            String filePath) throws DataFetchException, NetworkException {
        // Any non-blank reply is saved, since this board has no page argument.
        String res = fetchHomePetBang();
        if (res != null && res.trim().length() > 0) {
            DataCacheUtil.INSTANCE.saveText(filePath, res);
        }
        if (cancelled) {
            throw new DataFetchException();
        }
        return parsePetRankList(res);
    }

    /**
     * Fetches one big show page, saves a non-blank page 1 reply under fileName before the cancel
     * check, then parses it with parseBigShow, which returns null for bad input rather than
     * throwing.
     */
    private RankingPage loadBigShowCache(String fileName, int page, int type)
            throws DataFetchException, NetworkException {
        String res = fetchHomeKurShow(page, type);
        if (page == 1 && res != null && res.trim().length() > 0) {
            DataCacheUtil.INSTANCE.saveText(fileName, res);
        }
        if (cancelled) {
            throw new DataFetchException();
        }
        return parseBigShow(res);
    }

    /**
     * Posts to the URL given as type with client_bang_version "0", saves a non-blank page 1 reply,
     * then parses it as RankCard XML, which throws DataFetchException for a blank reply.
     */
    private ArrayList<RankCard> loadSquareListCache(String fileName,
                                                    String type, int page, int pageSize) throws NetworkException,
            DataFetchException {
        String res = postBangPage(type, "0", page, pageSize);
        if (page == 1 && res != null && res.trim().length() > 0) {
            DataCacheUtil.INSTANCE.saveText(fileName, res);
        }
        if (cancelled) {
            throw new DataFetchException();
        }
        return parseSquareXml(res);
    }

    /**
     * Same as loadSquareListCache, but posts through postBangRank and parses TopSongCard XML.
     */
    private ArrayList<TopSongCard> loadRankListCache(String fileName,
                                                    String type, int page, int pageSize) throws NetworkException,
            DataFetchException {
        String res = postBangRank(type, "0", page, pageSize);
        if (page == 1 && res != null && res.trim().length() > 0) {
            DataCacheUtil.INSTANCE.saveText(fileName, res);
        }
        if (cancelled) {
            throw new DataFetchException();
        }
        return parseRankXml(res);
    }

    /**
     * Same as loadSquareListCache, but posts through postBangRequest and parses TalentCard XML.
     */
    private ArrayList<TalentCard> loadRankCache(String fileName,
                                                String type, int page, int pageSize) throws NetworkException,
            DataFetchException {
        String res = postBangRequest(type, "0", page, pageSize);
        if (page == 1 && res != null && res.trim().length() > 0) {
            DataCacheUtil.INSTANCE.saveText(fileName, res);
        }
        if (cancelled) {
            throw new DataFetchException();
        }
        return parseRankXmlK(res);
    }

    /**
     * 从本地缓存中获取内置的主榜
     */
    public HomePage getMainBangCached() {

        HomePage bang = null;
        try {
            if (cancelled) {
                return null;
            }
            DataCacheUtil cache = DataCacheUtil.INSTANCE;
            // Whether the cache file exists decides the path; its age is not checked here, because
            // freshness travels in the timestamp for getMainBangInfo to judge.
            boolean isExist = cache.fileExistsAtPath("/talent/main_bang_v3");

            if (isExist) {
                // 当缓存中有微光榜数据时，以缓存文件修改时间加更新间隔作为时间戳
                long version = cache.getLastModified("/talent/main_bang_v3");
                String res = cache.readText("/talent/main_bang_v3");
                bang = parseMainBang(res);
                long updateTime = bang.getUpdateTime();
                // Example: a file modified at 1,000,000 ms with n = 30 minutes gives a timestamp
                // of 1,000,000 + 1,800,000 = 2,800,000.
                bang.setTimestamp(version + updateTime);
            } else {
                // 缓存不存在时，复制内置资源到缓存文件中
                try {
                    // The bundled asset is copied to the cache path and read back, and a timestamp
                    // of 0 makes the next getMainBangInfo call due at once, so the bundled board
                    // is replaced by a download on that call.
                    cache.copyAssetToCache("main_bang_v3",
                            "/talent/main_bang_v3");
                    String res = cache.readText("/talent/main_bang_v3");
                    bang = parseMainBang(res);
                    bang.setTimestamp(0);
                } catch (Exception err) {
                    // A failed copy or parse is only logged and leaves bang null, which leads to
                    // the download below.
                    AppLog.logKlog("internal cache--->>> 写入assets到本地 err:"
                            + err.getLocalizedMessage());
                }
            }
            if (bang == null) {
                // The download makes no availability check first; failures inside loadMainBangFile
                // return null.
                bang = loadMainBangFile("/talent/main_bang_v3");
            }
            if (cancelled) {
                return null;
            }
        } catch (Exception e) {
            // Any failure, for example in parsing the cached text, deletes the cache file so the
            // next call starts again from the bundled asset.
            e.printStackTrace();
            DataCacheUtil.INSTANCE.deleteCacheFile("/talent/main_bang_v3");
        }
        return bang;
    }

    private HomePage loadMainBangFile(String fileName) {

        // No availability or cancel check is made here, and every failure is printed and yields
        // null.
        HomePage bang = null;
        try {
            String res = null;

            if (httpClient == null) {
                httpClient = new NetworkClient();
            }
            res = httpClient.sendGet2(buildMainBangUrl());
            if (res != null && res.trim().length() > 0) {
                DataCacheUtil cache = DataCacheUtil.INSTANCE;
                // The raw reply is saved before parsing, so a reply that fails to parse still
                // replaces the cache file; getMainBangCached then deletes that file when its own
                // parse fails.
                cache.saveText(fileName, res);
                // The timestamp uses the file's modification time right after the save, so it
                // matches what getMainBangCached computes later from the same file.
                long mTime = cache.getLastModified(fileName);
                bang = parseMainBang(res);
                long updateTime = bang.getUpdateTime();
                bang.setTimestamp(mTime + updateTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.logKlog("internal cache--->>> downloadMainBangInfoFile Done！");

        return bang;
    }

    /**
     * 拼接主榜请求地址，地区取自当前账号
     */
    private String buildMainBangUrl() throws UnsupportedEncodingException {
        // Without a current user id, or when no record is found, the account is null and the area
        // parameter ends up empty.
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        AccountInfo2 account;
        if (userId != null && userId.trim().length() != 0) {
            account = AccountDbManager.getInstance().findUserInfo(userId);
        } else {
            account = null;
        }
        String defaultArea = "";
        String uid;
        String area;
        if (account != null) {
            uid = account.uid;
            area = account.area;
            // 海外账号改用其海外地区
            if (HeroApplication.getInstance().getResources().getString(R.string.abroad).equals(area)) {
                area = account.abroadArea;
            }
            String groupIds = account.groupIds;
            // Only the first three comma-separated ids are passed to AccountInfo2.addGroupId:
            // "7,8,9,10" registers 7, 8 and 9. Ids are not trimmed, so "7, 8" registers " 8" with
            // its space.
            if (groupIds != null && groupIds.trim().length() > 0) {
                String[] ids = groupIds.split(",");
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        if (i == 0) {
                            AccountInfo2.addGroupId(ids[0]);
                        } else if (i == 1) {
                            AccountInfo2.addGroupId(ids[1]);
                        } else if (i == 2) {
                            AccountInfo2.addGroupId(ids[2]);
                        }
                    }
                }
            }
            String savedGroupIds = PrefsHelper.getStringPref("KURO_OK_USERSPACE_GROUPS_IDS", null);
            if (savedGroupIds != null && savedGroupIds.trim().length() > 0) {
                String[] ids = savedGroupIds.split(",");
                if (ids != null && ids.length > 0) {
                    for (int i = 0; i < ids.length; i++) {
                        if (i == 0) {
                            String groupId = ids[0];
                        } else if (i == 1) {
                            String groupId = ids[1];
                        } else if (i == 2) {
                            String groupId = ids[2];
                        }
                    }
                }
            }
        } else {
            uid = "0";
            area = "";
        }
        if (uid != null) {
            uid.trim().length();
        }
        // A null area is replaced by the empty default before encoding; area is the only query
        // value that is URL-encoded.
        String areaParam = area != null ? area : defaultArea;
        // URLEncoder writes a space as a plus sign, so area "A B" is sent as area=A+B.
        return UrlConfig.resolveUrl(ApiEndpoint.TALENT_SQUARE_ALL_INFO) + "?channel_id=" + DeviceInfo.getChannelId()
                + "&platform=" + DeviceInfo.getPlatformType()
                + "&version=" + DeviceInfo.getAppVersionName()
                + "&area=" + URLEncoder.encode(areaParam, "UTF-8")
                + "&kuro_app_wh=" + DeviceInfo.getScreenResolution();
    }

    private String fetchSquareBangDetail(int page, int bangId)
            throws DataFetchException, NetworkException {
        if (NetworkClient.isNetworkAvailable() == false) {
            throw new NetworkException();
        }

        if (httpClient == null) {
            httpClient = new NetworkClient();
        }

        // Query example: ?platform=P&page=2&bType=5 for page 2 of board 5. This method makes no
        // cancel check; the load and refresh callers do it after it returns.
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_SQUARE_BANG_DETAIL_LIST);
        url += "?platform=" + DeviceInfo.getPlatformType() + "&page=" + page
                + "&bType=" + bangId;

        try {
            return httpClient.sendGet2(url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    private String fetchHomePetBang() throws DataFetchException,
            NetworkException {
        if (NetworkClient.isNetworkAvailable() == false) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new NetworkClient();
        }
        // This endpoint takes no query parameters; request failures are printed and rethrown as
        // DataFetchException.
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_HOME_PETBANG);
        try {
            return httpClient.sendGet2(url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    private String fetchHomeKurShow(int page, int type)
            throws DataFetchException, NetworkException {
        if (NetworkClient.isNetworkAvailable() == false) {
            throw new NetworkException();
        }
        if (httpClient == null) {
            httpClient = new NetworkClient();
        }
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_HOME_KUROSHOW);
        // The type argument is sent as the rank parameter: page 1 and type 3 give ?page=1&rank=3.
        url += "?page=" + page + "&rank=" + type;
        try {
            return httpClient.sendGet2(url);
        } catch (Exception e) {

            e.printStackTrace();

            throw new DataFetchException();
        }
    }

    private String postBangPage(String url, String version, int page,
                                int pageSize) throws NetworkException, DataFetchException {
        if (NetworkClient.isNetworkAvailable() == false) {
            throw new NetworkException();
        }

        if (url == null) {
            throw new DataFetchException();
        }
        try {
            // Builds the same form body as postBangRequest and postBangRank; the three helpers
            // match line for line, so a parameter change must be made in all of them.
            StringBuilder builder = new StringBuilder();
            builder.append("channel_id=").append(DeviceInfo.getChannelId());
            builder.append("&").append("platform=")
                    .append(DeviceInfo.getPlatformType());
            builder.append("&").append("imei=")
                    .append(URLEncoder.encode(DeviceInfo.loadDeviceId(), "UTF-8"));
            builder.append("&").append("client_bang_version=").append(version);

            builder.append("&").append("client_version=")
                    .append(DeviceInfo.getAppVersionName());

            // 页数
            builder.append("&").append("page=").append(page);
            builder.append("&").append("page_size=").append(pageSize);

            byte[] body = builder.toString().getBytes();
            if (httpClient == null) {
                httpClient = new NetworkClient();
            }

            return httpClient.sendPostForString(url, body);
        } catch (Exception e) {
            throw new DataFetchException();
        }
    }

    private String postBangRank(String url, String version, int page,
                                int pageSize) throws NetworkException, DataFetchException {

        if (NetworkClient.isNetworkAvailable() == false) {
            throw new NetworkException();
        }

        if (url == null) {
            throw new DataFetchException();
        }
        try {
            // Same body, URL and error handling as postBangPage.
            StringBuilder builder = new StringBuilder();
            builder.append("channel_id=").append(DeviceInfo.getChannelId());
            builder.append("&").append("platform=")
                    .append(DeviceInfo.getPlatformType());
            builder.append("&").append("imei=")
                    .append(URLEncoder.encode(DeviceInfo.loadDeviceId(), "UTF-8"));
            builder.append("&").append("client_bang_version=").append(version);

            builder.append("&").append("client_version=")
                    .append(DeviceInfo.getAppVersionName());

            // 页数
            builder.append("&").append("page=").append(page);
            builder.append("&").append("page_size=").append(pageSize);

            byte[] body = builder.toString().getBytes();
            if (httpClient == null) {
                httpClient = new NetworkClient();
            }

            return httpClient.sendPostForString(url, body);
        } catch (Exception e) {
            throw new DataFetchException();
        }
    }

    /**
     * 默认数据
     */
    private String fetchFriendsDefault(String userId, int size, int page)
            throws NetworkException, DataFetchException {

        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        try {
            userId = userId == null ? "" : userId;

            if (httpClient == null) {
                httpClient = new NetworkClient();
            }

            String url = UrlConfig.resolveUrl(ApiEndpoint.FIND_FRIENDS_DEFAULT_FRIEND);

            // Query example: ?userId=U&size=20&page=1. Any failure, including a null reply path
            // inside the client, is rethrown as DataFetchException.
            url += "?userId=" + userId + "&size=" + size + "&page=" + page;

            String res = httpClient.sendGet2(url);

            return res;
        } catch (Exception e) {
            throw new DataFetchException();
        }
    }

    /**
     * 加载用户列表
     */
    private String fetchFindFriends(String name, int page, int pageSize)
            throws NetworkException {
        String res = null;
        if (NetworkClient.isNetworkAvailable() == false) {
            throw new NetworkException();
        }

        // Unlike the other fetchers, request errors are swallowed: after a failure res stays null
        // and null is returned whether or not the loader was cancelled; only an unavailable
        // network throws.
        try {
            if (httpClient == null) {
                httpClient = new NetworkClient();
            }

            String url = UrlConfig.resolveUrl(ApiEndpoint.FIND_FRIENDS);

            url += "?channel_id=" + DeviceInfo.getChannelId();

            url += "&platform=" + DeviceInfo.getPlatformType();

            url += "&imei=" + URLEncoder.encode(DeviceInfo.loadDeviceId(), "UTF-8");

            // name is URL-encoded as UTF-8, so spaces and non-ASCII characters survive the query;
            // "a b" is sent as a+b.
            url += "&name="
                    + URLEncoder.encode(name, "UTF-8");

            url += "&page=" + page;

            url += "&page_size=" + pageSize;

            res = httpClient.sendGet2(url);
        } catch (Exception err) {
            err.printStackTrace();
            if (cancelled) {
                return null;
            }
        }
        return res;
    }

    // 获取启动页广告
    public String getLoadingAdvert(int currVersion,
                                   String ratioType, int platformType) {

        String res = null;

        // No availability check is made and no exception leaves this method; any failure yields
        // null.
        if (httpClient == null) {
            httpClient = new NetworkClient();
        }

        //是否为海外ip
        boolean isOverseasIP = PrefsHelper.getBooleanPref("KURO_OK_OVERSEAS_IP", false);

        // foreign is 1 when the overseas-IP preference is true and 0 otherwise, including when it
        // was never set. All values are appended unencoded, e.g.
        // ?ad_version=3&size=R&platform=2&foreign=0&version=V&channel_id=C&installs_f_web=1.
        String url = UrlConfig.resolveUrl(ApiEndpoint.GET_LOADING_ADVERT)
                + "?ad_version=" + currVersion + "&size=" + ratioType
                + "&platform=" + platformType + "&foreign="
                + (isOverseasIP ? 1 : 0)
                + "&version=" + DeviceInfo.getAppVersionName()
                + "&channel_id=" + DeviceInfo.getChannelId()
                + "&installs_f_web=1";


        try {
            // The raw reply is returned unparsed, and nothing is cached here.
            res = httpClient.sendGet2(url);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return res;
    }

}
