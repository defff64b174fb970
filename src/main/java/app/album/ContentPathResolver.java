/*
 * Turns a content or file Uri into a filesystem path and can write a copy of the referenced image
 * into the picture cache. resolvePath picks a lookup by Uri kind: document Uris by provider
 * authority, other content Uris through a _data column query, and file Uris by their path. getPath
 * handles file Uris directly and otherwise resolves against the application context from
 * HeroApplication. The copy methods hand a path to copyToCache, which writes through
 * ImageUtils.compressImageFile and falls back to the source path when no cache file appears.
 */
package app.album;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.app.hero.ui.context.HeroApplication;

import java.io.FileNotFoundException;

import app.util2.CacheKeys;
import app.util2.ImageUtils;
import app.util2.DataCacheUtil;

public class ContentPathResolver {
    private static ContentPathResolver instance = null;

    /**
     * Reads the _data column of the first matching row; returns null when the cursor is null or
     * empty or the query throws, and closes any cursor it opened.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static String resolvePath(Context context, Uri uri) {
        String[] split;
        Uri contentUri = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id such as "primary:DCIM/a.jpg" becomes the external storage directory
            // plus "/DCIM/a.jpg"; ids with any other volume prefix fall through and return null.
            if (isExternalStorageDocument(uri)) {
                split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                try {
                    // The document id must parse as a long; a non-numeric id raises
                    // NumberFormatException, caught here as a null result.
                    return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                // An id like "image:42" selects the images table and queries _id=42; the text
                // before the colon picks images, video or audio.
                split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // For this authority the last path segment is returned as the path instead of
                // querying.
                return uri.getLastPathSegment();
            }
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ContentPathResolver getInstance() {
        if (instance == null) {
            instance = new ContentPathResolver();
        }
        return instance;
    }

    private String resolveContentPath(Uri uri) throws FileNotFoundException {
        return resolvePath(HeroApplication.getInstance(), uri);
    }

    public String getPath(Uri uri) {
        try {
            if (uri.getScheme().equals("file")) {
                return uri.getPath();
            }
            return resolveContentPath(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The cache name is the picture cache directory plus the source file name without extension,
     * so "/sd/IMG_1.jpg" gives cacheDir + "IMG_1"; withTimestamp appends the current millisecond
     * clock, and without it every source with the same base name maps to one cache path.
     */
    private String copyToCache(String path, boolean withTimestamp) {
        String cachePath;
        if (withTimestamp) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(CacheKeys.getPictureCacheDir());
            stringBuilder.append(DataCacheUtil.INSTANCE.getFileNameNoExt(path));
            stringBuilder.append(System.currentTimeMillis());
            cachePath = stringBuilder.toString();
        } else {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(CacheKeys.getPictureCacheDir());
            stringBuilder2.append(DataCacheUtil.INSTANCE.getFileNameNoExt(path));
            cachePath = stringBuilder2.toString();
        }
        ImageUtils.compressImageFile(cachePath, path);
        // Fall back to the original path when no cached copy was written.
        if (DataCacheUtil.INSTANCE.fileExists(cachePath)) {
            return cachePath;
        }
        return path;
    }

    public String copyUriToCache(Uri uri, boolean withTimestamp) {
        return copyToCache(getPath(uri), withTimestamp);
    }

    public String copyPathToCache(String path, boolean withTimestamp) {
        return copyToCache(path, withTimestamp);
    }
}
