/*
 * Forwards album and photo requests to the PhotoApi singleton and returns its results unchanged,
 * and saves album images into the device gallery. The two list fetches copy PhotoApi.hasMore into
 * lastStatus right after each call. deleteAlbum and updateAlbum treat status 0 as success, then
 * raise albumsChanged and delete both cached variants of the album file. The save methods first
 * require a network connection, then try a local image, fall back to a download, and return 0 when
 * a bitmap reached GalleryUtils or 1 when none was found.
 */
package app.album;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

import api.PhotoApi;

import app.download2.AccountDbManager;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.export.model.ExportSongInfo;
import app.export.model.SongMetadata;
import app.net.NetworkClient;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.GalleryUtils;

public class AlbumManager {
    /**
     * Static, so it is shared by every AlbumManager; it is set true after a successful delete or
     * update and nothing in this class clears it.
     */
    public static boolean albumsChanged;
    /**
     * Holds PhotoApi.hasMore as read straight after the latest fetchAlbums or fetchAlbumPhotos
     * call; it is overwritten on each fetch and no other method sets it.
     */
    public boolean lastStatus;

    public List fetchAlbums(String id, int page) throws NetworkException, DataFetchException {

        PhotoApi photoApi = PhotoApi.getInstance();

        List<SongMetadata> albums = photoApi.getPhotoZanList(id, page);
        this.lastStatus = photoApi.hasMore;
        return albums;
    }

    public List fetchAlbumPhotos(String id, int page) throws NetworkException, DataFetchException {

        PhotoApi photoApi = PhotoApi.getInstance();

        List photos = photoApi.getPhotoCommentList(id, page);
        this.lastStatus = photoApi.hasMore;
        return photos;
    }

    /**
     * Passes both ids to PhotoApi.updatePhotoPosition and returns its int unchanged; exceptions
     * from PhotoApi propagate to the caller, as in every forwarding method here.
     */
    public int checkAlbumPermission(String albumId, String photoId) throws NetworkException, DataFetchException {
        return PhotoApi.getInstance().updatePhotoPosition(albumId, photoId);
    }

    public int updatePhotoInfo(String userId, String key, ExportSongInfo photoInfo) throws NetworkException, DataFetchException {
        return PhotoApi.getInstance().addZan(userId, key, photoInfo);
    }

    public int createAlbumPhoto(String albumId, String userId, String nickname, String time, String id) throws NetworkException, DataFetchException {
        return PhotoApi.getInstance().addComment(albumId, userId, nickname, time, id);
    }

    /**
     * Forwards to PhotoApi.getPhotoDetail, which receives the ExportSongInfo object itself, and
     * returns its int.
     */
    public int movePhoto(String albumId, String key, ExportSongInfo photoInfo) throws NetworkException, DataFetchException {
        return PhotoApi.getInstance().getPhotoDetail(albumId, key, photoInfo);
    }

    public int getAlbumStatus(String albumId) throws NetworkException, DataFetchException {
        return PhotoApi.getInstance().deletePhotoComment(albumId);
    }

    public int removePhotoFromAlbum(String userId, String key, String id) throws NetworkException, DataFetchException {
        // Calls the same PhotoApi.addComment as createAlbumPhoto, but with the literal "0" in the
        // third and fourth positions, where that method passes nickname and time.
        return PhotoApi.getInstance().addComment(userId, key, "0", "0", id);
    }

    public int addPhotoToAlbum(String userId, String key, ExportSongInfo photoInfo) throws NetworkException, DataFetchException {
        return PhotoApi.getInstance().deleteZan(userId, key, photoInfo);
    }

    public int deleteAlbum(String albumId, String url) throws NetworkException {

        int status = PhotoApi.getInstance().deletePhoto(albumId);
        // Only status 0 counts as success; any other value leaves the flag and the cache untouched
        // and is returned as is.
        if (status == 0) {
            albumsChanged = true;

            // remove the expired cached file
            DataCacheUtil fileOp = DataCacheUtil.INSTANCE;
            // Both the false and true variants of the album path are checked, so neither cached
            // copy outlives the deleted album.
            File oldImage = new File(fileOp.getAlbumPath(albumId, false));
            if (oldImage.exists()) {
                oldImage.delete();
            }
            oldImage = new File(fileOp.getAlbumPath(albumId, true));
            if (oldImage.exists()) {
                oldImage.delete();
            }
        }

        return status;
    }

    public int updateAlbum(String albumid, String url, boolean timeStamp) throws NetworkException {
        AccountDbManager userSession = AccountDbManager.getInstance();

        // Sends the current user id from the account store with the request.
        int status = PhotoApi.getInstance().deleteRecordPhoto(url, userSession.getCurrentUserId(), albumid, timeStamp);
        // Same success rule and cache cleanup as deleteAlbum, keyed by albumid.
        if (status == 0) {
            albumsChanged = true;

            // remove the expired cached file
            DataCacheUtil fileOp = DataCacheUtil.INSTANCE;
            File oldImage = new File(fileOp.getAlbumPath(albumid, false));
            if (oldImage.exists())
                oldImage.delete();
            oldImage = new File(fileOp.getAlbumPath(albumid, true));
            if (oldImage.exists())
                oldImage.delete();
        }

        return status;
    }

    /* uses the locally cached image of the url, downloading it when missing; returns 1 when no image is available */
    public int saveAlbumPhoto(String keyUrl, String url, Context context)
            throws NetworkException {
        // The connectivity check runs before the cache lookup, so NetworkException is thrown even
        // when a cached copy exists.
        if (!NetworkClient.isNetworkAvailable())
            throw new NetworkException();

        DataCacheUtil fileOp = DataCacheUtil.INSTANCE;
        Drawable draw = null;
        NetworkClient client = null;

        draw = ImageUtils.loadDrawableFile(fileOp.getAlbumPathByUrl(url, false));
        fileOp.getLocalResPath(keyUrl + "_" + fileOp.encodeUrlName(url) + ".png");
        if (draw != null)  {
            GalleryUtils.saveBitmap(context, ((BitmapDrawable) draw).getBitmap());
        } else {
            client = new NetworkClient();
            try {
                draw = client.downloadDrawable(url);
            }
            catch (Exception ex) {
                // A failed download is only logged; draw stays null and the method returns 1
                // instead of throwing.
                ex.printStackTrace();
            }

            if(draw != null){
                GalleryUtils.saveBitmap(context, ((BitmapDrawable) draw).getBitmap());
            }else{
                return 1;
            }
        }
        return 0;
    }

    /* uses the local image file, downloading the small url when missing; returns 1 when no image is available */
    public int saveAlbumCover(String keyUrl, String bigUrl, String smallUrl, Context context)
            throws NetworkException {
        if (!NetworkClient.isNetworkAvailable())
            throw new NetworkException();

        Drawable draw = null;
        NetworkClient client = null;

        // Unlike saveAlbumPhoto, bigUrl is passed straight to loadDrawableFile as a file path
        // rather than mapped through getAlbumPathByUrl.
        draw = ImageUtils.loadDrawableFile(bigUrl);
        DataCacheUtil fileOp = DataCacheUtil.INSTANCE;
        fileOp.getLocalResPath(keyUrl + "_" + fileOp.encodeUrlName(smallUrl) + ".png");
        if (draw != null) {
            GalleryUtils.saveBitmap(context, ((BitmapDrawable) draw).getBitmap());
        } else {
            client = new NetworkClient();
            try {
                // Only smallUrl is downloaded on a miss; bigUrl is never fetched over the network.
                draw = client.downloadDrawable(smallUrl);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            if(draw != null){
                GalleryUtils.saveBitmap(context, ((BitmapDrawable) draw).getBitmap());
            }else{
                return 1;
            }
        }
        return 0;
    }
}
