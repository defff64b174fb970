/*
 * Shows a full-screen, swipeable browser of album pictures that zooms in from the thumbnail
 * rectangle the caller passed and zooms back out on exit. onCreate reads the list, the start
 * index, the rectangles and the flags from the intent, builds the ViewPager and the optional
 * thumbnail Gallery, then starts the SmoothImageView zoom-in; onTransform swaps the animated view
 * for the pager once the zoom ends. The Gallery and the pager share currentPosition, but while the
 * add button is shown the gallery index runs one ahead of the list and pager index. Uploads and
 * deletions run off the UI thread through WeakAsyncTask and return a Message whose what code
 * handleResult turns into toasts, list edits and rebuilt adapters. After a deletion, the edited
 * list is handed back to the caller through setResult.
 */
package com.app.hero.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import album.HorizontalAlbumAdapter;
import album.PhotoPagerAdapter;

import app.album.AlbumManager;
import app.album.AlbumNavigator;
import app.album.ContentPathResolver;
import app.download2.AccountDbManager;
import app.download2.ImagePicker;
import app.error.NetworkException;
import app.error2.ServerErrorHandler;
import app.export.model.ExportSongInfo;
import app.overlay.PlayerManager;
import app.room.callback.PlayerStateListener;
import app.task.WeakAsyncTask;
import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageLoader;
import app.util2.ToastDialogHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.SmoothImageView;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyViewPager;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements the pager, gesture, touch, animation, adapter and transform callbacks itself, so
 * every listener registered in the init methods is this same instance.
 */
public class AlbumPictureBrowserActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener, PhotoPagerAdapter.PhotoPagerCallback,
        View.OnTouchListener, Animation.AnimationListener, HorizontalAlbumAdapter.DeleteListener, PlayerStateListener,
        SmoothImageView.OnTransformListener, PhotoPagerAdapter.PhotoTapListener {
    /**
     * Result codes carried in Message.what to handleResult: CODE_NONE, CODE_ZERO, CODE_ONE and
     * CODE_TWO come from checkPictureStatus, while CODE_FOUR, CODE_FIVE and CODE_SIX come from
     * parseUploadResult.
     */
    private final int CODE_NONE = -1;
    private final int CODE_ZERO = 0;
    private final int CODE_ONE = 1;
    private final int CODE_TWO = 2;
    private final int CODE_FOUR = 4;
    private final int CODE_FIVE = 5;
    private final int CODE_SIX = 6;
    /**
     * Request code passed to the image picker and matched in onActivityResult to start an upload.
     */
    private final int PICK_REQUEST_CODE = 3021;
    /**
     * Back presses closer together than this are dropped in onBackPressed, so a double press
     * starts only one zoom-out.
     */
    private final long CLICK_INTERVAL_MS = 300;

    /**
     * List index of the picture opened first; it selects the first pager page, the zoom-in image
     * and the first gallery selection, which is shifted by one when the add button shows.
     */
    private int startPosition = 0;
    private ArrayList<ExportSongInfo> albumList = null;
    /**
     * Screen rectangles of the caller's thumbnails, indexed like albumList, used as the start and
     * end of the zoom animation.
     */
    private ArrayList<Rect> rectList = null;
    private AlbumNavigator fileHelper = null;
    private AlbumManager uploadChecker = null;
    /**
     * Selection in gallery coordinates: it equals the list index without the add button and the
     * list index plus one with it; toListIndex converts it back.
     */
    private int currentPosition = 0;

    private RelativeLayout browseLayout = null;
    private LinearLayout progressLayout = null;
    private MyViewPager viewPager = null;
    private ImageView defaultImage = null;
    /**
     * Checked in onPause; while it is 0, a finishing activity runs no window transition.
     */
    private int transitionMode = 0;
    private SmoothImageView smoothImageView = null;
    private PhotoPagerAdapter pagerAdapter = null;
    private HorizontalAlbumAdapter galleryAdapter = null;
    private Gallery gallery = null;
    private Button arrowButton = null;
    private LinearLayout galleryLayout = null;
    private LinearLayout indicatorLayout = null;
    private Animation showAnimation = null;
    private Animation hideAnimation = null;
    private GestureDetector gestureDetector = null;
    /**
     * Set once the zoom-in ends; until then onBackPressed only records the time of the press.
     */
    private boolean canExit = false;
    /**
     * Read from the intent; when true, the gallery starts with the add button as its first item.
     */
    private boolean includesSelf = true;
    /**
     * Derived by updateDeleteFlag from the selected state of the first one or two pictures; read
     * when the add button in the gallery is tapped.
     */
    private boolean canDelete = false;
    /**
     * Set after a successful delete so returnUpdatedAlbum hands the edited list back.
     */
    private boolean albumChanged = false;
    /**
     * Type 2 hides both the gallery and the dots and uses the app image path, type 1 shows the
     * gallery, and any other value shows the dot bar, whose dots are built only for type 3.
     */
    private int albumType = 1;
    private String recordId = null;
    private ImageLoader imageLoader = null;
    /**
     * Time of the last back press that was accepted.
     */
    private long lastBackTime = 0;

    /**
     * Runs on the worker thread. It passes the current user id and the picked file path to
     * fileHelper.getAlbumPhotoUrl and splits the reply on '|'. Status "0" copies the picked file
     * into the album cache and returns CODE_FIVE with a new ExportSongInfo. An empty reply or any
     * other status gives CODE_SIX. An exception gives CODE_FOUR if ServerErrorHandler handles it;
     * otherwise the method returns null, which handleResult ignores.
     */
    private Message parseUploadResult(String jsonData) {
        Message message = Message.obtain();
        // -1000 matches no case in handleResult, so a message left with this code only hides the
        // progress layout.
        message.what = -1000;
        try {
            String[] arInfo = null;
            String urlInfo = fileHelper.getAlbumPhotoUrl(AccountDbManager.getInstance().getCurrentUserId(), jsonData);
            if (urlInfo != null && urlInfo.length() > 0) {
                // fields are separated by '|', the first one is the status code
                arInfo = urlInfo.split("\\|");
                // Fields 1 to 3 become the song, album and artist names; a reply with fewer than
                // four fields throws inside the try and ends in the catch.
                if (arInfo[0].trim().equals("0")) {
                    // The cached copy is named after field 1, the same value that is stored as the
                    // song name.
                    String artistImgPath = DataCacheUtil.INSTANCE.getAlbumPath(arInfo[1], false);
                    DataCacheUtil.INSTANCE.copyFile(jsonData, artistImgPath);
                    ExportSongInfo songInfo = new ExportSongInfo();
                    songInfo.setSongName(arInfo[1]);
                    songInfo.setAlbumName(arInfo[2]);
                    songInfo.setArtistName(arInfo[3]);
                    // handleResult adds the new picture to the list on the UI thread.
                    message.obj = songInfo;
                    message.what = CODE_FIVE;
                } else {
                    message.what = CODE_SIX;
                }
            } else {
                message.what = CODE_SIX;
            }
        } catch (Exception ex) {
            boolean isHandled = ServerErrorHandler.getInstance().handleErrorMessage(
                    ex.getMessage(), false);
            if (isHandled) {
                message.what = CODE_FOUR;
            } else {
                message = null;
            }
        }
        return message;
    }

    /**
     * Converts currentPosition from gallery coordinates to a list and pager index: with the add
     * button shown, gallery item 3 is list item 2. On the add button itself the result is -1,
     * which prepareZoomIn skips.
     */
    private int toListIndex() {
        if (galleryAdapter != null && galleryAdapter.isShowAddButton()) {
            return currentPosition - 1;
        }
        return currentPosition;
    }

    /**
     * Type 2 resolves the image through the app image path; every other type resolves it through
     * the album cache path for the URL.
     */
    private String toDisplayUrl(String originalUrl) {
        if (albumType == 2) {
            return DataCacheUtil.INSTANCE.getAppImagePath(originalUrl);
        }
        return DataCacheUtil.INSTANCE.getAlbumPathByUrl(originalUrl, true);
    }

    /**
     * Hides the add button and moves the selection back one, so the same picture stays selected
     * now that the gallery has lost its leading item; nextItem reverses this.
     */
    private void moveToPreviousItem() {
        galleryAdapter.setShowAddButton(false);
        galleryAdapter.setItems(albumList);
        galleryAdapter.setSelectedIndex(--currentPosition);
    }

    /**
     * Only starts the slide-out; the gallery becomes GONE in onAnimationEnd once hideAnimation
     * finishes.
     */
    private void hideGallery() {
        if (gallery != null && galleryLayout != null && gallery.getVisibility() == View.VISIBLE) {
            galleryLayout.clearAnimation();
            galleryLayout.startAnimation(hideAnimation);
        }
    }

    /**
     * Runs on the UI thread with the worker's Message, hides the progress layout and acts on what;
     * a null message, such as an unhandled upload error, changes nothing.
     */
    private void handleResult(Message msg) {
        if (msg == null) {
            return;
        }
        progressLayout.setVisibility(View.GONE);
        switch (msg.what) {
            case CODE_NONE:
                ToastDialogHelper.showWarningToast(
                        getResources().getString(R.string.net_error));
                break;
            case CODE_ZERO:
                albumChanged = true;
                ToastDialogHelper.showSuccessToast(
                        getResources().getString(R.string.del_succ));
                // arg1 holds the list index that checkPictureStatus deleted; the pager adapter is
                // rebuilt because its list changed.
                albumList.remove(msg.arg1);
                rebuildAdapters();
                galleryAdapter.setItems(albumList);
                // Keeps the selection on the picture that moved into the deleted slot, converted
                // to gallery coordinates, and steps back one if the deleted picture was the last.
                // Example with the add button: deleting list index 3 leaves 3 pictures, so
                // currentPosition becomes 4, which is above 3, and drops to 3, the last picture.
                if (galleryAdapter.isShowAddButton()) {
                    currentPosition = (msg.arg1 + 1);
                } else {
                    currentPosition = msg.arg1;
                }

                if (galleryAdapter.isShowAddButton()) {
                    if (currentPosition > albumList.size()) {
                        currentPosition -= 1;
                    }
                } else {
                    if (currentPosition >= albumList.size()) {
                        currentPosition -= 1;
                    }
                }

                // An emptied list resets the selection to 0; further down, the list is returned to
                // the caller and the browser closes.
                if (albumList.size() == 0) {
                    currentPosition = 0;
                }

                galleryAdapter.setSelectedIndex(currentPosition);
                // The pager index is the gallery index minus one while the add button leads the
                // gallery.
                if (galleryAdapter.isShowAddButton()) {
                    viewPager.setCurrentItem(currentPosition - 1);
                } else {
                    viewPager.setCurrentItem(currentPosition);
                }

                if (albumList.size() == 0) {
                    returnUpdatedAlbum();
                    finish();
                }
                break;
            case CODE_ONE:
                ToastDialogHelper
                        .showFailToast(getResources().getString(R.string.del_fail));
                break;
            case CODE_TWO:
                ToastDialogHelper.showWarningToast(
                        getResources().getString(R.string.del_no_power));
                break;
            case CODE_FOUR:
                ToastDialogHelper.showWarningToast(
                        getResources().getString(R.string.net_error));
                break;
            case CODE_FIVE:
                // The uploaded picture goes first, so the pager shows page 0 and the gallery
                // selects the first picture, which is item 1 when the add button comes before it.
                if (albumList == null || albumList.size() <= 0) {
                    albumList = new ArrayList<>();
                }
                albumList.add(0, (ExportSongInfo) msg.obj);
                rebuildAdapters();
                viewPager.setCurrentItem(0);
                galleryAdapter.setItems(albumList);
                if (galleryAdapter.isShowAddButton()) {
                    currentPosition = 1;
                } else {
                    currentPosition = 0;
                }

                galleryAdapter.setSelectedIndex(currentPosition);
                ToastDialogHelper.showSuccessToast(
                        getResources().getString(R.string.upload_succ));
                break;
            case CODE_SIX:
                ToastDialogHelper.showFailToast(
                        getResources().getString(R.string.upload_fail));
                break;
        }
    }

    /**
     * canDelete is true when either of the first two pictures, or the only picture, is not
     * selected; it is false when those are all selected or the list is null or empty. Example: two
     * pictures with only the second selected gives true.
     */
    private void updateDeleteFlag() {
        if (albumList != null && albumList.size() > 1) {
            if (!albumList.get(0).isSelected() || !albumList.get(1).isSelected()) {
                canDelete = true;
            } else {
                canDelete = false;
            }
        } else if (albumList != null && albumList.size() > 0) {
            if (!albumList.get(0).isSelected()) {
                canDelete = true;
            } else {
                canDelete = false;
            }
        } else {
            canDelete = false;
        }
    }

    /**
     * Both animations report to this activity, and onAnimationEnd tells them apart by identity.
     */
    private void loadAnimations() {
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_bottom_in_album);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_bottom_out_album);
        showAnimation.setAnimationListener(this);
        hideAnimation.setAnimationListener(this);
    }

    /**
     * Binds the thumbnail gallery to the list and selects the start picture, shifted by one when
     * includesSelf puts the add button first. It returns early once the activity is destroyed,
     * before any listener is set.
     */
    private void initGallery() {
        if (gallery == null) {
            gallery = (Gallery) findViewById(R.id.galleryPic);
        }

        if (galleryAdapter == null) {
            galleryAdapter = new HorizontalAlbumAdapter(gallery);
        }
        if (destroyed) {
            return;
        }

        galleryAdapter.setDeleteListener(this);
        if (includesSelf) {
            galleryAdapter.setShowAddButton(true);
            galleryAdapter.setItems(albumList);
            if (albumList != null && albumList.size() >= 0) {
                currentPosition = startPosition + 1;
                galleryAdapter.setSelectedIndex(currentPosition);
            } else {
                galleryAdapter.notifyDataSetChanged();
            }
        } else {
            galleryAdapter.setShowAddButton(false);
            galleryAdapter.setItems(albumList);
            currentPosition = startPosition;
            galleryAdapter.setSelectedIndex(currentPosition);
        }

        if (gallery != null && galleryAdapter != null) {
            gallery.setAdapter(galleryAdapter);
            if (galleryAdapter.isShowAddButton()) {
                if (albumList != null && albumList.size() > 0) {
                    gallery.setSelection(startPosition + 1);
                }
            } else {
                gallery.setSelection(startPosition);
            }

            if (arrowButton == null) {
                arrowButton = (Button) findViewById(R.id.btnArrow);
            }

            arrowButton.setOnClickListener(this);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (galleryAdapter.isShowAddButton()) {
                        // with the add button shown, the gallery is one item ahead of the pager
                        if (position > 0) {
                            currentPosition = position;
                            galleryAdapter.setSelectedIndex(currentPosition);
                            viewPager.setCurrentItem(currentPosition - 1, false);
                        } else {
                            // Tapping the add button enters edit mode. If canDelete holds and the
                            // gallery was already editable, the picker opens first. In every case
                            // the add button is then hidden and the selection moves back one.
                            if (albumList != null) {
                                if (canDelete) {
                                    if (galleryAdapter.isEditable()) {
                                        choosePhoto();
                                    }
                                    galleryAdapter.setEditable(true);
                                    moveToPreviousItem();
                                } else {
                                    galleryAdapter.setEditable(true);
                                    moveToPreviousItem();
                                }
                            }
                            galleryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Without the add button, the gallery and pager indexes are the same.
                        currentPosition = position;
                        galleryAdapter.setSelectedIndex(currentPosition);
                        viewPager.setCurrentItem(position, false);
                    }
                }
            });
            loadAnimations();
        }
    }

    /**
     * Loads the start picture into the placeholder image, which stays visible until the zoom-in
     * ends, and uses albumType to pick which bottom bar is shown.
     */
    private void initViews() {
        fileHelper = new AlbumNavigator();
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        defaultImage = (ImageView) findViewById(R.id.ivDefaultPic);
        loadPage(defaultImage, startPosition);
        gestureDetector = new GestureDetector(this);
        galleryLayout = (LinearLayout) findViewById(R.id.llGallery);
        indicatorLayout = (LinearLayout) findViewById(R.id.pageIndexLayout);
        if (albumType == 2) {
            galleryLayout.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
        } else if (albumType == 1) {
            galleryLayout.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.GONE);
        } else {
            galleryLayout.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.VISIBLE);
            buildIndicators();
        }
        viewPager = (MyViewPager) findViewById(R.id.vpAlbum);
        gallery = (Gallery) findViewById(R.id.galleryPic);
        arrowButton = (Button) findViewById(R.id.btnArrow);
    }

    private void initPagerAndGallery() {
        initViewPager();
        initGallery();
    }

    /**
     * Computes canDelete first, then looks up the views, then builds the pager and the gallery
     * that bind to them.
     */
    private void initAll() {
        updateDeleteFlag();
        initViews();
        initPagerAndGallery();
    }

    /**
     * Reuses an existing adapter, registers this activity as its tap listener and callback, opens
     * at startPosition without animation, and routes pager touches to the gesture detector.
     */
    private void initViewPager() {
        if (viewPager == null) {
            viewPager = (MyViewPager) findViewById(R.id.vpAlbum);
        }

        if (pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter(this, albumList, albumType);
        }

        pagerAdapter.setTapListener(this);
        pagerAdapter.setSaveCallback(this);
        pagerAdapter.setCallback(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition, false);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
    }

    /**
     * Completion callback of the delete task. It skips a finishing or destroyed activity so that
     * no view is touched after teardown; otherwise it closes the progress dialog and applies the
     * result.
     */
    private static void onDeleteDone(AlbumPictureBrowserActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgressDialog();
        activity.handleResult(msg);
    }

    /**
     * Completion callback of the upload task, handled the same way as a delete.
     */
    private static void onUploadDone(AlbumPictureBrowserActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgressDialog();
        activity.handleResult(msg);
    }

    /**
     * Switches between the animated SmoothImageView and the pager layout, leaving only one of them
     * visible.
     */
    private void setBrowseVisible(boolean visibleBrowser) {
        // when animating we need to hide browser layout, so that layout below
        // will be visible
        if (visibleBrowser) {
            smoothImageView.setVisibility(View.INVISIBLE);
            browseLayout.setVisibility(View.VISIBLE);
        } else {
            smoothImageView.setVisibility(View.VISIBLE);
            browseLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills navigationBarHeight and rawHeight from screenWidth and screenHeight, swapping them in
     * landscape; any other orientation leaves both values as they were. prepareZoomIn and onFling
     * read these two fields.
     */
    private void updateScreenSize() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenAdapter.navigationBarHeight = ScreenAdapter.screenHeight;
            ScreenAdapter.rawHeight = ScreenAdapter.screenWidth;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenAdapter.navigationBarHeight = ScreenAdapter.screenWidth;
            ScreenAdapter.rawHeight = ScreenAdapter.screenHeight;
        }
    }

    /**
     * Acts only after a delete: it sets the edited list and the record id as the OK result for the
     * caller. Otherwise no result is set.
     */
    private void returnUpdatedAlbum() {
        if (albumChanged) {
            Intent intent = new Intent(this, OnlinePlayerActivity.class);
            intent.putExtra("update_album",
                    (Serializable) albumList);
            intent.putExtra("INTENT_RECID", recordId);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Gives SmoothImageView the start or end rectangle of the zoom. This is the thumbnail
     * rectangle of the shown picture when one exists with left or top above 0; otherwise it is a
     * zero-size point at the screen centre, for example 540,960 on a 1080 by 1920 portrait screen.
     * It then shows the animated view over the pager.
     */
    private void prepareZoomIn() {
        int orginalX = ScreenAdapter.navigationBarHeight / 2;
        int orginalY = ScreenAdapter.rawHeight / 2;
        int originWidth = 0;
        int originHeight = 0;

        // On the add button toListIndex returns -1, which the range check skips.
        int listIndex = toListIndex();
        if (listIndex >= 0 && rectList.size() > listIndex) {
            Rect rect = rectList.get(listIndex);
            if (rect != null && (rect.left > 0 || rect.top > 0)) {
                orginalX = rect.left;
                orginalY = rect.top;
                originWidth = rect.width();
                originHeight = rect.height();
            }
        }

        if (smoothImageView != null) {
            smoothImageView.setOriginalInfo(originWidth, originHeight, orginalX, orginalY);
            smoothImageView.setOnTransformListener(this);
            setBrowseVisible(false);
        }
    }

    /**
     * Packs the arguments under the intent keys that onCreate reads; both lists travel as
     * Serializable extras.
     */
    public static void launch(Activity activity, ArrayList<ExportSongInfo> albumList,
                              ArrayList<Rect> rectList, int position, boolean includeMyself, String recordId,
                              int albumType) {
        final Intent intent = new Intent(activity, AlbumPictureBrowserActivity.class);
        intent.putExtra("album_list", albumList);
        intent.putExtra("start_pos", position);
        intent.putExtra("is_have_self", includeMyself);
        intent.putExtra("INTENT_KEY_REC_ID", recordId);
        intent.putExtra("INTENT_KEY_ALBUM_TYPE", albumType);
        intent.putExtra("ALBUM_RECT_LIST", rectList);
        activity.startActivity(intent);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * State 1 is ViewPager's dragging state, so starting a swipe slides the gallery away.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == 1 && gallery.getVisibility() == View.VISIBLE) {
            hideGallery();
        }
    }

    /**
     * A single tap on a page acts like back once the views and the adapter exist.
     */
    @Override
    public void onTap(View view, float xView, float yView) {
        if (arrowButton != null && gallery != null && pagerAdapter != null) {
            onBackPressed();
        }
    }

    /**
     * Turns pager paging off; onCancel turns it back on, and onFling checks the same flag.
     */
    @Override
    public void onRefresh() {
        if (viewPager != null)
            viewPager.setVpCanScroll(false);
    }

    @Override
    public void onCancel() {
        if (viewPager != null)
            viewPager.setVpCanScroll(true);
    }

    /**
     * Hides the loading spinner once the page image is ready.
     */
    @Override
    public void onImageLoaded() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the loading spinner while a page image loads.
     */
    @Override
    public void onImageLoading() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the dot for index as checked and every other dot as default; it does nothing unless
     * the dot bar is shown.
     */
    private void updateIndicator(int index) {
        if (indicatorLayout.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < albumList.size(); i++) {
                if (index == i) {
                    indicatorLayout.getChildAt(i)
                            .setBackgroundResource(
                                    R.drawable.point_white_black_check);
                } else {
                    indicatorLayout.getChildAt(i).setBackgroundResource(
                            R.drawable.point_white_black_default);
                }
            }
        }
    }

    /**
     * Replaces the pager adapter with a new one over the current list and registers the callbacks
     * again, so the pager picks up inserted or removed pictures. The gallery adapter is only
     * created when missing; callers refresh it through setItems.
     */
    private void rebuildAdapters() {
        pagerAdapter = null;
        if (viewPager != null) {
            pagerAdapter = new PhotoPagerAdapter(this, albumList, albumType);
            pagerAdapter.setTapListener(this);
            pagerAdapter.setSaveCallback(this);
            pagerAdapter.setCallback(this);
            viewPager.setAdapter(pagerAdapter);
        }

        if (gallery == null) {
            gallery = (Gallery) findViewById(R.id.galleryPic);
        }

        if (galleryAdapter == null) {
            galleryAdapter = new HorizontalAlbumAdapter(gallery);
        }
    }

    /**
     * Shows a cancellable progress dialog, runs parseUploadResult off the UI thread and hands its
     * Message to onUploadDone. Each step receives the activity as a parameter instead of capturing
     * this.
     */
    private void uploadPicture(String picPath) {
        WeakAsyncTask.AsyncBuilder<AlbumPictureBrowserActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute(activity -> activity.showProgressDialog(() -> builder.cancel())).
                setAsyncExec(activity -> activity.parseUploadResult(picPath)).
                setDoneCallback((activity, message) -> onUploadDone(activity, message)).
                start();
    }

    /**
     * Keeps the gallery selection in step with the swiped page, adding one when the add button
     * leads the gallery: page 2 selects gallery item 3.
     */
    @Override
    public void onPageSelected(int index) {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
        if (gallery != null && galleryAdapter != null) {
            if (galleryAdapter.isShowAddButton() && albumList != null && albumList.size() > 0) {
                currentPosition = index + 1;
                galleryAdapter.setSelectedIndex(currentPosition);
                gallery.setSelection(currentPosition);
            } else {
                currentPosition = index;
                galleryAdapter.setSelectedIndex(index);
                gallery.setSelection(currentPosition);
            }
        }
        updateIndicator(index);
    }

    /**
     * Continues only for RESULT_OK or result code 4. A picked image is copied from its content URI
     * into the cache, and that path is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK && resultCode != 4) {
            return;
        }

        if (requestCode == PICK_REQUEST_CODE) {
            String path = ContentPathResolver.getInstance().copyUriToCache(data.getData(), false);
            uploadPicture(path);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The gallery is hidden only when the slide-out ends, so it stays visible while it animates.
     * The arrow then points up to offer showing it again, and it points down after a slide-in.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnimation) {
            gallery.setVisibility(View.GONE);
            arrowButton.setBackgroundResource(R.drawable.album_arrow_up);
        } else if (animation == showAnimation) {
            arrowButton.setBackgroundResource(R.drawable.album_arrow_down);
        }
    }

    /**
     * Makes the gallery visible before starting the slide-in so the animation has content; it does
     * nothing if the gallery is already visible.
     */
    private void showGallery() {
        if (gallery != null && galleryLayout != null) {
            if (gallery.getVisibility() == View.GONE) {
                galleryLayout.clearAnimation();
                gallery.setVisibility(View.VISIBLE);
                galleryLayout.startAnimation(showAnimation);
            }
        }
    }

    /**
     * Called from the arrow button; it slides the gallery out or in depending on its current
     * visibility.
     */
    private void toggleGallery() {
        if (gallery.getVisibility() == View.VISIBLE) {
            hideGallery();
        } else {
            showGallery();
        }
    }

    /**
     * Adds one dot per picture, with the start picture checked, only for album type 3 with more
     * than one picture; updateIndicator relies on the dots being in list order.
     */
    private void buildIndicators() {
        if (albumList.size() > 1 && albumType == 3) {
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < albumList.size(); i++) {
                ImageView imageView = new ImageView(this);
                if (i == startPosition) {
                    imageView.setBackgroundResource(R.drawable.point_white_black_check);
                } else {
                    imageView.setBackgroundResource(R.drawable.point_white_black_default);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                params.setMargins(0, 0, 15, 15);
                indicatorLayout.addView(imageView, params);
            }
        }
    }

    /**
     * Posted from onTransform when the zoom-in ends; on the main thread it removes the placeholder
     * and swaps the animated view for the pager.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            defaultImage.setVisibility(View.GONE);
            setBrowseVisible(true);
        }
    };

    /**
     * Code 1 enables back navigation and reveals the pager. Code 2 returns any edited list,
     * finishes, and removes this activity from ActivityStackManager.
     */
    @Override
    public void onTransform(int arg0) {
        if (arg0 == 1) {
            canExit = true;
            uiHandler.sendEmptyMessage(0);
        } else if (arg0 == 2) {
            returnUpdatedAlbum();
            finish();
            ActivityStackManager.getInstance().finishActivity(this);
        }
    }

    /**
     * Same asynchronous flow as uploadPicture, but it runs checkPictureStatus and delivers the
     * result to onDeleteDone.
     */
    private void deletePicture(final int index) {
        WeakAsyncTask.AsyncBuilder<AlbumPictureBrowserActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute(activity -> activity.showProgressDialog(() -> builder.cancel())).
                setAsyncExec(activity -> activity.checkPictureStatus(index)).
                setDoneCallback((activity, message) -> onDeleteDone(activity, message)).
                start();
    }

    /**
     * Worker-thread call to AlbumManager.updateAlbum with the picture's song name, file path and
     * selected flag. Result 0 is treated as a deletion and carries the index in arg1, 1 becomes
     * CODE_ONE, any other value becomes CODE_TWO, and a NetworkException becomes CODE_NONE.
     */
    private Message checkPictureStatus(int index) {
        Message message = Message.obtain();
        message.what = -1000;
        if (uploadChecker == null) {
            uploadChecker = new AlbumManager();
        }
        try {
            int result = uploadChecker.updateAlbum(albumList.get(index).getSongName(), albumList
                    .get(index).getFilePath(), albumList.get(index).isSelected());
            if (result == 0) {
                message.what = CODE_ZERO;
                message.arg1 = index;
            } else if (result == 1) {
                message.what = CODE_ONE;
            } else {
                message.what = CODE_TWO;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            message.what = CODE_NONE;
        }
        return message;
    }

    /**
     * Called by the gallery adapter. It warns when there are no pictures; otherwise it asks for
     * confirmation and deletes only when the dialog reports button 1.
     */
    @Override
    public void onDelete(final int index) {
        if (albumList == null || albumList.size() == 0) {
            ToastDialogHelper.showWarningToast(
                    AppUtils.getStringRes(R.string.no_pic));
        } else {
            IosAlertDialog deleteAlert = new IosAlertDialog(this,
                    new DialogResultListener() {
                        @Override
                        public void onResult(int which) {
                            if (which == 1) {
                                deletePicture(index);
                            }
                        }
                    });
            deleteAlert.setButtons(
                    AppUtils.getStringRes(R.string.del_pic),
                    AppUtils.getStringRes(R.string.dia_cancel_str));
            deleteAlert.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
            deleteAlert.setMessage(AppUtils.getStringRes(R.string.config_del_pic));
            deleteAlert.show();
        }
    }

    /**
     * Order matters: the intent data and the screen size must be set before initAll builds views
     * from them, and prepareZoomIn must set the zoom rectangle before transformIn starts the
     * animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Suppresses the window enter animation, because SmoothImageView supplies the zoom.
        overridePendingTransition(0, 0);
        setContentView(R.layout.album_new_browse_layout);
        Serializable serializable = getIntent().getSerializableExtra("album_list");
        if (serializable != null)
            albumList = (ArrayList<ExportSongInfo>) serializable;
        serializable = getIntent().getSerializableExtra("ALBUM_RECT_LIST");
        if (serializable != null)
            rectList = (ArrayList<Rect>) serializable;
        // Missing extras give start index 0, no add button and album type 1.
        startPosition = getIntent().getIntExtra("start_pos", 0);
        includesSelf = getIntent().getBooleanExtra("is_have_self", false);
        recordId = new String(getIntent().getStringExtra("INTENT_KEY_REC_ID"));
        albumType = getIntent().getIntExtra("INTENT_KEY_ALBUM_TYPE", 1);
        // Starts equal to the list index; initGallery shifts it by one when the add button is
        // shown.
        currentPosition = startPosition;
        updateScreenSize();
        smoothImageView = (SmoothImageView) findViewById(R.id.smoothIv);
        browseLayout = (RelativeLayout) findViewById(R.id.browseLayout);
        initAll();
        loadCurrentImage();
        prepareZoomIn();
        smoothImageView.transformIn();
    }

    /**
     * Shows the picture at index in the given view, using the artist name field and its cached
     * album path as the image source, with the default icon as placeholder. An empty list or an
     * index past the end loads nothing.
     */
    public void loadPage(ImageView headImage, int index) {
        if (albumList == null || albumList.size() <= 0 || index >= albumList.size()) {
            return;
        }

        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        String artistName = albumList.get(index).getArtistName();
        String artistImgPath = DataCacheUtil.INSTANCE.getAlbumPathByUrl(artistName, false);
        imageLoader.displayImage(index, R.drawable.user_default_icon, artistImgPath, artistName, headImage);
    }

    /**
     * Loads the start picture into SmoothImageView for the zoom-in: the album name field resolved
     * by toDisplayUrl is tried first, and the cached path of the artist name is the fallback.
     */
    public void loadCurrentImage() {
        if (albumList == null || albumList.size() == 0) {
            return;
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }

        String albumName = albumList.get(startPosition).getAlbumName();
        String artistName = albumList.get(startPosition).getArtistName();
        String topImgUrl = toDisplayUrl(albumName);
        String defaultUrl = DataCacheUtil.INSTANCE.getAlbumPathByUrl(artistName, false);
        imageLoader.displayImageWithFallback(R.drawable.user_default_icon, topImgUrl, defaultUrl, smoothImageView);
    }

    /**
     * Unbinds the layouts, stops the image loader and clears the pager cache, then sets the
     * adapters and the animated view to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));

        if (imageLoader != null) {
            imageLoader.shutdown();
            imageLoader = null;
        }

        if (galleryAdapter != null) {
            galleryAdapter = null;
        }

        if (smoothImageView != null) {
            AppUtils.unbindLayout(smoothImageView);
            smoothImageView = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.clearCache();
            pagerAdapter = null;
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    /**
     * A vertical fling longer than two thirds of rawHeight, for example 1280 px on a 1920 px
     * screen, shows the gallery when it goes upward and hides it when it goes downward. This only
     * happens at scale 1 and while paging is enabled, so a zoomed picture can still be panned. The
     * method returns false in every case, so other handlers still see the event.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1 != null && e2 != null) {
            if (e1.getY() - e2.getY() > ScreenAdapter.rawHeight / 1.5) {
                if (pagerAdapter != null && pagerAdapter.getScale() == 1.0f && viewPager.vpCanScroll) {
                    showGallery();
                    return false;
                }
            }

            if (e2.getY() - e1.getY() > ScreenAdapter.rawHeight / 1.5) {
                if (pagerAdapter != null && pagerAdapter.getScale() == 1.0f && viewPager.vpCanScroll) {
                    hideGallery();
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Back first leaves gallery edit mode, restoring the add button and moving the selection
     * forward one; only when not editing does it start the exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (galleryAdapter != null && galleryAdapter.isEditable()) {
                galleryAdapter.setEditable(false);
                nextItem();
            } else {
                onBackPressed();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Opens the system album picker; the result returns to onActivityResult under
     * PICK_REQUEST_CODE.
     */
    public void choosePhoto() {
        openAlbumPicker();
    }

    private void openAlbumPicker() {
        ImagePicker.pickFromAlbum(this, PICK_REQUEST_CODE);
    }

    /**
     * Reverse of moveToPreviousItem: it brings back the leading add button and advances the index
     * so the same picture stays selected.
     */
    private void nextItem() {
        galleryAdapter.setShowAddButton(true);
        galleryAdapter.setItems(albumList);
        galleryAdapter.setSelectedIndex(++currentPosition);
    }

    /**
     * Prevents a window exit animation when finishing, because the zoom-out has already played.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && transitionMode == 0) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Releases audio focus held by the player each time the browser is shown, and registers the
     * adapter callback again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().releaseAudioFocus();
        if (pagerAdapter != null) {
            pagerAdapter.setCallback(this);
        }
    }

    /**
     * Pager touches go to the gesture detector; without one, the touch is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        if (gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * When there is no list and no add button, clicks are ignored; otherwise the arrow button
     * toggles the gallery.
     */
    @Override
    public void onClick(View view) {
        if (albumList == null) {
            if (galleryAdapter != null && !galleryAdapter.isShowAddButton())
                return;
        }
        int id = view.getId();
        if (id == R.id.btnArrow) {
            toggleGallery();
        }
    }

    /**
     * Feeds every touch to the gesture detector before normal dispatch, so flings are seen even
     * when a child view consumes them; the return value comes from normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Touches not handled by any child also go to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Recomputes the screen size for the new orientation, rebuilds the pager adapter and moves it
     * back to the current picture by converting from gallery coordinates, then turns paging back
     * on.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateScreenSize();
        rebuildAdapters();
        if (pagerAdapter != null) {
            if (galleryAdapter.isShowAddButton()) {
                viewPager.setCurrentItem(currentPosition - 1);
            } else {
                viewPager.setCurrentItem(currentPosition);
            }
            onCancel();
        }
    }

    /**
     * A press is accepted only when more than CLICK_INTERVAL_MS have passed since the last
     * accepted press.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackTime > CLICK_INTERVAL_MS) {
            lastBackTime = System.currentTimeMillis();
        } else {
            return;
        }

        // Exiting is only possible after the zoom-in has finished. The actual finish comes from
        // onTransform(2) when the zoom-out ends.
        if (canExit) {
            // Stops the loader, puts the pager's current drawable on SmoothImageView when the
            // pager has one, aims it at the thumbnail rectangle and starts the zoom-out;
            // prepareZoomIn hides the pager for the rest of the exit.
            if (imageLoader != null) {
                imageLoader.shutdown();
            }
            transitionMode = 0;
            Drawable drawable = smoothImageView.getDrawable();
            if (pagerAdapter != null) {
                Drawable newDrawable = pagerAdapter.getPageDrawable(toListIndex());
                if (newDrawable != null) {
                    drawable = newDrawable;
                }
            }

            smoothImageView.resetState();
            smoothImageView.setImageDrawable(drawable);
            prepareZoomIn();
            smoothImageView.transformOut();
        }
    }
}
