/*
 * Loads song lists for the catalogue screens, either from a song repository over the network or
 * from a local file cache, and turns the responses into song objects; it also keeps a local SQLite
 * history of sung songs. Network paths check connectivity and fetch bytes, then look at the
 * leading 16 bytes to decide whether to decrypt with KCryptor before parsing the JSON. Some lists
 * are saved back under a numbered cache slot, which the cached getters later read. The list
 * getters pass their result to VersionInfoCache and attachSongMetadata so each SongItem2 carries
 * its download state. All history reads and writes lock on one shared monitor and close the helper
 * after each call.
 */
package app.download2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;
import com.welrafen.kcrypt.KCryptor;

import app.emoji.bean.CategoryItem;
import app.emoji.bean.HomePage;
import app.emoji.bean.SongBuilder;
import app.emoji.bean.SongItem2;
import app.emoji.bean.SongTag;
import app.emoji.bean.TrackDetail;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.gift2.RoomDetail;

import app.database.SongHistoryHelper;

import app.live2.LiveRoomManager;

import app.model.MediaItem;
import app.model.Record;

import app.net.NetworkClient;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.JsonUtil;
import app.util2.PrefsHelper;

import api.CategoryCache;
import api.SongRepository;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; clearInstance drops it so the next call
 * builds a fresh manager.
 */
public class SongListManager {
    private static SongListManager instance;
    /**
     * Section headers in the order they appear in indexed lists: A to Z, then "#".
     * buildIndexedSongs and groupSongsByLetter both walk this array, so its order is the section
     * order of their output.
     */
    private final String[] indexLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Held weakly so a registered screen can still be collected without calling removeListener;
     * stays null until setListener is first called.
     */
    private WeakReference<SongListListener> listener = null;
    private NetworkClient netHelper = null;
    /**
     * Opened by each history method and closed again right after its query or statement.
     */
    private SongHistoryHelper historyDb = null;
    /**
     * Zero-length array used only as the monitor that serializes every history database call. Java
     * monitors are reentrant, so addSongHistory can call isInHistory and updateSongHistoryTime
     * while already holding it.
     */
    private final byte[] dbLock = new byte[0];
    /**
     * Created on first use by getApiClient; read it through that method rather than the field.
     */
    private SongRepository apiClient = null;

    public interface SongListListener {
        void onUpdate();
    }

    /**
     * Builds the history helper on the application context, so HeroApplication must be initialised
     * before the first getInstance call.
     */
    private SongListManager() {
        this.netHelper = new NetworkClient();
        
        this.historyDb = new SongHistoryHelper(HeroApplication.getInstance());
    }

    /**
     * Produces an A–Z index of tag titles for tag list type 1, 2 or 3, from the cached text or
     * from a fresh download. Each header String is followed by new SongTag objects holding only
     * the title of the tags whose artist starts with that letter, ignoring case. Returns null when
     * the source list is null or empty.
     */
    private List<Object> buildIndexedSongs(int type, boolean fromLocal) throws NetworkException, DataFetchException {
        ArrayList<SongTag> allIn;
        if (fromLocal) {
            allIn = loadSongListFromCache(type);
        } else {
            allIn = fetchSongListFromNetwork(type);
        }
        // Null covers both a missing or unreadable cache file and a network or parse result with
        // no items.
        if (allIn == null || allIn.size() <= 0) {
            return null;
        }
        List<Object> allOut = new ArrayList<>();
        boolean isHaveTheTitle = false;
        // The header is added first and taken out again at the end of the pass if no tag matched,
        // so letters without tags never reach the result.
        for (int i0 = 0; i0 < this.indexLetters.length; i0++) {
            allOut.add(this.indexLetters[i0]);
            boolean addLetterTag = false;
            for (int ii = 0; ii < allIn.size(); ii++) {
                SongTag song_tag = allIn.get(ii);
                // Every tag needs a non-empty artist here, since substring(0, 1) is taken without
                // a check. Only the first character is compared, so an artist starting with a
                // digit or a non-Latin character matches none of A–Z and is kept only if it starts
                // with "#".
                String letter = song_tag.getArtist().substring(0, 1);
                if (letter.equalsIgnoreCase(this.indexLetters[i0])) {
                    addLetterTag = true;
                    int i = 0;
                    // Scans everything added so far, skipping headers through the instanceof
                    // check, so a title is caught as a duplicate across letters too; tags titled
                    // "Hello" and "hello" yield one entry.
                    while (i < allOut.size()) {
                        if (!(allOut.get(i) instanceof String) && song_tag.getTitle().equalsIgnoreCase(((SongTag) allOut.get(i)).getTitle())) {
                            isHaveTheTitle = true;
                            break;
                        }
                        i++;
                    }
                    // The flag lives outside both loops, so it is reset here; otherwise it would
                    // keep blocking every later tag.
                    if (isHaveTheTitle) {
                        isHaveTheTitle = false;
                    } else {
                        allOut.add(new SongTag(song_tag.getTitle()));
                    }
                }
            }
            if (!addLetterTag) {
                allOut.remove(this.indexLetters[i0]);
            }
        }
        // The leading "all" entry goes to index 0 only when at least one letter section survived;
        // types other than 1, 2 and 3 get no leading entry.
        if (allOut.size() > 0) {
            switch (type) {
                case 1:
                    allOut.add(0, new SongTag(AppUtils.getStringRes(R.string.AS_all_man_song)));
                    break;
                case 2:
                    allOut.add(0, new SongTag(AppUtils.getStringRes(R.string.AS_all_woman_song)));
                    break;
                case 3:
                    allOut.add(0, new SongTag(AppUtils.getStringRes(R.string.AS_all_group)));
                    break;
            }
        }
        return allOut;
    }

    /**
     * Downloads the combined tag text, writes it to this type's cache file, and only then parses
     * the part for this type, so the cache is written even when parsing fails. Any failure after
     * the connectivity check, a JSON error included, surfaces as DataFetchException.
     */
    private ArrayList<SongTag> fetchSongListFromNetwork(int type) throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.netHelper == null) {
            this.netHelper = new NetworkClient();
        }
        try {
            // One request serves all three types. The type only chooses which array
            // parseSongListItems reads and which cache file is written.
            String serverOut = getApiClient().fetchSongTypeGroup();
            saveSongListText(type, serverOut);
            return parseSongListItems(serverOut, type);
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * Returns null when there is no cached text, when the file cannot be read, or when it is not
     * valid JSON; callers cannot tell these cases apart.
     */
    private ArrayList<SongTag> loadSongListFromCache(int type) {
        ArrayList<SongTag> alDataOut = null;
        try {
            String serverOut = readSongListFile(type);
            if (serverOut != null && serverOut.length() > 0) {
                alDataOut = parseSongListItems(serverOut, type);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alDataOut;
    }

    /**
     * Fetches one page for the given type. A response under 16 bytes gives null rather than an
     * error. Only the first 16 bytes go to KCryptor.isEncrypted, but the whole buffer is
     * decrypted. Nothing here is written to the cache.
     */
    private ArrayList<SongItem2> fetchSongPageEncrypted(int type, int page, int size) throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.netHelper == null) {
            this.netHelper = new NetworkClient();
        }
        try {
            byte[] data = getApiClient().fetchSongsByType(type, page, size);
            if (data == null || data.length < 16) {
                return null;
            }
            byte[] header = new byte[16];
            System.arraycopy(data, 0, header, 0, 16);
            if (KCryptor.isEncrypted(header)) {
                // The bytes become text through the platform default charset, which is UTF-8 on
                // Android.
                return parseSongArray(new String(KCryptor.decrypt(data)));
            }
            return parseSongArray(new String(data));
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * The cache slot is the second argument, handed to readSongListBytes. For example,
     * getCachedEasySongs passes 7, which reads the accidence_list file. Read or JSON failures are
     * printed and give null.
     */
    private ArrayList<SongItem2> loadSongPageFromCache(int type, int size) {
        ArrayList<SongItem2> alDataOut = null;
        try {
            byte[] serverOut = readSongListBytes(size);
            if (serverOut != null && serverOut.length > 0) {
                byte[] header = new byte[16];
                System.arraycopy(serverOut, 0, header, 0, 16);
                if (KCryptor.isEncrypted(header)) {
                    alDataOut = parseYoutubeSongs(new String(KCryptor.decrypt(serverOut)));
                } else {
                    alDataOut = parseYoutubeSongs(new String(serverOut));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return alDataOut;
    }

    /**
     * Counts history rows whose song_id matches. A failure while counting is treated as a match,
     * so addSongHistory then updates the time instead of inserting a row.
     */
    private boolean isInHistory(String songId) {
        if (songId == null) {
            return false;
        }
        synchronized (this.dbLock) {
            // The id is bound as a query parameter rather than joined into the SQL text.
            String sql = "select * from k_song_history where song_id=?";
            String[] param = new String[]{songId};
            SQLiteDatabase sqliteDb = this.historyDb.getReadableDatabase();
            Cursor cursor = sqliteDb.rawQuery(sql, param);
            if (cursor != null) {
                int count;
                try {
                    count = cursor.getCount();
                } catch (Exception e) {
                    cursor.close();
                    this.historyDb.close();
                    return true;
                } catch (Throwable th) {
                    cursor.close();
                    this.historyDb.close();
                    throw th;
                }
                if (count >= 1) {
                    cursor.close();
                    this.historyDb.close();
                    return true;
                }
                cursor.close();
                this.historyDb.close();
                return false;
            }
            cursor.close();
            this.historyDb.close();
            return false;
        }
    }

    /**
     * Parses the list fetched by fetchPrueSongs and stores its song ids in preferences as one
     * comma-joined string; ids 11 and 12 become "11,12". Returns null for blank text or when "o"
     * is "1". A missing "a" gives an empty list and leaves the stored ids as they were.
     */
    private ArrayList<SongItem2> parsePrueSongs(String serverOut) throws JSONException {
        if (serverOut == null || serverOut.trim().length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(serverOut);
        // An "o" value of "1" marks a failed response. Any other value, or no "o" at all, is
        // parsed.
        if (!json.isNull("o") && json.getString("o").equals("1")) {
            return null;
        }
        ArrayList<SongItem2> alData = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        JSONArray alSongs;
        if (!json.isNull("a")) {
            // The array is read through getString and parsed again, so "a" may hold either a JSON
            // array or its text form.
            alSongs = new JSONArray(json.getString("a"));
            for (int i = 0; i < alSongs.length(); i++) {
                SongItem2 prueSong = getApiClient().parseSystemSong(alSongs.getJSONObject(i), "a");
                alData.add(prueSong);
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append(prueSong.getSongId());
            }
            // The stored string is replaced on every parse that has an "a" key, so it reflects
            // only the latest response; an empty array stores an empty string.
            PrefsHelper.putStringPref("KURO_OK_PRUE_SONG_ID", buffer.toString());
        }
        return alData;
    }

    /**
     * Uses the same result handling as parsePrueSongs but leaves preferences alone: null for blank
     * text or an "o" of "1", and an empty list when "a" is missing.
     */
    private ArrayList<SongItem2> parseSongArray(String serverOut) throws JSONException {
        if (serverOut == null || serverOut.trim().isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject(serverOut);
        if (!json.isNull("o") && json.getString("o").equals("1")) {
            return null;
        }
        ArrayList<SongItem2> alData = new ArrayList<>();
        JSONArray alSongs;
        if (!json.isNull("a")) {
            alSongs = new JSONArray(json.getString("a"));
            for (int i = 0; i < alSongs.length(); i++) {
                alData.add(getApiClient().parseSystemSong(alSongs.getJSONObject(i), "a"));
            }
        }
        return alData;
    }

    /**
     * Maps one song detail object onto a SongItem2. An "o" of "1" throws DataFetchException
     * carrying the server's "m" text, or a fixed fallback message when "m" is empty. Numeric
     * fields go through Integer.parseInt, so a non-integer value throws NumberFormatException;
     * fetchSongDetail rethrows that as DataFetchException.
     */
    private SongItem2 parseSongDetail(String serverOut) throws JSONException, DataFetchException {
        if (serverOut == null || serverOut.trim().length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(serverOut);
        if (!json.isNull("o") && json.getString("o").equals("1")) {
            String errorMsg = JsonUtil.getJsonString(json, "m");
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = "网络连接异常";
            }
            throw new DataFetchException(errorMsg);
        }
        SongItem2 songData = new SongItem2();
        if (!json.isNull("a")) {
            songData.setFileType(Integer.parseInt(json.getString("a")));
        }
        if (!json.isNull("b")) {
            songData.setSongId(json.getString("b"));
        }
        if (!json.isNull("c")) {
            songData.setTitle(json.getString("c"));
        }
        if (!json.isNull("d")) {
            songData.setSinger(json.getString("d"));
        }
        if (!json.isNull("e")) {
            // When AppUtils.flagW is set, the owner id from the server is replaced by "0".
            if (AppUtils.flagW) {
                songData.setOwnerId("0");
            } else {
                songData.setOwnerId(json.getString("e"));
            }
        }
        if (!json.isNull("f")) {
            songData.setSongHash(json.getString("f"));
        }
        if (!json.isNull("g")) {
            songData.setBitrate(Integer.parseInt(json.getString("g")));
        }
        if (!json.isNull("h")) {
            songData.setSourcePath(json.getString("h"));
        }
        if (!json.isNull("i")) {
            songData.setBpm(Integer.parseInt(json.getString("i")));
        }
        if (!json.isNull("j")) {
            songData.setSourceName(json.getString("j"));
        }
        if (!json.isNull("k")) {
            songData.setYear(Integer.parseInt(json.getString("k")));
        }
        if (!json.isNull("l")) {
            songData.setCodec(json.getString("l"));
        }
        if (!json.isNull("m")) {
            songData.setChannels(Integer.parseInt(json.getString("m")));
        }
        if (!json.isNull("n")) {
            songData.setAlbumId(json.getString("n"));
        }
        // The sample rate uses key "oo" because "o" is the result code checked above.
        if (!json.isNull("oo")) {
            songData.setSampleRate(Integer.parseInt(json.getString("oo")));
        }
        if (!json.isNull("p")) {
            songData.setFileName(json.getString("p"));
        }
        if (!json.isNull("q")) {
            songData.setAlbum(json.getString("q"));
        }
        if (!json.isNull("r")) {
            songData.setLyrics(json.getString("r"));
        }
        if (!json.isNull("s")) {
            songData.setTrackNo(Integer.parseInt(json.getString("s")));
        }
        if (!json.isNull("t")) {
            songData.setSource(json.getString("t"));
        }
        if (!json.isNull("u")) {
            songData.setLyricsUrl(json.getString("u"));
        }
        if (!json.isNull("v")) {
            songData.setDuration(json.getString("v"));
        }
        if (!json.isNull("w")) {
            songData.setThumbnail(json.getString("w"));
        }
        if (!json.isNull("x")) {
            songData.setBitDepth(Integer.parseInt(json.getString("x")));
        }
        if (!json.isNull("y")) {
            songData.setGenre(json.getString("y"));
        }
        if (!json.isNull("z")) {
            songData.setLyricsPath(json.getString("z"));
        }
        if (!json.isNull("aa")) {
            songData.setRank(Integer.parseInt(json.getString("aa")));
        }
        if (!json.isNull("bb")) {
            songData.setDownloadUrl(json.getString("bb"));
        }
        if (!json.isNull("cc")) {
            songData.setPath(json.getString("cc"));
        }
        // Key "dd" writes the lyrics URL a second time, so when both "u" and "dd" are present the
        // value from "dd" is kept.
        if (!json.isNull("dd")) {
            songData.setLyricsUrl(json.getString("dd"));
        }
        if (!json.isNull("ee")) {
            songData.setQuality(getApiClient().toFavoriteState(json.getString("ee")));
        }
        if (!json.isNull("ff")) {
            songData.setStatus(Integer.parseInt(json.getString("ff")));
        }
        // Only the exact string "1" counts as available; any other present value sets false, and a
        // missing key leaves the default.
        if (!json.isNull("gg")) {
            if ("1".equals(json.getString("gg"))) {
                songData.setAvailable(true);
            } else {
                songData.setAvailable(false);
            }
        }
        if (!json.isNull("hh")) {
            String downloadType = json.getString("hh");
            if (downloadType != null) {
                // A download type of 5 is stored as state 2; every other number is stored
                // unchanged, so 3 stays 3. A non-numeric value throws.
                if (Integer.parseInt(downloadType) == 5) {
                    songData.setState(2);
                } else {
                    songData.setState(Integer.parseInt(downloadType));
                }
            }
        }
        // When present, these later keys overwrite the source name set from "j" and the year set
        // from "k".
        if (!json.isNull("js")) {
            songData.setSourceName(JsonUtil.getJsonString(json, "js"));
        }
        if (!json.isNull("ks")) {
            songData.setYear(JsonUtil.getJsonInt(json, "ks"));
        }
        // For status 5 the id gets a "yt_" prefix, so 123 becomes "yt_123", and the extra fields
        // below are read. The status itself comes from "ff" above.
        if (songData.getStatus() == 5) {
            songData.setSongId("yt_" + songData.getSongId());
            songData.twSongId = JsonUtil.getJsonString(json, "a1");
            songData.videoId = JsonUtil.getJsonString(json, "a2");
            songData.timeDifference = JsonUtil.getJsonFloat(json, "a3");
            songData.backupPath = JsonUtil.getJsonString(json, "backupsSongPath");
            songData.backupSize = JsonUtil.getJsonInt(json, "backupsSongSize");
            songData.backupFlag = JsonUtil.getJsonInt(json, "isBackupsSong");
            songData.trackType = JsonUtil.getJsonInt(json, "sc");
        }
        // Read for every status, unlike the block above.
        songData.hfSongId = JsonUtil.getJsonString(json, "hfc");
        return songData;
    }

    /**
     * Parses a song list response. When "b" is present, its integer is stored as the song list
     * version before the songs are read. loadAuctionSongsCache compares against that stored
     * version, so parsing any list that carries a new "b" can make the cached auction list stale.
     */
    private ArrayList<SongItem2> parseYoutubeSongs(String serverOut) throws JSONException {
        if (serverOut == null || serverOut.trim().length() == 0) {
            return null;
        }
        AppLog.logChunked("youtube", "歌单内容", serverOut);
        JSONObject json = new JSONObject(serverOut);
        if (!json.isNull("o") && json.getString("o").equals("1")) {
            return null;
        }
        if (!json.isNull("b")) {
            // The preference key starts with a space. Every read of it in this class uses the same
            // spaced key, so the spelling must stay identical everywhere.
            PrefsHelper.putIntPref(" KURO_OK_SONG_VERSION", Integer.parseInt(json.getString("b")));
        }
        ArrayList<SongItem2> alData = new ArrayList<>();
        if (!json.isNull("a")) {
            JSONArray alSongs = new JSONArray(json.getString("a"));
            for (int i = 0; i < alSongs.length(); i++) {
                alData.add(getApiClient().parseSystemSong(alSongs.getJSONObject(i), "a"));
            }
        }
        return alData;
    }

    /**
     * Builds tags for one type out of a shared response. Type 1 reads array "a" with "a1" and
     * "a2", type 2 reads "b" with "b1" and "b2", and type 3 reads "c" with "c1" and "c2". The
     * first field of each pair is the title and the second the artist. Any other type, or a
     * missing array, gives an empty list.
     */
    private ArrayList<SongTag> parseSongListItems(String serverOut, int songType) throws JSONException {
        if (serverOut == null || serverOut.trim().length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(serverOut);
        if (!json.isNull("o") && json.getString("o").equals("1")) {
            return null;
        }
        ArrayList<SongTag> alData = new ArrayList<>();
        switch (songType) {
            case 1:
                if (!json.isNull("a")) {
                    JSONArray alSongs = new JSONArray(json.getString("a"));
                    for (int i = 0; i < alSongs.length(); i++) {
                        SongTag song = new SongTag();
                        JSONObject songData = alSongs.getJSONObject(i);
                        if (!songData.isNull("a1")) {
                            song.setTitle(songData.getString("a1"));
                        }
                        if (!songData.isNull("a2")) {
                            song.setArtist(songData.getString("a2"));
                        }
                        alData.add(song);
                    }
                    break;
                }
                break;
            case 2:
                if (!json.isNull("b")) {
                    JSONArray alSongs2 = new JSONArray(json.getString("b"));
                    for (int i2 = 0; i2 < alSongs2.length(); i2++) {
                        SongTag song2 = new SongTag();
                        JSONObject songData2 = alSongs2.getJSONObject(i2);
                        if (!songData2.isNull("b1")) {
                            song2.setTitle(songData2.getString("b1"));
                        }
                        if (!songData2.isNull("b2")) {
                            song2.setArtist(songData2.getString("b2"));
                        }
                        alData.add(song2);
                    }
                    break;
                }
                break;
            case 3:
                if (!json.isNull("c")) {
                    JSONArray alSongs3 = new JSONArray(json.getString("c"));
                    for (int i3 = 0; i3 < alSongs3.length(); i3++) {
                        SongTag song3 = new SongTag();
                        JSONObject songData3 = alSongs3.getJSONObject(i3);
                        if (!songData3.isNull("c1")) {
                            song3.setTitle(songData3.getString("c1"));
                        }
                        if (!songData3.isNull("c2")) {
                            song3.setArtist(songData3.getString("c2"));
                        }
                        alData.add(song3);
                    }
                    break;
                }
                break;
        }
        return alData;
    }

    /**
     * Maps tag types 1, 2 and 3 to the same text files saveSongListText writes; any other type
     * reads nothing and returns null.
     */
    private String readSongListFile(int songType) throws IOException {
        switch (songType) {
            case 1:
                return DataCacheUtil.INSTANCE.readText("/songlist/all_man");
            case 2:
                return DataCacheUtil.INSTANCE.readText("/songlist/all_woman");
            case 3:
                return DataCacheUtil.INSTANCE.readText("/songlist/all_group");
            default:
                return null;
        }
    }

    /**
     * Maps a cache slot to its file. Slots 1, 2, 3, 4, 5, 7 and 10 each have their own file. Every
     * other slot, 9 included, reads suggest_list, which is first copied from the bundled assets if
     * it does not exist yet, so that slot has data before any download.
     */
    private byte[] readSongListBytes(int songType) throws IOException {
        byte[] serverOut;
        switch (songType) {
            case 1:
                serverOut = DataCacheUtil.INSTANCE.readBytes("/songlist/new_k_list");
                break;
            case 2:
                serverOut = DataCacheUtil.INSTANCE.readBytes("/songlist/ktv_list");
                break;
            case 3:
                serverOut = DataCacheUtil.INSTANCE.readBytes("/songlist/popularity_list");
                break;
            case 4:
                serverOut = DataCacheUtil.INSTANCE.readBytes("/songlist/power_list");
                break;
            case 5:
                serverOut = DataCacheUtil.INSTANCE.readBytes("/songlist/new_song_list");
                break;
            case 7:
                serverOut = DataCacheUtil.INSTANCE.readBytes("/songlist/accidence_list");
                break;
            case 10:
                serverOut = DataCacheUtil.INSTANCE.readBytes("/songlist/you_like_list");
                break;
            default:
                DataCacheUtil cacheUtil = DataCacheUtil.INSTANCE;
                if (!cacheUtil.fileExistsAtPath("/songlist/suggest_list")) {
                    cacheUtil.copyAssetToCache("suggest_list", "/songlist/suggest_list");
                }
                serverOut = cacheUtil.readBytes("/songlist/suggest_list");
                break;
        }
        return serverOut;
    }

    /**
     * Writes the raw tag text for types 1 to 3 to the paths readSongListFile reads; text for other
     * types is dropped.
     */
    private void saveSongListText(int type, String data) {
        switch (type) {
            case 1:
                DataCacheUtil.INSTANCE.saveText("/songlist/all_man", data);
                return;
            case 2:
                DataCacheUtil.INSTANCE.saveText("/songlist/all_woman", data);
                return;
            case 3:
                DataCacheUtil.INSTANCE.saveText("/songlist/all_group", data);
                return;
            default:
                return;
        }
    }

    /**
     * Drops the singleton so the next getInstance builds a new manager with a new history helper
     * and API client. Callers still holding the old instance keep using it.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Writes a page under its cache slot. Slot 9 writes suggest_list, the file readSongListBytes
     * also reads for any unmapped slot. Slots 6 and 8, and any value not listed, are not written.
     */
    private void saveSongListBytes(int type, byte[] data) {
        switch (type) {
            case 1:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/new_k_list", data);
                return;
            case 2:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/ktv_list", data);
                return;
            case 3:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/popularity_list", data);
                return;
            case 4:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/power_list", data);
                return;
            case 5:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/new_song_list", data);
                return;
            case 7:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/accidence_list", data);
                return;
            case 9:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/suggest_list", data);
                return;
            case 10:
                DataCacheUtil.INSTANCE.saveBytes("/songlist/you_like_list", data);
                return;
            default:
                return;
        }
    }

    /**
     * Returns the cached auction list when it is non-empty and its version still matches;
     * otherwise downloads it. There is no connectivity check here, so a request made offline fails
     * as DataFetchException. The raw bytes are saved before parsing, and a response under 16 bytes
     * gives null.
     */
    private ArrayList<SongItem2> fetchAuctionSongsRaw() throws NetworkException, DataFetchException {
        ArrayList<SongItem2> serverOut;
        ArrayList<SongItem2> alData = loadAuctionSongsCache();
        if (alData != null && alData.size() > 0) {
            return alData;
        }
        try {
            byte[] serverOut2 = getApiClient().fetchAuctionSongList();
            if (serverOut2 == null || serverOut2.length < 16) {
                return null;
            }
            DataCacheUtil.INSTANCE.saveBytes(CacheKeys.AccountInfo.getAuctionSongListPath(), serverOut2);
            // Unlike the other fetches, the whole buffer, not a 16-byte header, is passed to
            // isEncrypted.
            if (KCryptor.isEncrypted(serverOut2)) {
                serverOut = parseYoutubeSongs(new String(KCryptor.decrypt(serverOut2)));
            } else {
                serverOut = parseYoutubeSongs(new String(serverOut2));
            }
            // parseYoutubeSongs has just stored this response's "b" as the song version, so
            // copying it makes both preferences equal. If "b" is 7, both become 7; a later list
            // carrying "b" 8 makes the cache check fail and forces a new download.
            PrefsHelper.putIntPref("KURO_OK_AUCTION_SONG_LIST_VERSION", PrefsHelper.getIntPref(" KURO_OK_SONG_VERSION", 0));
            return serverOut;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * Builds the single instance lazily on the first call.
     */
    public static SongListManager getInstance() {
        if (instance == null) {
            instance = new SongListManager();
        }
        return instance;
    }

    /**
     * Connectivity is checked before the id, so a null or "-1" id still throws NetworkException
     * while offline; online, those ids return null without a request. A response under 16 bytes
     * also returns null. Any failure, including the server message from parseSongDetail, is
     * rethrown as DataFetchException with the caught exception's localized message.
     */
    public SongItem2 fetchSongDetail(String songId) throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        } else if (songId == null || songId.equals("-1")) {
            return null;
        } else {
            if (this.netHelper == null) {
                this.netHelper = new NetworkClient();
            }
            try {
                byte[] serverOut = getApiClient().fetchSongDetail(songId);
                if (serverOut == null || serverOut.length < 16) {
                    return null;
                }
                byte[] header = new byte[16];
                System.arraycopy(serverOut, 0, header, 0, 16);
                if (KCryptor.isEncrypted(header)) {
                    return parseSongDetail(new String(KCryptor.decrypt(serverOut)));
                }
                return parseSongDetail(new String(serverOut));
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataFetchException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Fetches one recommended page for a list type, decrypting the whole buffer when it is
     * encrypted. A null response, blank text or an "o" of "1" gives null. The result goes to
     * VersionInfoCache and attachSongMetadata before it is returned.
     */
    public ArrayList<SongItem2> fetchSongPage(int type, int page, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut;
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        }
        if (this.netHelper == null) {
            this.netHelper = new NetworkClient();
        }
        try {
            byte[] serverOut = getApiClient().fetchSongRecommend(type, page, size);
            if (serverOut != null && KCryptor.isEncrypted(serverOut)) {
                serverOut = KCryptor.decrypt(serverOut);
            }
            if (serverOut != null) {
                String json = new String(serverOut);
                AppLog.logKlog("ytb--->>> getSongList:" + json);
                alDataOut = parseYoutubeSongs(json);
                if (type == 1 && alDataOut != null) {
                    // Only type 1 with a parsed result is cached, under the slot given by size.
                    // The plaintext is encrypted again first, so the file has the same form
                    // whether or not the server sent it encrypted.
                    saveSongListBytes(size, KCryptor.encrypt(serverOut));
                }
                VersionInfoCache.getInstance().onListLoaded(alDataOut);
                attachSongMetadata(alDataOut);
            } else {
                alDataOut = null;
            }
            return alDataOut;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * Creates the repository on first use and returns the same one afterwards.
     */
    public SongRepository getApiClient() {
        if (this.apiClient == null) {
            this.apiClient = new SongRepository();
        }
        return this.apiClient;
    }

    /**
     * Returns a sorted copy with the String headers removed; the input list keeps its order,
     * though its items are shared. sortBy picks the key: 23 uses lastPlayed or getShareText, 22
     * uses lastModified or getShareUrl, and any other value leaves every key at "0".
     */
    public ArrayList<Object> sortSongs(ArrayList<Object> alDataIn, final int sortBy) {
        Comparator<Object> cmpStrings = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // TrackDetail items whose fileSize is not 3 sort ahead of everything else and tie
                // with each other. All other items compare by their key strings in descending
                // order, with a null key read as "0". The comparison is textual, so key "9" sorts
                // before "10".
                String operationA = null;
                String operationB = null;
                if (lhs instanceof TrackDetail) {
                    if (((TrackDetail) lhs).fileSize != 3) {
                        if (!(rhs instanceof TrackDetail) || ((TrackDetail) rhs).fileSize == 3) {
                            return -1;
                        }
                        return 0;
                    } else if (sortBy == 23) {
                        operationA = ((TrackDetail) lhs).lastPlayed;
                    } else if (sortBy == 22) {
                        operationA = ((TrackDetail) lhs).lastModified;
                    }
                } else if (lhs instanceof MediaItem) {
                    if (sortBy == 23) {
                        operationA = ((MediaItem) lhs).getShareText();
                    } else if (sortBy == 22) {
                        operationA = ((MediaItem) lhs).getShareUrl();
                    }
                }
                if (rhs instanceof TrackDetail) {
                    if (sortBy == 23) {
                        operationB = ((TrackDetail) rhs).lastPlayed;
                    } else if (sortBy == 22) {
                        operationB = ((TrackDetail) rhs).lastModified;
                    }
                    if (((TrackDetail) rhs).fileSize != 3) {
                        return 1;
                    }
                } else if (rhs instanceof MediaItem) {
                    if (sortBy == 23) {
                        operationB = ((MediaItem) rhs).getShareText();
                    } else if (sortBy == 22) {
                        operationB = ((MediaItem) rhs).getShareUrl();
                    }
                }
                if (operationA == null || operationA.trim().trim().length() < 0) {
                    operationA = "0";
                }
                if (operationB == null || operationB.trim().trim().length() < 0) {
                    operationB = "0";
                }
                // B is compared to A, reversing the natural order so larger keys come first.
                return operationB.compareTo(operationA);
            }
        };
        ArrayList<Object> alDataOut = new ArrayList<>(alDataIn);
        if (alDataOut.size() > 0) {
            // Walks backward so removing an element does not shift the ones still to be visited.
            for (int ii = alDataOut.size() - 1; ii >= 0; ii--) {
                if (alDataOut.get(ii) instanceof String) {
                    alDataOut.remove(ii);
                }
            }
            Collections.sort(alDataOut, cmpStrings);
        }
        return alDataOut;
    }

    /**
     * Builds a lettered index of TrackDetail and MediaItem items. A first pass computes each
     * item's letter and writes it back onto the item, changing the caller's objects; a second pass
     * places items under the 27 headers. Group type 20 keys on TrackDetail.artist or
     * MediaItem.getCover and stores the letter in bitrate or the tag. Any other type keys on
     * TrackDetail.album or MediaItem.getLyricUrl and stores it in bitrate or the avatar.
     */
    public ArrayList<Object> groupSongsByLetter(ArrayList<Object> alDataIn, int groupType) {
        ArrayList<Object> alDataOut = new ArrayList<>();
        for (int ii = 0; ii < alDataIn.size(); ii++) {
            String operationStr = null;
            String letter = null;
            if (groupType == 20) {
                if (alDataIn.get(ii) instanceof TrackDetail) {
                    operationStr = ((TrackDetail) alDataIn.get(ii)).artist;
                } else if (alDataIn.get(ii) instanceof MediaItem) {
                    operationStr = ((MediaItem) alDataIn.get(ii)).getCover();
                }
            } else if (alDataIn.get(ii) instanceof TrackDetail) {
                operationStr = ((TrackDetail) alDataIn.get(ii)).album;
            } else if (alDataIn.get(ii) instanceof MediaItem) {
                operationStr = ((MediaItem) alDataIn.get(ii)).getLyricUrl();
            }
            // An empty or null key gives a null letter. Such items never match a header, so they
            // are left out of the result.
            if (operationStr != null && operationStr.length() > 0) {
                char firstLetter = operationStr.charAt(0);
                // Accepts only A–Z and a–z; the characters between 'Z' and 'a', such as '[', are
                // excluded. Anything else takes the first character of the app.pinyin.Pinyin.f result, or "#"
                // when that result is null or empty.
                if (firstLetter >= 'A' && firstLetter <= 'z' && (firstLetter <= 'Z' || firstLetter >= 'a')) {
                    letter = "" + firstLetter;
                } else {
                    String pinyin = app.pinyin.Pinyin.toPinyin(firstLetter);
                    letter = pinyin != null && pinyin.length() > 0 ? "" + pinyin.charAt(0) : "#";
                }
            } else {
                letter = null;
            }
            if (groupType == 20) {
                if (alDataIn.get(ii) instanceof TrackDetail) {
                    ((TrackDetail) alDataIn.get(ii)).bitrate = letter;
                } else if (alDataIn.get(ii) instanceof MediaItem) {
                    ((MediaItem) alDataIn.get(ii)).setTag(letter);
                }
            } else if (alDataIn.get(ii) instanceof TrackDetail) {
                ((TrackDetail) alDataIn.get(ii)).bitrate = letter;
            } else if (alDataIn.get(ii) instanceof MediaItem) {
                ((MediaItem) alDataIn.get(ii)).setAvatar(letter);
            }
        }
        boolean isHaveTheTitle = false;
        // For each header in turn, the header is added, then every item whose stored letter
        // matches it ignoring case, so a lower-case "b" files under "B". An item whose stored
        // letter is none of the 27 headers is left out.
        for (int i0 = 0; i0 < this.indexLetters.length; i0++) {
            alDataOut.add(this.indexLetters[i0]);
            boolean addLetterTag = false;
            for (int ii2 = 0; ii2 < alDataIn.size(); ii2++) {
                String letter2 = null;
                if (groupType == 20) {
                    if (alDataIn.get(ii2) instanceof TrackDetail) {
                        letter2 = ((TrackDetail) alDataIn.get(ii2)).bitrate;
                    } else if (alDataIn.get(ii2) instanceof MediaItem) {
                        letter2 = ((MediaItem) alDataIn.get(ii2)).getTag();
                    }
                } else if (alDataIn.get(ii2) instanceof TrackDetail) {
                    letter2 = ((TrackDetail) alDataIn.get(ii2)).bitrate;
                } else if (alDataIn.get(ii2) instanceof MediaItem) {
                    letter2 = ((MediaItem) alDataIn.get(ii2)).getAvatar();
                }
                if (letter2 != null && letter2.equalsIgnoreCase(this.indexLetters[i0])) {
                    addLetterTag = true;
                    int j0 = 0;
                    while (true) {
                        if (j0 >= alDataOut.size()) {
                            break;
                        }
                        String album = null;
                        String artist = null;
                        String artist1 = null;
                        String album1 = null;
                        // An item is skipped as a duplicate when an item of the same class already
                        // in the output has equal values ignoring case: album and artist for
                        // TrackDetail, getLyricUrl and getServerUrl for MediaItem. A null in any
                        // of those four values means no match, so such items are always added.
                        if (!(alDataOut.get(j0) instanceof String)) {
                            if (!(alDataOut.get(j0) instanceof TrackDetail) || !(alDataIn.get(ii2) instanceof TrackDetail)) {
                                if ((alDataOut.get(j0) instanceof MediaItem) && (alDataIn.get(ii2) instanceof MediaItem)) {
                                    if (((MediaItem) alDataIn.get(ii2)).getLyricUrl() != null) {
                                        album = ((MediaItem) alDataIn.get(ii2)).getLyricUrl();
                                    }
                                    if (((MediaItem) alDataOut.get(j0)).getLyricUrl() != null) {
                                        artist = ((MediaItem) alDataOut.get(j0)).getLyricUrl();
                                    }
                                    if (((MediaItem) alDataIn.get(ii2)).getServerUrl() != null) {
                                        artist1 = ((MediaItem) alDataIn.get(ii2)).getServerUrl();
                                    }
                                    if (((MediaItem) alDataOut.get(j0)).getServerUrl() != null) {
                                        album1 = ((MediaItem) alDataOut.get(j0)).getServerUrl();
                                    }
                                    if (album == null || artist == null || artist1 == null || album1 == null || !album.equalsIgnoreCase(artist) || !artist1.equalsIgnoreCase(album1)) {
                                        j0++;
                                    } else {
                                        isHaveTheTitle = true;
                                        break;
                                    }
                                } else {
                                    j0++;
                                }
                            } else {
                                String artist2 = null;
                                String album2 = null;
                                String album3 = null;
                                String album4 = null;
                                if (((TrackDetail) alDataIn.get(ii2)).album != null) {
                                    artist2 = ((TrackDetail) alDataIn.get(ii2)).album;
                                }
                                if (((TrackDetail) alDataOut.get(j0)).album != null) {
                                    album2 = ((TrackDetail) alDataOut.get(j0)).album;
                                }
                                if (((TrackDetail) alDataIn.get(ii2)).artist != null) {
                                    album3 = ((TrackDetail) alDataIn.get(ii2)).artist;
                                }
                                if (((TrackDetail) alDataOut.get(j0)).artist != null) {
                                    album4 = ((TrackDetail) alDataOut.get(j0)).artist;
                                }
                                if (artist2 == null || album2 == null || album3 == null || album4 == null || !artist2.equalsIgnoreCase(album2) || !album3.equalsIgnoreCase(album4)) {
                                    j0++;
                                } else {
                                    isHaveTheTitle = true;
                                    break;
                                }
                            }
                        } else {
                            j0++;
                        }
                    }
                    if (isHaveTheTitle) {
                        isHaveTheTitle = false;
                    } else {
                        alDataOut.add(alDataIn.get(ii2));
                    }
                }
            }
            // Headers with no matching item are removed. remove(Object) takes the first equal
            // String, which is this header, since each letter is added only once.
            if (!addLetterTag) {
                alDataOut.remove(this.indexLetters[i0]);
            }
        }
        return alDataOut;
    }

    /**
     * Builds the index for tag type 2 from cached text only. The cache path throws neither checked
     * exception; the catches satisfy the signature and each returns null.
     */
    public List<Object> getCachedKtvIndexedSongs() {
        try {
            return buildIndexedSongs(2, true);
        } catch (NetworkException e) {
            e.printStackTrace();
            return null;
        } catch (DataFetchException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Records a sung song keyed by its hash as song_id: an existing row only has its time updated,
     * otherwise a new row is inserted. Null input is ignored.
     */
    public void addSongHistory(SongBuilder songData) {
        if (songData != null) {
            synchronized (this.dbLock) {
                if (isInHistory(songData.hash)) {
                    updateSongHistoryTime(songData);
                } else {
                    String sql = "INSERT INTO k_song_history(user_id, song_id, song_type, lyr_type, song_icon_url, song_name, singer_name, k_song_time, extend_str) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    // Values bind in order: sourceId to user_id, hash to song_id, status to
                    // song_type, playMode to lyr_type, extra to song_icon_url, singer to
                    // song_name, album to singer_name, lastModified to k_song_time and extraInfo
                    // to extend_str.
                    this.historyDb.getWritableDatabase().execSQL(sql, new Object[]{songData.sourceId, songData.hash, songData.status, songData.playMode, songData.extra, songData.singer, songData.album, songData.lastModified, songData.extraInfo});
                    this.historyDb.close();
                }
            }
        }
    }

    /**
     * Returns one page of history, newest k_song_time first, or null when the page has no rows.
     * pageId counts from 1: pageId 3 with pageSize 20 builds "limit 40 , 20", which skips 40 rows.
     * Both ints are joined into the SQL text.
     */
    public ArrayList<SongBuilder> querySongHistory(int pageId, int pageSize) {
        synchronized (this.dbLock) {
            String sql = "select * from k_song_history order by k_song_time desc limit " + ((pageId - 1) * pageSize) + " , " + pageSize;
            SQLiteDatabase sqliteDb = this.historyDb.getReadableDatabase();
            Cursor cursor = sqliteDb.rawQuery(sql, null);
            if (cursor == null || cursor.getCount() < 1) {
                if (cursor != null) {
                    cursor.close();
                }
                this.historyDb.close();
                return null;
            }
            ArrayList<SongBuilder> alDataOut = new ArrayList<>();
            // Rows with status 5 are kept only while a live activity is open and its current room
            // reports blocked; otherwise they are logged and dropped, so a page can hold fewer
            // than pageSize items.
            boolean blockYoutube = false;
            if (ActivityStackManager.getInstance().hasLiveActivity()) {
                RoomDetail getRoomInfo = LiveRoomManager.getInstance().getCurrentRoomDetail();
                if (getRoomInfo != null && getRoomInfo.blocked) {
                    blockYoutube = true;
                }
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SongBuilder songData = new SongBuilder();
                // Indexes 1 to 9 fill the same fields addSongHistory writes, in the order of its
                // INSERT; index 0 is not read.
                songData.sourceId = cursor.getString(1);
                songData.hash = cursor.getString(2);
                songData.status = cursor.getInt(3);
                songData.playMode = cursor.getInt(4);
                songData.extra = cursor.getString(5);
                songData.singer = cursor.getString(6);
                songData.album = cursor.getString(7);
                songData.lastModified = cursor.getLong(8);
                songData.extraInfo = cursor.getString(9);
                if (songData.status == 5) {
                    if (blockYoutube) {
                        alDataOut.add(songData);
                    } else {
                        AppLog.logChunked("youtube", songData.singer, "不够条件显示");
                    }
                } else {
                    alDataOut.add(songData);
                }
                cursor.moveToNext();
            }
            cursor.close();
            this.historyDb.close();
            return alDataOut;
        }
    }

    /**
     * Refreshes the download manager's task list once, then sets each SongItem2's source type from
     * the manager's state. Status 0 or 5 looks the state up by id and status, and any other status
     * by id alone. Other element types are skipped, and a null or empty list does nothing.
     */
    public void attachSongMetadata(List alDataIn) {
        if (alDataIn != null && alDataIn.size() > 0) {
            SongDownloadManager.getInstance().refreshTaskList();
            for (int ii = 0; ii < alDataIn.size(); ii++) {
                if (alDataIn.get(ii) instanceof SongItem2) {
                    SongItem2 song = (SongItem2) alDataIn.get(ii);
                    if (song.getStatus() == 0 || song.getStatus() == 5) {
                        song.setSourceType(SongDownloadManager.getInstance().getStateByType(song.getSongId(), song.getStatus()));
                    } else {
                        song.setSourceType(SongDownloadManager.getInstance().getStateInList(song.getSongId()));
                    }
                }
            }
        }
    }

    /**
     * Sets k_song_time to lastModified on every row with this hash; a hash with no row changes
     * nothing.
     */
    public void updateSongHistoryTime(SongBuilder songData) {
        synchronized (this.dbLock) {
            this.historyDb.getWritableDatabase().execSQL("UPDATE k_song_history set k_song_time=? WHERE song_id=?", new Object[]{songData.lastModified, songData.hash});
            this.historyDb.close();
        }
    }

    /**
     * The listener is told to update after the bytes are saved. A response that is null or
     * shorter than 16 bytes throws at the arraycopy; the exception is caught and printed, and
     * nothing is saved. The cache always ends up holding encrypted bytes.
     */
    public void refreshSongPage(int type, int size) {
        // Scratch buffer for the encryption check; only the first 16 bytes of the response are
        // copied into it.
        byte[] serverOut = new byte[16];
        try {
            // The request passes 1 as the list type and this method's type as the page, while size
            // picks the cache slot given to saveSongListBytes.
            byte[] serverOutE = getApiClient().fetchSongRecommend(1, type, size);
            System.arraycopy(serverOutE, 0, serverOut, 0, 16);
            if (KCryptor.isEncrypted(serverOut)) {
                saveSongListBytes(size, serverOutE);
            } else {
                saveSongListBytes(size, KCryptor.encrypt(serverOutE));
            }
            WeakReference<SongListListener> listenerRef = this.listener;
            if (listenerRef != null) {
                SongListListener current = listenerRef.get();
                if (current != null) {
                    current.onUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty tag or when there are no categories. A banner with all "1" is
     * always included. With flag "1" it is included when the tag is in its comma list;
     * otherwise it is included only when the tag is not in the list. For example, with songText
     * "rock,pop" and tag "pop", it is included under mode "1" and left out otherwise.
     */
    public ArrayList<CategoryItem> filterSongsByTag(String tag) {
        ArrayList<CategoryItem> alData = null;
        if (!(tag == null || tag.length() <= 0 || CategoryCache.getInstance().getCategories() == null || CategoryCache.getInstance().getCategories().size() <= 0)) {
            alData = new ArrayList<>();
            for (int ii = 0; ii < CategoryCache.getInstance().getCategories().size(); ii++) {
                ArrayList<CategoryItem> alBanner = CategoryCache.getInstance().getCategories().get(ii).sections;
                for (int k = 0; k < alBanner.size(); k++) {
                    CategoryItem banner = alBanner.get(k);
                    // A banner whose all value is not "1" and whose songText is null or empty is
                    // never included, whatever its flag.
                    if (banner.all.equals("1")) {
                        alData.add(banner);
                    } else {
                        String bannertagList = banner.songText;
                        if (bannertagList != null && bannertagList.length() > 0) {
                            String[] arTags = bannertagList.split(",");
                            if (banner.flag.equals("1")) {
                                int j = 0;
                                while (true) {
                                    if (j >= arTags.length) {
                                        break;
                                    } else if (tag.equals(arTags[j])) {
                                        alData.add(banner);
                                        break;
                                    } else {
                                        j++;
                                    }
                                }
                            } else {
                                // Every tag is checked without stopping early; the outcome matches
                                // breaking at the first hit.
                                boolean ok = false;
                                for (int j2 = 0; j2 < arTags.length; j2++) {
                                    if (tag.equals(arTags[j2])) {
                                        ok = true;
                                    }
                                }
                                if (!ok) {
                                    alData.add(banner);
                                }
                            }
                        }
                    }
                }
            }
        }
        return alData;
    }

    /**
     * Removes every history row for the id; an unknown id changes nothing.
     */
    public void deleteSongHistory(String songId) {
        synchronized (this.dbLock) {
            this.historyDb.getWritableDatabase().execSQL("DELETE FROM k_song_history WHERE song_id=?", new Object[]{songId});
            this.historyDb.close();
        }
    }

    /**
     * Calls fetchSongPage with size as its page and 7 as its size, which is also the slot
     * fetchSongPage writes. The result then goes to VersionInfoCache and attachSongMetadata.
     */
    public ArrayList<SongItem2> getEasySongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPage(type, size, 7);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Reads cache slot 7, the file getEasySongs saves. A missing file or bad JSON gives null,
     * which attachSongMetadata ignores.
     */
    public ArrayList<SongItem2> getCachedEasySongs(int size) {
        ArrayList<SongItem2> alDataOut = loadSongPageFromCache(size, 7);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Uses fetchSongPageEncrypted with size as the page and 3 as its size argument; nothing is
     * cached on this path.
     */
    public ArrayList<SongItem2> getGroupSongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPageEncrypted(type, size, 3);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Same path as getGroupSongs, with 1 as the last argument.
     */
    public ArrayList<SongItem2> getMaleSingerSongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPageEncrypted(type, size, 1);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Same path as getGroupSongs, with 2 as the last argument.
     */
    public ArrayList<SongItem2> getFemaleSingerSongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPageEncrypted(type, size, 2);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Returns the whole auction list, from cache when its version matches, after annotating it.
     */
    public ArrayList<SongItem2> fetchAuctionSongs() throws NetworkException, DataFetchException {
        ArrayList<SongItem2> list = fetchAuctionSongsRaw();
        VersionInfoCache.getInstance().onListLoaded(list);
        attachSongMetadata(list);
        return list;
    }

    /**
     * The auction list comes whole from fetchAuctionSongs; this hands out one page of it, so a
     * page past its end gives an empty list.
     */
    public ArrayList<SongItem2> getAuctionSongs(int page, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> list = fetchAuctionSongs();
        if (list == null) {
            return null;
        }
        // Page 3 with size 20 on a 45-song list gives from 40 and end 45, so five songs; page 4
        // gives from 45 and an empty list.
        int from = Math.min((page - 1) * size, list.size());
        // Returns an independent list rather than a view backed by the full one.
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    /**
     * Parses the cached auction file only when the stored song version equals the version saved
     * with the auction list. A mismatch or a missing file gives null, which makes
     * fetchAuctionSongsRaw download again. Decryption is decided from the first 16 bytes.
     */
    public ArrayList<SongItem2> loadAuctionSongsCache() {
        String serverOut;
        int soundVerion = PrefsHelper.getIntPref(" KURO_OK_SONG_VERSION", 0);
        ArrayList<SongItem2> alData = null;
        int appVersion = PrefsHelper.getIntPref("KURO_OK_AUCTION_SONG_LIST_VERSION", 0);
        try {
            byte[] serverOut2 = DataCacheUtil.INSTANCE.readBytes(CacheKeys.AccountInfo.getAuctionSongListPath());
            if (serverOut2 != null && serverOut2.length > 0) {
                byte[] header = new byte[16];
                System.arraycopy(serverOut2, 0, header, 0, 16);
                if (KCryptor.isEncrypted(header)) {
                    serverOut = new String(KCryptor.decrypt(serverOut2));
                    if (soundVerion == appVersion) {
                        alData = parseYoutubeSongs(serverOut);
                    }
                } else {
                    serverOut = new String(serverOut2);
                    if (soundVerion == appVersion) {
                        alData = parseYoutubeSongs(serverOut);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alData;
    }

    /**
     * Cached tag type 3, with the same null handling as getCachedKtvIndexedSongs.
     */
    public List<Object> getCachedPopularitySongs() {
        try {
            return buildIndexedSongs(3, true);
        } catch (NetworkException e) {
            e.printStackTrace();
            return null;
        } catch (DataFetchException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses slot 2, which getCachedKtvRankSongs reads back.
     */
    public ArrayList<SongItem2> getKtvRankSongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPage(type, size, 2);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Reads slot 2.
     */
    public ArrayList<SongItem2> getCachedKtvRankSongs(int size) {
        ArrayList<SongItem2> alDataOut = loadSongPageFromCache(size, 2);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Cached tag type 1, with the same null handling as getCachedKtvIndexedSongs.
     */
    public List<Object> getCachedNewKSongs() {
        try {
            return buildIndexedSongs(1, true);
        } catch (NetworkException e) {
            e.printStackTrace();
            return null;
        } catch (DataFetchException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses slot 1. fetchSongPage saves only when the type argument is 1, so other types leave
     * getCachedMostSungSongs with its older data.
     */
    public ArrayList<SongItem2> getMostSungSongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPage(type, size, 1);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Reads slot 1.
     */
    public ArrayList<SongItem2> getCachedMostSungSongs(int size) {
        ArrayList<SongItem2> alDataOut = loadSongPageFromCache(size, 1);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Fetches the list parsed by parsePrueSongs, which also records its song ids in preferences. A
     * response under 16 bytes gives null, and other failures after the connectivity check become
     * DataFetchException. Nothing is cached.
     */
    public ArrayList<SongItem2> fetchPrueSongs(int type, int size) throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        } else if (this.netHelper == null) {
            this.netHelper = new NetworkClient();
        }
        try {
            byte[] serverOut = getApiClient().fetchOrgVoiceList(type, size);
            if (serverOut == null || serverOut.length < 16) {
                return null;
            }
            byte[] header = new byte[16];
            System.arraycopy(serverOut, 0, header, 0, 16);
            ArrayList<SongItem2> alDataOut = KCryptor.isEncrypted(header) ? parsePrueSongs(new String(KCryptor.decrypt(serverOut))) : parsePrueSongs(new String(serverOut));
            VersionInfoCache.getInstance().onListLoaded(alDataOut);
            attachSongMetadata(alDataOut);
            return alDataOut;
        } catch (Exception e) {
            e.printStackTrace();
            throw new DataFetchException();
        }
    }

    /**
     * Uses slot 3, which getCachedPopRankSongs reads back.
     */
    public ArrayList<SongItem2> getPopRankSongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPage(type, size, 3);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Reads slot 3.
     */
    public ArrayList<SongItem2> getCachedPopRankSongs(int size) {
        ArrayList<SongItem2> alDataOut = loadSongPageFromCache(size, 3);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Uses slot 4, which getCachedBestPowerSongs reads back.
     */
    public ArrayList<SongItem2> getBestPowerSongs(int type, int size) throws NetworkException, DataFetchException {
        ArrayList<SongItem2> alDataOut = fetchSongPage(type, size, 4);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Reads slot 4.
     */
    public ArrayList<SongItem2> getCachedBestPowerSongs(int size) {
        ArrayList<SongItem2> alDataOut = loadSongPageFromCache(size, 4);
        VersionInfoCache.getInstance().onListLoaded(alDataOut);
        attachSongMetadata(alDataOut);
        return alDataOut;
    }

    /**
     * Follows the same id and connectivity rules as fetchSongDetail, but only an encrypted
     * response is parsed; an unencrypted one of 16 bytes or more returns null. The decrypted JSON
     * must have "o" equal to "0", otherwise DataFetchException is thrown with "m" or a fallback
     * text. Blank text or a missing "o" also throws.
     */
    public Record fetchSongRecord(String songId) throws NetworkException, DataFetchException {
        if (!NetworkClient.isNetworkAvailable()) {
            throw new NetworkException();
        } else if (songId == null || songId.equals("-1")) {
            return null;
        } else {
            if (this.netHelper == null) {
                this.netHelper = new NetworkClient();
            }
            try {
                byte[] serverOut = getApiClient().fetchRecordDetail(songId);
                if (serverOut == null || serverOut.length < 16) {
                    return null;
                }
                byte[] header = new byte[16];
                System.arraycopy(serverOut, 0, header, 0, 16);
                Record recordData = null;
                if (KCryptor.isEncrypted(header)) {
                    String json = new String(KCryptor.decrypt(serverOut));
                    if (json.trim().length() == 0) {
                        throw new DataFetchException("获取数据失败");
                    }
                    JSONObject obj = new JSONObject(json);
                    if (obj.isNull("o")) {
                        throw new DataFetchException("获取数据失败");
                    } else if (!obj.getString("o").equals("0")) {
                        String errorMsg = JsonUtil.getJsonString(obj, "m");
                        if (errorMsg == null || errorMsg.length() == 0) {
                            errorMsg = "网络连接异常";
                        }
                        throw new DataFetchException(errorMsg);
                    } else {
                        recordData = new Record();
                        // The record id is stored in both cacheKey and title.
                        recordData.cacheKey = recordData.title = JsonUtil.getJsonString(obj, "record_id");
                        recordData.trackId = JsonUtil.getJsonString(obj, "record_url");
                        recordData.bitrate = JsonUtil.getJsonInt(obj, "record_len");
                        recordData.sourceName = JsonUtil.getJsonString(obj, "lrc_url");
                        recordData.fileSize = JsonUtil.getJsonInt(obj, "lrc_len");
                        recordData.pageNumber = JsonUtil.getJsonInt(obj, "lrc_type");
                        recordData.remark = JsonUtil.getJsonString(obj, "tone_url");
                        recordData.channelCount = JsonUtil.getJsonInt(obj, "tone_len");
                        recordData.setPlaylistId(JsonUtil.getJsonString(obj, "song_id"));
                        recordData.genre = JsonUtil.getJsonString(obj, "kr_url");
                        recordData.sampleRate = JsonUtil.getJsonInt(obj, "kr_len");
                        recordData.hfSongId = JsonUtil.getJsonString(obj, "hfc");
                    }
                }
                return recordData;
            } catch (Exception e) {
                e.printStackTrace();
                throw new DataFetchException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Tag type 2 from the network; the downloaded text also refreshes its cache file.
     */
    public List<Object> fetchKtvIndexedSongs() throws NetworkException, DataFetchException {
        return buildIndexedSongs(2, false);
    }

    /**
     * Replaces any previous listener; only one is held at a time.
     */
    public void setListener(SongListListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Clears the reference only when it still points to this listener, so removing an old one does
     * not drop a newer registration.
     */
    public void removeListener(SongListListener listener) {
        if (this.listener != null && this.listener.get() == listener) {
            this.listener.clear();
        }
    }

    /**
     * Tag type 3 from the network; the downloaded text also refreshes its cache file.
     */
    public List<Object> fetchPopularityIndexedSongs() throws NetworkException, DataFetchException {
        return buildIndexedSongs(3, false);
    }

    /**
     * Tag list type 1, fetched from the network.
     */
    public List<Object> fetchNewKIndexedSongs() throws NetworkException, DataFetchException {
        return buildIndexedSongs(1, false);
    }
}
