/*
 * Shows one user's album photos in a four-column grid and, when the signed-in user owns the album,
 * lets them upload, delete and drag-reorder photos. A background thread or a WeakAsyncTask does
 * each network step and produces a Message, and all of them reach handleMessage4, which is the one
 * place that switches between the progress, empty, error and grid views. The albums list is shared
 * state: the loader thread replaces it, doUpload prepends to it, delete results remove from it,
 * and the adapter receives it through setPhotos. Ownership comes from comparing the "user_id"
 * extra with the signed-in account, and it decides whether gestures, the edit tip and the
 * top-right button are active. The static currentInstance and AlbumManager.albumsChanged connect
 * the activity to other screens during its lifetime.
 */
package com.app.hero.ui.album;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;

import app.download2.AccountDbManager;
import app.download2.ImagePicker;

import album.AlbumDragAdapter;
import album.DragItemTouchCallback;

import app.album.AlbumManager;
import app.album.AlbumNavigator;
import app.album.ContentPathResolver;

import app.emoji.bean.ScanOptions;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;

import app.error.DataFetchException;
import app.error.NetworkException;

import app.async.function.Consumer;

import app.adapter2.CachedImage;

import app.export.model.ExportSongInfo;

import app.error2.ServerErrorHandler;

import app.task.WeakAsyncTask;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;
import app.util2.ToastDialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serves as its own listener for several roles: legacy list scroll events, RecyclerView touch
 * interception that feeds the gesture detector, photo selection, adapter item actions (open and
 * remove), and drag drops from the ItemTouchHelper callback.
 */
public class AlbumHomeActivity extends SwipeBackActivity
        implements AbsListView.OnScrollListener, View.OnClickListener, RecyclerView.OnItemTouchListener,
        PhotoImgsActivity.PhotoSelectListener, AlbumDragAdapter.AlbumActionListener,
        DragItemTouchCallback.DropListener {
    /**
     * Values of Message.what that handleMessage4 switches on; the worker methods start with what =
     * -1000, which matches none of these and so falls to the default branch unless a result
     * overwrites it.
     */
    private static final int MSG_LOAD_OK = 0;
    private static final int MSG_EMPTY = 1;
    private static final int MSG_LOAD_NET_FAIL = 2;
    private static final int MSG_UPLOAD_OK = 3;
    private static final int MSG_UPLOAD_FAIL = 4;
    private static final int MSG_NET_ERROR = 5;
    private static final int MSG_DELETE_OK = 6;
    private static final int MSG_DELETE_FAIL = 7;
    private static final int MSG_EDIT_OK = 8;
    private static final int MSG_EDIT_FAIL = 9;

    /**
     * Request codes passed to ImagePicker and matched again in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 3020;
    private static final int REQUEST_ALBUM = 3021;
    /**
     * Set to this activity in onCreate and cleared in onDestroy, so it is non-null only while an
     * instance is alive.
     */
    public static PhotoImgsActivity.PhotoSelectListener currentInstance;

    /**
     * Sent by the loader thread when fetching throws DataFetchException, and handled in the same
     * switch as the codes above.
     */
    private static final int MSG_DATA_FAIL = 3024;

    /**
     * Once albums.size() reaches this limit (for example 64 photos when the limit is 64), tapping
     * the top-right button shows the limit dialog instead of the source picker.
     */
    public static int maxAlbumCount = 64;

    private RecyclerView gridView;
    private TextView moreText;
    private AlbumDragAdapter gridAdapter;
    private TextView errorMsgView;
    private LinearLayout editTipLayout;
    private LinearLayout progressLayout;
    /**
     * Owner of the displayed album, read from the "user_id" extra; currentUserId below is the
     * signed-in account, and isOwner compares the two.
     */
    private String userId = null;
    private String currentUserId = null;

    private AlbumNavigator albumService = null;
    /**
     * Null until the first load finishes; the loader thread assigns it, and the adapter is handed
     * the same list through setPhotos.
     */
    private ArrayList<ExportSongInfo> albums = null;
    private IosAlertDialog pickDialog = null;
    private AlbumManager photoService = null;

    /**
     * Counts lift animations started minus drop animations ended or cancelled; the grid is fully
     * rebound only when it returns to zero, so with two items lifted and one dropped the count is
     * 1 and no refresh happens yet.
     */
    private int animatingCount = 0;

    private GestureDetectorCompat gestureDetector;
    private ItemTouchHelper dragHelper;

    /**
     * Runs on the main looper so the loader thread can post results; after the destroyed flag is
     * set, messages are dropped and never reach handleMessage4.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            handleMessage4(msg);
        }
    };

    /**
     * Receives events only through onTouchEvent and onInterceptTouchEvent, which forward them only
     * for the owner.
     */
    private class AlbumGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // In edit mode, any press on an item starts dragging it at once, without waiting for a
            // long press.
            if (gridAdapter != null && gridAdapter.isEditing()) {
                float x = e.getX();
                float y = e.getY();

                // findChildViewUnder works in RecyclerView-local coordinates, while
                // getGlobalVisibleRect returns screen coordinates, so the touch point is shifted
                // by the grid's global left and top before the contains test; with the grid at
                // global (0, 200), a touch at (50, 30) is tested as (50, 230).
                View view = gridView.findChildViewUnder(x, y);
                if (view != null) {

                    RelativeLayout closeLayout = view.findViewById(R.id.close_layout);
                    Rect layoutRc = new Rect();
                    Rect gridViewRc = new Rect();
                    gridView.getGlobalVisibleRect(gridViewRc);
                    closeLayout.getGlobalVisibleRect(layoutRc);

                    // Touches on the close button are left to the item itself
                    if (layoutRc.contains((int) x + gridViewRc.left, (int) y + gridViewRc.top)) {
                        return false;
                    }

                    if(dragHelper != null){
                        RecyclerView.ViewHolder holder = gridView.getChildViewHolder(view);
                        dragHelper.startDrag(holder);
                        animateItem(holder.itemView, true);
                    }
                }
            }

            // Callers discard the detector's return value, so returning false here does not change
            // how the RecyclerView handles the touch.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (gridView != null && gridAdapter != null
                    && !gridAdapter.isEditing()) {
                View view = gridView.findChildViewUnder(e.getX(), e.getY());
                if (view != null && dragHelper != null) {
                    setEditMode(true);
                    updateCloseIcons();
                    RecyclerView.ViewHolder holder = gridView.getChildViewHolder(view);
                    dragHelper.startDrag(holder);
                    animateItem(holder.itemView, true);

                    updateTopRightButton();
                }
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * When scrolling settles with more than 12 photos and the last adapter position visible, the
     * footer shows the total count; with 20 photos and the last visible position equal to
     * getItemCount() - 1, the formatted count is 20.
     */
    private class AlbumScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (albums.size() > 12
                    && ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == gridAdapter.getItemCount() - 1) {
                moreText.setText(String.format(AppUtils.getStringRes(R.string.space_album_total_count), albums.size()));
                moreText.setVisibility(View.VISIBLE);
            } else {
                moreText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * Order matters: views must exist before initTitleBar updates the top-right button, and both
     * user ids must be set before it, because isOwner reads them. albumsChanged is cleared before
     * loading so that onResume does not start a second load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_home_layout);
        initViews();
        gestureDetector = new GestureDetectorCompat(this, new AlbumGestureListener());
        AlbumHomeActivity.currentInstance = this;
        albumService = new AlbumNavigator();
        userId = getIntent().getStringExtra("user_id");
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
        initTitleBar();
        AlbumManager.albumsChanged = false;
        loadAlbums();
    }

    /**
     * Clears the static instance and empties the list, so a late callback sees no instance and an
     * empty list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.unbindLayout(findViewById(R.id.bgLayout));

        AlbumHomeActivity.currentInstance = null;
        if (albums != null) {
            albums.clear();
            albums = null;
        }
    }

    /**
     * Reloads only when another screen has set AlbumManager.albumsChanged; the content views are
     * hidden first, so only the progress layout shows until the new result arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AlbumManager.albumsChanged) {
            AlbumManager.albumsChanged = false;
            errorMsgView.setVisibility(View.GONE);
            editTipLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
            loadAlbums();
        }
    }

    /**
     * Any result code other than RESULT_OK or 4 is ignored for every request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.logKlog("requestCode     " + requestCode);

        if (resultCode != RESULT_OK && resultCode != 4) {
            return;
        }

        switch (requestCode) {
            // Replaces the whole list with the returned one. If the extra is missing or is not an
            // ArrayList, the album is fetched again from the server; a null intent does nothing.
            case 293:
                if (data != null) {
                    if (data.hasExtra("albums")) {
                        Serializable albs = data.getSerializableExtra("albums");
                        if (albs instanceof ArrayList) {
                            @SuppressWarnings("unchecked")
                            ArrayList<ExportSongInfo> albumsData =
                                    (ArrayList<ExportSongInfo>) albs;
                            if (albums == null) {
                                albums = new ArrayList<ExportSongInfo>();
                            }
                            albums.clear();
                            albums.addAll(0, albumsData);
                            this.showAlbumGrid();
                            return;
                        }
                    }
                    loadAlbums();
                }
                break;
            case REQUEST_ALBUM: {
                // Copies the picked content URI into the cache, then rejects files at or above the
                // size limit from preferences (by default 5 * 1024 * 1024 = 5,242,880 bytes);
                // otherwise it opens the upload screen with that single path and the current photo
                // count.
                String imagePath = ContentPathResolver.getInstance().copyUriToCache(data.getData(), false);
                if (SongFileUtils.isFileAtLeast(PrefsHelper.getLongPref(
                        AppUtils.getStringRes(R.string.SP_KEY_ALBUM_PHOTO_SIZE),
                        5 * 1024 * 1024), imagePath)) {
                    ToastDialogHelper.showFailToast("图片太大，请重新选择！");
                } else {
                    Intent intent = new Intent(this, AlbumUploadActivity.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(imagePath);
                    intent.putStringArrayListExtra("PHOTO_PATH_LIST", list);
                    if (this.albums != null) {
                        intent.putExtra("ALBUM_SIZE", this.albums.size());
                    }
                    this.startActivityForResult(intent, 3000);
                }
                break;
            }
            // Result of the upload screen started above
            case 3000: {
                // Unlike the case above, the returned photos are inserted at the front of the
                // existing list instead of replacing it, so the newest uploads appear first;
                // without a usable extra the album is reloaded.
                if (data != null) {
                    if (data.hasExtra("albums")) {
                        Serializable albs = data.getSerializableExtra("albums");
                        if (albs instanceof ArrayList) {
                            @SuppressWarnings("unchecked")
                            ArrayList<ExportSongInfo> albumsData =
                                    (ArrayList<ExportSongInfo>) albs;
                            if (this.albums == null) {
                                this.albums = new ArrayList<ExportSongInfo>();
                            }
                            this.albums.addAll(0, albumsData);
                            this.showAlbumGrid();
                            return;
                        }
                    }
                    this.loadAlbums();
                }
                break;
            }
            case REQUEST_CAMERA: {
                // The camera wrote its photo to the default file path given in openCamera, so that
                // same path is copied into the cache and checked against the same size limit as
                // gallery picks.
                String imagePath = ContentPathResolver.getInstance().copyPathToCache(CacheKeys.getDefaultFilePath(), true);
                if (SongFileUtils.isFileAtLeast(PrefsHelper.getLongPref(
                        AppUtils.getStringRes(R.string.SP_KEY_ALBUM_PHOTO_SIZE),
                        5 * 1024 * 1024), imagePath)) {
                    ToastDialogHelper.showFailToast("图片太大，请重新选择！");
                } else {
                    Intent intent = new Intent(this, AlbumUploadActivity.class);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(imagePath);
                    intent.putStringArrayListExtra("PHOTO_PATH_LIST", list);
                    if (this.albums != null) {
                        intent.putExtra("ALBUM_SIZE", this.albums.size());
                    }
                    this.startActivityForResult(intent, 3000);
                }

                break;
            }
        }
    }

    /**
     * The adapter starts with an empty list so the grid can be attached before any data arrives;
     * showAlbumGrid later supplies the real list.
     */
    private void initViews() {
        gridView = this.findViewById(R.id.recyclerGridView);
        editTipLayout = this.findViewById(R.id.edit_tip_layout);
        errorMsgView = this.findViewById(R.id.errorMsgView);
        moreText = this.findViewById(R.id.moreText);
        progressLayout = this.findViewById(R.id.progressLayout);

        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(new GridLayoutManager(this, 4));
        gridAdapter = new AlbumDragAdapter(this, gridView, new ArrayList<>(), this);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * The back area finishes the activity; the right-hand button is shown and wired to onClick
     * only for the owner.
     */
    private void initTitleBar() {
        TextView textView = this.findViewById(R.id.titleTV);
        textView.setText(R.string.phone_album);
        View leftView = this.findViewById(R.id.topLeftLayout);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        View rightLayout = this.findViewById(R.id.topRightLayout);
        if (isOwner()) {
            rightLayout.setVisibility(View.VISIBLE);
            rightLayout.setOnClickListener(this);
            rightLayout.setVisibility(View.VISIBLE);
            updateTopRightButton();
        } else {
            rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The list is fetched on a plain thread and assigned to the field there; only the result code
     * goes through uiHandler, so all view changes happen on the main thread. A null or empty
     * result counts as empty, not as a failure.
     */
    private void loadAlbums() {
        progressLayout.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                try {
                    albums = albumService.getAlbumPhotos(userId);
                    if (albums != null && albums.size() > 0) {
                        uiHandler.sendEmptyMessage(MSG_LOAD_OK);
                    } else {
                        uiHandler.sendEmptyMessage(MSG_EMPTY);
                    }
                } catch (NetworkException e) {
                    uiHandler.sendEmptyMessage(MSG_LOAD_NET_FAIL);
                } catch (DataFetchException e) {
                    uiHandler.sendEmptyMessage(MSG_DATA_FAIL);
                }
            }
        }.start();
    }

    /**
     * Both ids must be non-blank and equal; an id of "   " trims to length 0 and gives false.
     */
    private boolean isOwner() {
        if (currentUserId == null || currentUserId.trim().length() <= 0) {
            return false;
        }
        if (userId == null || userId.trim().length() <= 0) {
            return false;
        }
        return currentUserId.equals(userId);
    }

    /**
     * The drag helper, the touch listener and the scroll listener are attached only on the first
     * call, while dragHelper is still null, so repeated reloads do not stack duplicate listeners.
     */
    private void showAlbumGrid() {
        if (isOwner()) {
            editTipLayout.setVisibility(View.VISIBLE);
        } else {
            editTipLayout.setVisibility(View.GONE);
        }
        errorMsgView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);

        if (gridAdapter != null) {
            gridAdapter.setPhotos(albums);
            gridAdapter.notifyDataSetChanged();
        }

        if (dragHelper == null) {
            dragHelper = new ItemTouchHelper(
                    new DragItemTouchCallback(gridAdapter).setDropListener(this));
            dragHelper.attachToRecyclerView(gridView);

            gridView.addOnItemTouchListener(this);
            gridView.addOnScrollListener(new AlbumScrollListener());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Applies the same footer rule as AlbumScrollListener, using the list view's last visible
     * position and count.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, final int scrollState) {
        if (albums.size() > 12 && view.getLastVisiblePosition() == view.getCount() - 1) {
            moreText.setText(
                    String.format(AppUtils.getStringRes(R.string.space_album_total_count),
                            albums.size()));
            moreText.setVisibility(View.VISIBLE);
        } else {
            moreText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs a 200 ms animator on the cell: a lift fades alpha from 1 to 0.8 and scales from 1 to
     * 1.1, and a drop reverses both. Only lifts increase animatingCount and only drops decrease
     * it.
     */
    private void animateItem(View view, boolean selected) {
        if (gridView != null && gridAdapter != null) {
            ValueAnimator animator = new ValueAnimator();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Float alpha = (Float) valueAnimator.getAnimatedValue("alpha");
                    Float scale = (Float) valueAnimator.getAnimatedValue("scale");
                    view.setAlpha(alpha);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (selected) {
                        animatingCount++;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // A full rebind is deferred until every dropped cell has finished animating
                    // back, so it happens once, after the last drop.
                    if (!selected) {
                        animatingCount--;
                        if (animatingCount == 0) {
                            AppLog.getInstance().logDebug("albumAdapter.notifyDataSetChanged();");
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (!selected) {
                        animatingCount--;
                        if (animatingCount == 0) {
                            AppLog.getInstance().logDebug("albumAdapter.notifyDataSetChanged();");
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.setDuration(200);
            if (selected) {
                animator.setValues(PropertyValuesHolder.ofFloat("alpha", 1f, 0.8f),
                        PropertyValuesHolder.ofFloat("scale", 1f, 1.1f));
            } else {
                animator.setValues(PropertyValuesHolder.ofFloat("alpha", 0.8f, 1f),
                        PropertyValuesHolder.ofFloat("scale", 1.1f, 1f));
            }

            animator.start();
        }
    }

    /**
     * Touches only the currently attached children, since off-screen cells get their icon state
     * when they are bound; each cell's rotation is also reset to 0.
     */
    private void updateCloseIcons() {
        if (gridView != null && gridAdapter != null) {
            final int c = gridView.getChildCount();
            for (int i = 0; i < c; i++) {
                final View view = gridView.getChildAt(i);
                final ImageView imageView = view.findViewById(R.id.close_iv);
                int vis = gridAdapter.isEditing() ? View.VISIBLE : View.GONE;

                imageView.setVisibility(vis);
                view.setRotation(0);
            }
        }
    }

    /**
     * The text variant appears only while editing with at least one photo, which is when onClick
     * saves the order; in every other case the upload icon is shown.
     */
    private void updateTopRightButton() {
        TextView textView = this.findViewById(R.id.topRightTV);
        ImageView imageView = this.findViewById(R.id.topRightIView);
        if (albums != null && albums.size() > 0 && gridAdapter != null && gridAdapter.isEditing()) {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.album_upload_btn);
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }

    /**
     * Non-owners never reach the gesture detector, so they cannot start edit mode or drags.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        if (isOwner()) {
            gestureDetector.onTouchEvent(motionEvent);
        }
    }

    /**
     * Always returns false so the grid and its cells keep receiving the touch stream; the detector
     * only observes it.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        if (isOwner()) {
            gestureDetector.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * The selected image's url is used as the upload path; the isUri flag is not consulted.
     */
    @Override
    public void onPhotoSelected(CachedImage imageInfo, boolean isUri) {
        uploadPhoto(imageInfo.url);
    }

    /**
     * Negative indexes are ignored; valid ones open the detail screen with the whole list and the
     * tapped position.
     */
    @Override
    public void onPhotoClick(int photoIndex) {
        if (photoIndex >= 0) {
            albumService.startAlbumDetail(photoIndex, userId, albums,
                    this, false);
        }
    }

    /**
     * With no photos it only shows a warning. Otherwise it asks for confirmation, and only result
     * code 1 starts deletePhoto on a worker; the result is handled only if the activity is neither
     * finishing nor destroyed.
     */
    @Override
    public void onRemoveClick(int removeIndex) {
        if (albums == null || 0 == albums.size()) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
            return;
        }

        IosAlertDialog firstDialog = new IosAlertDialog(this, new DialogResultListener() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 1) {
                    WeakAsyncTask.AsyncBuilder<AlbumHomeActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(AlbumHomeActivity.this);
                    builder.setPreExecute(
                                    (Consumer<AlbumHomeActivity>) activity ->
                                    {
                                        // Back on the loading dialog cancels the work.
                                        activity.showLoadingDialog(() -> builder.cancel());
                                    }
                            )
                            .setAsyncExec(
                                    (activity) -> {
                                        return activity.deletePhoto(removeIndex);
                                    }
                            )
                            .setDoneCallback((activity, msg) -> {
                                if (activity.isFinishing() || activity.destroyed) {
                                    return;
                                }
                                activity.dismissLoadingDialog();
                                activity.handleMessage4(msg);
                            })
                            .start();
                }
            }
        });

        IosAlertDialog dialog = firstDialog;
        dialog.setButtons(AppUtils.getStringRes(R.string.del_pic),
                AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.config_del_pic));

        dialog.show();
    }

    /**
     * The same button saves the order while editing with photos, and otherwise starts an upload:
     * the limit dialog once maxAlbumCount is reached, the source picker below it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.topRightLayout) {

            if (gridAdapter != null && gridAdapter.isEditing()) {
                if (albums != null && albums.size() > 0) {
                    WeakAsyncTask.AsyncBuilder<AlbumHomeActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(AlbumHomeActivity.this);
                    builder.setPreExecute(
                                    (Consumer<AlbumHomeActivity>) activity ->
                                    {
                                        activity.showLoadingDialog(() -> builder.cancel());
                                    }
                            )
                            .setAsyncExec(
                                    ( activity) -> activity.saveAlbumOrder()
                            )
                            .setDoneCallback((activity, msg) -> {
                                if (activity.isFinishing() || activity.destroyed) {
                                    return;
                                }
                                activity.dismissLoadingDialog();
                                activity.handleMessage4(msg);
                            })
                            .start();
                }
            } else {
                if (albums != null && albums.size() >= maxAlbumCount) {
                    showUploadDialog();
                } else {
                    showPickSourceDialog();
                }
            }
        }
    }

    /**
     * Plays the drop animation, which decrements animatingCount and may trigger the deferred full
     * rebind.
     */
    @Override
    public void onDrop(RecyclerView.ViewHolder viewHolder) {
        animateItem(viewHolder.itemView, false);
    }

    /**
     * Repeats the title bar's right-button setup on every handled message, so its visibility and
     * icon or text follow ownership, edit state and photo count.
     */
    private void refreshTopRightLayout() {
        View rightView = this.findViewById(R.id.topRightLayout);
        if (isOwner()) {
            rightView.setVisibility(View.VISIBLE);
            rightView.setOnClickListener(this);
            rightView.setVisibility(View.VISIBLE);
            updateTopRightButton();
        } else {
            rightView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress layout for every non-null message before branching. A null message, which
     * doUpload can return, is ignored.
     */
    private void handleMessage4(Message msg) {
        if (msg == null) {
            return;
        }

        refreshTopRightLayout();
        progressLayout.setVisibility(View.GONE);

        switch (msg.what) {
            case MSG_DATA_FAIL: {
                errorMsgView.setText(AppUtils.getStringRes(R.string.get_data_fail));
                showEmptyState();
                break;
            }
            case MSG_EMPTY: {
                if (isOwner()) {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.click_right_upload_photo));
                } else {
                    errorMsgView.setText(AppUtils.getStringRes(R.string.no_photo));
                }
                showEmptyState();
                break;
            }
            case MSG_LOAD_NET_FAIL: {
                showEmptyState();
                break;
            }

            case MSG_LOAD_OK: {
                showAlbumGrid();
                break;
            }

            case MSG_DELETE_OK: {
                // arg1 holds the index removed on the server and is bounds-checked again, because
                // the list may have changed meanwhile. The cells from that index to the end are
                // rebound: removing index 2 of 5 leaves 4 items and notifies positions 2 and 3.
                // When the list becomes empty, edit mode ends and the empty message replaces the
                // grid.
                if (albums != null) {
                    if (msg.arg1 >= 0 && albums.size() > msg.arg1) {
                        albums.remove(msg.arg1);
                        gridAdapter.notifyItemRemoved(msg.arg1);
                        gridAdapter.setPhotos(albums);
                        gridAdapter.notifyItemRangeChanged(msg.arg1, gridAdapter.getItemCount() - msg.arg1);
                        ToastDialogHelper.showWarningToast(getResources().getString(R.string.del_succ));
                    }
                    if (albums.size() == 0) {
                        setEditMode(false);
                        if (isOwner()) {
                            errorMsgView.setText(AppUtils.getStringRes(R.string.click_right_upload_photo));
                        } else {
                            errorMsgView.setText(AppUtils.getStringRes(R.string.no_photo));
                        }
                        errorMsgView.setVisibility(View.VISIBLE);
                        editTipLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        updateTopRightButton();
                    }
                }
                break;
            }

            case MSG_DELETE_FAIL: {
                ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
                break;
            }

            // doUpload has already inserted the new photo at the front of albums, so showing the
            // grid again makes it visible.
            case MSG_UPLOAD_OK: {
                showAlbumGrid();
                ToastDialogHelper.showSuccessToast(getResources().getString(R.string.upload_succ));
                break;
            }

            case MSG_UPLOAD_FAIL: {
                ToastDialogHelper.showFailToast(getResources().getString(R.string.upload_fail));
                break;
            }
            // The order was accepted, so edit mode ends and both the close icons and the top-right
            // control return to their normal state.
            case MSG_EDIT_OK: {
                ToastDialogHelper.showSuccessToast(getResources().getString(R.string.edit_succ));
                if (gridAdapter != null) {
                    setEditMode(false);
                    updateCloseIcons();
                    updateTopRightButton();
                }
                break;
            }
            case MSG_EDIT_FAIL: {
                ToastDialogHelper.showFailToast(getResources().getString(R.string.edit_fail));
                break;
            }
            case MSG_NET_ERROR: {
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Swipe-back is turned off for as long as edit mode is on, and turned back on when it ends.
     */
    private void setEditMode(boolean isEdit) {
        gridAdapter.setEditing(isEdit);
        setSwipeEnabled(!isEdit);
    }

    /**
     * Each view changes only if it is not already in the target state; the edit tip is hidden
     * together with the grid.
     */
    private void showEmptyState() {
        if (errorMsgView != null && errorMsgView.getVisibility() == View.GONE) {
            errorMsgView.setVisibility(View.VISIBLE);
        }
        if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
            editTipLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * One dialog is created lazily and reused for later taps; any result just dismisses it.
     */
    private void showUploadDialog() {
        if (pickDialog == null) {
            pickDialog = new IosAlertDialog(this, new DialogResultListener() {
                @Override
                public void onResult(int resultCode) {
                    pickDialog.dismiss();
                }
            });
        }
        pickDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        pickDialog.setMessage(getResources().getString(R.string.upload_top));
        pickDialog.show();
    }

    /**
     * Item 0 opens the camera only when storage is available, and item 1 opens the gallery; these
     * indexes match the ids in buildPickSourceItems.
     */
    private void showPickSourceDialog() {
        IosListDialog dialog = new IosListDialog(this, null);
        IndexSelectListener listListener = new IndexSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                switch (index) {
                    case 0: {
                        if (SongFileUtils.isStorageAvailable()) {
                            openCamera();
                        } else {
                            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
                        }
                        break;
                    }
                    case 1: {
                        openAlbumPicker();
                        break;
                    }
                }
            }
        };
        dialog.setItems(buildPickSourceItems());
        dialog.setListener(listListener);
        dialog.show();
    }

    /**
     * Empty or null paths are ignored, and files at or above the preference size limit are
     * rejected before any work starts; otherwise doUpload runs on a worker behind a cancellable
     * loading dialog.
     */
    private void uploadPhoto(String path) {
        if (path == null || 0 >= path.length()) {
            return;
        }

        if (SongFileUtils.isFileAtLeast(PrefsHelper.getLongPref(
                AppUtils.getStringRes(R.string.SP_KEY_ALBUM_PHOTO_SIZE),
                5 * 1024 * 1024), path)) {
            ToastDialogHelper.showFailToast("图片太大，请重新选择！");
            return;
        }

        WeakAsyncTask.AsyncBuilder<AlbumHomeActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(AlbumHomeActivity.this);
        builder.setPreExecute(
                        (Consumer<AlbumHomeActivity>) activity ->
                        {
                            activity.showLoadingDialog(() -> builder.cancel());
                        }
                )
                .setAsyncExec(
                        (activity) -> {
                            return activity.doUpload(path);
                        }
                )
                .setDoneCallback((activity, msg) -> {
                    if (activity.isFinishing() || activity.destroyed) {
                        return;
                    }
                    activity.dismissLoadingDialog();
                    activity.handleMessage4(msg);
                })
                .start();
    }

    private void openAlbumPicker() {
        ImagePicker.pickFromAlbum(this, REQUEST_ALBUM);
    }

    private void openCamera() {
        ImagePicker.pickFromCamera(this, CacheKeys.getDefaultFilePath(), REQUEST_CAMERA);
    }

    /**
     * Runs on the worker thread. A server result of 0 is success and carries the index in arg1 for
     * the main-thread removal, any other value is a failure, and NetworkException maps to
     * MSG_NET_ERROR.
     */
    private Message deletePhoto(int removeIndex) {
        Message msg = Message.obtain();
        msg.what = -1000;

        if (photoService == null) {
            photoService = new AlbumManager();
        }

        try {
            int result = photoService.deleteAlbum(albums.get(removeIndex).getSongName(),
                    userId);
            if (result == 0) {
                msg.what = MSG_DELETE_OK;
                msg.arg1 = removeIndex;
            } else if (result != 0) {
                msg.what = MSG_DELETE_FAIL;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = MSG_NET_ERROR;
        }

        return msg;
    }

    /**
     * Joins the photo names in grid order with "|" and no trailing separator, so names a, b, c
     * give "a|b|c" and an empty list gives "". Both network and data exceptions map to
     * MSG_NET_ERROR.
     */
    private Message saveAlbumOrder() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (photoService == null) {
            photoService = new AlbumManager();
        }
        try {
            StringBuilder orderKey = new StringBuilder();
            if (albums != null && albums.size() > 0) {
                for (int index = 0; index < albums.size(); index++) {
                    String photoName = albums.get(index).getSongName();
                    if (index == albums.size() - 1) {
                        orderKey.append(photoName);
                    } else {
                        orderKey.append(photoName).append("|");
                    }
                }
            }
            int result = photoService.checkAlbumPermission(currentUserId, orderKey.toString());
            if (result == 0) {
                msg.what = MSG_EDIT_OK;
            } else {
                msg.what = MSG_EDIT_FAIL;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = MSG_NET_ERROR;
        } catch (DataFetchException e) {
            e.printStackTrace();
            msg.what = MSG_NET_ERROR;
        }
        return msg;
    }

    /**
     * Copies the file into the cache, flagged as temporary when it already lies in the picture
     * cache directory, then uploads it. A reply is split on "|": field 0 equal to "0" means
     * success, and fields 1 to 3 become the song, album and artist names, so "0|n|a|b" yields a
     * record named n. On success the decoded image is saved as PNG at the album cache path for
     * that name and the record is put at the front of the list. The cached copy is deleted on
     * every path.
     */
    private Message doUpload(String originalPath) {
        Message msg = Message.obtain();
        msg.what = -1000;

        boolean isTmpFile = originalPath.contains(CacheKeys.getPictureCacheDir());

        originalPath = ContentPathResolver.getInstance().copyPathToCache(originalPath, isTmpFile);

        try {
            String result = albumService.getAlbumPhotoUrl(userId, originalPath);
            if (result != null && result.length() > 0) {
                String[] info = result.split("\\|");
                if (info[0].trim().equals("0")) {
                    ImageUtils.savePng(DataCacheUtil.INSTANCE.getAlbumPath(info[1], true),
                            ImageUtils.decodeFilePath(originalPath));
                    ExportSongInfo album = new ExportSongInfo();
                    album.setSongName(info[1]);
                    album.setAlbumName(info[2]);
                    album.setArtistName(info[3]);

                    // A fresh list is created when albums is null or empty, so the insert below
                    // always has a list to write to.
                    if (albums == null || albums.size() <= 0)
                    {
                        albums = new ArrayList<ExportSongInfo>();
                    }

                    albums.add(0, album);
                    msg.what = MSG_UPLOAD_OK;
                } else {
                    msg.what = MSG_UPLOAD_FAIL;
                }
            } else {
                msg.what = MSG_UPLOAD_FAIL;
            }
            DataCacheUtil.INSTANCE.deleteFile(originalPath);
        } catch (Exception e) {
            // Errors the server handler recognises become MSG_NET_ERROR; any other error yields a
            // null message, which handleMessage4 ignores after the loading dialog is dismissed.
            if (ServerErrorHandler.getInstance().handleErrorMessage(e.getMessage(), false)) {
                msg.what = MSG_NET_ERROR;
            } else {
                msg = null;
            }
            DataCacheUtil.INSTANCE.deleteFile(originalPath);
        }

        return msg;
    }

    /**
     * The ids 0 and 1 are the indexes that showPickSourceDialog switches on, so their order must
     * stay the same.
     */
    private ArrayList<ScanOptions> buildPickSourceItems() {
        ArrayList<ScanOptions> items = new ArrayList<ScanOptions>();
        items.add(new ScanOptions(0, AppUtils.getStringRes(R.string.creame)));
        items.add(new ScanOptions(1, AppUtils.getStringRes(R.string.phone_album)));
        return items;
    }
}
