/*
 * Lays out and starts one or more copies of an SVGA gift animation inside a RelativeLayout, either
 * at random spots or at a preset heart-shaped set of points. `showGift` is the single entry point:
 * it sizes each copy from `config` or the drawable's video size, optionally builds an "x N" count
 * bitmap, picks positions, adds one `SvgaAnimaView` per position, and starts them. Every view
 * shares the same `SVGADrawable`. When each copy finishes, the `GiftAnimListener` passed to
 * `showGift` receives a Message carrying that view.
 */
package app.live.gift;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.view.SvgaAnimaView;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADrawable;

import java.util.ArrayList;
import java.util.Random;

import app.gift2.GiftMessage;
import app.model3.GiftItem;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.flow3.ContextDensityKt;

/**
 * 礼物动画布局器
 */
public class GiftAnimLayouter {
    private Activity activity;
    private RelativeLayout container;
    private SVGADrawable svgaManager;
    private GiftMessage giftInfo;
    private boolean heartMode;
    private GiftItem config;

    public GiftAnimLayouter(Activity activity,
                     RelativeLayout container,
                     SVGADrawable svgaManager,
                     GiftMessage giftInfo,
                     boolean heartMode,
                     GiftItem config) {
        this.activity = activity;
        this.container = container;
        this.svgaManager = svgaManager;
        this.giftInfo = giftInfo;
        this.heartMode = heartMode;
        this.config = config;
    }

    /**
     * Maps one decimal digit string to its scaled digit drawable; any value outside 0–9 falls
     * through to null, so callers must pass a single digit.
     */
    private Bitmap getNumberBitmap(String s, float scale) {
        switch (Integer.parseInt(s)) {
            case 0:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_0, scale);
            case 1:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_1, scale);
            case 2:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_2, scale);
            case 3:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_3, scale);
            case 4:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_4, scale);
            case 5:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_5, scale);
            case 6:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_6, scale);
            case 7:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_7, scale);
            case 8:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_8, scale);
            case 9:
                return ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_9, scale);
        }
        return null;
    }

    /**
     * 产生随机坐标
     *
     * @param n          数量
     * @param itemWidth  Item的宽度
     * @param itemHeight Item的高度
     */
    private ArrayList<Point> randomPositions(int n, int itemWidth, int itemHeight) {
        // Falls back to screen size when the container has not been laid out yet and reports zero
        // size.
        int w = container.getWidth() > 0 ? container.getWidth() : ScreenAdapter.screenWidth;
        int h = container.getHeight() > 0 ? container.getHeight() : ScreenAdapter.screenHeight;
        ArrayList<Point> positions = new ArrayList<>();
        int paddingLeft = AppUtils.dpToPxWithContext(HeroApplication.getInstance(), 5f);//避免贴边
        int paddingTop = 0;
        // The ranges leave room for the item, so x starts in [0, w - itemWidth) plus the left
        // padding; e.g. w=1080, itemWidth=300 gives x in [p, 780 + p).
        int xWidth = w - itemWidth;
        int yWidth = h - itemHeight - paddingTop;
        int xy = AppUtils.dpToPxWithContext(HeroApplication.getInstance(), 30f);
        // At most 20 points are produced whatever n is; each point gets up to three tries to land
        // at least 30dp (centre distance) away from all earlier points.
        for (int j = 0; j < n && j < 20; j++) {
            for (int i = 0; i < 3; i++) {
                boolean valid = true;
                Point point = new Point();
                point.x = randomOffset(xWidth) + paddingLeft;
                point.y = randomOffset(yWidth) + paddingTop;
                for (Point p : positions) {
                    int x = Math.abs(point.x - p.x);
                    int y = Math.abs(point.y - p.y);
                    x = (int) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
                    if (x < xy) {
                        valid = false;
                        break;
                    }
                }
                // The left padding can push x past the right edge, e.g. x=793 with itemWidth 300
                // in a 1080 container is pulled back to 780.
                if (point.x + itemWidth > w) {
                    point.x = xWidth;
                }
                if (point.y + itemHeight > paddingTop + h) {
                    point.y = paddingTop + h - itemHeight;
                }
                if (valid) {
                    positions.add(point);
                    break;
                } else if (i == 2) {
                    positions.add(point);
                }
            }
        }
        return positions;
    }

    //获取固定坐标点
    private ArrayList<Point> layoutFixedPoints(final int xy, final int randomWidth, final float ratio) {
        float w = container.getWidth() > 0 ? container.getWidth() : ScreenAdapter.screenWidth;
        float h = container.getHeight() > 0 ? container.getHeight() : ScreenAdapter.screenHeight;
        ArrayList<Point> positions = new ArrayList<>();
        float index = 0;
        float minX = ScreenAdapter.screenWidth;
        float minY = ScreenAdapter.screenHeight;
        float maxX = 0;
        float newRatio = Math.min(w / ScreenAdapter.screenWidth, h / ScreenAdapter.screenHeight);
        for (int i = 0; i < xs.length; i++) {
            int x = AppUtils.dpToPxWithContext(activity, xs[i] * ratio * newRatio);
            if (x < minX) {
                minX = x;
            }
            if (x > maxX) {
                maxX = x;
            }
            int y = AppUtils.dpToPxWithContext(activity, ys[i] * ratio * newRatio);
            if (y < minY) {
                minY = y;
            }
            positions.add(new Point(x, y));
        }
        // Centres the span from minX to maxX + item width; e.g. w=1080, minX=100, maxX=700, xy=200
        // gives (1080-700-200+100)/2=140, then 140-100=40, so points run from 140 to 740+200=940,
        // leaving 140 on each side.
        index = (w - maxX - xy + minX) / 2;
        if (index != minX) {
            index -= minX;
        }
        float yIndex = 0;
        // Only a negative top is corrected, by shifting all points down until the highest one sits
        // at y=0.
        if (minY < 0) {
            yIndex = yIndex - minY;
        }
        ArrayList<Point> result = new ArrayList<>();
        // The returned list follows order, not xs/ys, which sets the child add order and hence
        // which copy is drawn on top.
        for (int i = 0; i < order.length; i++) {
            Point point = positions.get(order[i]);
            point.x = (int) (point.x + index);
            point.y = (int) (point.y + yIndex);
            result.add(point);
        }
        return result;
    }


    /**
     * 生成随机数
     */
    private int randomOffset(int length) {
        Random random = new Random();
        length = Math.abs(length);
        if (length > 0) {
            return random.nextInt(length);
        }
        return random.nextInt(100);
    }

    /**
     * Overwritten by each showGift call; only the early-exit path reads it, while finish callbacks
     * use the parameter captured at call time.
     */
    private GiftAnimListener listener;

    public void showGift(GiftAnimListener langExampleListener) {
        listener = langExampleListener;
        // Missing inputs are reported as a callback with null message and gift, so the caller is
        // still told the gift is done.
        if (activity == null || container == null || svgaManager == null || giftInfo == null) {
            if (listener != null) {
                listener.onAnimMessage(null, null);
            }
            return;
        }
        int number = AppUtils.parseIntSafe(giftInfo.getGiftCount());
        int svgaWidth = 0, svgaHeight = 0;
        if (config != null) {
            svgaWidth = config.width;
            svgaHeight = config.height;
        }
        Bitmap xBitmap = null;
        int numberWidth = 0;
        // For a count above 1 outside heart mode, one animation is shown with an "x N" image
        // beside it instead of N animations.
        if (number > 1 && !heartMode) {
            ArrayList<Bitmap> list = new ArrayList<>();
            String s = "" + number;
            // Starts at 28px for the "x" glyph and adds each digit scaled to 60px high minus 4px
            // overlap; e.g. digits 40x80 give 30px each, so "12" is 28+26+26=80px.
            int width = 28;
            int height = 60;
            for (int i = 0; i < s.length(); i++) {
                String item = s.substring(i, i + 1);
                float scale = 1.0f;
                Bitmap bitmap = getNumberBitmap(item, scale);
                list.add(bitmap);
                width += Math.round(60f / bitmap.getHeight() * bitmap.getWidth());
                width -= 4;//算上尾部留白
            }
            //获取x
            Bitmap bitmapX = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_x, 1.0f);
            xBitmap = Bitmap.createBitmap(width, 60, bitmapX.getConfig());
            Canvas canvas = new Canvas(xBitmap);
            //画x
            Rect rectX = new Rect(0, 13, 31, 53);
            canvas.drawBitmap(bitmapX, null, rectX, null);
            //绘制中间的数字Bitmap
            int offset = 28;
            for (Bitmap bitmap : list) {
                int itemWidth = Math.round(height / (float) bitmap.getHeight() * bitmap.getWidth());
                Rect rect = new Rect(offset, 0, offset + itemWidth, height);
                canvas.drawBitmap(bitmap, null, rect, null);
                offset += itemWidth;
                offset -= 4;
            }
            numberWidth = width;
            number = 1;//多个礼物只产生一个实际动画，另外显示个数
        }
        Point point;
        AppLog.logKlog("giftSize svga server " + svgaWidth + "*" + svgaHeight);
        // With no size from config, uses the SVGA video's own size, or 500x500 when no video
        // entity is loaded yet.
        if (svgaWidth <= 0 || svgaHeight <= 0) {
            double defaultWidth = 500;
            double defaultHeight = 500;
            SVGAVideoEntity videoItem = svgaManager.getVideoItem();
            if (videoItem != null) {
                defaultHeight = svgaManager.getVideoItem().getVideoSize().getHeight();
                defaultWidth = svgaManager.getVideoItem().getVideoSize().getWidth();
            }

            svgaWidth = (int) defaultWidth;
            svgaHeight = (int) defaultHeight;
            AppLog.logKlog("" + svgaWidth + "*" + svgaHeight);
        }

        // Halves the size and treats it as dp, e.g. a 400x300 source becomes 200x150dp before
        // conversion to pixels.
        svgaWidth = svgaWidth >> 1;
        svgaHeight = svgaHeight >> 1;
        //计算礼物默认大小
        svgaWidth = ContextDensityKt.dpToPx(activity, svgaWidth);
        svgaHeight = ContextDensityKt.dpToPx(activity, svgaHeight);
        int count = number;
        // Heart mode shows one copy per preset point regardless of the gift count.
        if (heartMode) {
            count = xs.length;
        } else if (count > 40) {
            count = 40;
        }
        ArrayList<Point> positions;
        if (heartMode) {
            positions = layoutFixedPoints(svgaWidth, svgaHeight, 0.7f);
        } else {
            //礼物宽度减去偏移量24
            int giftWidth = svgaWidth;
            if (xBitmap != null && numberWidth > 0) {
                // Widens the item passed to randomPositions so the count image, which starts 24px
                // inside the animation's right edge, also stays on screen.
                giftWidth = svgaWidth + numberWidth - 24;
            }
            positions = randomPositions(count, giftWidth, svgaHeight);
        }
        // Existing heart copies are removed first so a new heart pattern does not stack on an old
        // one.
        if (heartMode) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != null && child instanceof SvgaAnimaView) {
                    SvgaAnimaView svgaAnimaView = (SvgaAnimaView) child;
                    if (svgaAnimaView.isHeartType()) {
                        svgaAnimaView.stopAndHide();
                        container.removeView(svgaAnimaView);
                    }
                }
            }
        }

        for (int index = 0; index < positions.size(); index++) {
            point = positions.get(index);
            if (point == null) {
                continue;
            }
            ImageView ivXCount = null;
            if (xBitmap != null && numberWidth > 0) {
                ivXCount = new ImageView(activity);
                ivXCount.setImageBitmap(xBitmap);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Overlaps the animation by 24px and roughly centres the 60px strip vertically on
                // it, using the same 13px offset as the "x" glyph.
                layoutParams.leftMargin = point.x + svgaWidth - 24;
                layoutParams.topMargin = point.y + svgaHeight / 2 - 13;
                layoutParams.width = numberWidth;
                layoutParams.height = 60;
                ivXCount.setLayoutParams(layoutParams);
                container.addView(ivXCount);
            }
            final SvgaAnimaView anim = new SvgaAnimaView(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = point.x;
            layoutParams.topMargin = point.y;
            if (svgaHeight != 0 && svgaWidth != 0) {
                layoutParams.width = svgaWidth;
                layoutParams.height = svgaHeight;
            }
            AppLog.logKlog("" + point.x + "" + point.y + "" + svgaWidth + "" + svgaHeight);
            anim.setLayoutParams(layoutParams);
            anim.setLoops(1);
            anim.setClearsAfterStop(true);
            anim.setHeartType(heartMode);
            if (config != null && config.depth > 0) {
                // The scale type is also set on the shared drawable, so the last copy's setting
                // applies to all copies using it; depth 1 selects crop, any other positive depth
                // or none selects fit.
                svgaManager.setScaleType(config.depth == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                anim.setScaleType(config.depth == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            } else {
                svgaManager.setScaleType(ImageView.ScaleType.FIT_CENTER);
                anim.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            final ImageView finalIvXCount = ivXCount;
            anim.setCallback(new SVGACallback() {
                @Override
                public void onFinished() {
                    anim.setVisibility(View.GONE);
                    anim.stopAndHide();
                    // arg1 carries the gift's time value as an int and obj the finished view, for
                    // the listener to act on.
                    Message message = Message.obtain();
                    message.obj = anim;
                    message.arg1 = AppUtils.parseIntSafe(giftInfo.getGiftTime());
                    if (langExampleListener != null) {
                        langExampleListener.onAnimMessage(message, giftInfo);
                    }
                    // Posted so the count image is removed on the UI thread after the current
                    // callback returns.
                    container.post(() -> removeSafely(finalIvXCount));
                }

                @Override
                public void onStep(int p0, double p1) {

                }

                @Override
                public void onRepeat() {
                    // Loops is 1, so a repeat means playback ran past its single pass and is
                    // stopped.
                    anim.stopAndHide();
                }

                @Override
                public void onPause() {

                }

                private void removeSafely(ImageView ivXCount) {
                    if (ivXCount != null && container != null) {
                        container.removeView(ivXCount);
                    }
                }
            });
            // In heart mode with the light flag, the last-added copy, drawn on top, is brighter
            // (0.8) and the rest are dimmed to 0.4.
            if (giftInfo.getGiftAnimHaveLight() == 1 && heartMode) {
                if (index == positions.size() - 1) {
                    anim.setAlpha(0.8f);
                } else {
                    anim.setAlpha(0.4f);
                }
            }
            anim.setImageDrawable(svgaManager);
            container.addView(anim);
            anim.startAnimation();
        }
    }


    private final int[] xs = {
    };
    private final int[] ys = {
    };
    //绘制顺序
    private final int[] order = {
    };
}
