/*
 * Shows full-screen photos from a list of BannerConfig items passed in the intent, starting at the
 * position extra. A SmoothImageView first animates the tapped thumbnail in from its screen
 * rectangle; when that transform reports mode 1 the content view is swapped for a ViewPager of
 * prebuilt PhotoViews. Back or a tap then animates out or fades away. For the selected photo a
 * button can download the full image into the local chat image path, and at 100% the photo is
 * reloaded from that file. A long press offers saving the photo through AlbumManager on a
 * background task.
 */
package com.app.hero.ui.live;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.album.AlbumManager;
import app.imagecache.ImageCache;
import app.chat.note.ImagePagerAdapter;
import app.download.FileDownloader;
import app.download2.AccountDbManager;
import app.download2.DownloadListener;
import app.emoji.bean.ScanOptions;
import app.error.NetworkException;
import app.gift2.BannerConfig;
import app.image.ImageLoader;
import app.live2.LiveRoomManager;
import app.task.WeakAsyncTask;
import uk.co.senab.photoview.PhotoViewAttacher;
import app.touch.ResourceHelper;
import uk.co.senab.photoview.PhotoView;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosListDialog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.PrefsHelper;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.SmoothImageView;
import com.app.hero.ui.chat.photos.tools.ViewPagerFixed;
import com.app.hero.ui.context.BaseFragmentActivity;

import java.util.ArrayList;

public class LivePrivateChatPhotoActivity extends BaseFragmentActivity {
    /**
     * Static flag that is false while this screen exists and set back to true in onDestroy.
     */
    public static boolean isVisibleToUser = true;
    private ArrayList<BannerConfig> photoList;
    private int currentIndex;
    private final int STATE_ENTER = 1;
    private final int STATE_SAVE = 2;
    private final int STATE_EXIT = 3;
    /**
     * 0 means the exit runs through the SmoothImageView transform, so onPause disables the window
     * animation; 1 means a plain finish using the animations set in onBackPressed.
     */
    private int exitState = 0;
    private SmoothImageView smoothImageView = null;
    private ArrayList<View> pageViews = null;
    private TextView indexInfoView = null;
    private FileDownloader imageDownloader = null;
    /**
     * Full-image URL of the selected photo; download callbacks check it so progress from an
     * earlier photo's download is ignored.
     */
    private String currentImageUrl = null;
    /**
     * Size used to turn progress into a percentage. It is reset to 0 for each selected photo,
     * filled from the total passed to onDownloadFailed, and progress shows only once it is
     * positive.
     */
    private int totalBytes = 0;
    /**
     * Set when the entry transform ends; onBackPressed does nothing until then.
     */
    private boolean transformDone = false;
    private AlbumManager photoSaver = null;
    /**
     * True when the full image exists on disk, or has just finished downloading; loadPhoto and
     * savePhoto then use item.tag and the local file instead of the network image.
     */
    private boolean useLocalCache = false;
    /**
     * Current user id, combined with item.tag to build the local chat image path.
     */
    private String userToken = null;

    /**
     * Refreshes the full-image button and index label for the selected photo. It runs on each page
     * change and looks up views by id, so the gallery layout must already be set.
     */
    private void updateHdButton(BannerConfig item) {
        final Button hdBtn = (Button) findViewById(R.id.id_hd_img_get_btn);
        // An item with height 1 never gets the button, and loadPhoto shows such items through
        // ImageCache.
        if (item.height == 1) {
            hdBtn.setVisibility(View.GONE);
        } else {
            hdBtn.setText("查看原图");
            // The full-image URL is a stored prefix plus item.tag. Resetting totalBytes makes
            // progress wait for a fresh total for this photo.
            this.currentImageUrl = PrefsHelper.getStringPref("CHAT_REC_PHOTO_HEADER_URL", "") + item.tag;
            this.totalBytes = 0;
            if (this.currentImageUrl != null && this.currentImageUrl.trim().length() > 0) {
                final String filePath = AppUtils.getChatImagePath(item.tag, userToken);
                // If the file is already on disk the button is hidden and later loads use the
                // local copy.
                if (DataCacheUtil.INSTANCE.fileExists(filePath)) {
                    hdBtn.setVisibility(View.GONE);
                    this.useLocalCache = true;
                } else {
                    hdBtn.setVisibility(View.VISIBLE);
                    this.useLocalCache = false;
                }
                // A new click listener is set for each selected photo so it captures that photo's
                // filePath, while the downloader and its listener are created once and shared.
                hdBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null == imageDownloader) {
                            imageDownloader = new FileDownloader(new DownloadListener() {
                                @Override
                                public void onDownloadComplete(String url, int songKey) {
                                }

                                @Override
                                public void onDownloadCancel(String url) {
                                }

                                @Override
                                public void onDownloadProgress(String url, int total) {
                                }

                                @Override
                                public void onDownloadFailed(String url, int total) {
                                    // Only the first total for the current URL is kept; later
                                    // calls leave it unchanged.
                                    if (currentImageUrl != null && totalBytes == 0 && currentImageUrl.contains(url)) {
                                        totalBytes = total;
                                    }
                                }

                                @Override
                                public void onDownloadStart(String url, int songKey) {
                                }

                                @Override
                                public void onSongStateChanged(String url, int current) {
                                    // Example: totalBytes 2000 and current 500 give 0.25, shown as
                                    // 25% padded with six spaces on each side. A current of 2000
                                    // or more is clamped to 1 and handled as finished.
                                    if (totalBytes > 0 && currentImageUrl != null && currentImageUrl.contains(url)) {
                                        float percent = (float) current / totalBytes;
                                        percent = percent >= 1 ? 1 : percent;
                                        final String percentText = "      " + ((int) (percent * 100)) + "%      ";
                                        if (photoList != null && currentIndex < photoList.size()) {
                                            BannerConfig item = photoList.get(currentIndex);
                                            final Button hdBtn = (Button) LivePrivateChatPhotoActivity.this.findViewById(R.id.id_hd_img_get_btn);
                                            if (item != null && hdBtn != null) {
                                                if (percent >= 1) {
                                                    // At 100% the finish path reloads the photo from
                                                    // disk instead of updating the text.
                                                    onSongRemoved(url);
                                                } else {
                                                    LivePrivateChatPhotoActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hdBtn.setText(percentText);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onSongUpdated(String url, int songKey) {
                                }

                                @Override
                                public void onSongRemoved(String url) {
                                    // Same guard as the progress callback, so a finished download
                                    // for a photo that is no longer selected changes nothing.
                                    if (totalBytes > 0 && currentImageUrl != null && currentImageUrl.contains(url)
                                            && photoList != null && currentIndex < photoList.size()) {
                                        BannerConfig item = photoList.get(currentIndex);
                                        Button hdBtn = (Button) LivePrivateChatPhotoActivity.this.findViewById(R.id.id_hd_img_get_btn);
                                        // Set before loadPhoto so both the pager page and the
                                        // SmoothImageView load the downloaded file, and the exit
                                        // transform then shows the full image too.
                                        useLocalCache = true;
                                        if (pageViews != null && currentIndex < pageViews.size()) {
                                            ImageView imageView = (ImageView) pageViews.get(currentIndex);
                                            loadPhoto(item, imageView);
                                        }
                                        loadPhoto(item, smoothImageView);
                                        if (hdBtn != null) {
                                            useLocalCache = true;
                                            hdBtn.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            });
                        } else {
                            // On later clicks an unfinished earlier download is deleted before the
                            // next one starts.
                            imageDownloader.deleteIfUnfinished();
                        }
                        try {
                            imageDownloader.startDownload(currentImageUrl, currentImageUrl, filePath, totalBytes);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                hdBtn.setVisibility(View.GONE);
            }
        }
        // Example: the third of five photos shows 3/5; with one photo the label is empty.
        if (photoList != null && photoList.size() > 1) {
            indexInfoView.setText((currentIndex + 1) + "/" + photoList.size());
        } else {
            indexInfoView.setText("");
        }
    }

    /**
     * Runs in the background step of the save task and reports through msg.what: 1 when
     * saveAlbumCover returns 0, 2 for any other code, 3 on NetworkException.
     */
    private Message savePhoto(BannerConfig item) {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (photoSaver == null) {
            photoSaver = new AlbumManager();
        }
        String userId = AccountDbManager.getInstance().getCurrentUserId();
        String imageUrl = item.color;
        String fileName = item.desc;
        // After a full-image download item.tag is used as the file name, and item.color already
        // holds the local path written by loadPhoto.
        if (useLocalCache) {
            fileName = item.tag;
        }
        try {
            int code = photoSaver.saveAlbumCover(userId, imageUrl, fileName, this);
            if (code == 0) {
                msg.what = 1;
            } else {
                msg.what = 2;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 3;
        }
        return msg;
    }

    /**
     * Single save entry with id 1; the listener in showLongPressMenu saves only when it receives
     * 1.
     */
    private ArrayList<ScanOptions> buildMenuItems() {
        ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
        items.add(new ScanOptions(1, "保存到手机"));
        return items;
    }

    /**
     * Replaces the SmoothImageView with the gallery layout once the entry transform ends.
     * indexInfoView must be assigned before updateHdButton, which writes the index label.
     */
    private void initGallery() {
        setContentView(R.layout.chat_photos_img_detail_gallery);
        ResourceHelper.init(this);
        final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.id_top_ly);
        topLayout.setVisibility(View.GONE);
        final RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.GONE);
        indexInfoView = (TextView) findViewById(R.id.id_img_curr_index_info);
        indexInfoView.setVisibility(View.VISIBLE);
        if (photoList != null && currentIndex < photoList.size()) {
            BannerConfig item = photoList.get(currentIndex);
            updateHdButton(item);
        }
        ViewPagerFixed viewPager = (ViewPagerFixed) findViewById(R.id.gallery01);
        Resources resources = this.getResources();
        // The page gap is a dimension resource looked up by name through ResourceHelper,
        // initialised above.
        int pageMarginId = ResourceHelper.getResId("chat_photos_img_detail_ui_10_dip");
        int pageMargin = resources.getDimensionPixelOffset(pageMarginId);
        // Pages are the PhotoViews built in onCreate in list order, so currentIndex selects the
        // same photo in pageViews and photoList.
        viewPager.setAdapter(new ImagePagerAdapter(pageViews));
        viewPager.setPageMargin(pageMargin);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Keeps currentIndex in step with the pager; savePhoto, the download callbacks and
                // onBackPressed all read it.
                currentIndex = index;
                if (photoList != null && currentIndex < photoList.size()) {
                    BannerConfig item = photoList.get(currentIndex);
                    updateHdButton(item);
                }
            }
        });
    }

    /**
     * Builds one zoomable page per photo in call order; a tap leaves through onBackPressed and a
     * long press opens the save menu.
     */
    private void addPageView(final BannerConfig item, int index) {
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        PhotoView imageView = new PhotoView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadPhoto(item, imageView);
        pageViews.add(imageView);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                LivePrivateChatPhotoActivity.this.onBackPressed();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showLongPressMenu();
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }

    /**
     * Normally item.color is the image address and item.desc is passed to ImageLoader. With
     * useLocalCache the local path built from item.tag replaces it, is written back into
     * item.color, and the item is passed to LiveRoomManager.addDanmaku. Height-1 items go through
     * ImageCache, others through ImageLoader with a placeholder.
     */
    private void loadPhoto(final BannerConfig item, ImageView imageView) {
        String imageUrl = item.color;
        String displayValue = item.desc;
        if (this.useLocalCache) {
            displayValue = item.tag;
            imageUrl = AppUtils.getChatImagePath(displayValue, userToken);
            // Writing the path back makes later loads and savePhoto use the local file for this
            // item.
            item.color = imageUrl;
            LiveRoomManager.getInstance().addDanmaku(item);
        }
        boolean useCache = item.height == 1;
        if (useCache) {
            if (imageUrl != null) {
                ImageCache.getInstance().display(imageUrl, imageView);
            }
        } else {
            ImageLoader.Companion.load(imageView, imageUrl, displayValue, R.drawable.chat_photos_pictures_no);
        }
    }

    /**
     * Done step of the save task: the dialog shown by prepareSave is dismissed before the result
     * toast.
     */
    private static void onSaveResult(LivePrivateChatPhotoActivity activity, Message msg) {
        activity.dismissLoadingDialog();
        activity.showSaveToast(msg);
    }

    /**
     * Only results 1 and 2 show a toast; a result of 3 just closes the dialog.
     */
    private void showSaveToast(Message result) {
        if (result == null) {
            return;
        }
        if (result.what == 1) {
            ToastDialogHelper.showSuccessToast("保存成功");
        } else if (result.what == 2) {
            ToastDialogHelper.showFailToast("保存失败");
        }
    }

    private void saveCurrentPhoto() {
        try {
            if (photoList != null) {
                BannerConfig item = photoList.get(currentIndex);
                if (item != null) {
                    // The loading dialog opens in the pre step, savePhoto runs in the background
                    // step with the item taken at click time, and onSaveResult receives its
                    // Message.
                    WeakAsyncTask.factory.<LivePrivateChatPhotoActivity, Message>create(this).setPreExecute(LivePrivateChatPhotoActivity::prepareSave).setAsyncExec(activity2 ->
                            savePhotoFor(item, activity2)).setDoneCallback(LivePrivateChatPhotoActivity::onSaveResult).start();
                }
            }
        } catch (Exception e) {
        }
    }

    private static void prepareSave(LivePrivateChatPhotoActivity activity) {
        activity.showLoadingDialog(null);
    }

    private static Message savePhotoFor(BannerConfig config, LivePrivateChatPhotoActivity activity) {
        return activity.savePhoto(config);
    }

    private void showLongPressMenu() {
        IndexSelectListener listener = new IndexSelectListener() {
            @Override
            public void onIndexSelected(int position) {
                if (position == 1) {
                    saveCurrentPhoto();
                }
            }
        };
        IosListDialog dialog = new IosListDialog(this, listener);
        dialog.setItems(buildMenuItems());
        dialog.show();
    }

    /**
     * Any unfinished full-image download is deleted first. Leaving from the photo that was opened
     * animates back into the thumbnail rectangle, and onTransform mode 2 then finishes; from any
     * other photo the screen finishes with fade animations, since the rectangle belongs to the
     * opening photo.
     */
    @Override
    public void onBackPressed() {
        if (transformDone) {
            if (imageDownloader != null) {
                imageDownloader.deleteIfUnfinished();
            }
            // Animate back to the original thumbnail only when still on the opening photo
            if (getIntent().getIntExtra("position", 0) == currentIndex) {
                exitState = 0;
                // The gallery is replaced by the SmoothImageView, which already shows this photo
                // through loadPhoto, so transformOut has an image to animate.
                setContentView(smoothImageView);
                smoothImageView.transformOut();
            } else {
                exitState = 1;
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.anim_exit_album);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current user id is the token used in local chat image paths.
        this.userToken = AccountDbManager.getInstance().getCurrentUserId();
        isVisibleToUser = false;
        photoList = (ArrayList<BannerConfig>) getIntent().getSerializableExtra("images");
        currentIndex = getIntent().getIntExtra("position", 0);
        // Position and size of the tapped thumbnail; SmoothImageView starts and ends its transform
        // in this rectangle.
        int locationX = getIntent().getIntExtra("locationX", 0);
        int locationY = getIntent().getIntExtra("locationY", 0);
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        smoothImageView = new SmoothImageView(this);
        smoothImageView.setOriginalInfo(width, height, locationX, locationY);
        smoothImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        smoothImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        smoothImageView.setVisibility(View.VISIBLE);
        setContentView(smoothImageView);
        // Pages and the entry image are built only when the start position lies inside the list.
        if (photoList != null && currentIndex < photoList.size()) {
            for (int i = 0; i < photoList.size(); i++) {
                addPageView(photoList.get(i), i);
            }
            BannerConfig item = photoList.get(currentIndex);
            loadPhoto(item, smoothImageView);
        }
        smoothImageView.setOnTransformListener(new SmoothImageView.OnTransformListener() {
            @Override
            public void onTransform(int mode) {
                // Mode 1 ends the entry animation and builds the gallery; mode 2 ends the exit
                // animation from onBackPressed and closes the screen.
                if (mode == 1) {
                    transformDone = true;
                    initGallery();
                } else if (mode == 2) {
                    finish();
                }
            }
        });
        smoothImageView.transformIn();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the gallery pager's views through AppUtils.unbindLayout.
        AppUtils.unbindLayout(findViewById(R.id.gallery01));
        isVisibleToUser = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a transformOut exit the image has already animated away, so the window's closing
        // animation is turned off; with exitState 1 the animations from onBackPressed stay.
        if (this.isFinishing() && exitState == 0) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch release that reaches the activity itself starts the same exit as back.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onBackPressed();
        }
        return super.onTouchEvent(event);
    }
}
