/*
 * Crop screen: it loads the image named by the "path" extra, copies it to the cache, turns it
 * upright from its EXIF rotation and shows it in a ClipImageLayout. Tapping the title bar's right
 * button takes the cropped bitmap and saves it through a WeakAsyncTask while a cancellable loading
 * dialog is shown. The saved path goes back to the caller under "crop_image" with RESULT_OK, or
 * RESULT_CANCELED is set when saving failed. A missing or undecodable source finishes the screen
 * at once with no result set.
 */
package com.app.hero.ui.cropimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;

import app.album.ContentPathResolver;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;

public class ClipImageActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private ClipImageLayout clipLayout = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_layout);
        initTitleBar();
        clipLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
        String path = getIntent().getStringExtra("path");
        if ((path != null) && DataCacheUtil.INSTANCE.fileExists(path)) {
            // This first decode only proves the file is a readable image; the bitmap actually
            // shown is decoded again from the cached copy below.
            Bitmap bitmap = ImageUtils.decodeFilePath(path);
            if (bitmap != null) {
                boolean bNeedDelete = true;
                String tempPath = CacheKeys.getDefaultFilePath();
                // The delete flag passed to the copy stays true only when the source already lies
                // under the app's default file path.
                if (!path.contains(tempPath)) {
                    bNeedDelete = false;
                }
                // From here on path names the cached copy, which is what gets decoded, rotated and
                // shown.
                path = ContentPathResolver.getInstance().copyPathToCache(path, bNeedDelete);
                // The preference is set only for the duration of the next decode and removed right
                // after it.
                PrefsHelper.putBooleanPref("isChatCreateImg", true);
                bitmap = ImageUtils.decodeFilePath(path);
                PrefsHelper.removePref("isChatCreateImg");

                int angle = ImageUtils.readExifRotation(path);
                if (angle != 0) {
                    clipLayout.setImageBitmap(ImageUtils.rotateBitmap(angle, bitmap));
                } else {
                    clipLayout.setImageBitmap(bitmap);
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    private void initTitleBar() {
        /**
         *  title text
         */
        TextView tv = (TextView) findViewById(R.id.titleTV);
        tv.setText(R.string.crop_image);
        /**
         * left image
         */
        View v = findViewById(R.id.topLeftLayout);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         *  right text
         */
        v = findViewById(R.id.topRightLayout);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.topRightTV);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.crop_image_use);
    }


    /**
     * The result arrives in the caller's onActivityResult under requestId.
     */
    public static void start(Activity activity, String path, int requestId) {
        Intent i = new Intent(activity, ClipImageActivity.class);
        i.putExtra("path", path);
        activity.startActivityForResult(i, requestId);
    }

    private static void finishTask(WeakAsyncTask.AsyncBuilder builder) {
        builder.cancel();
    }

    /**
     * Cancelling the loading dialog cancels the whole task through the builder.
     */
    private static void runCropTask(WeakAsyncTask.AsyncBuilder builder, ClipImageActivity activity) {
        activity.showLoadingDialog(() -> {
            finishTask(builder);
        });
    }

    /**
     * task in background
     */
    private static Message cropInBackground(Bitmap croppedBitmap, ClipImageActivity activity) {
        return activity.saveCroppedBitmap(croppedBitmap);
    }

    /**
     * generate fullpath of the crop image
     *
     * @param bitmap
     * @return full path
     */
    protected Message saveCroppedBitmap(Bitmap bitmap) {
        // Stays null for a null bitmap, a failed save or any exception, which doneCrop turns into
        // RESULT_CANCELED.
        String fullPath = null;
        if (bitmap != null) {
            fullPath = CacheKeys.getDefaultFilePath();
            try {
                boolean saved = ImageUtils.saveToCache(fullPath, bitmap);
                // The rotation is read back from the file just written; when it is non-zero, the
                // rotated bitmap overwrites the same path.
                int angle = ImageUtils.readExifRotation(fullPath);
                AppLog.getInstance().logDebug("angle = " + angle);
                if (saved && angle != 0) {
                    saved = ImageUtils.saveToCache(fullPath, ImageUtils.rotateBitmap(angle, bitmap));
                }
                if (!saved) {
                    fullPath = null;
                }
            } catch (Exception e) {
                AppLog.getInstance().logDebug("saveCroppedBitmap failed: " + e);
                fullPath = null;
            }
        }
        Message rlt = Message.obtain();
        rlt.obj = fullPath;
        return rlt;
    }


    private static void handleCropResult(ClipImageActivity activity, Message msg) {

        // The do-while(false) lets each break skip the result when the activity is finishing or
        // already destroyed.
        do {
            if (activity.isFinishing()) break;
            if (activity.destroyed) break;

            activity.dismissLoadingDialog();
            activity.doneCrop((String) msg.obj);
        } while (false);
    }

    private void doneCrop(String imgPath) {
        if (imgPath == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("crop_image", imgPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        // The crop is taken in the click handler before the task starts, so the async step only
        // has to save a ready bitmap.
        Bitmap bitmap = clipLayout.getCroppedBitmap();
        WeakAsyncTask.AsyncBuilder<ClipImageActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute(activity -> runCropTask(builder, activity))
                .setAsyncExec(activity -> cropInBackground(bitmap, activity))
                .setDoneCallback((activity, msg) -> handleCropResult(activity, msg))
                .start();
    }
}
