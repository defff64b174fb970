/*
 * Lets the user take a photo or pick one from the gallery, sends it through a crop screen, and
 * hands the cropped path to a Callback. show() opens a two-item list dialog, and the choice
 * arrives in onIndexSelected. Index 0 launches the camera into cameraPath with request code 11111,
 * and index 1 launches the gallery with 10001. The host activity must forward its results to
 * onActivityResult. That method sends either source to ClipImageActivity under 10002 and, when
 * cropping returns, passes the crop_image extra to the callback.
 */
package app.download2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.album.ContentPathResolver;
import app.emoji.bean.ScanOptions;
import app.util2.CacheKeys;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PermissionUtils;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.cropimage.ClipImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImagePicker implements IndexSelectListener {

    private Activity activity;
    private Callback callback;
    /**
     * Request code for the crop screen. onActivityResult matches it as the literal 10002, so the
     * two must change together.
     */
    private final int cropRequestCode = 10002;

    public interface Callback {
        void onImagePicked(String str);
    }

    /**
     * Fixed file the camera writes into. On request code 11111 the image is read back from this
     * path, not from the returned intent.
     */
    private final String cameraPath = CacheKeys.getDefaultFilePath();
    /**
     * Built on the first show() and reused after that.
     */
    private IosListDialog dialog = null;

    public ImagePicker(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Camera comes first and album second, the same order as the ids 0 and 1 that onIndexSelected
     * handles.
     */
    private ArrayList<ScanOptions> buildOptions() {
        ArrayList<ScanOptions> items = new ArrayList<>();
        items.add(new ScanOptions(0, AppUtils.getStringRes(R.string.creame)));
        items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.phone_album)));
        return items;
    }

    private static void openAlbum(Activity act, int requestCode) {
        ActivityStackManager.getInstance().setExitFlag(true);
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            act.startActivityForResult(intent, requestCode);
            act.overridePendingTransition(R.anim.activity_open, 0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent2 = new Intent("android.intent.action.GET_CONTENT", null);
                intent2.setType("image/*");
                act.startActivityForResult(intent2, requestCode);
            } catch (Exception e3) {
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.open_album_fail));
            }
        }

    }

    private static boolean openCamera(Activity activity, String str, int requestCode) {
        // Creates the directory for the target path before the camera app is asked to write there.
        DataCacheUtil.INSTANCE.createFileDir(str);

        // Stays true unless launching throws, so the return value reports only whether the capture
        // activity started, not whether a photo was taken.
        AtomicBoolean z = new AtomicBoolean(true);
        try {
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // With a null path no output location is passed to the camera app.
            if (str != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri fromFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(str));
                    captureIntent.putExtra("output", fromFile);
                    // 3 is FLAG_GRANT_READ_URI_PERMISSION (1) combined with
                    // FLAG_GRANT_WRITE_URI_PERMISSION (2), so the camera app may write into the
                    // provider Uri. setFlags replaces any flags set earlier.
                    captureIntent.setFlags(3);
                } else {
                    captureIntent.putExtra("output", Uri.fromFile(new File(str)));
                }
            }
            activity.startActivityForResult(captureIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            z.set(false);
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_carmear_fail));
        }
        return z.get();
    }

    public static void pickFromAlbum(final Activity act, final int requestCode) {
        // A true result means the album can open right away. The listener is handed to
        // PermissionUtils as the other route to openAlbum.
        boolean permission = PermissionUtils.requestPhotoPermission((dialog, which)
                -> openAlbum(act, requestCode));
        if (permission)
            openAlbum(act, requestCode);
    }

    public static boolean pickFromCamera(Activity act, String str, int requestCode) {

        // Held in an AtomicBoolean so the lambda can write it. If openCamera has not run through
        // the listener before this method returns, the caller gets true.
        AtomicBoolean result = new AtomicBoolean(true);
        boolean permission = PermissionUtils.requestCameraPermission(PermissionUtils.PermissionScene.Camera,
                (dialog, which) -> {
                    boolean ok = openCamera(act, str, requestCode);
                    result.set(ok);
                });
        if (permission)
            result.set(openCamera(act, str, requestCode));
        return result.get();
    }

    @Override
    public void onIndexSelected(int i) {
        if (i == 0) {
            // The camera needs usable storage because the photo is written to cameraPath.
            if (SongFileUtils.isStorageAvailable()) {
                pickFromCamera(activity, cameraPath, 11111);
            } else {
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
            }
        } else if (i == 1) {
            pickFromAlbum(activity, 10001);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, since every activity here is
     * started through that activity. Results other than RESULT_OK are dropped.
     */
    public void onActivityResult(int i, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (i == 10001) {
                // The returned content Uri is resolved to a file path first, because
                // ClipImageActivity is given a path.
                String path = ContentPathResolver.getInstance().getPath(intent.getData());
                startCrop(path);
                AppLog.logKlog("Album   did select");
            } else if (i == 11111) {
                startCrop(cameraPath);
            } else if (i == 10002 && callback != null) {
                String imagePath = intent.getStringExtra("crop_image");
                callback.onImagePicked(imagePath);
            }
        }
    }


    public void show() {
        if (dialog == null) {
            dialog = new IosListDialog(activity, this);
            dialog.setItems(buildOptions());
        }
        dialog.show();
    }

    private void startCrop(String imagePath) {
        ClipImageActivity.start(activity, imagePath, cropRequestCode);
    }
}
