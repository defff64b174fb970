/*
 * Shows a list of album photos in a swipeable pager, starting at the index passed in the intent,
 * with a title, description, like count and comment count for the current photo. Like, unlike,
 * delete, save and info-load requests each run through a WeakAsyncTask builder. Each builder's
 * task method returns a Message whose what code showResultMessage turns into a toast and a
 * refresh. currentPos, albums and loadedPositions are read by that task work as well as by the UI.
 * Tapping a photo animates the top bar and bottom panel in or out, and results from the comment
 * and detail screens update the list. finish hands the list back as the result.
 */
package com.app.hero.ui.album;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.MyViewPager;
import com.gyf.immersionbar.ImmersionBar;

import app.download2.AccountDbManager;
import album.PhotoPagerAdapter;
import app.album.AlbumManager;
import app.emoji.bean.ScanOptions;
import app.room.callback.PlayerStateListener;
import app.ui.dialog.IndexSelectListener;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.IosListDialog;
import app.ui.dialog.ReportHelper;
import app.error.DataFetchException;
import app.error.NetworkException;
import app.async.function.Consumer;
import app.account.binding.LoginLauncher;
import app.export.model.ExportSongInfo;
import app.task.WeakAsyncTask;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ToastDialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片浏览器，支持切换图片。
 */
public class AlbumDetailBrowserActivity extends SwipeBackActivity implements View.OnClickListener, GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener,
        View.OnTouchListener, PhotoPagerAdapter.PhotoTapListener, PlayerStateListener, IndexSelectListener, PhotoPagerAdapter.PhotoPagerCallback {
    // 操作状态
    private final int codeNormal = 0;
    /**
     * codeNormal and codeOne are also the success and failure codes that loadPictureInfoTask
     * writes, so several constants in this class share values with each other.
     */
    private final int codeOne = 1;
    private final int codeFirst = 0;
    private final int codeSecond = 1;
    private final int codeThird = 2;

    private final int codeStart = 0;
    private final int codeMiddle = 1;
    private final int codeEnd = 2;

    /**
     * Message.what codes set by the task methods and read by showResultMessage. codeNetWorkError
     * marks a NetworkException from any task.
     */
    private final int codeNetWorkError = -1;
    private final int codeWaiting = 0;
    private final int codeDone = 1;
    private final int codeTwo = 2;
    private final int codeThree = 3;

    private final int codeFour = 4;
    private final int codeFive = 5;
    private final int codeSix = 6;
    private final int codeSeven = 7;
    private final int codeEight = 8;
    private final int codeNine = 9;
    private final int codeTen = 10;
    private final int codeEleven = 11;
    private final int codeTwelve = 12;

    /**
     * Set from the is_from_space_album extra in onCreate.
     */
    private boolean fromSpaceAlbum = false;

    // 顶部标题栏和底部的布局是否已隐藏
    private boolean barsHidden = false;
    /**
     * The pager's paging is turned off by onRefresh and back on by onCancel through
     * setVpCanScroll.
     */
    private MyViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Index into albums and into the pager. Task methods copy it when they start and return that
     * copy in Message.arg1, so a result can be matched against the page shown when it arrives.
     */
    private int currentPos = 0; //当前显示的图片位置
    private String userId = ""; //图片所属用户id
    private String ownerId = ""; //当前登录用户id
    /**
     * Taken from the album_list extra and left null if that extra is missing. finish returns it to
     * the caller under "albums".
     */
    private ArrayList<ExportSongInfo> albums = null;
    /**
     * Positions whose info has already been fetched. The load task adds to it and loadCurrentInfo
     * reads it, and both do so while holding the list's own lock.
     */
    private ArrayList<Integer> loadedPositions;

    /**
     * Created lazily by whichever task method runs first.
     */
    private AlbumManager albumService = null;

    private LinearLayout topLayout = null; //顶部布局的root layout
    private TextView titleText = null; //顶部标题栏

    private LinearLayout bottomLayout = null; //底部layout，包括留言和赞的布局
    private RelativeLayout zanCommentLayout = null; //赞的layout
    private RelativeLayout descriptionLayout = null;
    private TextView descriptionText = null;

    // 赞tex
    private RelativeLayout zanLayout = null;
    private TextView zanText = null;
    private RelativeLayout commentLayout = null;
    private LinearLayout showCommentLayout = null;
    private TextView rightZanText = null;
    private TextView rightCommentText = null;
    private LinearLayout progressLayout = null;

    private GestureDetector gestureDetector = null;

    /**
     * barsVisible is the target of the running or last toggle, and animating stays true from the
     * first animation frame until the animation ends.
     */
    private boolean barsVisible = true;//标题/赞与评论 布局是否可见
    private boolean animating = false;//是否在动画过程中

    /**
     * 处理图片详情页发送的过来的请求
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes are handled, and only when resultCode is RESULT_OK: 2 re-reads the
        // login, 0 returns from the comment screen, and 1 returns from the like/comment detail
        // screen.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 2) //登录成功,拿到用户id
            {
                ownerId = AccountDbManager.getInstance().getCurrentUserId();
                // A blank id becomes "0". onIndexSelected treats "0" as not logged in, but the
                // empty-id checks in onClick let it through.
                if ((ownerId == null) || (ownerId.trim().length() <= 0)) {
                    ownerId = "0";
                }
            } else if (requestCode == 0) //留言
            {
                // 处理去留言返回的结果
                if ((data != null) && data.hasExtra("add_comment_count") && data.hasExtra("photo_pos")) {
                    int addCommentCount = data.getIntExtra("add_comment_count", 0);
                    int photoPos = data.getIntExtra("photo_pos", -1);
                    // The count is added to the photo's progress field, which refreshPage shows as
                    // the comment count. For example, add_comment_count 3 with photo_pos 2 raises
                    // albums[2].getProgress() by 3.
                    if ((addCommentCount > 0) && (photoPos >= 0)) {
                        if ((albums != null) && (albums.size() > photoPos)) {
                            ExportSongInfo photoInfo = albums.get(photoPos);

                            photoInfo.setProgress(photoInfo.getProgress() + addCommentCount);
                            refreshPage();
                        }
                    }
                }
            } else if (requestCode == 1) //点击底部赞文字进入赞页面
            {
                if (data != null) {
                    // 处理从赞评论界面返回的删除图片事件
                    int deletedPhotoPos = data.getIntExtra("delete_position", -1);
                    if ((deletedPhotoPos >= 0) && (albums.size() > deletedPhotoPos)) {
                        removeAlbum(deletedPhotoPos);
                    }
                    //处理从赞评论界面返回的图片状态变化导致本地图片信息变化的情况
                    int changePhotoPos = data.getIntExtra("album_position", -1);
                    // The entry is replaced with the serialized copy returned by the detail
                    // screen.
                    if ((changePhotoPos >= 0) && (albums.size() > changePhotoPos) && data.hasExtra("album_from_detail")) {
                        ExportSongInfo photoInfo = (ExportSongInfo) data.getSerializableExtra("album_from_detail");
                        albums.set(changePhotoPos, photoInfo);
                    }

                    refreshPage();
                }
            }
        }
    }

    /*
     * 保存图片数据到本地
     */
    private void savePicture() {
        // With no photos, a warning toast is shown and no task starts.
        if ((albums == null) || (albums.size() == 0)) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
            return;
        }

        // The pre-execute step shows a loading dialog whose cancel action cancels this builder.
        // savePictureTask runs as the async step, and onSaveDone dismisses the dialog and reports
        // the result.
        final WeakAsyncTask.AsyncBuilder<AlbumDetailBrowserActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        // runSaveOnActivity hands builder.cancel() to the loading dialog's callback. builder is
        // captured by that lambda, hence final.
        builder.setPreExecute((Consumer<AlbumDetailBrowserActivity>) activity -> runSaveOnActivity(builder, activity)).setAsyncExec(activity -> saveWork(activity))
                .setDoneCallback((activity, message) -> onSaveDone(activity, message)).start();
    }

    /*
     * 如果之前取的分辨率是竖屏方式，则要计算一下 横屏方式的高度。用于刷新布局
     */
    private void applyScreenSize() {
        // Rewrites the static ScreenAdapter sizes for the current orientation. rawHeight is later
        // used by onTap to find the bottom panel. For example, with screenWidth 1080 and
        // screenHeight 1920, landscape sets rawHeight to 1080 and navigationBarHeight to 1920, and
        // portrait sets them to 1920 and 1080.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            com.app.hero.ui.context.ScreenAdapter.navigationBarHeight = com.app.hero.ui.context.ScreenAdapter.screenHeight;
            com.app.hero.ui.context.ScreenAdapter.rawHeight = ScreenAdapter.screenWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            com.app.hero.ui.context.ScreenAdapter.navigationBarHeight = ScreenAdapter.screenWidth;
            com.app.hero.ui.context.ScreenAdapter.rawHeight = ScreenAdapter.screenHeight;
        }
    }

    /**
     * 显示图片菜单
     *
     * @param type 0为当前用户的空间图片菜单，1为其他用户空间图片菜单
     */
    private void showMoreMenu(int type) {
        // This activity is passed as the IndexSelectListener, so a menu choice arrives in
        // onIndexSelected.
        IosListDialog iosListDialog = new IosListDialog(this, this);

        ArrayList<ScanOptions> InfoList = buildMenuItems(type);
        iosListDialog.setItems(InfoList);

        iosListDialog.show();
    }

    private void requireLogin() {
        // No new login screen is opened if one is already the top activity, which keeps repeated
        // taps from stacking login screens.
        if (ActivityStackManager.getInstance().getTopActivity().getClass() != LoginShowDialogActivity.class) {
            LoginLauncher launcher = new LoginLauncher(this);
            launcher.putExtra("start_activity_state", Boolean.TRUE);
            launcher.start(false);
        }
    }

    /**
     * 显示标题栏，评论与赞的布局，动画过程中不会显示/隐藏
     */
    private void toggleBars() {
        // While an animation runs, barsVisible equals barsHidden and animating is true, so a
        // further tap is ignored. Once onAnimationEnd flips barsHidden the two differ again and
        // the next tap toggles. Setting barsVisible to barsHidden picks the new target: hidden
        // bars become visible, and visible bars become hidden.
        if (!animating || barsVisible != barsHidden) {
            barsVisible = barsHidden;

            // The bottom panel slides by the height of the like/comment layout while the top bar
            // only fades. For example, a height of 120 moves bottomMargin from 0 to -120 as alpha
            // goes from 1 to 0 when hiding, and back the other way when showing.
            int commentHeight = zanCommentLayout.getHeight();
            final android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();

            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());

            if (barsVisible) {
                animator.setValues(PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                        PropertyValuesHolder.ofInt("bottomMargin", -commentHeight, 0));
            } else {
                animator.setValues(PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                        PropertyValuesHolder.ofInt("bottomMargin", 0, -commentHeight));
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public synchronized void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue("alpha");
                    int bottomMargin = (int) animation.getAnimatedValue("bottomMargin");
                    topLayout.setAlpha(alpha);
                    params.bottomMargin = bottomMargin;
                    bottomLayout.setLayoutParams(params);

                    // Set on each frame rather than in onAnimationStart, so animating is false
                    // until the first update.
                    animating = true;

                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // barsHidden flips only here, at the end of the animation. onAnimationCancel
                    // does not flip it.
                    barsHidden = !barsHidden;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    //赞
    private void thumbUp() {
        // The pre-execute step shows the inline progress layout, and showResultMessage hides it
        // again when the result arrives.
        final WeakAsyncTask.AsyncBuilder<AlbumDetailBrowserActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute(activity -> showThumbProgress(activity)).setAsyncExec(activity -> thumbUpWork(activity))
                .setDoneCallback((activity, message) -> onThumbUpDone(activity, message)).start();
    }

    /*
     * 根据数据集合刷新相关布局。或者关闭图片浏览器。
     */
    private void refreshPage() {
        // A null list only clears the title, and an empty list closes the browser through finish.
        // Any other size shows the photo at currentPos.
        if (albums == null) {
            titleText.setText("");
        } else if (albums.size() != 0) {
            // This clamps after removeAlbum drops the last item. With 5 photos at index 4,
            // removing it leaves 4 and currentPos moves to 3. Any position past the end moves to
            // the last index.
            if (currentPos >= albums.size()) {
                currentPos = albums.size() - 1;
            }
            ExportSongInfo album = albums.get(currentPos);
            if (album != null) {
                // The description row is shown only when getDownloadUrl is non-blank, and is
                // hidden and cleared otherwise.
                if ((album.getDownloadUrl() != null) && (album.getDownloadUrl().trim().length() > 0)) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionText.setText(album.getDownloadUrl());
                } else {
                    descriptionLayout.setVisibility(View.GONE);
                    descriptionText.setText("");
                }
                // 显示图片是否已赞
                zanText.setText(album.isVipOnly() ? "取消" : "赞");
                // 显示图片的赞的数量和评论的数量
                rightZanText.setText("" + album.getDurationSeconds());
                rightCommentText.setText("" + album.getProgress());

                titleText.setTextSize(12);
                titleText.setSingleLine(false);
                // For example, remark "Trip" with currentPos 2 of 5 photos shows "Trip" on the
                // first line and "3/5" on the second.
                titleText.setText(album.getRemark() + "\n" + Integer.toString(currentPos + 1) + "/" + Integer.toString(albums.size()));
            }
        } else if (albums.size() == 0) { //关闭图片浏览器
            // finish also returns the now empty list to the caller.
            finish();
        }
    }

    //取消赞
    private void cancelThumbUp() {
        // Shows the inline progress layout first, then runs cancelThumbUpTask and reports through
        // onCancelThumbUpDone.
        final WeakAsyncTask.AsyncBuilder<AlbumDetailBrowserActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute(activity -> showCancelProgress(activity))
                .setAsyncExec(activity -> cancelThumbUpWork(activity))
                .setDoneCallback((activity, message) -> onCancelThumbUpDone(activity, message)).start();
    }

    // 删除图片
    private void confirmDelete() {
        if (albums == null || albums.size() == 0) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
            return;
        }

        // The dialog reports the chosen button index, and confirmDeleteAt starts the delete only
        // for index 1.
        IosAlertDialog dlg = new IosAlertDialog(this, selectedIndex -> confirmDeleteAt(selectedIndex));

        dlg.setButtons(AppUtils.getStringRes(R.string.del_pic), AppUtils.getStringRes(R.string.dia_cancel_str));
        dlg.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dlg.setMessage(AppUtils.getStringRes(R.string.config_del_pic));
        dlg.show();
    }

    /**
     * 设置取消赞task.
     *
     * @return 取消赞结果的消息
     */
    private Message cancelThumbUpTask() {
        // -1000 matches no case in showResultMessage, so a return code not listed below ends with
        // no toast, only the hidden progress layout.
        Message msg = Message.obtain();
        msg.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // The position is copied before the request so that arg1 names the photo this call
            // changed.
            int currentPhotoPos = currentPos;
            ExportSongInfo album = albums.get(currentPhotoPos);
            // Return code 0 becomes codeTen and 5 becomes codeTwelve, which is the not-liked-yet
            // toast. Any other code keeps -1000.
            int retCode = albumService.addPhotoToAlbum(album.getSongName(), ownerId, album);
            if (retCode == 0) {
                msg.what = codeTen;
                msg.arg1 = currentPhotoPos;
            } else if (retCode == 5) {
                msg.what = codeTwelve;
                msg.arg1 = currentPhotoPos;
            }
        } catch (DataFetchException e) {
            // A DataFetchException becomes codeEleven, the unlike-failed toast, and carries no
            // arg1.
            e.printStackTrace();
            msg.what = codeEleven;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = codeNetWorkError;
        }

        return msg;
    }

    /**
     * 设置删除图片task
     *
     * @return 删除图片结果的消息
     */
    private Message deletePictureTask() {
        // Deletes by the photo's song name and userId, the id of the photos' owner taken from the
        // intent.
        Message msg = Message.obtain();
        msg.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {

            ExportSongInfo album = albums.get(currentPos);
            // Zero becomes codeTwo, and showResultMessage then removes the photo at the currentPos
            // of that moment. Any other code becomes codeThree.
            int retCode = albumService.deleteAlbum(album.getSongName(), userId);
            if (retCode == 0) {
                msg.what = codeTwo;
            } else {
                msg.what = codeThree;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = codeNetWorkError;
        }

        return msg;
    }

    /**
     * 设置加载图片task
     *
     * @return 图片的加载结果的消息
     */
    private Message loadPictureInfoTask() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // The position is recorded as loaded before retCode is checked, so a non-zero code
            // still stops loadCurrentInfo from fetching it again. An exception skips the
            // recording, so the next visit to that page retries.
            int currentPhotoPos = currentPos;
            ExportSongInfo album = albums.get(currentPhotoPos);
            int retCode = albumService.movePhoto(album.getSongName(), ownerId, album);

            synchronized (loadedPositions) {
                loadedPositions.add(currentPhotoPos);
            }
            // Success returns codeNormal with the position in arg1, and any other code returns
            // codeOne, the network-error toast.
            if (retCode == 0) {
                msg.what = codeNormal;
                msg.arg1 = currentPhotoPos;
            } else {
                msg.what = codeOne;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            msg.what = codeOne;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = codeNetWorkError;
        }

        return msg;
    }

    /**
     * 设置保存图片task
     *
     * @return 保存图片的结果的消息
     */
    private Message savePictureTask() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {

            ExportSongInfo album = albums.get(currentPos);
            // The photo's url is kept as artistName, as the pager shows it.
            int retCode = albumService.saveAlbumPhoto(userId, album.getArtistName(), this);
            // Zero becomes codeFour, the saved toast, and any other code becomes codeFive.
            if (retCode == 0) {
                msg.what = codeFour;
            } else {
                msg.what = codeFive;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = codeNetWorkError;
        }

        return msg;
    }

    /**
     * 点赞task
     *
     * @return 点赞结果的消息
     */
    private Message thumbUpTask() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (albumService == null) {
            albumService = new AlbumManager();
        }
        try {
            // updatePhotoInfo sends the like. Zero becomes codeSix, 3 becomes codeEight, the
            // already-liked toast, and 4 becomes codeNine, the photo-not-found toast. Only codeSix
            // and codeEight carry the position in arg1.
            int currentPhotoPos = currentPos;
            ExportSongInfo album = albums.get(currentPhotoPos);
            int retCode = albumService.updatePhotoInfo(album.getSongName(), ownerId, album);
            if (retCode == 0) {
                msg.what = codeSix;
                msg.arg1 = currentPhotoPos;
            } else if (retCode == 3) {
                msg.what = codeEight;
                msg.arg1 = currentPhotoPos;
            } else if (retCode == 4) {
                msg.what = codeNine;
            }
        } catch (DataFetchException e) {
            e.printStackTrace();
            msg.what = codeSeven;
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = codeNetWorkError;
        }

        return msg;
    }

    /**
     * 创建图片菜单。
     *
     * @param type 0为当前用户的空间图片菜单，1为其他用户空间图片菜单
     * @return 用户空间中图片菜单
     */
    private ArrayList<ScanOptions> buildMenuItems(int type) {
        // Save is always first. Type 0 adds delete and type 1 adds report, and any other type
        // leaves save alone. The ids 0, 1 and 2 are the values onIndexSelected switches on.
        ArrayList<ScanOptions> menuItems = new ArrayList<>();

        ScanOptions JPGItem = new ScanOptions(0, "保存图片");
        menuItems.add(JPGItem);
        if (type == 0) {
            ScanOptions delItem = new ScanOptions(1, "删除");
            menuItems.add(delItem);
        } else if (type == 1) {
            ScanOptions reportItem = new ScanOptions(2, "举报");
            menuItems.add(reportItem);
        }

        return menuItems;
    }

    /*
     * 绑定评论布局上的视图控件
     */
    private void bindCommentViews() {
        // Clicks on the like, comment and detail layouts are routed to onClick.
        zanCommentLayout = (RelativeLayout) findViewById(R.id.zan_comment_layout);
        descriptionLayout = (RelativeLayout) findViewById(R.id.picture_description_layout);
        descriptionText = (TextView) findViewById(R.id.picture_description_tv);

        zanLayout = (RelativeLayout) findViewById(R.id.zan_layout);
        zanText = (TextView) findViewById(R.id.l_zan_tv);
        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        showCommentLayout = (LinearLayout) findViewById(R.id.show_comment_layout);
        rightZanText = (TextView) findViewById(R.id.r_zan_tv);
        rightCommentText = (TextView) findViewById(R.id.r_comment_tv);

        zanLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        showCommentLayout.setOnClickListener(this);
    }

    /*
     * 绑定顶部布局上的视图控件
     */
    private void bindTopViews() {
        // Also binds the description views that bindCommentViews binds again. setupPager runs
        // here, so albums and currentPos must already be read from the intent.
        topLayout = (LinearLayout) findViewById(R.id.top);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        descriptionLayout = (RelativeLayout) findViewById(R.id.picture_description_layout);
        descriptionText = (TextView) findViewById(R.id.picture_description_tv);
        progressLayout = (LinearLayout) findViewById(R.id.progress);
        // All of this class's gesture callbacks return false, so the detector consumes no touch.
        gestureDetector = new GestureDetector(this);
        viewPager = (MyViewPager) findViewById(R.id.imgView);
        setupPager();
    }

    /*
     * 设置标题栏。
     */
    private void setupTitleBar() {
        titleText = (TextView) findViewById(R.id.titleTV);
        titleText.setText(AppUtils.getStringRes(R.string.family_share_dtail_tip));

        // 返回按钮
        View fLayout = findViewById(R.id.topLeftLayout);
        fLayout.setVisibility(View.VISIBLE);

        // Back goes through the finish override, which returns the list.
        fLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View accountLayout = findViewById(R.id.topRightLayout); //更多

        accountLayout.setVisibility(View.VISIBLE);
        // The more button is handled in onClick under topRightLayout.
        accountLayout.setOnClickListener(AlbumDetailBrowserActivity.this);

        ImageView accountIView = (ImageView) findViewById(R.id.topRightIView);
        accountIView.setVisibility(View.VISIBLE);
        accountIView.setImageResource(R.drawable.navi_button_more);
    }

    /*
     * 根据当前的图片列表信息和位置设置图片浏览器
     */
    private void setupPager() {
        // Builds a new adapter on each call, after a removal or a configuration change, and
        // reapplies the listeners. If the pager view is missing, pagerAdapter stays null and
        // onPageSelected does nothing.
        pagerAdapter = null;

        if (viewPager != null) { //设置图片浏览器
            pagerAdapter = new PhotoPagerAdapter(this, albums, 1);

            pagerAdapter.setTapListener(this); //添加点击事件的监听
            pagerAdapter.setSaveCallback(this);
            pagerAdapter.setCallback(this);
            viewPager.setAdapter(pagerAdapter);
            // The jump to currentPos is not animated.
            viewPager.setCurrentItem(currentPos, false);
            viewPager.setOnPageChangeListener(this);
            viewPager.setOnTouchListener(this);
        }
    }

    /**
     * 返回图片详情列表操作失败信息。
     *
     * @param msg 载图片数据结束后的消息
     */
    private void showResultMessage(Message msg) {
        // Any non-null message hides the progress layout, including the unhandled -1000 code.
        if (msg == null) {
            return;
        }

        progressLayout.setVisibility(View.GONE);
        switch (msg.what) {
            case codeOne:
                ToastDialogHelper.showFailToast(getResources().getString(R.string.net_error_str));
                break;
            case codeNormal:  // 无错误无操作
                // Only a result for the photo still on screen refreshes the labels. A result for a
                // page the user has left updates the list entry but not the view.
                if (msg.arg1 == currentPos) {//当前显示的图片
                    refreshPage();
                }
                break;
            case codeTwo:  // 删除成功
                ToastDialogHelper.showSuccessToast(getResources().getString(R.string.del_succ));
                // Removes the photo at currentPos as it is when the result arrives.
                removeAlbum(currentPos);
                break;
            case codeThree:  // 删除失败
                ToastDialogHelper.showFailToast(getResources().getString(R.string.del_fail));
                break;
            case codeFour: //保存成功
                ToastDialogHelper.showSuccessToast(getResources().getString(R.string.save_succ));
                break;
            case codeFive: //保存失败
                ToastDialogHelper.showFailToast(getResources().getString(R.string.save_fail));
                break;
            case codeNetWorkError:     // 网络错误
                ToastDialogHelper.showWarningToast(getResources().getString(R.string.net_error));
                break;
            case codeSix: //赞成功
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.thumb_up_succ));
                if (msg.arg1 == currentPos) { //当前显示的图片
                    refreshPage();
                }
                break;
            case codeSeven:  //赞失败
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.thumb_up_fail));
                break;
            case codeEight:  // 不能多次赞
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.cant_thumb_up_again));
                break;
            case codeNine:  // 没有相应的图片
                ToastDialogHelper.showFailToast(getResources().getString(R.string.photo_not_found));

                break;

            case codeTen: //取消赞成功
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.cancel_thumb_up_succ));
                if (msg.arg1 == currentPos) {//当前显示的图片
                    refreshPage();
                }
                break;
            case codeEleven: //取消赞失败
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.cancel_thumb_up_fail));
                break;
            case codeTwelve: //未赞的图片
                ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.not_thumb_up_yet));
                break;
            default:
                break;

        }
    }

    /*
     * 从图片列表中删除图片
     */
    public void removeAlbum(int pos) {
        // refreshPage pulls currentPos back inside the shorter list or finishes if the list is
        // empty. The pager is rebuilt only when photos remain. For example, removing index 2 of 3
        // moves currentPos to 1 and rebuilds the pager at 1.
        albums.remove(pos);
        refreshPage();
        if ((albums != null) && (albums.size() > 0)) {
            setupPager();
        }
    }

    /*
     * 加载当前位置的图片信息
     */
    public void loadCurrentInfo() {
        // Out-of-range or missing data shows the no-picture toast instead of fetching.
        if ((albums == null) || (albums.size() == 0) || (albums.size() <= currentPos)) { //没有图片数据
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.no_pic));
            return;
        }

        ExportSongInfo photoInfo = albums.get(currentPos);

        boolean loaded;
        synchronized (loadedPositions) {
            loaded = loadedPositions.contains(currentPos);
        }
        // Fetches when the entry is null or its position was never recorded, and otherwise only
        // redraws. This path has no pre-execute step, so no progress is shown while it loads.
        if ((photoInfo == null) || !loaded) {
            WeakAsyncTask.AsyncFactory.<AlbumDetailBrowserActivity, Message>create(this).setAsyncExec(activity -> loadInfoWork(activity))
                    .setDoneCallback((activity, message) -> onLoadDone(activity, message)).start();
        } else {
            refreshPage();
        }
    }

    /*
     * 更多菜单的选择回调：保存图片、删除图片、举报。
     */
    @Override
    public void onIndexSelected(int actionIndex) {
        // Case values match the ids set in buildMenuItems.
        switch (actionIndex) {
            case 0:  // 保存图片
                savePicture();
                break;

            case 1: // 删除当前图片
                confirmDelete();
                break;

            case 2: //举报该分享
                // Reporting needs a real login, so an empty id or "0" sends the user to login
                // instead.
                if ((ownerId == null) || (ownerId.trim().length() == 0) || "0".equals(ownerId)) {
                    requireLogin();
                    return;
                }
                ReportHelper reportDlg = new ReportHelper(this);
                reportDlg.setReportArgs(ownerId, userId, 1, 0, "0", "0", "", "0");
                reportDlg.showReportDialog();
                break;
        }
    }

    // 禁止图片浏览器翻页
    @Override
    public void onRefresh() {
        // Paging stays locked from onRefresh until onCancel.
        if (viewPager != null) {
            viewPager.setVpCanScroll(false);
        }
    }

    /**
     * Turns paging back on after onRefresh locked it.
     */
    @Override
    public void onCancel() {
        if (viewPager != null) {
            viewPager.setVpCanScroll(true);
        }
    }

    /*
     * 图片加载完毕
     */
    @Override
    public void onImageLoaded() {
        // Hides the inline progress once the pager reports an image loaded.
        if(progressLayout != null){
            progressLayout.setVisibility(View.GONE);
        }
    }

    /*
     * 开始加载图片
     */
    @Override
    public void onImageLoading() {
        if(progressLayout != null){
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 把触摸事件分派给手势检测
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before normal dispatch, even those that child views
        // consume.
        gestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Every close, including the back button and the empty-list case, returns RESULT_OK with
        // the current list.
        Intent resultIntent = new Intent();

        resultIntent.putExtra("albums", albums);
        setResult(RESULT_OK, resultIntent);

        super.finish();
    }

    /*
     * 切换图片后，重置位置，刷新界面。加载图片信息。
     */
    @Override
    public void onPageSelected(int pos) {
        // Hides progress left over from the previous page before the new one loads.
        if(progressLayout != null){
            progressLayout.setVisibility(View.GONE);
        }

        if (pagerAdapter != null) {
            currentPos = pos;
            refreshPage();
            // Swipe-back is on only at the first photo, so on later pages horizontal swipes go to
            // the pager.
            setSwipeEnabled(currentPos == 0);
            // Fetches the new page's info, or only redraws if it was fetched before.
            loadCurrentInfo();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * These gesture callbacks handle nothing and return false.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1,
                           MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1,
                            MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // With no list, every click here is ignored.
        if (albums == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.topRightLayout:
                // The owner menu (save, delete) is shown only when the logged-in id equals the
                // photos' owner id. A null userId fails the equals check and gets the other menu.
                if ((ownerId != null) && ownerId.equals(userId)) {
                    showMoreMenu(0);
                } else {
                    showMoreMenu(1);
                }
                break;
            case R.id.saveLayout: //保存图片
                savePicture();
                break;
            case R.id.comment_layout://评论
                // Only an empty id counts as logged out here, so "0" is let through.
                if ((ownerId == null) || (ownerId.trim().length() <= 0)) { //未登录，点击留言
                    requireLogin();
                    return;
                }

                if (albums != null) {
                    if (albums.size() > currentPos) {
                        ExportSongInfo photoInfo = albums.get(currentPos);
                        // Skips opening the comment screen if it is already on top.
                        if (ActivityStackManager.getInstance().getTopActivity().getClass() != AlbumPictureCommentActivity.class) {
                            Intent commentIntent = new Intent(this, AlbumPictureCommentActivity.class);
                            commentIntent.putExtra("photo_pos", currentPos);
                            commentIntent.putExtra("photo_id", photoInfo.getSongName());
                            // Request code 0 brings add_comment_count and photo_pos back to
                            // onActivityResult.
                            startActivityForResult(commentIntent, 0);
                        }
                    }
                }
                break;
            case R.id.zan_layout: //赞
                if ((ownerId == null) || (ownerId.trim().length() <= 0)) { //未登录，点击赞
                    requireLogin();
                    return;
                }
                if (albums == null || (albums.size() <= currentPos)) {
                    return;
                }

                ExportSongInfo albumInfo = albums.get(currentPos);
                // A liked photo is unliked and an unliked photo is liked.
                boolean needPay = albumInfo.isVipOnly();
                if (needPay) { //已赞
                    cancelThumbUp(); //取消赞
                } else { //点赞
                    thumbUp();
                }
                break;
            case R.id.show_comment_layout: //点击进去图片赞和评论的详情
                if ((albums == null) || (albums.size() <= currentPos)) {
                    return;
                }

                ExportSongInfo photoInfo = albums.get(currentPos);
                if (ActivityStackManager.getInstance().getTopActivity().getClass() != AlbumThumbCommentDetailActivity.class) {
                    Intent commentIntent = new Intent(this, AlbumThumbCommentDetailActivity.class);
                    // Request code 1 lets the detail screen send back a deleted position or an
                    // updated photo.
                    commentIntent.putExtra("album", photoInfo);
                    commentIntent.putExtra("position", currentPos);
                    startActivityForResult(commentIntent, 1);
                }
                break;
            case R.id.delLayout: //删除
                confirmDelete();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sizes are recomputed before the adapter is rebuilt, so the pager is laid out with the
        // new values.
        super.onConfigurationChanged(newConfig);

        applyScreenSize(); //重置分辨率的宽高

        // The adapter is rebuilt for the new size, then onCancel re-enables paging in case onRefresh
        // had locked it.
        setupPager();
        if (pagerAdapter != null) {
            viewPager.setCurrentItem(currentPos);
            onCancel();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before setupTitleBar and bindTopViews because setupPager, called from
        // bindTopViews, uses albums and currentPos.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail_browser_layout);

        ImmersionBar.with(this).keyboardEnable(true).init();
        applyScreenSize();// 根据分辨率决定图片缩放大小
        // 取出用户进入时捆绑的信息
        userId = getIntent().getStringExtra("user_id");
        Serializable intentValue = getIntent().getSerializableExtra("album_list");
        if (intentValue != null) {
            // An unchecked cast of whatever list the caller put under album_list.
            albums = (ArrayList<ExportSongInfo>) intentValue;
        }
        currentPos = getIntent().getIntExtra("start_pos", 0);
        fromSpaceAlbum = getIntent().getBooleanExtra("is_from_space_album", false);
        // Must exist before loadCurrentInfo, which locks on it.
        loadedPositions = new ArrayList<>();
        ownerId = AccountDbManager.getInstance().getCurrentUserId();

        AppLog.logKlog("### AlbumDetailBrowserActivity idx:" + currentPos);

        setupTitleBar();

        bindTopViews();
        bindCommentViews();

        // loadCurrentInfo may only start a fetch, so refreshPage then fills the labels right away.
        loadCurrentInfo();
        refreshPage();
    }

    @Override
    protected void onDestroy() {
        // Unbinds the root layout's views and releases the adapter's cache.
        super.onDestroy();

        View v = findViewById(R.id.rootLayout);
        AppUtils.unbindLayout(v);

        if (pagerAdapter != null) {
            pagerAdapter.clearCache();
            pagerAdapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Picks up a login made while the activity was in the background, and only if no id is
        // held yet.
        if ((ownerId == null) || (ownerId.trim().length() == 0)) {
            ownerId = AccountDbManager.getInstance().getCurrentUserId();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No touch is handled before the detector exists.
        if (this.gestureDetector == null) {
            return false;
        }

        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.gestureDetector == null) {
            return false;
        }

        return this.gestureDetector.onTouchEvent(ev);
    }

    /*
    * 当前图片发生点击事件时回调
     */
    @Override
    public void onTap(View view, float x, float y) {
        // While the bars are visible, only a tap more than 10 px below the top bar and more than
        // 10 px above the bottom panel hides them. For example, with a top bar of 150, a bottom
        // panel of 300 and rawHeight 1920, y must lie between 160 and 1610. While they are hidden,
        // any tap shows them.
        if (!barsHidden) {
            if (y - topLayout.getHeight() > 10 && ScreenAdapter.rawHeight - bottomLayout.getHeight() - y > 10) {
                toggleBars();
            }
        } else {
            toggleBars();
        }
    }

    /*
     * 分派工作给AsyncTask.
     */
    private static void startSaveTask(WeakAsyncTask.AsyncBuilder builder) {
        // Cancels the builder. runSaveOnActivity passes this as the loading dialog's cancel
        // action.
        builder.cancel();
    }

    /**
     * Runs as the pre-execute step and shows the loading dialog.
     */
    private static void runSaveOnActivity(WeakAsyncTask.AsyncBuilder builder, AlbumDetailBrowserActivity activity){
        activity.showLoadingDialog(() -> startSaveTask(builder));
    }

    private static Message saveWork(AlbumDetailBrowserActivity activity){
        return activity.savePictureTask();
    }

    private static void onSaveDone(AlbumDetailBrowserActivity activity, Message message) {
        // Skips UI work when the activity is closing or destroyed by the time the result arrives.
        if(!activity.isFinishing() && !activity.destroyed){
            activity.dismissLoadingDialog();
            activity.showResultMessage(message);
        }
    }

    // 赞前，显示进度条
    private static void showThumbProgress(AlbumDetailBrowserActivity activity){
        // Shows the inline progress layout, which showResultMessage hides.
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    private static Message thumbUpWork(AlbumDetailBrowserActivity activity){
        return activity.thumbUpTask();
    }

    private static void onThumbUpDone(AlbumDetailBrowserActivity activity, Message message) {
        // dismissLoadingDialog runs here even though the thumb-up path showed only the progress
        // layout.
        if(!activity.isFinishing() && !activity.destroyed){
            activity.dismissLoadingDialog();
            activity.showResultMessage(message);
        }
    }

    // 取消赞前，显示进度条
    private static void showCancelProgress(AlbumDetailBrowserActivity activity){
        activity.progressLayout.setVisibility(View.VISIBLE);
    }

    private static Message cancelThumbUpWork(AlbumDetailBrowserActivity activity){
        return activity.cancelThumbUpTask();
    }

    private static void onCancelThumbUpDone(AlbumDetailBrowserActivity activity, Message message) {
        if(!activity.isFinishing() && !activity.destroyed){
            activity.dismissLoadingDialog();
            activity.showResultMessage(message);
        }
    }

    private static Message deleteWork(AlbumDetailBrowserActivity activity){
        return activity.deletePictureTask();
    }

    /**
     * Cancels the delete builder and is passed as the loading dialog's cancel action.
     */
    private static void startDeleteTask(WeakAsyncTask.AsyncBuilder builder){
        builder.cancel();
    }

    private static void runDeleteOnActivity(WeakAsyncTask.AsyncBuilder builder, AlbumDetailBrowserActivity activity){
        activity.showLoadingDialog(() -> startDeleteTask(builder));
    }

    private static void onDeleteDone(AlbumDetailBrowserActivity activity, Message message) {
        if(!activity.isFinishing() && !activity.destroyed){
            activity.dismissLoadingDialog();
            activity.showResultMessage(message);
        }
    }

    /**
     * The async step of the info load started by loadCurrentInfo.
     */
    private static Message loadInfoWork(AlbumDetailBrowserActivity activity){
        return activity.loadPictureInfoTask();
    }

    private static void onLoadDone(AlbumDetailBrowserActivity activity, Message message) {
        if(!activity.isFinishing() && !activity.destroyed){
            activity.dismissLoadingDialog();
            activity.showResultMessage(message);
        }
    }

    /**
     * Only button index 1 of the delete dialog starts the delete, and any other index returns
     * without a task. The task shows a loading dialog, runs deletePictureTask and reports through
     * onDeleteDone.
     */
    private void confirmDeleteAt(int idx){
        if (idx != 1) {
            return;
        }

        final WeakAsyncTask.AsyncBuilder<AlbumDetailBrowserActivity, Message> builder = WeakAsyncTask.AsyncFactory.create(this);
        builder.setPreExecute((Consumer<AlbumDetailBrowserActivity>) activity -> runDeleteOnActivity(builder, activity)).setAsyncExec(activity -> deleteWork(activity))
                .setDoneCallback((activity, message) -> onDeleteDone(activity, message)).start();
    }
}
