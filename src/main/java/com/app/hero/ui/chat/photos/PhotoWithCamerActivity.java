/*
 * Takes a photo with the system camera into the path given by the imgPath extra, then returns a
 * result carrying a path produced from that file. onCreate launches the capture once. On success,
 * onActivityResult runs a WeakAsyncTask that shows a loading dialog, calls
 * ContentPathResolver.copyPathToCache off the main thread, and passes the returned string to
 * finishWithResult. Cancelled or unexpected results just finish without setting a result.
 */
package com.app.hero.ui.chat.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.app.hero.ui.R;
import com.app.hero.ui.album.AlbumHomeActivity;
import com.app.hero.ui.chat.MsgContentActivity;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.live.LiveMainActivity;

import app.album.ContentPathResolver;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.io.File;

public class PhotoWithCamerActivity
        extends BaseFragmentActivity {
    /**
     * Static, so every instance shares it and it keeps its value between launches;
     * finishWithResult reads it to choose the class named on the result intent.
     */
    public static int targetType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the capture started by the earlier instance is not
        // launched again; its result still arrives through onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        try {

            String imgPath = getIntent().getStringExtra("imgPath");
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra("output", FileProvider.getUriForFile(this,
                        new StringBuilder().append(getPackageName()).append(".fileprovider").toString(),
                        new File(imgPath)));
                intent.setFlags(3);
            } else {
                intent.putExtra("output", Uri.fromFile(new File(imgPath)));
            }
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, 3020);
        } catch (Exception e) {
            e.printStackTrace();

            // The activity is finished on this path without a result.
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_carmear_fail));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 3020) {

                // Read again from the launching intent, so the same extra that named the capture
                // target names the file to copy.
                String imgPath = getIntent().getStringExtra("imgPath");

                // Each callback receives the activity as a parameter. The dialog is shown before
                // the copy, the copy runs in the background, and its returned string becomes the
                // result path.
                WeakAsyncTask.factory.<PhotoWithCamerActivity, String>start(this).onPreExecute(mActivity -> {
                    onCaptureCancelled(mActivity);

                }).doInBackground(mActivity -> {
                    return compressImage(imgPath, mActivity);
                }).onPostExecute((mActivity, msg) -> {
                    finishWithResult(mActivity, msg);

                }).execute();


            } else {
                AppLog.getInstance().logDebug("其它情况拍照结束。。。。。");
                finish();
            }

        } else {
            AppLog.getInstance().logDebug("拍照结束。。。。。");
            finish();
        }
    }


    private static void onCaptureCancelled(PhotoWithCamerActivity activity) {
        activity.showLoadingDialog(null);
    }

    /**
     * Runs on the background thread; the string copyPathToCache returns is passed unchanged to
     * onPostExecute.
     */
    private static String compressImage(final String path, final PhotoWithCamerActivity activity) {
        String msg = ContentPathResolver.getInstance().copyPathToCache(path, true);
        return msg;
    }

    /**
     * Skips the dialog, the result and finish entirely if the activity is already finishing or
     * destroyed when the copy ends.
     */
    private void finishWithResult(PhotoWithCamerActivity activity, String msg) {

        if (!activity.isFinishing() && !activity.destroyed) {
            activity.dismissLoadingDialog();
            Intent intent = null;
            // targetType 0 and 3 both name LiveMainActivity, 1 names MsgContentActivity and 2
            // names AlbumHomeActivity. Any other value leaves intent null, so no result is set,
            // but the activity still finishes. The class on a result intent does not choose the
            // receiver; the result goes to whichever activity started this one for a result.
            if (targetType == 0) {
                intent = new Intent(PhotoWithCamerActivity.this, LiveMainActivity.class);
            } else if (targetType == 1) {
                intent = new Intent(PhotoWithCamerActivity.this, MsgContentActivity.class);
            } else if (targetType == 2) {
                intent = new Intent(PhotoWithCamerActivity.this, AlbumHomeActivity.class);

            } else if (targetType == 3) {

                intent = new Intent(PhotoWithCamerActivity.this, LiveMainActivity.class);

            }

            if (intent != null) {
                intent.putExtra("imgPath", msg);
                activity.setResult(RESULT_OK, intent);
            }

            activity.finish();
        }
    }

}
