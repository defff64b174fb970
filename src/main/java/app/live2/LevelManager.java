/*
 * Keeps a list of level entries parsed from a cached JSON config and answers lookups on it by
 * numeric key (matched against score) or by name (matched against note). loadLevels fills the
 * volatile list. When the cached version differs from the requested one, it also starts a
 * background thread that requests level data from RoomApi and then rereads the cache. Lookups find
 * nothing while the list is null or empty. The icon helpers save a level's icon as PNG to the gift
 * icon cache and size an ImageView by level number.
 */
package app.live2;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

import app.gift2.BadgeInfo;
import app.gift2.RankInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.RoomApi;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.JsonUtil;
import app.util2.TextUtil;

public class LevelManager {

    /**
     * Set before the background fetch starts and cleared by requestLiveLevelInfo, so loadLevels
     * does not start another thread while one is pending.
     */
    private boolean loadRequested = false;

    /**
     * Null until loadLevels parses an "a" array; each parse swaps in a new list instead of editing
     * the current one.
     */
    private volatile ArrayList<RankInfo> levels = null;

    /**
     * Max height is level/2 dp, or 30 dp when that is zero or less: level 80 gives 40 dp, and
     * level 1 gives 0 and so 30 dp. Existing layout params are reused, with width and height set
     * to wrap content (-2). adjustViewBounds lets the max height scale the image while keeping its
     * aspect ratio.
     */
    public static final void fitImageToLevel(ImageView w, int level) {
        int max = 0;
        if (level > 0) {
            max = level / 2;
        }
        if (max <= 0) {
            max = 30;
        }
        ViewGroup.LayoutParams lp = w.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-2, -2);
        } else {
            lp.width = -2;
            lp.height = -2;
        }
        w.setLayoutParams(lp);
        w.setMaxHeight(AppUtils.dpToPxWithContext(HeroApplication.getInstance(), max));
        w.setAdjustViewBounds(true);
    }

    /**
     * Saves the loaded drawable as PNG only when it is non-null and the loader's key equals the
     * requested icon key; otherwise nothing is written. Returns null in both cases as the Kotlin
     * Unit result.
     */
    private static Unit storeDrawableIfMatch(String iconKey, String savePath, String key, Drawable image) {
        if (image == null || key == null || !key.equals(iconKey)) {
            return null;
        }
        ImageUtils.savePng(savePath, ImageUtils.drawableToBitmap(image));
        return null;
    }

    /**
     * Runs on the thread started by loadLevels. The reload uses version -1, which cannot start
     * another fetch, and loadRequested is cleared only after that reload.
     */
    private void requestLiveLevelInfo(int levelNum) {
        new RoomApi().fetchUserLevelInfo(levelNum);
        AppLog.getInstance().logDebug("*************downloadLiveLvInfo");
        loadLevels(-1);
        this.loadRequested = false;
    }

    /**
     * Uses the level's note as the icon key and downloads only when no file exists yet at its
     * cache path; returns early for an unknown level or a null note.
     */
    public void cacheLevelImage(int levelId) {
        RankInfo rankInfo = findLevelById(levelId);
        if (rankInfo == null || rankInfo.getNote() == null) {
            return;
        }
        String iconKey = rankInfo.getNote();
        String iconPath = DataCacheUtil.INSTANCE.getGiftIconPath(iconKey);
        if (!DataCacheUtil.INSTANCE.fileExists(iconPath)) {
            DataCacheUtil.INSTANCE.loadImageAsync(rankInfo.getNote(), (url, image) -> storeDrawableIfMatch(iconKey, iconPath, url, image));
        }
    }

    /**
     * Returns the first entry whose score equals levelKey, or null for a key of zero or less or an
     * unloaded or empty list. API 24 and up use a stream; older versions use a loop with the same
     * test.
     */
    public RankInfo findLevelById(int levelKey) {
        if (levelKey <= 0 || this.levels == null || this.levels.size() <= 0) {
            return null;
        }
        int i = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<RankInfo> found = this.levels.stream().filter(item -> LevelManager.hasLevelId(levelKey, item)).collect(Collectors.toList());
            if (found != null && found.size() > 0) {
                return found.get(0);
            }
        } else {
            while (i < this.levels.size()) {
                if (this.levels.get(i).getScore() == levelKey) {
                    return this.levels.get(i);
                }
                i++;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on note; null when the list is unloaded or empty, or when text
     * fails TextUtil.isNotBlank.
     */
    public RankInfo findLevelByName(String text) {
        if (this.levels == null || this.levels.size() <= 0 || !TextUtil.isNotBlank(text)) {
            return null;
        }
        int i = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<RankInfo> found = this.levels.stream().filter(item -> LevelManager.hasLevelName(text, item)).collect(Collectors.toList());
            if (found != null && found.size() > 0) {
                return found.get(0);
            }
        } else {
            while (i < this.levels.size()) {
                if (this.levels.get(i).getNote().equals(text)) {
                    return this.levels.get(i);
                }
                i++;
            }
        }
        return null;
    }

    /**
     * Loads from the cache if the list was never loaded (version -1, so no fetch), then returns
     * the matching entry's total, or 0 when no note equals levelName.
     */
    public int getLevelIdByName(String levelName) {
        if (this.levels == null) {
            loadLevels(-1);
        }
        RankInfo rankInfo = findLevelByName(levelName);
        if (rankInfo != null) {
            return rankInfo.getTotal();
        }
        return 0;
    }

    /**
     * Key 0 gives "" and an unknown key gives null; resolveLevelName turns both into null.
     */
    public String getLevelNameById(int levelId) {
        return resolveLevelName(getLevelName(levelId));
    }

    public String resolveLevelName(String path) {
        if (path == null || path.trim().length() <= 0) {
            return null;
        }
        return DataCacheUtil.INSTANCE.getGiftIconPath(path);
    }

    /**
     * Returns the note of the first entry whose score equals levelId. Gives "" for 0 even before
     * loading, and null when the list is unloaded, empty or has no match. A stream miss on API 24
     * and up falls through to the loop.
     */
    public String getLevelName(int levelId) {
        String name = null;
        if (levelId == 0) {
            return "";
        }
        if (this.levels == null || this.levels.size() <= 0) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<RankInfo> found = this.levels.stream().filter(item -> LevelManager.hasLevelNumber(levelId, item)).collect(Collectors.toList());
                if (found != null && found.size() > 0) {
                    name = found.get(0).getNote();
                }
            }
            if (name != null) {
                return name;
            }
            for (int i = 0; i < this.levels.size(); i++) {
                if (this.levels.get(i).getScore() == levelId) {
                    return this.levels.get(i).getNote();
                }
            }
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            for (int i2 = 0; i2 < this.levels.size(); i2++) {
                if (this.levels.get(i2).getScore() == levelId) {
                    return this.levels.get(i2).getNote();
                }
            }
            return null;
        } catch (Throwable th) {
            for (int i3 = 0; i3 < this.levels.size(); i3++) {
                if (this.levels.get(i3).getScore() == levelId) {
                    this.levels.get(i3).getNote();
                    break;
                }
            }
            throw th;
        }
    }

    /**
     * x is the entry's priority and y its total; (-1, -1) when no entry matches the key.
     */
    public Point getLevelSize(int levelId) {
        Point wh = new Point(-1, -1);
        RankInfo rankInfo = findLevelById(levelId);
        if (rankInfo != null) {
            wh.set(rankInfo.getPriority(), rankInfo.getTotal());
        }
        return wh;
    }

    /**
     * An "o" value equal to the string "1" returns at once, with the list unchanged and no fetch.
     * needLoad is true when the config is empty, or when pLevelVersion is missing or differs:
     * cached 5 with levelVersion 6 fetches, while -1 never does. A config without "a" keeps the
     * current list.
     */
    public void loadLevels(final int levelVersion) {
        boolean needLoad;
        String configJson = DataCacheUtil.INSTANCE.readText(CacheKeys.AccountInfo.getLevelConfigPath());
        if (configJson == null || configJson.length() <= 0) {
            needLoad = true;
        } else {
            needLoad = true;
            ArrayList<RankInfo> parsed = null;
            try {
                JSONObject root = new JSONObject(configJson);
                if (!root.isNull("o") && "1".equals(root.get("o"))) {
                    return;
                }
                needLoad = root.isNull("pLevelVersion") || JsonUtil.getJsonInt(root, "pLevelVersion") != levelVersion;
                if (!root.isNull("a")) {
                    JSONArray ary = root.getJSONArray("a");
                    if (ary != null) {
                        // Filled before replacing. A JSONException partway through leaves only the
                        // entries parsed so far.
                        parsed = new ArrayList<>();
                        for (int i = 0; i < ary.length(); i++) {
                            JSONObject jo = ary.getJSONObject(i);
                            // Null entries are skipped. Badge parts are set only for keys that are
                            // present and non-null, so the rest keep BadgeInfo's defaults.
                            if (jo != null) {
                                RankInfo rankInfo = new RankInfo();
                                rankInfo.setScore(JsonUtil.getJsonInt(jo, "a1"));
                                rankInfo.setNote(JsonUtil.getJsonString(jo, "ac"));
                                rankInfo.setPriority(JsonUtil.getJsonInt(jo, "ad"));
                                rankInfo.setTotal(JsonUtil.getJsonInt(jo, "ae"));
                                rankInfo.setRank(JsonUtil.getJsonInt(jo, "ai"));
                                rankInfo.setGrade(JsonUtil.getJsonInt(jo, "af"));
                                rankInfo.setTag(JsonUtil.getJsonString(jo, "ah"));
                                rankInfo.setLabel(JsonUtil.getJsonString(jo, "ag"));
                                BadgeInfo bi = new BadgeInfo();
                                if (!jo.isNull("p1")) {
                                    bi.part1 = JsonUtil.getJsonString(jo, "p1");
                                }
                                if (!jo.isNull("p2")) {
                                    bi.part2 = JsonUtil.getJsonString(jo, "p2");
                                }
                                if (!jo.isNull("p3")) {
                                    bi.part3 = JsonUtil.getJsonString(jo, "p3");
                                }
                                if (!jo.isNull("p4")) {
                                    bi.part4 = JsonUtil.getJsonString(jo, "p4");
                                }
                                if (!jo.isNull("p5")) {
                                    bi.part5 = JsonUtil.getJsonString(jo, "p5");
                                }
                                if (!jo.isNull("p6")) {
                                    bi.part6 = JsonUtil.getJsonString(jo, "p6");
                                }
                                if (!jo.isNull("p7")) {
                                    bi.part7 = JsonUtil.getJsonString(jo, "p7");
                                }
                                if (!jo.isNull("p8")) {
                                    bi.part8 = JsonUtil.getJsonString(jo, "p8");
                                }
                                rankInfo.setBadge(bi);
                                parsed.add(rankInfo);
                            }
                        }
                        this.levels = parsed;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (parsed != null) {
                    this.levels = parsed;
                }
            }
        }
        // Fetch the level table in the background when the cached version does not match
        if (needLoad && levelVersion != -1 && !this.loadRequested) {
            this.loadRequested = true;
            new Thread(() -> LevelManager.this.requestLiveLevelInfo(levelVersion)).start();
        }
    }

    private static boolean hasLevelId(int levelKey, RankInfo item) {
        return item.getScore() == levelKey;
    }

    private static boolean hasLevelName(String text, RankInfo item) {
        return item.getNote().equals(text);
    }

    private static boolean hasLevelNumber(int levelId, RankInfo item) {
        return item.getScore() == levelId;
    }
}
