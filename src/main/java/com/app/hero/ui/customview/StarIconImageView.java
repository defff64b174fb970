/*
 * Draws a square star icon, iconSize on a side, in one of four states chosen by setState. State 1
 * shows the default image with name and level text. State 2 adds a bottom band of the over image
 * whose height setProgress sets. State 3 shows a precomposed over image with text that pulses in
 * size, and state 4 shows the avatar clipped by a mask and framed. setData must come first, since
 * every image is resized to iconSize and the text layout reads name and level. The pulse runs on a
 * background HandlerThread that replaces scaleMatrix each frame; it starts in state 3 and stops in
 * other states and on detach.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;

import app.util2.TextUtil;
import app.util2.ImageUtils;
import app.util2.DataCacheUtil;

public class StarIconImageView extends View {
    /** 动画帧间隔（毫秒） */
    private final int frameDelay = 300;
    /**
     * Text sizes in pixels, scaled once at construction by the screen scale factor.
     */
    private final int nameTextSize = (int) (18.0f * ScreenAdapter.getScale());
    private final int levelTextSize = (int) (21.0f * ScreenAdapter.getScale());
    private final int textColor = Color.WHITE;
    /**
     * The state that runs the pulse animation.
     */
    private final int maxState = 3;
    /** 缩放动画的数组 */
    private final float[] pulseScales = {1.00f, 1.04f, 1.0f, 0.97f};

    /** 控制动画线程 */
    private boolean animating = false;
    // 1：默认2：icon未点亮3：icon已点亮4：正常icon
    private int state = 1;
    /** 动画数组的下标 */
    private int frameIndex = 0;
    /** icon宽度、高度 */
    private int iconSize = 0;
    // 名字的Y
    private int nameBaselineY = 0;
    // 等级的Y
    private int levelBaselineY = 0;
    // 文字的行高
    private int lineHeight = 0;
    /** 等级文本 */
    private String levelText = null;
    /** "1"为红色，其他为蓝色 */
    private String colorType = null;
    /**
     * Name as passed to setData; updateTextLayout wraps it into nameLines.
     */
    private String name = null;
    private String avatarUrl = null;
    /**
     * Name wrapped to half the icon width; when this is null or holds a single entry, drawName
     * draws name whole on one line.
     */
    private String[] nameLines = null;
    /** state2下面，Over盖住Default的比例 */
    private Rect progressSrcRect = null;
    /**
     * Set by setProgress to the bottom band of the icon, with the same bounds as progressSrcRect.
     */
    private Rect progressDstRect = null;
    /** state3动的情况下缩放矩阵 */
    private Matrix scaleMatrix = null;
    /**
     * Shared by name and level text; drawName changes its text size on each call.
     */
    private Paint textPaint = null;
    /** state1的默认状态的图片 */
    private Bitmap defaultBitmap = null;
    /** state3的溢出图片 */
    private Bitmap overBitmap = null;
    /** 图层 */
    private Bitmap frameBitmap = null;
    /** 头像图片 */
    private Bitmap avatarBitmap = null;
    /**
     * Shape whose opaque pixels clip the avatar; loaded from the blue over image whatever
     * colorType is.
     */
    private Bitmap maskBitmap = null;
    /** 合成object */
    private Bitmap composedBitmap = null;
    /**
     * Handler on the animation thread; null whenever no animation thread is running.
     */
    private Handler animationHandler = null;

    /**
     * Only the text paint is prepared here; images wait for setData and setState because they
     * depend on iconSize and colorType.
     */
    public StarIconImageView(Context context, AttributeSet ats) {
        super(context, ats);
        initPaint();
    }

    /**
     * 初始化overlay图片
     */
    private void loadStarBitmaps() {
        // 创建进度遮盖区域的Rect
        progressSrcRect = new Rect();
        // Fresh empty rectangles, so the over image stays hidden until setProgress sizes them;
        // setProgress needs this method to have run first.
        progressDstRect = new Rect();
        // Images are reused while non-null, so changing colorType after they load keeps the
        // earlier colour.
        if ("1".equals(colorType)) {
            if (defaultBitmap == null) {
                defaultBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_red_default, iconSize, iconSize);
            }
            if (overBitmap == null) {
                overBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_red_over, iconSize, iconSize);
            }
        } else {
            if (defaultBitmap == null) {
                defaultBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_blue_default, iconSize, iconSize);
            }
            if (overBitmap == null) {
                overBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_blue_over, iconSize, iconSize);
            }
        }
    }

    private void loadDefaultBitmap() {
        // 初始化默认图标
        if ("1".equals(colorType)) {
            if (defaultBitmap == null) {
                defaultBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_red_default, iconSize, iconSize);
            }
        } else if (defaultBitmap == null) {
            defaultBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_blue_default, iconSize, iconSize);
        }
    }

    /**
     * 初始化图片对象
     */
    private void loadBitmapsForState() {
        // Any exception is printed and swallowed, leaving that state's images as they were; onDraw
        // skips null images.
        try {
            if (state == 1) {
                loadDefaultBitmap();
            } else if (state == 2) {
                loadStarBitmaps();
            } else if (state == 4) {
                buildAvatarBitmap();
            } else if (state == 3) {
                buildOverBitmap();
            }
            // Runs for every state, including state 4, which draws no text.
            updateTextLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建头像图片对象
     */
    private void buildAvatarBitmap() {
        try {
            if ("1".equals(colorType)) {
                // 加载红色边框
                if (frameBitmap == null) {
                    frameBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_red_frame, iconSize, iconSize);
                }
            } else {// 加载蓝色边框
                if (frameBitmap == null) {
                    frameBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_blue_frame, iconSize, iconSize);
                }
            }
            // 加载蒙层
            if (maskBitmap == null) {
                maskBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_blue_over, iconSize, iconSize);
            }
            // 加载头像
            Bitmap roundAvatarBitmap = ImageUtils.decodeFilePath(DataCacheUtil.INSTANCE.getAppImagePath(avatarUrl));
            // Falls back to the bundled default icon when the cached avatar file cannot be
            // decoded.
            if (roundAvatarBitmap == null) {
                roundAvatarBitmap = ImageUtils.decodeResourceScaled(R.drawable.user_default_icon);
            }
            // 创建和按钮大小相同的缓存区
            roundAvatarBitmap = Bitmap.createScaledBitmap(roundAvatarBitmap, iconSize, iconSize, true);
            // A new output bitmap on every call, so refresh can redraw with an avatar cached since
            // the last build.
            avatarBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatarBitmap);
            canvas.translate(0, 0);

            // 设置画布涂层，超出圆角的地方不绘图保证透明
            float actualWidth = iconSize;
            float actualHeight = iconSize;
            // Offscreen layer so the SRC_IN step combines the avatar with the mask alone;
            // restoreToCount merges the layer back into avatarBitmap.
            int s = canvas.saveLayer(0, 0, actualWidth, actualHeight, null);

            // 内边距
            final int insetDp = iconSize / 11;

            // 初始化画笔
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // 画底层圆角
            canvas.drawBitmap(maskBitmap, insetDp - insetDp, insetDp - insetDp, paint);

            // 用底层圆角遮盖真正头像，保证真正头象是圆角的
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps avatar pixels only where the mask is opaque, giving the avatar the
            // mask's outline.
            canvas.drawBitmap(roundAvatarBitmap, insetDp - insetDp, insetDp - insetDp, paint);
            // Cleared so the frame draws normally on top rather than being clipped.
            paint.setXfermode(null);

            // 绘制边框图片
            canvas.drawBitmap(frameBitmap, 0, 0, paint);
            canvas.restoreToCount(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造Over bitmap
     */
    private void buildOverBitmap() {
        // 初始化矩阵
        scaleMatrix = new Matrix();
        // scaleMatrix starts as identity, so the composite draws unscaled until the first frame;
        // onAttachedToWindow treats a non-null matrix as a sign this composite was built.
        if ("1".equals(colorType)) {
            if (overBitmap == null) {
                overBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_red_over, iconSize, iconSize);
            }
        } else {
            if (overBitmap == null) {
                overBitmap = ImageUtils.loadResourceResized(R.drawable.star_talent_blue_over, iconSize, iconSize);
            }
        }
        // 生成合成图标
        composedBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);
        canvas.drawBitmap(overBitmap, 0, 0, null);
        // Text is baked into the composite so the pulse scales the icon and the text together.
        drawName(canvas);
    }

    /**
     * Draws the name centred horizontally and then the level below it, at positions from
     * updateTextLayout; at most two name lines are drawn.
     */
    private void drawName(Canvas canvas) {
        textPaint.setTextSize(nameTextSize);
        if (nameLines != null && nameLines.length != 1) {
            // 先画第一行
            String line = nameLines[0];
            canvas.drawText(line, (iconSize - TextUtil.measureTextWidth(line, nameTextSize)) / 2, nameBaselineY, textPaint);
            // 再画第二行，超过两行时截断并加省略号
            if (nameLines.length > 2) {
                // 第二行截取前两个字符+"..."画
                String s;
                // The second line becomes its first two characters plus an ellipsis, e.g. "abcd"
                // gives "ab..."; a line of two characters or fewer keeps one, so "ab" gives
                // "a...".
                if (nameLines[1].length() > 2) {
                    s = nameLines[1].substring(0, 2) + "...";
                } else {
                    s = nameLines[1].substring(0, 1) + "...";
                }
                canvas.drawText(s, (iconSize - TextUtil.measureTextWidth(s, nameTextSize)) / 2, nameBaselineY + lineHeight, textPaint);
            } else {
                canvas.drawText(nameLines[1], (iconSize - TextUtil.measureTextWidth(nameLines[1], nameTextSize)) / 2, nameBaselineY + lineHeight, textPaint);
            }
        } else {
            // 居中画第一行
            canvas.drawText(name, (iconSize - TextUtil.measureTextWidth(name, nameTextSize)) / 2, nameBaselineY, textPaint);
        }
        // 画等级文字
        textPaint.setTextSize(levelTextSize);
        canvas.drawText(levelText, (iconSize - TextUtil.measureTextWidth(levelText, levelTextSize)) / 2, levelBaselineY, textPaint);
    }

    private void initPaint() {
        // 初始化Paint
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(nameTextSize);
        // Faint dark shadow around the white text.
        textPaint.setShadowLayer(1.0f, 0.0f, 0.0f, 0xaa000000);
    }

    /**
     * 更新内容UI布局
     */
    private void updateTextLayout() {
        // 计算名字的Y坐标
        lineHeight = TextUtil.getTextHeight(nameTextSize);
        // 名字最多占图标宽度的一半，超出则换行
        int line = 1;
        // Wrap width is half the icon, e.g. 50 px for a 100 px icon.
        nameLines = TextUtil.wrapText(name, nameTextSize, iconSize * 1 / 2);
        if (nameLines != null && nameLines.length != 1) {
            line++;
        }
        // 名字行加等级行垂直居中，两者之间增加3像素
        nameBaselineY = (iconSize - (lineHeight * (line + 1) + 3)) / 2 + TextUtil.getTextBaselineY(lineHeight, nameTextSize) + lineHeight / 2;
        // 等级显示在名字下方，并增加3像素
        levelBaselineY = nameBaselineY + lineHeight * line + 3;
    }

    /** 动画任务 */
    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            // Runs on the animation thread; frames cycle 1.00, 1.04, 1.0, 0.97 at one per 300 ms,
            // so one pulse takes 1.2 s.
            final float s = pulseScales[frameIndex % pulseScales.length];
            // 首先让frameIndex增加1
            frameIndex++;
            // 根据缩放值和图标尺寸变换矩阵
            Matrix m = new Matrix();
            // Translating before scaling keeps the scaled icon centred: s 1.04 on a 100 px icon
            // gives an offset of -2, so the image spans -2 to 102.
            m.preTranslate((iconSize - iconSize * s) / 2, (iconSize - iconSize * s) / 2);
            m.preScale(s, s);
            // A new matrix is assigned instead of changing the old one, so onDraw reads either the
            // previous frame's matrix or the new one, never one partly changed.
            scaleMatrix = m;
            // 重绘
            invalidateHandler.sendEmptyMessage(0);
            // 重复任务
            Handler handler = animationHandler;
            // Read into a local first, because stopAnimation may clear the field between the check
            // and the post.
            if (handler != null) {
                handler.postDelayed(animationTask, frameDelay);
            }
        }
    };

    /**
     * 启动状态动画
     */
    private void startAnimation() {
        animating = true;
        // 重置index
        frameIndex = 0;

        // 检查Handler是否存在
        if (null == animationHandler) {
            // Created when absent; stopAnimation quits it again.
            HandlerThread animationThread = new HandlerThread("myThread");
            animationThread.start();
            animationHandler = new Handler(animationThread.getLooper());
        }
        // Removing the task first keeps a repeated start from running two frame chains.
        animationHandler.removeCallbacks(animationTask);
        // 立即启动动画
        animationHandler.post(animationTask);
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        // A frame already running sees the flag and returns without rescheduling.
        animating = false;
        if (null != animationHandler) {
            animationHandler.removeCallbacks(animationTask);
            // Quitting the looper ends the thread; the field is cleared so the next start creates
            // a new one.
            animationHandler.getLooper().quit();
            animationHandler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the pulse after reattachment, because detaching quit its thread.
        if (state == maxState && scaleMatrix != null) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * 绘制星星图标
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case 1:
                // 默认icon
                if (null != defaultBitmap) {
                    canvas.drawBitmap(defaultBitmap, 0, 0, null);
                }
                drawName(canvas);
                break;
            case 2:
                // 画默认底图
                if (null != defaultBitmap) {
                    canvas.drawBitmap(defaultBitmap, 0, 0, null);
                }
                if (null != overBitmap) {
                    // Source and destination are the same band, so the over image's bottom part
                    // covers the default image at its own scale.
                    canvas.drawBitmap(overBitmap, progressSrcRect, progressDstRect, null);
                }

                drawName(canvas);
                break;
            case 3:
                if (null != composedBitmap) {
                    canvas.drawBitmap(composedBitmap, scaleMatrix, textPaint);
                }
                break;
            case 4:
                if (null != avatarBitmap) {
                    canvas.drawBitmap(avatarBitmap, 0, 0, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the values; images already cached keep their old size and colour.
     */
    public void setData(String name, int talentLevel, String avatar, String colorType, int iconSize) {
        this.name = name;
        this.levelText = "" + talentLevel;
        this.avatarUrl = avatar;
        this.colorType = colorType;
        this.iconSize = iconSize;
    }

    /**
     * 切换状态
     *
     * @param newState 新状态
     */
    public void setState(int newState) {
        state = newState;

        // Loads the new state's images before starting or stopping the pulse and before the redraw
        // request.
        loadBitmapsForState();
        if (state == maxState) {
            // 启动动画
            startAnimation();
        } else {
            // 停止动画
            stopAnimation();
        }
        postInvalidate();
    }

    /**
     * 设置进度
     *
     * @param volume int
     */
    public void setProgress(int volume) {
        // 根据当前volume取比例
        double currentScale = iconSize * (1.0 * volume / 20000);
        // Band height is iconSize * volume / 20000, capped at iconSize: with iconSize 100 and
        // volume 5000 it is 25, so rows 75 to 100 show the over image.
        int currentHeight = (int) currentScale;
        if (currentHeight >= iconSize) {
            currentHeight = iconSize;
        }
        progressSrcRect.set(0, iconSize - currentHeight, iconSize, iconSize);
        progressDstRect.set(0, iconSize - currentHeight, iconSize, iconSize);
        // 重绘view
        invalidateHandler.sendEmptyMessage(0);
    }

    /**
     * 刷新显示
     */
    private Handler invalidateHandler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the looper of the thread that constructed the view, so frames posted from
            // the animation thread redraw through it.
            postInvalidate();
            return false;
        }
    }).get());

    /**
     * 刷新数据
     */
    public void refresh() {
        // In state 4 this rebuilds the avatar to pick up a newly cached file; other states only
        // redraw.
        if (state == 4) {
            buildAvatarBitmap();
        }
        postInvalidate();
    }

    /**
     * 返回状态
     *
     * @return 1，2，3或4
     */
    public int getState() {
        return state;
    }
}
