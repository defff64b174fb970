/*
 * Keeps an ordered list of API base URLs and a cursor into it, stored between runs in a cache file
 * named by the MD5 of a fixed key and read back through DataCacheUtil.readDecryptedBytes. The
 * first getInstance call creates the object and loads the list, using eight built-in hosts when
 * the cache is missing, unreadable or empty. getCurrent returns the URL under the cursor. advance
 * moves the cursor on, and after the last entry it drops back to the built-in hosts and deletes
 * the cache file. setUrls replaces the list, resets the cursor and writes the list back.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.util2.DataCacheUtil;
import app.util2.Md5Util;

/**
 * API基础域名列表
 */
public class ApiBaseUrls {
    /**
     * Single shared instance, created and loaded by the first getInstance call.
     */
    private static ApiBaseUrls instance;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Position of the current URL in urls. It can end up past the end when the list shrinks, and
     * getCurrent then wraps it back to 0.
     */
    private int index = 0;

    /**
     * The cache is read only when the instance is first created. Later calls return the same
     * object without reloading.
     */
    public static ApiBaseUrls getInstance() {
        if (instance == null) {
            instance = new ApiBaseUrls();
            instance.load();
        }
        return instance;
    }

    /**
     * Replaces the whole list with the built-in hosts. Their order is the order in which advance
     * tries them.
     */
    private void loadDefaults() {
        urls.clear();
        urls.add("http://api.sitea.example");
        urls.add("http://api.siteb.example");
        urls.add("http://api.sitec.example");
        urls.add("http://203.0.113.10:8083");
        urls.add("http://api.sited.example");
        urls.add("http://api.sitee.example");
        urls.add("http://ad.sitef.example");
        urls.add("http://adfee.sitef.example");
    }

    /**
     * Decodes the cache as a run of DataOutputStream.writeUTF records, each a two-byte length
     * followed by modified UTF-8, until no bytes remain. If decoding fails partway, the URLs read
     * so far are kept.
     */
    private void load() {
        urls.clear();
        DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
        byte[] bArrReadDecryptedBytes = dataCache.readDecryptedBytes(dataCache.getAbsolutePath(Md5Util.stringMd5("AppBaseUrlList")));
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
        // Ensures that the list is never empty after loading. Either the cached entries or the
        // defaults are used, never a mix of the two.
        if (urls.size() == 0) {
            loadDefaults();
        }
    }

    /**
     * Writes each URL as one writeUTF record, the same format that load reads back. If a write
     * throws, the bytes written before the failure are still saved.
     */
    private void save() {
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
            dataCache.writeFile(dataCache.getAbsolutePath(Md5Util.stringMd5("AppBaseUrlList")), byteArray, true);
        }
    }

    /**
     * Example: with 8 URLs and index 8, the cursor resets to 0 and the first URL is returned. An
     * empty list yields null.
     */
    public String getCurrent() {
        synchronized (this) {
            String str;
            if (this.index < this.urls.size()) {
                str = this.urls.get(this.index);
            } else {
                this.index = 0;
                str = this.urls.size() > 0 ? this.urls.get(this.index) : null;
            }
            return str;
        }
    }

    /**
     * Example: with 8 URLs and index 7, the cursor becomes 8, which is past the end. It is reset
     * to 0, the defaults are reloaded and the cache file is deleted. As a result, a list given to
     * setUrls is dropped once every entry has been tried, including after a restart.
     */
    public void advance() {
        synchronized (this) {
            this.index++;
            if (this.index >= this.urls.size()) {
                this.index = 0;
                loadDefaults();
                DataCacheUtil dataCache = DataCacheUtil.INSTANCE;
                dataCache.deleteFile(dataCache.getAbsolutePath(Md5Util.stringMd5("AppBaseUrlList")));
            }
        }
    }

    /**
     * A null or empty list is ignored. Otherwise the cursor restarts at 0, so rotation begins with
     * the first new entry, and the list is saved while the lock is held.
     */
    public void setUrls(ArrayList<String> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            synchronized (this) {
                this.index = 0;
                this.urls.clear();
                this.urls.addAll(arrayList);
                save();
            }
        }
    }
}
