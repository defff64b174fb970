/*
 * Shows a full-screen, swipeable viewer over local image paths passed in by Intent, with an
 * animated zoom from and back to each thumbnail's rect, and lets the user delete images after a
 * confirmation dialog. onCreate reads the paths, rects and start index, sets the shared screen
 * size fields, builds the pager, then zooms in on a separate transform view that is swapped for
 * the edit layout when its transform listener fires. currentPos, kept in step by page selection,
 * is the index that delete, back and zoom-out all use. Deletes edit albumList in place, rebuild
 * the adapter and set dataChanged so the remaining list is returned as the result before
 * finishing.
 */
package com.app.hero.ui.album;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.chat.photos.SmoothImageView;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyViewPager;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IosAlertDialog;

import album.HorizontalAlbumAdapter;
import album.PhotoPagerAdapter;

import java.util.ArrayList;

import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.ImageUtils;
import app.util2.ToastDialogHelper;

import app.image.ImageLoader;

import app.room.callback.PlayerStateListener;

import app.overlay.PlayerManager;

/**
 * 个人影像编辑页面
 */
public class AlbumShareEditNewActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener,
        ViewPager.OnPageChangeListener, PhotoPagerAdapter.PhotoPagerCallback, View.OnTouchListener,
        HorizontalAlbumAdapter.DeleteListener, PlayerStateListener,
        SmoothImageView.OnTransformListener, PhotoPagerAdapter.PhotoTapListener {

    private RelativeLayout editLayout;
    /**
     * Message codes read only by messageHandler's switch; each value is distinct, so each maps to
     * exactly one branch.
     */
    private final int MSG_NET_ERROR = -1;
    private final int MSG_DELETE_SUCCESS = 0;
    private final int MSG_DELETE_FAILURE = 1;
    private final int MSG_NET_FAILURE = 4;
    private final int MSG_UPLOAD_SUCCESS = 5;
    private final int MSG_UPLOAD_FAILURE = 6;
    private int startPos = 0; // 图片起始位置
    private ArrayList<String> albumList = null; // 影像列表
    private ArrayList<Rect> imageRects = null; // 影像位置区域列表
    private int currentPos = 0; // 当前显示影像位置
    private LinearLayout progressLayout = null; // 进度条区域
    private MyViewPager viewPager = null; // 影像浏览器
    private ImageView defaultImage = null; // 默认影像
    private SmoothImageView smoothImageView; // 影像转换view
    private PhotoPagerAdapter pagerAdapter = null; // 浏览器适配器
    /**
     * Used only as the minimum gap between two handled back presses in onBackPressed.
     */
    private final long ANIM_DURATION = 300; // 动画时间
    private GestureDetector gestureDetector = null; // 手势识别器
    private boolean dataChanged = false; // 数据是否改变
    private ImageView deleteView = null; // 删除按钮
    private long lastBackTime = 0; // 最后一次返回时间
    private long lastDeleteTime = 0; // 最后一次删除时间

    /**
     * 处理UI界面更新的handler
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Returns before touching any view once destroyed is set, so a message that arrives
            // after teardown does nothing.
            if(destroyed) return;
            // The progress area is hidden for every message, whatever its code.
            progressLayout.setVisibility(View.GONE);
            switch(msg.what) {
                case MSG_NET_ERROR:
                    ToastDialogHelper.showWarningToast(
                            getResources().getString(R.string.net_error));
                    break;
                case MSG_DELETE_SUCCESS:
                    // 删除成功后刷新列表
                    dataChanged = true;
                    ToastDialogHelper.showSuccessToast(
                            getResources().getString(R.string.del_succ));
                    albumList.remove(currentPos);
                    resetPagerAdapter();
                    // Steps back one page only when the removed item was the last one and items
                    // remain. Example: three items with currentPos 2; after removal size is 2, so
                    // 2 >= 2 and currentPos becomes 1.
                    if(albumList.size()!= 0) {
                        if(currentPos >= albumList.size()) {
                            --currentPos;
                        }
                    }
                    viewPager.setCurrentItem(currentPos);
                    // With nothing left to show, the result is set and the page closes.
                    if(albumList.size() == 0) {
                        setResultIfChanged();
                        finish();
                    }
                    break;
                case MSG_DELETE_FAILURE:
                    ToastDialogHelper.showFailToast(
                            getResources().getString(R.string.del_fail));
                    break;
                case MSG_NET_FAILURE:
                    ToastDialogHelper.showWarningToast(
                            getResources().getString(R.string.net_error));
                    break;
                // After an upload the rebuilt pager is moved to page 0.
                case MSG_UPLOAD_SUCCESS:
                    resetPagerAdapter();
                    viewPager.setCurrentItem(0);
                    ToastDialogHelper.showSuccessToast(
                            getResources().getString(R.string.upload_succ));
                    break;
                case MSG_UPLOAD_FAILURE:
                    ToastDialogHelper.showFailToast(
                            getResources().getString(R.string.upload_fail));
                    break;
            }
        }
    };

    /**
     * pos is the index captured when the dialog was built in onDelete, which is currentPos when
     * reached through the delete button.
     */
    private void deletePicture(int pos) {
        // 防止重复点击
        if(System.currentTimeMillis() - lastDeleteTime < 500) {
            return;
        }
        lastDeleteTime = System.currentTimeMillis();
        if(albumList == null) {
            return;
        }
        // 标记列表已改变
        dataChanged = true;
        // 执行删除
        albumList.remove(pos);
        // The rect list is trimmed by one from its end, not at pos, and only when it has entries.
        if(imageRects.size() > 0) {
            imageRects.remove(imageRects.size() - 1);
        }
        resetPagerAdapter();
        if(albumList.size() != 0) {
            if(currentPos >= albumList.size()) {
                --currentPos;
            }
        }
        // The new adapter replaced the old one, so the saved position has to be applied again.
        viewPager.setCurrentItem(currentPos);
        ToastDialogHelper.showSuccessToast(
                getResources().getString(R.string.del_succ));
        if(albumList.size() == 0) {
            setResultIfChanged();
            finish();
        }
    }

    private void initViews() {
        progressLayout = (LinearLayout) findViewById(
                R.id.progress);
        defaultImage = (ImageView) findViewById(
                R.id.ivDefaultPic);
        // 删除图片按钮
        deleteView = (ImageView) findViewById(
                R.id.ivDelPic);
        deleteView.setOnClickListener(this);
        // Fills the placeholder image for the start index before the pager exists; initPagerView
        // then hides it.
        loadPicture(defaultImage, startPos);
        // 创建手势识别器
        gestureDetector = new GestureDetector(this);
    }

    private void initPagerView() {
        setupPager();
        defaultImage.setVisibility(View.GONE);
    }

    /**
     * 初始化影像浏览器
     */
    private void setupPager() {
        viewPager = (MyViewPager) findViewById(R.id.vpAlbum);
        // Set ItemAdapter
        if(pagerAdapter == null) {
            pagerAdapter = new PhotoPagerAdapter(AlbumShareEditNewActivity.this, albumList);
        }
        pagerAdapter.setTapListener(this);
        pagerAdapter.setSaveCallback(this);
        if(destroyed) return;
        if(viewPager != null && pagerAdapter != null) {
            viewPager.setAdapter(pagerAdapter);
            // Opens on the requested image without a scroll animation; onPageSelected then tracks
            // later moves.
            viewPager.setCurrentItem(startPos, false);
            viewPager.setOnPageChangeListener(this);
            viewPager.setOnTouchListener(this);
        }
    }

    /**
     * Stores the horizontal extent in navigationBarHeight and the vertical one in rawHeight,
     * swapping screenWidth and screenHeight in landscape. For any other orientation both fields
     * keep their earlier values. prepareTransform uses them as the fallback centre.
     */
    private void adjustScreenSize() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenAdapter.navigationBarHeight = ScreenAdapter.screenHeight;
            ScreenAdapter.rawHeight = ScreenAdapter.screenWidth;
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ScreenAdapter.navigationBarHeight = ScreenAdapter.screenWidth;
            ScreenAdapter.rawHeight = ScreenAdapter.screenHeight;
        }
    }

    /**
     * A true argument shows the edit layout and hides the transform view; false does the reverse.
     */
    private void toggleTransformView(boolean showTransforView) {
        if(showTransforView) {
            smoothImageView.setVisibility(View.INVISIBLE);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            smoothImageView.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setResultIfChanged() {
        // 如果列表有变动，返回通知
        if(dataChanged) {
            Intent intent = new Intent(this, ShareWeiboActivity.class);
            intent.putExtra("update_album", albumList);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Sets where the zoom animation starts or ends: the current image's rect when one is known,
     * otherwise the screen centre with zero size. Example: with navigationBarHeight 1080 and
     * rawHeight 1920 and no rect, the point is (540, 960). Requires imageRects to be non-null.
     */
    private void prepareTransform() {
        int defaultX = ScreenAdapter.navigationBarHeight / 2;
        int defaultY = ScreenAdapter.rawHeight / 2;
        int x = defaultX;
        int y = defaultY;
        int width = 0;
        int height = 0;
        if(imageRects.size() > currentPos) {
            Rect rect = imageRects.get(currentPos);
            // A rect at (0, 0), with neither left nor top above zero, is treated as unknown and
            // the centre fallback is kept.
            if(rect != null && (rect.left > 0 || rect.top > 0)) {
                x = rect.left;
                y = rect.top;
                width = rect.width();
                height = rect.height();
            }
        }
        if(smoothImageView != null) {
            smoothImageView.setOriginalInfo(width, height, x, y);
            smoothImageView.setOnTransformListener(this);
            // The transform view is brought to the front before the caller starts transformIn or
            // transformOut.
            toggleTransformView(false);
        }
    }

    /**
     * 重置适配器
     */
    private void resetPagerAdapter() {
        // A new adapter is built over albumList after every removal, and the view pager shows it
        // from its first page. The tap listener and save callback are attached to it.
        pagerAdapter = new PhotoPagerAdapter(AlbumShareEditNewActivity.this, albumList);
        pagerAdapter.setTapListener(this);
        pagerAdapter.setSaveCallback(this);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onTap(View view, float x, float y) {
        if(pagerAdapter != null) {
            onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // Stops paging between images until onCancel allows it again.
        if(viewPager != null) {
            viewPager.setVpCanScroll(false);
        }
    }

    @Override
    public void onCancel() {
        if(viewPager != null) {
            viewPager.setVpCanScroll(true);
        }
    }

    @Override
    public void onImageLoaded() {
        if(progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageLoading() {
        if(progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTransform(int actionId) {
        // Action 1 posts to showImageHandler, which only reveals the edit area; action 2 sets the
        // result and closes the page.
        if(actionId == 1) {
            showImageHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
        } else if(actionId == 2) {
            setResultIfChanged();
            finish();
            ActivityStackManager.getInstance().finishActivity(this);
        }
    }

    @Override
    public void onDelete(final int pos) {
        // Guards against an empty album before the dialog is shown, so deletePicture is never
        // asked for an index in an empty list from here.
        if(albumList == null || albumList.size() == 0) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
            return;
        }
        IosAlertDialog alertDialog = new IosAlertDialog(
                this, new DialogResultListener() {
            @Override
            public void onResult(int result) {
                // Only a result of 1 deletes; any other result closes the dialog without change.
                if(result == 1) {
                    deletePicture(pos);
                }
            }
        });
        alertDialog.setButtons(AppUtils.getStringRes(
                        R.string.del_pic),
                AppUtils.getStringRes(
                        R.string.dia_cancel_str));
        alertDialog.setTitle(AppUtils.getStringRes(
                R.string.dia_prompt_str));
        alertDialog.setMessage(
                AppUtils.getStringRes(
                        R.string.config_del_pic));
        alertDialog.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the gesture detector before normal dispatch, and the super call's
        // result is returned unchanged, so dispatch is not altered.
        this.gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrollStateChanged(int pos) {
    }

    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        if(progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        // Keeps the shared index that delete, back and prepareTransform read in step with the
        // visible page.
        this.currentPos = currentPage;
    }

    @Override
    public void onBackPressed() {
        // 防止短时间内重复触发返回
        if(System.currentTimeMillis() - lastBackTime > ANIM_DURATION) {
            lastBackTime = System.currentTimeMillis();
            Drawable drawable = smoothImageView.getDrawable();
            // Prefers the drawable the pager currently shows at currentPos, so the zoom-out uses
            // the image on screen; the transform view's own drawable is kept when the adapter has
            // none.
            if(pagerAdapter != null) {
                Drawable pageDrawable = pagerAdapter.getPageDrawable(currentPos);
                if(pageDrawable != null) {
                    drawable = pageDrawable;
                }
            }
            // The transform view is reset, given the drawable and placed before transformOut
            // starts from that state.
            smoothImageView.resetState();
            smoothImageView.setImageDrawable(drawable);
            prepareTransform();
            smoothImageView.transformOut();
        }
    }

    @Override
    public boolean onDown(MotionEvent me) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent me, MotionEvent motionevent, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent me) {
    }

    @Override
    public boolean onScroll(MotionEvent me, MotionEvent motionevent, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent me) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent me) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v == deleteView) {
            onDelete(currentPos);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the window entry animation; the zoom done by the transform view stands in for
        // it.
        overridePendingTransition(0, 0);
        setContentView(R.layout.album_share_edit_layout);
        albumList = getIntent().getStringArrayListExtra("album_list");
        // ALBUM_RECT_LIST must be present, because prepareTransform calls size() on this list
        // without a null check.
        imageRects = (ArrayList<Rect>) getIntent().getSerializableExtra("ALBUM_RECT_LIST");
        startPos = getIntent().getIntExtra("start_pos", 0);
        currentPos = startPos;
        adjustScreenSize();
        // initViews runs before smoothImageView is assigned; nothing it calls touches that view.
        initViews();
        initPagerView();

        smoothImageView = (SmoothImageView) findViewById(R.id.smoothIv);
        editLayout = (RelativeLayout) findViewById(R.id.editLayout);
        // The current image is loaded into the transform view and its start rect set before
        // transformIn runs.
        loadCurrentImage();
        prepareTransform();
        smoothImageView.transformIn();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound and the adapter's cache is cleared after super, and both references
        // are nulled.
        AppUtils.unbindLayout(findViewById(R.id.rootLayout));
        if(pagerAdapter != null) {
            pagerAdapter.clearCache();
            pagerAdapter = null;
        }
        if(smoothImageView != null) {
            AppUtils.unbindLayout(smoothImageView);
            smoothImageView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is consumed here, so the superclass does not call onBackPressed again on key up.
            if(event.getRepeatCount() == 0) {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the page is really closing is the exit animation turned off.
        if(isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Releases the player's audio focus each time this page comes to the front.
        PlayerManager.getInstance().releaseAudioFocus();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(gestureDetector == null) {
            return false;
        }
        // Returns whatever the detector reports for the event, so pager touches are handled
        // through the same gesture callbacks.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector == null) {
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 加载图片资源
     */
    public void loadPicture(ImageView ivPicture, int pos) {
        // Returns without changing the view for an empty or missing list or an index past its end.
        if(albumList == null || albumList.size() <= 0) {
            return;
        }
        if(pos >= albumList.size()) {
            return;
        }
        String picPath = albumList.get(pos);
        Drawable drawable = BitmapCache.getInstance().getDrawable(picPath);
        if(drawable == null) {
            // On a cache miss the file is decoded to fit the screen size, cached under its path
            // for later calls, and shown; a failed decode shows the default icon instead.
            drawable = ImageUtils.loadDrawableByArea(picPath,
                    ScreenAdapter.screenWidth, ScreenAdapter.screenHeight);
            if(drawable != null) {
                BitmapCache.getInstance().putDrawable(picPath, drawable);
            }
            if(drawable != null) {
                ivPicture.setImageDrawable(drawable);
            } else {
                ivPicture.setImageResource(R.drawable.user_default_icon);
            }
        }
    }

    public void loadCurrentImage() {
        if(albumList == null || albumList.size() == 0) {
            return;
        }
        // Uses startPos, which equals currentPos when called from onCreate.
        String url = albumList.get(startPos);
        ImageLoader.loadLocalFile(smoothImageView, url, R.drawable.user_default_icon);
    }

    /**
     * 显示编辑区域的handler
     */
    Handler showImageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is ignored here, so any message, including MSG_DELETE_SUCCESS from
            // onTransform, only shows the edit area.
            toggleTransformView(true);
        }
    };
}
