/*
 * Draws a playback control overlay onto a caller-supplied Canvas and maps touch points to its
 * buttons. The caller positions it with setCenter, then calls draw each frame. The play/pause
 * bitmap sits on the center point, one labelled button is drawn at half centerX and another at
 * three halves of centerX. onTouchDown and onTouchUp share the pressed flag, so a release reports
 * a region only after a press that landed in one. Mode 2 draws nothing and hit-tests as no region.
 */
package app.pitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.TextUtil;

public class PlaybackEditView {

    private boolean playing; // 当前是否为播放状态
    private boolean enabled = false;// 是否允许在启用状态

    // 触笔切换是否按下
    private boolean pressed = false;
    private Paint paint = null;
    private Paint strokePaint = null;
    private int textSize = 0;
    private int textWidth;
    private int textHeight;
    private int centerX = 0;
    private int centerY = 0;
    /**
     * 1 and 3 draw the start-editing label on the right button; any other value except 2 draws the
     * end-editing label.
     */
    private int mode = 1;

    private int buttonSize = 0; // 播放/暂停按钮像素尺寸

    private Bitmap editButton = null;

    // 播放与暂停按钮图片
    private Bitmap playBitmap = null;
    private Bitmap pauseBitmap = null;

    /*
     * initial
     */
    public PlaybackEditView() {

        // 设置播放按钮大小
        buttonSize = ScreenAdapter.scaleIntToPx(53);

        // 初始化文字尺寸
        textSize = AppUtils.getDimensionPixels(R.dimen.font_size_12);
        // This one width is reused for every label's placement and for the hit boxes of regions 2
        // and 3.
        textWidth = TextUtil.measureTextWidth("开始编辑", textSize);
        textHeight = TextUtil.getTextHeight(textSize);
        AppLog.logKlog("textWidth    " + textWidth + "     textHeight      " + textHeight);

        // 初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);

        // 初始化描边笔
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(2);

        // 载入播放与暂停按钮
        playBitmap = ImageUtils.decodeResourceScaled(R.drawable.kuro_playback_play_btn);
        // Bitmaps are decoded and scaled once here so draw only blits them; the play/pause images
        // become buttonSize-square, which the hit test of region 1 assumes.
        playBitmap = Bitmap.createScaledBitmap(playBitmap, buttonSize, buttonSize, false);
        pauseBitmap = ImageUtils.decodeResourceScaled(R.drawable.kuro_playback_pause_btn);
        pauseBitmap = Bitmap.createScaledBitmap(pauseBitmap, buttonSize, buttonSize, false);

        // 载入编辑btn资源图片
        editButton = ImageUtils.decodeResourceScaled(R.drawable.kg_edit_button);
        editButton = Bitmap.createScaledBitmap(editButton, ScreenAdapter.scaleIntToPx(102),
                ScreenAdapter.scaleIntToPx(36), false);
    }

    /*
     * 返回触点所在区域 0:无 1:播放/暂停 2:开始/结束编辑 3:调整音效
     */
    private int hitTestRegion(int x, int y) {
        // Mode 2 hides the overlay, so nothing is hit.
        if (mode == 2)
            return 0;

        // 判断是否在播放按钮内
        if ((x >= centerX - buttonSize / 2 && x <= centerX + buttonSize / 2)
                && (y >= centerY - buttonSize / 2 && y <= centerY + buttonSize / 2))
            return 1;

        // 判断是否在 结束/开始 编辑按钮内
        if ((x >= centerX * 3 / 2 - textWidth / 2 && x <= centerX * 3 / 2 + textWidth / 2)
                && (y >= centerY - textHeight / 2 - textSize && y <= centerY + textHeight / 2 + textSize))
            return 2;

        // 判断是否在 调整音效 按钮内
        if ((x >= centerX / 2 - textWidth / 2 && x <= centerX / 2 + textWidth / 2)
                && (y >= centerY - textHeight / 2 - textSize && y <= centerY + textHeight / 2 + textSize))
            return 3;

        return 0;
    }

    /*
     * 判断触点是否在画面按钮内
     */
    public int onTouchDown(MotionEvent e) {
        // Disabled input returns 0 and leaves pressed unset, so the following onTouchUp also
        // returns 0.
        if (!enabled)
            return 0;

        int x = (int) e.getX();
        int y = (int) e.getY();
        int region = hitTestRegion(x, y);

        if (region != 0) {
            pressed = true;
        }
        return region;
    }

    /*
     * 判断触点抬起是否在画面按钮内
     */
    public int onTouchUp(MotionEvent e) {
        int region = 0;
        // Only hit-tests when the down event hit a button; pressed is cleared in every case so
        // each release consumes one press.
        if (pressed) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            region = hitTestRegion(x, y);
        }
        pressed = false;

        return region;
    }

    /*
     * 绘制画面
     */
    public void draw(Canvas cvs) {
        if (mode == 2) {
            return;
        }
        // 绘制 结束/开始 编辑
        int editWidth = TextUtil.measureTextWidth("开始的辑音", textSize) / 2;


        int btnCenterX = centerX / 2;
        int btnTopY = centerY + textHeight / 2 + textHeight / 3;
        int imageEditHeight = textHeight / 2;

        // Right button at three times half of centerX; the same editButton bitmap is drawn for
        // both side buttons.
        int editBtnX = btnCenterX * 3;
        // Moves the 36-unit-high bitmap up by half its height plus half the text height and 5 px,
        // so it sits behind the text baseline below.
        int editBtnY = btnTopY - ScreenAdapter.scaleIntToPx(36) / 2 - (textHeight / 2 + 5);
        cvs.drawBitmap(editButton, editBtnX - ScreenAdapter.scaleIntToPx(102) / 2, editBtnY, paint);

        int adjustBtnX = btnCenterX;
        cvs.drawBitmap(editButton, adjustBtnX - ScreenAdapter.scaleIntToPx(102) / 2, editBtnY, paint);

        // 绘制暂停/播放按钮
        if (playing) {
            cvs.drawBitmap(pauseBitmap, centerX - pauseBitmap.getWidth() / 2, centerY - pauseBitmap.getHeight() / 2,
                    paint);
        } else {
            cvs.drawBitmap(playBitmap, centerX - playBitmap.getWidth() / 2, centerY - playBitmap.getHeight() / 2,
                    paint);
        }

        paint.setTextSize(textSize);
        if (mode == 1 || mode == 3) {
            // Labels are left-aligned at button center minus half textWidth and share the baseline
            // centerY plus half the text height.
            cvs.drawText("开始编辑", editBtnX - textWidth / 2, centerY + textHeight / 2, paint);
        } else {
            cvs.drawText("结束编辑", editBtnX - textWidth / 2, centerY + textHeight / 2, paint);
        }

        cvs.drawText("调整音效", adjustBtnX - textWidth / 2, centerY + textHeight / 2, paint);
    }

    /*
     * 设置播放器按钮中心坐标
     */
    public void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    /*
     * 获取播放器按钮中心坐标
     */
    public int[] getCenter() {
        // Returns a new two-element array of x then y on each call.
        int[] point = { centerX, centerY };
        return point;
    }

    /*
     * 是否允许进行控制
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /*
     * 获取模式
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * 设置播放器状态
     * 
     * @param playing
     *            播放器状态
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /*
     * 设置模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

}
