/*
 * Opens the album share-edit and album detail screens for a result, and forwards photo list and
 * upload calls to the PhotoApi singleton.
 */
package app.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.app.hero.ui.album.AlbumDetailBrowserActivity;
import com.app.hero.ui.album.AlbumShareEditNewActivity;
import com.app.hero.ui.context.ActivityStackManager;

import java.util.ArrayList;

import api.PhotoApi;

import app.error.DataFetchException;
import app.error.NetworkException;
import app.export.model.ExportSongInfo;

public class AlbumNavigator {

    public static void startAlbumShareEdit(int startPos, ArrayList<String> albumList, ArrayList<Rect> albumRects, Activity activity) {
        // The launch is skipped when the target screen is already the top activity, so a second
        // call while it is showing starts nothing.
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity.getClass() != AlbumShareEditNewActivity.class) {
            Intent intent = new Intent(activity, AlbumShareEditNewActivity.class);
            intent.putExtra("album_list", albumList);
            intent.putExtra("start_pos", startPos);
            intent.putExtra("ALBUM_RECT_LIST", albumRects);
            // The result comes back to the calling activity's onActivityResult with request code
            // 292; startAlbumDetail uses 293.
            activity.startActivityForResult(intent, 292);
        }
    }

    /**
     * Unlike startAlbumShareEdit this is an instance method, and it also passes the user id and
     * the is_from_space_album flag.
     */
    public void startAlbumDetail(int startPos, String userID, ArrayList<ExportSongInfo> mAlbum, Activity activity, boolean isFromSpaceAlbum) {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity.getClass() != AlbumDetailBrowserActivity.class) {
            Intent intent = new Intent(activity, AlbumDetailBrowserActivity.class);
            intent.putExtra("user_id", userID);
            intent.putExtra("album_list", mAlbum);
            intent.putExtra("start_pos", startPos);
            intent.putExtra("is_from_space_album", isFromSpaceAlbum);
            activity.startActivityForResult(intent, 293);
        }
    }

    public ArrayList<ExportSongInfo> getAlbumPhotos(String userId) throws NetworkException, DataFetchException {
        return PhotoApi.getInstance().getPhotoList(userId);
    }

    public String getAlbumPhotoUrl(String userId, String AlbumId) throws Exception {
        // Returns the String from PhotoApi.uploadPhoto; any exception it throws passes through
        // unchanged.
        return PhotoApi.getInstance().uploadPhoto(userId, AlbumId);
    }

    public String sharePhotos(String userId, ArrayList<String> photos, String msg) throws Exception {
        return PhotoApi.getInstance().uploadPhotoList(userId, photos, msg);
    }
}
