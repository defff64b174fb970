/*
 * Shows a full-screen dialog for buying a car with points. setCarData must be called before
 * show(), because show() binds the car's image, icon, name, tenancy text and point price, sets the
 * buy button from the user's level and balances, and prints the point and diamond totals. onCreate
 * finds the views and sizes the window. Clicks then go through onClick, which plays a preview
 * animation over the car image, opens a BuyCarDialog2, or passes the car title to the
 * RoomEventListener. While the preview layer is visible, every click and the back key are
 * swallowed, and dismissing the dialog clears the animation and hides that layer again.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;

import app.ui.dialog.CustomDialog;
import app.gift2.SongInfo;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.live2.LevelManager;
import app.image.ImageLoader;
import app.room.callback.RoomEventListener;
import app.download2.AccountDbManager;
import animation.car.PreviewPlayer;

public class BuyCarDialog extends CustomDialog implements View.OnClickListener {

    /**
     * Balances and level supplied by setCarData; updateBuyButton and onClick compare them against
     * the car's values.
     */
    private int userLevel = 0;
    private int myPoints = 0;
    private int myDiamond = 0;
    private TextView myDiamondTv = null;
    private TextView myPointsTv = null;

    private ImageView carImage = null;
    /**
     * car is the one on display; carList is checked by title in containsCar to decide which
     * follow-up dialog type to open.
     */
    private SongInfo car = null;
    private ArrayList<SongInfo> carList = null;

    private Activity activity = null;
    private RoomEventListener listener;

    public BuyCarDialog(Activity activity, RoomEventListener listener) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Matches by title only, so a different SongInfo object with the same title counts as
     * contained; entries with a null title are skipped, and a car with a null title never matches.
     */
    private boolean containsCar(SongInfo car, ArrayList<SongInfo> carList) {
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getTitle() != null) {
                if (carList.get(i).getTitle().equals(car.getTitle())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initViews() {
        findViews();
        bindCloseClick();

        // A click on the outer layout dismisses the dialog. Setting a null listener still marks
        // the inner panel clickable, so taps on the panel are consumed there and do not reach
        // rootLayout.
        findViewById(R.id.rootLayout).setOnClickListener(this);
        findViewById(R.id.ll_layout).setOnClickListener(null);
    }

    private void bindCloseClick() {
        ((LinearLayout) findViewById(R.id.closeLayout)).setOnClickListener(this);
    }

    /**
     * Captured on the first call so the layout's original buy text can be restored on a later show
     * after the exchange text was shown.
     */
    private CharSequence defaultBuyText = null;

    private void updateBuyButton() {
        TextView tv_buy = (TextView) findViewById(R.id.tv_buy);
        LinearLayout ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
        if (defaultBuyText == null) {
            defaultBuyText = tv_buy.getText();
        }
        // car.getTrackNumber() is the minimum level. Below it, the lack-level text is shown and
        // the buy row loses its listener, so onClick never sees ll_buy.
        if (userLevel < car.getTrackNumber()) {
            // 等级不够
            tv_buy.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_car_lack_level));
            ll_buy.setOnClickListener(null);
        } else {
            // 等级够的是否显示兑换
            if (myDiamond > car.getYear() - myPoints) {
                tv_buy.setText(R.string.live_room_vip_buy_car_point_exchange);
            } else {
                tv_buy.setText(defaultBuyText);
            }
            ll_buy.setOnClickListener(this);
        }
    }

    /**
     * Does nothing without a car; it runs from show() after super.show(), so the views from
     * onCreate already exist.
     */
    private void bindCarInfo() {
        if (car != null) {
            // The album value is used both as the URL and as the key for the cached file path.
            ImageLoader.loadUrlOrPath(carImage, car.getAlbum(), DataCacheUtil.INSTANCE.getCarImagesPath(car.getAlbum()));
            // Bitrate is passed as grade, sample rate as level and file path as the icon source.
            loadCarIcon((ImageView) findViewById(R.id.iv_level), car.getBitrate(), car.getSampleRate(), car.getFilePath());
            ((TextView) findViewById(R.id.tv_carName)).setText(car.getArtist());
            ((TextView) findViewById(R.id.tv_dayOfTenancy)).setText(car.getFileUrl());
            ((TextView) findViewById(R.id.tv_points)).setText(car.getYear() + "");
        }
    }

    /**
     * Sizes the window to ScreenAdapter's surface dimensions and makes its background transparent,
     * so only the layout's own drawing is visible.
     */
    private void setupWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ScreenAdapter.surfaceHeight;
        lp.width = ScreenAdapter.surfaceWidth;
        // 去掉dialog的背景色
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);
    }

    private void updatePointsText() {
        // Fills the formatted resource strings with the current point and diamond totals.
        myPointsTv.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_car_buy_dialog_my_points), myPoints));
        myDiamondTv.setText(String.format(AppUtils.getStringRes(R.string.my_diamond), myDiamond));
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    private void findViews() {
        myDiamondTv = (TextView) findViewById(R.id.tv_myDiamond);
        myPointsTv = (TextView) findViewById(R.id.tv_myPoints);
        ((LinearLayout) findViewById(R.id.ll_openHelp)).setOnClickListener(this);
        carAniLayout = (FrameLayout) findViewById(R.id.carAniLayout);

        carImage = (ImageView) findViewById(R.id.iv_carImage);

        playBtn = (ImageView) findViewById(R.id.iv_play);
        playBtn.setOnClickListener(this);
    }


    /**
     * Window y of the car image. Zero means it has not been measured yet, and it is read on the
     * first play, when layout is complete.
     */
    private int carImageTop = 0;

    private PreviewPlayer carAnimator = null;

    private ImageView playBtn = null;

    private void playCarAnimation() {
        if (carImageTop == 0) {
            int[] location = new int[2];
            carImage.getLocationInWindow(location);
            carImageTop = location[1];
        }

        if (carAnimator == null) {
            // Built once and reused; it draws into carAniLayout and is handed the play button.
            carAnimator = new PreviewPlayer(activity, carAniLayout, 1, playBtn);
        }

        // The pause icon is set only when showAt reports that it started drawing.
        boolean invokeDraw = carAnimator.showAt(car.getTitle(), carImageTop, carImage.getHeight());
        if (invokeDraw) {
            if (playBtn != null) {
                playBtn.setBackgroundResource(R.drawable.icon_pause);
            }
        }

    }

    private FrameLayout carAniLayout = null;

    /**
     * The level drives LevelManager's sizing. A cached icon file found at the path derived from
     * attachMsg is decoded directly, and if decoding returns null the view keeps its old image.
     * Without a cached file, the image is loaded from attachMsg with that path as the cache
     * location.
     */
    private void loadCarIcon(ImageView iconImageView, int grade, int level, String attachMsg) {
        String iconPath = DataCacheUtil.INSTANCE.getGiftIconPath(attachMsg);

        LevelManager.fitImageToLevel(iconImageView, level);

        if (DataCacheUtil.INSTANCE.fileExists(iconPath)) {
            Drawable iconDrawable = ImageUtils.loadDrawableFile(iconPath);
            if (iconDrawable != null) {
                iconImageView.setImageDrawable(iconDrawable);
            }
        } else {
            ImageLoader.loadUrlOrPath(iconImageView, attachMsg, iconPath);
        }
    }

    /**
     * Only stores the values; nothing on screen changes until the next show().
     */
    public void setCarData(int diamond, int points, int userLevel, SongInfo car, ArrayList<SongInfo> carList) {
        this.myDiamond = diamond;
        this.userLevel = userLevel;
        this.myPoints = points;
        this.car = car;
        this.carList = carList;
    }

    /**
     * Reused across buy clicks for an owned car with enough points, so repeated clicks update one
     * dialog instead of stacking new ones.
     */
    private BuyCarDialog2 helpDialog = null;

    @Override
    public void onClick(View v) {
        // While the preview layer is visible, every click, close included, is ignored until the
        // animation hides it.
        if (carAniLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_play:
                // Plays only from INVISIBLE; a GONE layer does not start the preview.
                if (carAniLayout.getVisibility() == View.INVISIBLE) {
                    playCarAnimation();
                }
                break;
            case R.id.ll_openHelp:
                BuyCarDialog2 dialog = new BuyCarDialog2(activity, null);
                dialog.setData(0, 0, null, 3);
                dialog.show();
                break;
            case R.id.closeLayout:
            case R.id.rootLayout:
                dismiss();
                break;
            case R.id.ll_buy:
                // Example: 800 points against a price of 500 leaves 300, which is enough; 400
                // points leaves -100, which takes the insufficient branch.
                int minusResult = myPoints - car.getYear();
                if (minusResult >= 0) {
                    // 积分足够
                    if (containsCar(car, carList)) {
                        if (helpDialog == null) {
                            helpDialog = new BuyCarDialog2(activity, listener);
                        }
                        helpDialog.setData(myDiamond, myPoints, car, 2);
                        if (!helpDialog.isShowing()) {
                            helpDialog.show();
                        }
                    } else {
                        if (listener != null) {
                            String myUserId = AccountDbManager.getInstance().getCurrentUserId();
                            listener.onUserJoin(myUserId, car.getTitle(), 1);
                        }
                    }
                } else {
                    // 积分不足
                    int type = 2;
                    if (!containsCar(car, carList)) {
                        type = 1;
                    }
                    BuyCarDialog2 buyDialog = new BuyCarDialog2(activity, listener);
                    buyDialog.setData(myDiamond, myPoints, car, type);
                    buyDialog.show();
                }
                // Every buy click closes this dialog, whichever branch ran, leaving only a
                // follow-up dialog on screen.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_car_dialog_layout);
        setCanceledOnTouchOutside(true);

        initViews();
        setupWindow();

        // Clearing the animation and hiding the layer on dismiss matters because onClick blocks
        // every click while the layer is visible; otherwise the next show would be unusable.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (carAnimator != null) {
                    carAnimator.clear();
                }
                if (carAniLayout != null) {
                    carAniLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed while the preview plays, so it neither dismisses nor interrupts it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (carAniLayout != null && carAniLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // super.show() runs first, so onCreate has created the views before they are bound. The
        // play icon is reset on every show.
        super.show();
        bindCarInfo();
        updateBuyButton();
        updatePointsText();
        playBtn.setBackgroundResource(R.drawable.icon_play);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
