/*
 * A dialog that previews one car and its member slots. The car's title, image, id and creator text
 * come from the SongInfo given by setData or by the string constructor, and showCarBasics displays
 * them as soon as the dialog opens. show() then starts a WeakAsyncTask: requestCarInfo fills
 * carInfo in the async step, and handleResult draws the name, level icon and six member slots, but
 * only while the dialog is still showing. Tapping a slot opens a member's profile route, opens an
 * invite dialog, or sends an add-to-car request whose result is toasted and sets hasAddedCar.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.app.hero.ui.R;
import com.app.hero.ui.customview.LoadingRotateLinearLayout;
import com.app.hero.ui.customview.MyCircleImageView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.CarMarketActivity;
import com.app.hero.ui.webview.WebViewController;
import com.gyf.immersionbar.ImmersionBar;

import app.audio.volume.TripleStringConsumer;
import app.data.model.ListQuery;
import app.download2.AccountDbManager;
import app.error.NetworkException;
import app.gift2.SongInfo;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.live2.LiveRoomManager;
import app.room.callback.AvatarListener;
import app.task.WeakAsyncTask;
import app.ui.dialog.CustomDialog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.ToastDialogHelper;
import animation.car.PreviewPlayer;
import api.RoomApi;

import java.util.ArrayList;

public class PreviewCarDialog extends CustomDialog implements View.OnClickListener, AvatarListener {

    /**
     * Message.what codes from requestCarInfo: 22 means the server returned no car, 23 means a
     * NetworkException. Code 21, the success case, is used inline.
     */
    private final int noCarWhat = 22;
    private final int errorWhat = 23;
    private Activity activity;
    /**
     * Set when the current user is found among the car's members or an add request succeeds; while
     * true, tryAddCarDrive only shows the "already added" toast.
     */
    private boolean hasAddedCar = false;
    /**
     * Window y of the car image, measured once in playCarAnimation; 0 means it has not been
     * measured yet.
     */
    private int carImageTop = 0;

    private RoomApi carRepository = null;
    private PreviewPlayer carAnimator = null;

    private TextView titleView;
    private TextView carNameView;
    private TextView sureText;
    private ImageView carImageView;
    private ImageView levelIcon;
    private ImageView playButton;
    private FrameLayout carAniLayout;
    private LinearLayout allView;

    private String currentUserId;
    private String ownerId;
    private String roomId;
    private SongInfo previewData;

    /**
     * Written by requestCarInfo during the async step and read on the click and display paths; it
     * stays null until a successful load.
     */
    private UserInfo2 carInfo;
    /**
     * Built lazily in showUsers, one entry per slot 1–6, so index n matches the click cases
     * iv_user1..iv_user6 as n = 0..5.
     */
    private ArrayList<MyCircleImageView> userAvatars;
    private ArrayList<RoomRoundProgressBar> userProgressBars;
    private ArrayList<RelativeLayout> userLayouts;

    private CarAddTipDialog inviteDialog;
    private UserInfoDialog orderHelper;
    private MessageCallback listener;
    private TripleStringConsumer customAction;


    /**
     * The repository is created here, and requestCarInfo uses it without a null check.
     */
    public PreviewCarDialog(Activity activity) {
        super(activity, R.style.Live_Theme_PreviewCarDialog);
        this.activity = activity;
        carRepository = new RoomApi();
        currentUserId = AccountDbManager.getInstance().getCurrentUserId();
    }

    /**
     * Must be called before show(), because showCarBasics dereferences previewData straight away.
     */
    public void setData(SongInfo data, String ownerId, String roomId, MessageCallback listener) {
        this.previewData = data;
        this.roomId = roomId;
        this.ownerId = ownerId;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while the car animation layer is visible; the dismiss listener
        // makes it invisible again.
        if (carAniLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        switch (v.getId()) {
            case R.id.closeLayout:
            case R.id.rootLayout:
                this.dismiss();
                break;
            case R.id.sureLayout:
                CarMarketActivity.openCarMarketPage(activity, roomId);
                break;
            case R.id.iv_play:
                if (carAniLayout.getVisibility() == View.INVISIBLE) {
                    playCarAnimation();
                }
                break;
            // Opens the car owner's route when the owner id is known, and dismisses the dialog in
            // either case.
            case R.id.ll_carMaster:
                if (carInfo != null && carInfo.getUserId() != null) {
                    launchCarRoute(null, carInfo.getUserId(), null, null);
                }
                this.dismiss();
                break;
            case R.id.iv_user1:
                onUserClicked(0);
                break;
            case R.id.iv_user2:
                onUserClicked(1);
                break;
            case R.id.iv_user3:
                onUserClicked(2);
                break;
            case R.id.iv_user4:
                onUserClicked(3);
                break;
            case R.id.iv_user5:
                onUserClicked(4);
                break;
            case R.id.iv_user6:
                onUserClicked(5);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.live_room_preview_car_info_dialog_layout);
        // Tapping outside the window cancels the dialog, and rootLayout clicks inside it also
        // dismiss it.
        this.setCanceledOnTouchOutside(true);
        bindViews();
        // On dismiss, the animation player is cleared and its layer is hidden, so the next show()
        // does not start with every click blocked; the dialog's ImmersionBar state is also
        // released.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (carAnimator != null) {
                    carAnimator.clear();
                }

                if (carAniLayout != null) {
                    carAniLayout.setVisibility(View.INVISIBLE);
                }

                ImmersionBar.destroy(activity, PreviewCarDialog.this);
            }
        });
        // Lets the window content extend behind the system bars instead of being inset by them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    }

    @Override
    public void show() {
        // super.show() runs first because on first display it triggers onCreate, which binds the
        // views that resetViews and showCarBasics dereference.
        super.show();

        resetViews();
        showCarBasics();

        // The done callback goes through handleMessageIfShowing, so a result that arrives after
        // dismissal is dropped without touching the views.
        WeakAsyncTask.AsyncFactory.<PreviewCarDialog, Message>create(this)
                .setPreExecute(PreviewCarDialog::showLoadingStep)
                .setAsyncExec(PreviewCarDialog::loadCarInfoStep)
                .setDoneCallback(PreviewCarDialog::handleMessageIfShowing)
                .start();
    }

    /**
     * Packs the strings into a SongInfo: the title becomes title (the animation id passed to
     * PreviewPlayer), the artist id becomes artist (shown in titleView), the avatar becomes album
     * (the car image source) and the car id becomes lyrics (the id sent with getUserCarInfo).
     */
    public PreviewCarDialog(Activity activity, String previewTitle, String previewArtistId,
                            String previewArtistAvatar, String previewCarId, String previewCarOwnerId,
                            final String roomId, TripleStringConsumer customAction) {
        this(activity);

        SongInfo data = new SongInfo();
        data.setTitle(previewTitle);
        data.setArtist(previewArtistId);
        data.setAlbum(previewArtistAvatar);
        data.setLyrics(previewCarId);

        this.previewData = data;
        this.ownerId = previewCarOwnerId;
        this.roomId = roomId;
        this.customAction = customAction;
    }

    /**
     * Returns the dialog to its loading look: member area hidden, placeholder name, no level icon,
     * add flag cleared. It runs before every fetch and on fetch failure.
     */
    private void resetViews() {
        hasAddedCar = false;

        allView.setVisibility(View.INVISIBLE);
        carNameView.setText(R.string.app_name);

        if (levelIcon != null) {
            levelIcon.setImageDrawable(null);
        }
    }

    private void resetOnError() {
        resetViews();
    }

    /**
     * Callback from AvatarListener. CarAddTipDialog is given this dialog as its listener; the
     * ownerId argument is passed on as the car id of the add request.
     */
    @Override
    public void showAvatar(String userId, String ownerId, MyCircleImageView imageView) {
        tryAddCarDrive(hasAddedCar, userId, ownerId, imageView);
    }

    /**
     * These static helpers reach the dialog only through the self argument that WeakAsyncTask
     * supplies to each step.
     */
    private static void handleAddCarMessage(MyCircleImageView imageView, PreviewCarDialog self, Message msg) {
        if (self.isShowing()) {
            self.handleAddCarResult(msg, imageView);
        }
    }

    private static Message queryAddCar(String userId, String ownerId, PreviewCarDialog self) {
        return self.requestAddCar(userId, ownerId);
    }

    private static void runCancelable(WeakAsyncTask.AsyncBuilder task, PreviewCarDialog self) {
        // The loading dialog's cancel action cancels the same add-car task, so dismissing the
        // spinner aborts the request.
        ToastDialogHelper.showLoadingDialog(self.activity, () -> completeTask(task));
    }

    private static void completeTask(WeakAsyncTask.AsyncBuilder task) {
        task.cancel();
    }

    private static void showLoadingStep(PreviewCarDialog self) {
        self.showLoading();
    }

    private static Message loadCarInfoStep(PreviewCarDialog self) {
        return self.requestCarInfo();
    }

    private static void handleMessageIfShowing(PreviewCarDialog self, Message msg) {
        if (self.isShowing()) {
            self.handleResult(msg);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * The spinner is hidden for every code; code 21 fills in the car details, 22 and 23 reset the
     * views, and any other value leaves them unchanged.
     */
    private void handleResult(Message msg) {
        hideLoading();
        switch (msg.what) {
            case 21:
                showCarInfo();
                break;
            case noCarWhat:
            case errorWhat:
                resetOnError();
                break;
        }
    }

    /**
     * A slot with a member whose country value is set opens that member's route. Otherwise a known
     * ownerId opens the invite dialog, and failing both, the current user asks to join carInfo's
     * driving car.
     */
    private void onUserClicked(int n) {
        if (carInfo == null) return;

        if (carInfo.getMembers() != null && n < carInfo.getMembers().size() &&
                carInfo.getMembers().get(n).getCountry() != null) {
            launchCarRoute(null, carInfo.getMembers().get(n).getCountry(), null, null);
            this.dismiss();
        } else if (ownerId != null) {
            showInviteDialog(currentUserId, carInfo.getDrivingCarId(), userAvatars.get(n));
        } else {
            if (carInfo != null && carInfo.getDrivingCarId() != null) {
                tryAddCarDrive(hasAddedCar, currentUserId, carInfo.getDrivingCarId(), userAvatars.get(n));
            }
        }
    }

    private void showCarInfo() {
        if (carInfo != null) {
            // Marks the user as already added when the current user's id is among the members, so
            // their own add request is refused locally.
            if (containsCurrentUser(carInfo.getMembers())) {
                hasAddedCar = true;
            }

            loadLevelIcon(carInfo.getAvatarFrame());
            carNameView.setText(carInfo.getNickName());

            allView.setVisibility(View.VISIBLE);
            showUsers(carInfo.getContribution(), carInfo.getMembers());
        }

        sureText.setText(AppUtils.getStringRes(R.string.live_room_vip_car_market));
    }

    private void showCarBasics() {
        // Uses artist as the title text and album as the image source, following the mapping made
        // in the string constructor.
        titleView.setText(previewData.getArtist());

        String targetPath = DataCacheUtil.INSTANCE.getCarImagesPath(previewData.getAlbum());
        ImageLoader.loadUrlOrPath(carImageView, previewData.getAlbum(), targetPath);

        playButton.setBackgroundResource(R.drawable.icon_play);
        playButton.setOnClickListener(this);
    }

    /**
     * count is the number of visible slots and must be between 0 and 6, since each slot list has
     * exactly six entries. Example: count 4 with 2 members shows slots 0–3 and hides 4–5; slots
     * 0–1 get avatars and progress, and slots 2–3 get the add icon with progress 0.
     */
    private void showUsers(int count, ArrayList<UserInfo2> members) {
        // init view

        if (userAvatars == null) {
            userAvatars = new ArrayList<MyCircleImageView>();
            userAvatars.add((MyCircleImageView) findViewById(R.id.iv_user1));
            userAvatars.add((MyCircleImageView) findViewById(R.id.iv_user2));
            userAvatars.add((MyCircleImageView) findViewById(R.id.iv_user3));
            userAvatars.add((MyCircleImageView) findViewById(R.id.iv_user4));
            userAvatars.add((MyCircleImageView) findViewById(R.id.iv_user5));
            userAvatars.add((MyCircleImageView) findViewById(R.id.iv_user6));
        }

        if (userProgressBars == null) {
            userProgressBars = new ArrayList<RoomRoundProgressBar>();
            userProgressBars.add((RoomRoundProgressBar) findViewById(R.id.roundProgressBar1));
            userProgressBars.add((RoomRoundProgressBar) findViewById(R.id.roundProgressBar2));
            userProgressBars.add((RoomRoundProgressBar) findViewById(R.id.roundProgressBar3));
            userProgressBars.add((RoomRoundProgressBar) findViewById(R.id.roundProgressBar4));
            userProgressBars.add((RoomRoundProgressBar) findViewById(R.id.roundProgressBar5));
            userProgressBars.add((RoomRoundProgressBar) findViewById(R.id.roundProgressBar6));
        }

        if (userLayouts == null) {
            userLayouts = new ArrayList<RelativeLayout>();
            userLayouts.add((RelativeLayout) findViewById(R.id.ll_user1));
            userLayouts.add((RelativeLayout) findViewById(R.id.ll_user2));
            userLayouts.add((RelativeLayout) findViewById(R.id.ll_user3));
            userLayouts.add((RelativeLayout) findViewById(R.id.ll_user4));
            userLayouts.add((RelativeLayout) findViewById(R.id.ll_user5));
            userLayouts.add((RelativeLayout) findViewById(R.id.ll_user6));
        }

        // set view

        // show users
        for (int i = 0; i < count; i++) {
            userLayouts.get(i).setVisibility(View.VISIBLE);
        }

        // Slots beyond count are hidden with GONE, which also collapses their space.
        for (int i = count; i < 6; i++) {
            userLayouts.get(i).setVisibility(View.GONE);
        }

        int showCount = 0;

        // download contributors
        if (members != null && members.size() > 0) {
            // Each member fills the slot with the same index, so a members list longer than six
            // would overrun the slot lists.
            showCount = members.size();

            for (int i = 0; i < showCount; i++) {
                String targetPath = DataCacheUtil.INSTANCE.getAppImagePath(members.get(i).getBio());
                ImageLoader.loadWithPlaceholder(userAvatars.get(i),
                        members.get(i).getBio(), targetPath, R.drawable.user_default_icon);
                userAvatars.get(i).setOnClickListener(this);
                userProgressBars.get(i).setProgressAndInvalidate(members.get(i).getFollowingCount());
            }
        }

        // set default user images
        for (int i = showCount; i < count; i++) {
            userProgressBars.get(i).setProgressAndInvalidate(0);
            userAvatars.get(i).setOnClickListener(this);
            userAvatars.get(i).setImageResource(R.drawable.add_take_car);
        }
    }

    private void showInviteDialog(String userId, String carId, final MyCircleImageView imageView) {
        // The invite dialog is created once and reused; each show replaces its data with the new
        // user, car and avatar view.
        if (inviteDialog == null) {
            inviteDialog = new CarAddTipDialog(activity, this);
        }

        inviteDialog.setData(userId, carId, imageView);
        inviteDialog.show();
    }

    private void showLoading() {
        LinearLayout loading = (LinearLayout)findViewById(R.id.progressLayout);
        loading.setVisibility(View.VISIBLE);

        // The rotating view is null-checked, but progressLayout is assumed to exist in the layout.
        LoadingRotateLinearLayout loadingView = (LoadingRotateLinearLayout)this.findViewById(R.id.loadingView);

        if (loadingView != null) {
            loadingView.startLoadingAnimation();
        }
    }

    private void hideLoading() {
        LinearLayout loading = (LinearLayout)findViewById(R.id.progressLayout);
        loading.setVisibility(View.GONE);
    }

    private void bindViews() {
        sureText = (TextView)findViewById(R.id.tv_sure);
        findViewById(R.id.sureLayout).setOnClickListener(this);

        carImageView = (ImageView)findViewById(R.id.iv_carImage);
        playButton = (ImageView)findViewById(R.id.iv_play);
        levelIcon = (ImageView)findViewById(R.id.iv_level);
        titleView = (TextView)findViewById(R.id.tv_title);
        carNameView = (TextView)findViewById(R.id.tv_carName);
        carAniLayout = (FrameLayout)findViewById(R.id.carAniLayout);

        findViewById(R.id.closeLayout).setOnClickListener(this);
        findViewById(R.id.rootLayout).setOnClickListener(this);
        // Setting even a null listener makes the inner panel clickable, so taps on it are consumed
        // and do not reach rootLayout, which would dismiss.
        findViewById(R.id.layout).setOnClickListener(null);
        findViewById(R.id.ll_carMaster).setOnClickListener(this);

        playButton.setBackgroundResource(R.drawable.icon_play);
        levelIcon.setImageDrawable(null);

        allView = (LinearLayout)findViewById(R.id.ll_allView);
    }

    private void playCarAnimation() {
        // Measured lazily because the window position is only known after layout. An image that
        // really sits at y 0 is re-measured on each play.
        if (carImageTop == 0) {
            int[] location = new int[2];
            carImageView.getLocationInWindow(location);
            carImageTop = location[1];
        }

        if (carAnimator == null) {
            // Created once and reused across plays; the dismiss listener clears it instead of
            // discarding it.
            carAnimator = new PreviewPlayer(activity, (FrameLayout)findViewById(R.id.carAniLayout), 1, playButton);
            carAnimator.setPlayerCallback(new WebViewController.ActionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onCarAnimationStart() {

                }
            });
        }

        // Passes the car's top and height so the animation lines up with the image; the pause icon
        // is shown only when show() reports that playback started.
        if (carAnimator.show(previewData.getTitle(), carImageTop, carImageView.getHeight(), false)) {
            if (playButton != null) {
                playButton.setBackgroundResource(R.drawable.icon_pause);
            }
        }
    }

    /**
     * An empty or null avatar frame clears the icon. Otherwise the level is carInfo's seat type,
     * or the LiveRoomManager lookup when the seat type is 0 or less; for example, seat type 0 uses
     * getUserLevel(vipLevel).
     */
    private void loadLevelIcon(String vipLevel) {
        if (vipLevel != null && !"".equals(vipLevel)) {
            int level = carInfo.getSeatType();

            if (level <= 0) {
                level = LiveRoomManager.getInstance().getUserLevel(vipLevel);
            }

            LevelManager.fitImageToLevel(levelIcon, level);

            String targetPath = DataCacheUtil.INSTANCE.getGiftIconPath(vipLevel);
            // The drawable comes from BitmapCache when present; otherwise it is read from the
            // cached file path and stored under that path.
            Drawable levelIconDrawable = BitmapCache.getInstance().getDrawable(targetPath);

            if (levelIconDrawable == null) {
                levelIconDrawable = ImageUtils.loadDrawableFile(targetPath);
                BitmapCache.getInstance().putDrawable(targetPath, levelIconDrawable);
            }

            if (levelIconDrawable != null) {
                levelIcon.setImageDrawable(levelIconDrawable);
            }
        } else {
            levelIcon.setImageDrawable(null);
        }
    }

    private void tryAddCarDrive(boolean hasUser, final String userId,
                                final String carId, final MyCircleImageView imageView) {
        // The check uses the flag value passed in, which callers take from hasAddedCar.
        if (hasUser) {
            ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.live_room_had_add_car_drive));
        } else {
            // The loading dialog's cancel callback cancels this same builder's task.
            final WeakAsyncTask.AsyncBuilder<PreviewCarDialog, Message> task = WeakAsyncTask.AsyncFactory.create(this);
            task
                    .setPreExecute(self -> runCancelable(task, self))
                    .setAsyncExec(self -> queryAddCar(userId, carId, self))
                    .setDoneCallback((self, msg) -> handleAddCarMessage(imageView, self, msg))
                    .start();
        }
    }

    /**
     * Always dismisses the progress dialog started by runCancelable. Code 0 marks the user added
     * and shows their own head image in the tapped slot; 1 toasts the server text or a generic
     * failure; 2 toasts a network error; -1000 or any other code does nothing more.
     */
    private void handleAddCarResult(Message msg, MyCircleImageView imageView) {
        ToastDialogHelper.dismissProgressDialog();

        switch (msg.what) {
            case 0:
                hasAddedCar = true;
                ToastDialogHelper.showSuccessToast(AppUtils.getStringRes(R.string.live_room_add_car_drive));

                String targetPath = AccountDbManager.getInstance().getHeadUrl(currentUserId);
                String targetUrl = DataCacheUtil.INSTANCE.getAppImagePath(targetPath);
                ImageLoader.loadWithPlaceholder(imageView, targetPath, targetUrl, R.drawable.user_default_icon);
                break;
            case 1:
                String errMsg = (String)msg.obj;

                if (errMsg != null && errMsg.trim().length() > 0) {
                    ToastDialogHelper.showFailToast((String)msg.obj);
                } else {
                    ToastDialogHelper.showFailToast(AppUtils.getStringRes(R.string.live_room_opetate_fail));
                }
                break;
            case 2:
                ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                break;
            default:
                break;
        }
    }

    private Message requestAddCar(String userId, String carId) {
        Message msg = Message.obtain();
        // -1000 is a sentinel that handleAddCarResult ignores; every path below overwrites it.
        msg.what = -1000;

        if (carRepository == null) {
            carRepository = new RoomApi();
        }

        try {
            ListQuery result = carRepository.addCarDrive(userId, carId);

            if (result != null) {
                // A result with sort type 0 means success; any other value is a failure whose
                // keyword carries the message shown in the toast. A null result is a failure with
                // no text.
                if (result.getSortType() == 0) {
                    msg.what = 0;
                } else {
                    msg.what = 1;
                    msg.obj = result.getKeyword();
                }
            } else {
                msg.what = 1;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = 2;
        }

        return msg;
    }

    /**
     * Runs as the async step of show(). It stores the fetched car in carInfo, then returns 21,
     * noCarWhat or errorWhat for handleResult.
     */
    private Message requestCarInfo() {
        Message msg = Message.obtain();
        msg.what = -1000;

        try {
            carInfo = carRepository.getUserCarInfo(roomId, previewData != null ?
                    previewData.getLyrics() : null);

            if (carInfo != null) {
                // Stores LiveRoomManager's getUserName result for the car's user id through
                // setSdkVersion before the UI step reads carInfo.
                carInfo.setSdkVersion(LiveRoomManager.getInstance().getUserName(carInfo.getUserId()));
                msg.what = 21;
            } else {
                msg.what = noCarWhat;
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            msg.what = errorWhat;
        }

        return msg;
    }

    /**
     * Matches each member's getCountry value against currentUserId; onUserClicked uses the same
     * value as the route id, so it holds the member's user id.
     */
    private boolean containsCurrentUser(ArrayList<UserInfo2> members) {
        boolean result = false;

        if (null != members && members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getCountry() != null && members.get(i).getCountry().equals(currentUserId)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * With a customAction, only country, nickName and anchorId are forwarded, and nothing happens
     * when country is null. Without one, a single UserInfoDialog is reused and refreshed with the
     * activity, the user data and the message listener before being shown.
     */
    private void launchCarRoute(String anchorId, String country, String nickName, String headUrl) {
        if (customAction != null) {
            if (country != null) {
                customAction.invoke(country, nickName, anchorId);
            }
        } else {
            if (orderHelper == null) {
                orderHelper = new UserInfoDialog();
            }

            orderHelper.setActivity(activity);
            orderHelper.setUserData(anchorId, country, nickName, headUrl, 0L);
            orderHelper.setListener(listener);
            orderHelper.showDialog();
        }
    }
}
