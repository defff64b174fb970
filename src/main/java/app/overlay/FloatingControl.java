/*
 * Shows a small draggable player control over the current activity's content and ties it to shake
 * detection and a sound player. attachActivity moves the control to a new activity by removing it
 * from its old parent and calling showControlWindow. That method inflates the view and its layout
 * params once and creates the player and shake detector on first use. Touch handling drags the
 * control once a finger moves more than 25 pixels and snaps it to an edge on release. show and
 * release register and unregister the shake sensor. showPlayState and showStopState switch between
 * the expanded layout and the icon by posting Handler messages.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

import app.util2.ToastDialogHelper;
import app.util2.PrefsHelper;
import app.util2.SoundPlayer;
import app.util2.DeviceInfo;
import app.util2.ImageUtils;

public class FloatingControl implements View.OnTouchListener, ShakeDetector.ShakeListener,View.OnClickListener,View.OnLongClickListener {

    private View controlView = null;
    private LinearLayout playLayout = null;
    private ImageView playStopView = null;
    private Activity activity = null;
    private SoundPlayer player = null;
    private PlayerCallback callback = null;
    private ShakeDetector shakeDetector = null;
    /**
     * Touch point inside the control at down. It is subtracted from the raw screen position so the
     * control keeps the same grab offset while dragged.
     */
    private float downX,downY;
    private float rawX,rawY;
    /**
     * Per-gesture flags that are reset on each down. moved blocks click and long press, clicked
     * blocks long press, and longPressed blocks click.
     */
    private boolean moved = false,longPressed = false,clicked=false;
    private final int msgShowLayout = 1;
    private final int msgShowIcon = 2;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Each message toggles which of the two views is visible. Neither does anything until
     * showControlWindow has found the views.
     */
    private Handler handler = new Handler( new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case msgShowLayout:{
                    if( playLayout != null && playStopView != null ){
                        playStopView.setVisibility(View.GONE);
                        playLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case msgShowIcon:{
                    if( playLayout != null && playStopView != null ){
                        playStopView.setVisibility(View.VISIBLE);
                        playLayout.setVisibility(View.GONE);
                    }
                }
                break;
            }
            return false;
        }
    }).get() );

    public FloatingControl(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Height of the top bar image, used as the starting Y offset. The bitmap is decoded again on
     * every call.
     */
    private int getTopBarHeight(){
        Bitmap b = BitmapFactory.decodeResource(HeroApplication.getInstance().getResources(), R.drawable.top_bar_bg);
        int h = b.getHeight();
        return h;
    }

    @SuppressLint("NewApi")
    private void showControlWindow() {
        // The view and its params are created only once. Later attachActivity calls add the same
        // view to the new activity.
        if (layoutParams == null) {
            final LayoutInflater inflater = LayoutInflater.from(HeroApplication.getInstance());
            controlView = inflater.inflate(R.layout.ctrl_window, null);
            controlView.setVisibility(View.GONE);
            playLayout = (LinearLayout) controlView.findViewById(R.id.playLayout);
            playStopView = (ImageView) controlView.findViewById(R.id.playStop);
            controlView.setOnClickListener(this);
            controlView.setOnLongClickListener(this);
            controlView.setOnTouchListener(this);
            // 创建浮动窗口设置布局参数的对象
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParams.x = ScreenAdapter.screenWidth - 200;
            layoutParams.y = getTopBarHeight();
            // 设置悬浮窗口长宽数据
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // The view is added to the activity's own content rather than through WindowManager, and
        // is positioned with setX and setY.
        activity.addContentView(controlView, layoutParams);
        // Runs only on the first show. It places the control flush with the right screen edge,
        // using the play image width, then creates the sound player.
        if( player == null ) {
            if( DeviceInfo.getSdkVersion() >= 11 ){
                Bitmap bitmap = BitmapFactory.decodeResource(HeroApplication.getInstance().getResources(), R.drawable.bg_play);
                controlView.setX(ScreenAdapter.screenWidth - bitmap.getWidth() );
                controlView.setY( getTopBarHeight() );
                // The bitmap is needed only for its width, so it is recycled unless images are
                // kept globally.
                if( !ImageUtils.keepBitmaps && !bitmap.isRecycled() ){
                    bitmap.recycle();
                }
            }
            player = new SoundPlayer(1);
        }
        attachShakeListener();
    }

    private void attachShakeListener(){
        if( shakeDetector == null ) {
            shakeDetector = new ShakeDetector(HeroApplication.getInstance());
            shakeDetector.setListener(FloatingControl.this);
        }
    }

    @SuppressLint("NewApi")
    private void updateWindowPosition() {
        // Example: a raw touch at 600,400 with a grab offset of 30,20 puts the control's top left
        // at 570,380.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        controlView.setX(layoutParams.x);
        controlView.setY(layoutParams.y);
    }

    /**
     * After a drag, pins the control near the top or bottom to that edge, measuring with the play
     * image height. Horizontally it goes to the left edge if its left side is in the left half of
     * the screen, and flush with the right edge otherwise. Example: with screenWidth 1080 and
     * width 120, x 600 snaps to 960.
     */
    @SuppressLint("NewApi")
    private void snapToEdge(View view) {
        int _x[] = new int[2];
        view.getLocationOnScreen(_x);
        int x = _x[0];
        int y = _x[1];

        final Resources res = HeroApplication.getInstance().getResources();
        final Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.bg_play);

        TextView closeWindowAlert = (TextView) view.findViewById(R.id.close_waving_alert);

        if( y - bitmap.getHeight() <= 80 ){
            layoutParams.y = 0;
        }else if( (y + bitmap.getHeight()) >= ( ScreenAdapter.surfaceHeight - 80 ) ){
            layoutParams.y = ScreenAdapter.surfaceHeight - bitmap.getHeight();
        }
        int width = bitmap.getWidth();
        // While the close alert text is visible the control is wider, so that width is used for
        // right-edge placement.
        if( closeWindowAlert != null && closeWindowAlert.getVisibility() == View.VISIBLE ){
            width = closeWindowAlert.getWidth();
        }

        if (x >= ScreenAdapter.screenWidth / 2) {
            layoutParams.x = ScreenAdapter.screenWidth - width;
        } else if (x < ScreenAdapter.screenWidth / 2) {
            layoutParams.x = 0;
        }

        controlView.setX(layoutParams.x);
        controlView.setY(layoutParams.y);
    }

    /**
     * Unless both the current and the new activity are null, the control is removed from its
     * current parent and shown in the given activity.
     */
    public void attachActivity(Activity activity) {
        if( this.activity != null || this.activity != activity ) {
            if( this.activity != null ){
                ViewGroup viewGroup = (ViewGroup) controlView.getParent();
                if( viewGroup != null ){
                    viewGroup.removeView( controlView );
                }
            }
            this.activity = activity;
            this.showControlWindow();
        }
    }

    /**
     * Hides the control and stops shake events but keeps the view and the detector, so show can
     * bring them back. The player is created again only when attachActivity shows the control.
     */
    public void release() {
        if( controlView != null ){
            controlView.setVisibility(View.GONE);
        }
        if( shakeDetector != null ){
            shakeDetector.unregister();
        }
        if( player != null ) {
            player.release();
            player = null;
        }
    }

    /**
     * Requires attachActivity first, because controlView is used directly. The shake sensor is
     * registered again on each call, and the play layout is shown unless the player manager
     * reports state 1.
     */
    public void show(){
        if( controlView.getVisibility() != View.VISIBLE ){
            controlView.setVisibility(View.VISIBLE);
        }
        if( shakeDetector == null ){
            attachShakeListener();
        }
        shakeDetector.register();
        if( PlayerManager.getInstance().getPlayState() != 1 ){
            this.showPlayState();
        }
    }

    @Override
    public void onShake() {
        // A stored value of 0 turns shake-to-skip off. Any other value, including the default 1,
        // leaves it on.
        boolean changeSong = PrefsHelper.getIntPref("KURO_OK_START_SHAKE_CHANGE_SONG",1)==0?false:true;
        if( !changeSong )
            return;
        ToastDialogHelper.showIconToast(R.drawable.online_player_next_song);
        if( player != null ){
            player.playNextSound();
        }
        if( null != callback ){
            callback.onNextSong();
        }
    }

    @Override
    public void onClick(View v) {
        // Skipped when this gesture already dragged the control or closed it with a long press.
        if( longPressed || moved ){
            return;
        }
        clicked = true;
        if( null != callback ){
            callback.onRefresh();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Acts only if the finger has not dragged the control and no click fired. Because it
        // returns false, the click still arrives on release, and longPressed then blocks it.
        if( !moved && !clicked ) {
            longPressed = true;
            ToastDialogHelper.showIconToast(R.drawable.online_player_close_window);
            player.playCloseSound();
            release();
            if( null != callback ){
                callback.onStop();
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        int action = event.getAction();
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                longPressed = moved = clicked = false;
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float upX = event.getX(), upY = event.getY();
                float distance = (float) Math.sqrt((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY));
                // Distance is measured from the down point in view coordinates. Once past 25
                // pixels, moved stays set for the rest of the gesture.
                if( distance > 25 ){
                    moved = true;
                    updateWindowPosition();
                }
                result = true;
                break;

            case MotionEvent.ACTION_UP:
                if( moved ) {
                    snapToEdge(v);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The switch is queued on the Handler, so the visibility change happens after this call
     * returns.
     */
    public void showStopState() {
        handler.sendEmptyMessage(msgShowIcon);
    }

    public boolean isShowing() {
        return controlView!=null&&controlView.getVisibility()==View.VISIBLE?true:false;
    }

    public void showPlayState() {
        handler.sendEmptyMessage(msgShowLayout);
    }
}
