/*
 * Singleton that loads emoji categories from the asset "emojiContent.json" and builds a
 * token-to-path map. It serves unscaled and scaled bitmaps through two in-memory caches. Category
 * 0 is used as the "recent" list. loadEmojis builds the categories and then calls reloadRecent,
 * which replaces category 0's emojis with the list saved in a private file. saveRecent moves an
 * emoji to the front of that list and rewrites the file, which loadRecent reads back later.
 */
package app.emoji.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import image.EmojiLoader;

public class EmojiManager {
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static EmojiManager instance;
    public List<EmojiCategory> categories = new ArrayList<>();
    /**
     * Private app file that holds the recent list as one line of JSON.
     */
    public static String CACHE_FILE = "offenEmojiFile";
    /**
     * Unscaled bitmaps keyed by asset path; clearCache empties this cache and scaledBitmapCache.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public HashMap<String, Bitmap> scaledBitmapCache = new HashMap<>();
    /**
     * Replaced with a new map each time loadEmojis runs, keyed by keyChinese with the prefixed
     * asset path as value.
     */
    public HashMap<String, String> codeToPath;

    public static EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager();
            instance.loadEmojis(context);
        }
        // If loading left no categories, for example because the asset failed to parse, every
        // later call tries to load again.
        if (instance.categories == null || instance.categories.size() == 0) {
            instance.loadEmojis(context);
        }
        return instance;
    }

    private String readAsset(String path, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(path)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined with no separator, which is harmless for JSON but drops the
                // line breaks.
                stringBuilder.append(line);
            }
            bf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Needs loadEmojis to have filled categories first, because the saved list replaces category
     * 0's emojis.
     */
    private void loadRecent(Context context) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        try {
            FileInputStream fis = context.openFileInput(CACHE_FILE);
            BufferedReader bf = new BufferedReader(new InputStreamReader(fis));
            String line;
            // Only the first line is read, which matches saveRecent writing the whole array as one
            // line.
            line = bf.readLine();
            fis.close();
            EmojiCategory recentCategory = new EmojiCategory();
            if (line != null) {
                JSONArray jsa = new JSONArray(line);
                for (int i = 0; i < jsa.length(); i++) {
                    JSONObject jso = jsa.getJSONObject(i);
                    Emoji emoji = new Emoji();
                    emoji.keyChinese = jso.getString("key-ch");
                    emoji.keyTraditional = jso.getString("key-ch-tw");
                    emoji.value = jso.getString("value");
                    recentCategory.emojis.add(emoji);
                }
                // The saved values already carry the "emoji_icon/" prefix, so they are stored as
                // they are. If the file is missing or unreadable, the exception is caught and
                // category 0 keeps its asset contents.
                categories.get(0).emojis = recentCategory.emojis;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCache() {
        if (bitmapCache != null) bitmapCache.clear();
        if (scaledBitmapCache != null) scaledBitmapCache.clear();
    }

    /**
     * Cached by path and width, so each width requested for a path gets its own scaled bitmap.
     */
    public Bitmap getScaledBitmap(String path, Context context, int width) {
        // Key example: "emoji_icon/a.png" at width 39 is cached as "emoji_icon/a.png@39". The
        // result is square, width by width.
        if (scaledBitmapCache == null) scaledBitmapCache = new HashMap<>();
        Bitmap emojiAsset = null;
        try {
            emojiAsset = scaledBitmapCache.get(path + "@" + width);
            if (emojiAsset == null) {
                Bitmap bitmap = getBitmap(path, context);
                if (bitmap != null) {
                    emojiAsset = Bitmap.createScaledBitmap(bitmap, width, width, true);
                    if (emojiAsset != null) scaledBitmapCache.put(path + "@" + width, emojiAsset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emojiAsset;
    }

    public Bitmap getBitmap(String path, Context context) {
        if (bitmapCache == null) bitmapCache = new HashMap<>();
        // Cache miss goes to EmojiLoader; a null result is not cached, so the next call tries
        // again.
        Bitmap emojiAsset = bitmapCache.get(path);
        if (emojiAsset == null) {
            try {
                emojiAsset = EmojiLoader.loadBitmap(context, path);
                if (emojiAsset != null) bitmapCache.put(path, emojiAsset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return emojiAsset;
    }

    public void loadEmojis(Context context) {
        // Clearing first means a reload replaces the categories instead of adding to them.
        this.categories.clear();
        codeToPath = new HashMap<>();
        String initStr = readAsset("emojiContent.json", context);
        try {
            // If the asset could not be read, the empty string fails to parse here and the
            // categories stay empty.
            JSONArray jsa = new JSONArray(initStr);
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject jsoCategory = jsa.getJSONObject(i);
                JSONObject jsoTitle = jsoCategory.getJSONObject("title");
                EmojiCategory emojiCategory = new EmojiCategory();
                emojiCategory.title.keyChinese = jsoTitle.getString("key-ch");
                emojiCategory.title.keyTraditional = jsoTitle.getString("key-ch-tw");
                emojiCategory.title.value = "emoji_icon/" + jsoTitle.getString("value");
                JSONArray jsoContents = jsoCategory.getJSONArray("content");
                for (int j = 0; j < jsoContents.length(); j++) {
                    JSONObject jsoContent = jsoContents.getJSONObject(j);
                    Emoji emoji = new Emoji();
                    emoji.keyChinese = jsoContent.getString("key-ch");
                    emoji.keyTraditional = jsoContent.getString("key-ch-tw");
                    emoji.value = "emoji_icon/" + jsoContent.getString("value");
                    emojiCategory.emojis.add(emoji);
                    // A duplicate keyChinese overwrites the earlier path, so the last one wins.
                    codeToPath.put(emoji.keyChinese, emoji.value);
                }
                this.categories.add(emojiCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the categories exist, as loadRecent requires.
        reloadRecent(context);
    }

    public void saveRecent(Emoji emoji, Context context) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        EmojiCategory recentCategory = categories.get(0);
        boolean inList = false;
        for (int i = 0; i < recentCategory.emojis.size(); i++) {
            Emoji tmpEmoji = recentCategory.emojis.get(i);
            // Emojis match by value (asset path), so an existing entry moves to the front and is
            // not duplicated.
            if (tmpEmoji.value.equals(emoji.value)) {
                inList = true;
                recentCategory.emojis.remove(i);
                recentCategory.emojis.add(0, emoji);
                break;
            }
        }
        if (!inList) {
            // Caps the list at 9. With 9 entries, index 8 is dropped and the new emoji goes in at
            // index 0, so the size stays 9.
            if (recentCategory.emojis.size() >= 9) {
                recentCategory.emojis.remove(8);
                recentCategory.emojis.add(0, emoji);
            } else {
                recentCategory.emojis.add(0, emoji);
            }
        }
        try {
            // MODE_PRIVATE overwrites the file, so it always holds the whole current list.
            FileOutputStream fos = context.openFileOutput(CACHE_FILE, Context.MODE_PRIVATE);
            JSONArray array = new JSONArray();
            for (int k = 0; k < recentCategory.emojis.size(); k++) {
                JSONObject jso = new JSONObject();
                jso.put("key-ch", recentCategory.emojis.get(k).keyChinese);
                jso.put("key-ch-tw", recentCategory.emojis.get(k).keyTraditional);
                jso.put("value", recentCategory.emojis.get(k).value);
                array.put(jso);
            }
            fos.write(array.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadRecent(Context context) {
        loadRecent(context);
    }
}
