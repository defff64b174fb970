/*
 * Shows an album picture full screen with an animated zoom from the on-screen rectangle the caller
 * passed in, and zooms it back out on back press or touch. onCreate builds a SmoothImageView as
 * the whole content, gives it the source position and size from the Intent, shows any cached local
 * file at once, then starts the zoom-in. The transform listener ties the steps together: when the
 * zoom-in ends (mode 1) it loads the image again from the artist-name value or its local path and
 * enables exit, and when the zoom-out ends (mode 2) it finishes the activity.
 */
package com.app.hero.ui.talentspace;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.SmoothImageView;
import com.app.hero.ui.context.BaseFragmentActivity;

import app.download.FileDownloader;

import app.export.model.ExportSongInfo;

import app.image.ImageLoader;

import app.util2.AppUtils;
import app.util2.DataCacheUtil;

public class TalentProfilePictureActivity extends BaseFragmentActivity {
    private ExportSongInfo album;
    private int exitState = 0;
    private SmoothImageView imageView = null;

    private FileDownloader backPressHandler = null;
    private boolean isTransformedIn = false;
    private boolean isExiting = false;

    /**
     * Static flag other code can read: false from onCreate until onDestroy of an instance.
     */
    public static boolean activityClosed = true;

    /**
     * Tries two cached files in order, the album path derived from the artist name and then the
     * image path derived from the album name; if neither exists nothing is loaded here, and the
     * load in the transform listener is the only one.
     */
    public void loadImage(boolean delaySet) {
        if(album == null) {
            return;
        }

        String songName = album.getAlbumName();
        String artistName = album.getArtistName();

        DataCacheUtil optInst = DataCacheUtil.INSTANCE;
        String localFileAlt = optInst.getAppImagePath(songName);
        String url = optInst.getAlbumPathByUrl(artistName, false);
        if (optInst.fileExists(url)) {
            ImageLoader.loadLocalFile(imageView, url);
            return;
        }
        if (optInst.fileExists(localFileAlt)) {
            ImageLoader.loadLocalFile(imageView, localFileAlt);
            return;
        }
    }

    /**
     * Back does nothing until the zoom-in has finished, and super is not called, so the activity
     * closes only once transformOut reports mode 2.
     */
    public void onBackPressed() {
        if (isTransformedIn) {
            if (backPressHandler != null) {
                backPressHandler.deleteIfUnfinished();
            }
            exitState = 0;
            isExiting = true;
            imageView.transformOut();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        activityClosed = false;

        album = (ExportSongInfo) getIntent().getSerializableExtra("album");

        // Missing position or size extras default to 0.
        int locationX = getIntent().getIntExtra("locationX", 0);
        int locationY = getIntent().getIntExtra("locationY", 0);

        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        imageView = new SmoothImageView(this);
        imageView.setOriginalInfo(width, height, locationX, locationY);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        imageView.setLayoutParams(p);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(View.VISIBLE);
        setContentView(imageView);
        loadImage(false);
        imageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
            @Override
            public void onTransform(int mode) {
                if (mode == 1) {
                    isTransformedIn = true;
                    if(album != null) {
                        String artist = album.getArtistName();
                        String local = DataCacheUtil.INSTANCE.getAlbumPathByUrl(artist, false);
                        ImageLoader.loadUrlOrPath(imageView, artist, local);
                    }
                } else if (mode == 2) {
                    finish();
                }
            }
        });
        imageView.transformIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.gallery01));
        activityClosed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing with exitState 0 turns off the system exit animation, since the zoom-out has
        // already played.
        if (isFinishing() && exitState == 0) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any finger lift closes the picture the same way back does.
            onBackPressed();
        }
        return super.onTouchEvent(event);
    }
}
