/*
 * Preview-and-set screen: it shows the image named by the "imagePath" extra in a PhotoDraweeView
 * through Fresco. When the title bar's right button is tapped, it uploads the image as the current
 * user's talent-space background. The upload runs as a WeakAsyncTask chain behind a loading
 * dialog. Success returns the path to the caller under "crop_image" with RESULT_OK; failure shows
 * a toast and keeps the screen open. A missing file finishes the screen during onCreate.
 */
package com.app.hero.ui.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.photodraweeview.PhotoDraweeView;

import app.download2.AccountDbManager;

import app.album.ContentPathResolver;

import api.SocialApi;

import app.emoji.bean.RawResponse;

import com.facebook.drawee.controller.BaseControllerListener;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import app.error.NetworkException;

import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;

import app.task.WeakAsyncTask;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

public class PhotoPreviewActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Codes written to Message.what by doUpload and read back by handleUploadResult.
     */
    private final int MSG_SUCCESS = 1, MSG_FAILURE = 2;
    private PhotoDraweeView previewView = null;
    private String imagePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image pipeline is set up before the layout, whose photo view needs it when inflated.
        Fresco.initialize(this);
        setContentView(R.layout.preview_photo_activity_layout);
        initTitleBar();

        imagePath = getIntent().getStringExtra("imagePath");
        loadPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        /**
         *  title text
         */
        TextView tv = (TextView) findViewById(R.id.titleTV);
        tv.setText("预览");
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
        tv.setText("设置");
    }

    private void loadPreview() {
        previewView = (PhotoDraweeView) findViewById(R.id.preview_Iv);
        if (DataCacheUtil.INSTANCE.fileExists(imagePath)) {
            // A non-GIF image is replaced by a cached copy, and imagePath now names that copy,
            // which is also what gets uploaded; a GIF is shown and uploaded from its original
            // path.
            if (!AppUtils.isGifFile(imagePath)) imagePath = ContentPathResolver.getInstance().copyPathToCache(imagePath, false);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setUri(Uri.fromFile(new File(imagePath)));
            // Passing the old controller lets Fresco reuse it instead of always building a fresh
            // one.
            builder.setOldController(previewView.getController());
            builder.setAutoPlayAnimations(true);
            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Once the final image is set, its width and height are passed to previewView;
                    // a null imageInfo or an already cleared view is skipped.
                    if (imageInfo != null && previewView != null) {
                        previewView.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            });
            previewView.setController(builder.build());
        } else {
            finish();
        }
    }

    /**
     * Runs in the task's async step. A response with code 0 yields MSG_SUCCESS carrying requestId,
     * and any other code yields MSG_FAILURE carrying the server message. A null response or a
     * NetworkException yields MSG_FAILURE with a null obj.
     */
    private Message doUpload() {
        Message msg = Message.obtain();
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        try {
            RawResponse rlt = SocialApi.getInstance().uploadTalentSpaceBg(userId, imagePath);
            if (rlt != null) {
                if (rlt.code == 0) {
                    msg.what = MSG_SUCCESS;
                    msg.obj = rlt.requestId;
                }else {
                    msg.what = MSG_FAILURE;
                    msg.obj = rlt.message;
                }
            } else {
                msg.what = MSG_FAILURE;
            }
        } catch (NetworkException e) {
            msg.what = MSG_FAILURE;
        }
        return msg;
    }


    /**
     * A null msg is ignored. On failure, a null or blank message falls back to the generic
     * upload-failed text, so the toast is never empty.
     */
    private void handleUploadResult(Message msg) {
        if (msg == null) return;
        if (msg.what == MSG_SUCCESS) {
            Intent intent = new Intent();
            intent.putExtra("crop_image", imagePath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (msg.what == MSG_FAILURE) {
            String errMsg = (String) msg.obj;
            if (errMsg == null || errMsg.trim().length() == 0) errMsg = "上传失败";
            ToastDialogHelper.showFailToast(errMsg);
        }
    }

    public static void start(Activity activity, String path, int requestId) {
        Intent i = new Intent(activity, PhotoPreviewActivity.class);
        i.putExtra("imagePath", path);
        activity.startActivityForResult(i, requestId);
    }

    private static void prepareUpload(PhotoPreviewActivity activity) {
        // No cancel callback is given here, unlike the crop screen's task.
        activity.showLoadingDialog(null);
    }

    private static Message uploadTask(PhotoPreviewActivity activity) {
        return activity.doUpload();
    }

    private static void handleResultMessage(PhotoPreviewActivity activity, Message msg) {
        // Skips the result once the activity is finishing or destroyed, so no result is set and no
        // toast is shown on a dead screen.
        do {
            if (activity.isFinishing()) break;
            if (activity.destroyed) break;
            activity.dismissLoadingDialog();
            activity.handleUploadResult(msg);
        }while (false);
    }

    @Override
    public void onClick(View v) {
        // Only the right title button uploads; other clicks that reach this listener are ignored.
        if (v.getId() == R.id.topRightLayout) {
            // The size limit comes from preferences and defaults to 5*1024*1024 = 5,242,880 bytes.
            // A file the check reports as at least that size is rejected with a toast before any
            // upload starts.
            long maxSize = PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_TALENTSPACE_BG_SIZE), 5*1024*1024);
            if (imagePath != null && SongFileUtils.isFileAtLeast(maxSize, imagePath)) {
                ToastDialogHelper.showFailToast("图片太大，请重新选择！");
                return;
            }
            WeakAsyncTask.TaskChain.<PhotoPreviewActivity, Message>with(this)
                    .setPreExecute(activity -> prepareUpload(activity))
                    .setAsyncExec(activity -> uploadTask(activity))
                    .setDoneCallback((activity, result) -> handleResultMessage(activity, result))
                    .start();
        }
    }
}
