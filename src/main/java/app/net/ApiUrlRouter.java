/*
 * Chooses a host for each ServerUrl constant by its ordinal position in a list that can be
 * replaced from outside and is stored in a cache file. It also holds a map from endpoint paths to
 * optimised base URLs. A stored list is used only when it has at least minCount entries; otherwise
 * each constant's own getUrl value is used. getInstance does not load anything. Until refresh
 * runs, the list is empty, so getUrl returns ServerUrl defaults, and getOptimisedUrl returns null
 * unless setOptimisedUrls has supplied a map.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util2.AppLog;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.Md5Util;

/**
 * API URL路由管理
 */
public class ApiUrlRouter {
    private static ApiUrlRouter instance;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Minimum number of entries for a list to be accepted. loadUrls, getUrl and setUrls all check
     * it.
     */
    private int minCount = 17;
    /**
     * Maps an ApiEndpoint path to a base URL. The whole map is replaced at once and is read
     * without taking the lock.
     */
    private Map<String, String> optimisedUrls = null;

    public static synchronized ApiUrlRouter getInstance() {
        if (instance == null) {
            instance = new ApiUrlRouter();
        }
        return instance;
    }

    /**
     * Decodes writeUTF records the same way saveUrls writes them. If fewer than minCount are
     * decoded, the list is rebuilt from every ServerUrl value in declaration order, so index i
     * holds the default for ordinal i.
     */
    private synchronized void loadUrls() {
        urls.clear();
        DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
        byte[] bArrReadDecryptedBytes = dataCache.readDecryptedBytes(dataCache.getAbsolutePath(Md5Util.stringMd5("AppKUrlInfo")));
        if (bArrReadDecryptedBytes != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArrReadDecryptedBytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                while (dataInputStream.available() > 0) {
                    String strReadUTF = dataInputStream.readUTF();
                    if (strReadUTF != null) {
                        urls.add(strReadUTF);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (urls.size() < minCount) {
            urls.clear();
            for (ServerUrl serverUrl : ServerUrl.values()) {
                urls.add(serverUrl.getUrl());
            }
        }
        // The field takes whatever the cache returns. When that is null or empty, the stored
        // optimised-URL file is also deleted.
        Map<String, String> mapLoadOptimisedUrls = dataCache.loadOptimisedUrls();
        optimisedUrls = mapLoadOptimisedUrls;
        if (mapLoadOptimisedUrls == null || mapLoadOptimisedUrls.size() < 1) {
            dataCache.deleteFile(CacheKeys.getOptimisedUrlsPath());
        }
    }

    private void saveUrls() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            Iterator<String> it = urls.iterator();
            while (it.hasNext()) {
                dataOutputStream.writeUTF(it.next());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        if (byteArray != null) {
            DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
            dataCache.writeFile(dataCache.getAbsolutePath(Md5Util.stringMd5("AppKUrlInfo")), byteArray, true);
        }
    }

    /**
     * Example: with 20 entries, a constant with ordinal 3 gets urls.get(3), and one with ordinal
     * 25 falls back to its own getUrl. A list shorter than minCount always falls back.
     */
    public String getUrl(ServerUrl serverUrl) {
        synchronized (this) {
            if (urls.size() >= minCount) {
                return serverUrl.ordinal() < urls.size() ? urls.get(serverUrl.ordinal()) : serverUrl.getUrl();
            }
            return serverUrl.getUrl();
        }
    }

    /**
     * Returns null when no map is set or the endpoint's path is not a key.
     */
    public String getOptimisedUrl(ApiEndpoint apiEndpoint) {
        Map<String, String> map = optimisedUrls;
        return (map == null || !map.containsKey(apiEndpoint.getPath())) ? null : map.get(apiEndpoint.getPath());
    }

    /**
     * Replaces the map in memory only. Nothing is written to the cache here.
     */
    public void setOptimisedUrls(Map<String, String> map) {
        AppLog.logChunked("url", "setOptimisedUrls");
        this.optimisedUrls = map;
    }

    /**
     * A null list, or one shorter than minCount, is ignored rather than partly applied. An
     * accepted list is stored as given and saved under the lock.
     */
    public void setUrls(List<String> list) {
        if (list != null && list.size() >= minCount) {
            synchronized (this) {
                urls.clear();
                urls.addAll(list);
                saveUrls();
            }
        }
    }

    /**
     * Rereads both the URL list and the optimised map from the cache. loadUrls holds the instance
     * lock while it does so.
     */
    public void refresh() {
        loadUrls();
    }
}
