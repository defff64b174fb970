/*
 * Places copies of a gift image on a container layout and animates each one in and out, reporting
 * every finished copy to a callback. show() is the single entry point: it works out the display
 * size of the gift, may bake the count into one combined image, picks positions either at random
 * or from fixed design coordinates, then inflates one view per position and starts its enter
 * animation. Each enter animation chains into an exit animation on the UI thread, and the end of
 * the exit hides the view and calls the callback shared by every copy.
 */
package app.live.gift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import app.model3.GiftItem;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;

import java.util.ArrayList;
import java.util.Random;

public class GiftAnimator {

    /**
     * Container size in pixels, captured once in the constructor; when the container is not yet
     * laid out (size 0) the screen size is used instead, so positions computed before layout are
     * relative to the whole screen.
     */
    private final int containerWidth;
    private final int containerHeight;
    private Bitmap giftBitmap;
    /**
     * Number of copies to show; show() may rewrite it to 1 after baking the count into the image,
     * replace it with the preset count, or cap it at 40.
     */
    private int giftCount;
    private int giftType;
    private boolean usePresetPositions;
    private boolean isChallenge;
    private BaseFragmentActivity hostActivity;
    private RelativeLayout container;
    /**
     * Set by show() and shared by every copy it starts, so each copy's exit reports through the
     * same callback.
     */
    private GiftAnimCallback callback;
    private String userTag;
    private GiftItem giftInfo;

    public GiftAnimator(BaseFragmentActivity hostActivity, RelativeLayout container, Bitmap giftBitmap, int giftCount, int giftType, boolean usePresetPositions, boolean isChallenge, String userTag, GiftItem giftInfo) {
        this.hostActivity = hostActivity;
        this.container = container;
        this.giftBitmap = giftBitmap;
        this.giftCount = giftCount;
        this.giftType = giftType;
        this.usePresetPositions = usePresetPositions;
        this.isChallenge = isChallenge;
        this.userTag = userTag;
        this.giftInfo = giftInfo;

        containerWidth = container.getWidth() > 0 ? container.getWidth() : ScreenAdapter.screenWidth;
        containerHeight = container.getHeight() > 0 ? container.getHeight() : ScreenAdapter.screenHeight;
    }

    /**
     * Returns the number glyph for one decimal digit, scaled by the given factor; a non-numeric
     * string makes parseInt throw and any value outside 0 to 9 gives null. show() only passes
     * characters of a positive int's decimal string, so each is a digit.
     */
    private Bitmap digitBitmap(String item, float scale) {
        switch (Integer.parseInt(item)) {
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
            default:
                return null;
        }
    }

    /**
     * Picks min(numPoints, 20) top-left positions in pixels: x lies in [5dp, 5dp + containerWidth
     * - bitmapWidth) so the gift fits horizontally, and y lies in [50dp, 50dp + (45% of
     * containerHeight - 170dp)). For example, with containerHeight 2000 px at density 3 the bound
     * is 900 - 510 = 390, so y falls in [150, 540).
     */
    private ArrayList<Point> computeRandomPoints(int numPoints, int bitmapWidth) {
        int animationAreaBottom = (int) (containerHeight * 0.45f);
        ArrayList<Point> points = new ArrayList<Point>();
        int maxSeek = containerWidth - bitmapWidth;
        int standardHoriMargin = AppUtils.dpToPxWithContext(HeroApplication.getInstance(), 5.0f);
        int standardTopMargin = animationAreaBottom - AppUtils.dpToPxWithContext(HeroApplication.getInstance(), 170.0f);
        int maxGetTimes = 3;
        int radius = AppUtils.dpToPxWithContext(HeroApplication.getInstance(), 30.0f);
        int topMargin= AppUtils.dpToPxWithContext(HeroApplication.getInstance(),50.0f);
        // The cap of 20 means show()'s limit of 40 never yields more than 20 copies from this
        // path.
        for (int ii = 0; ii < numPoints && ii<20; ++ii) {
            // a few tries to find a point not too close to the ones already placed
            for (int i = 0; i < maxGetTimes;++i) {
                Point p = new Point();
                p.x = randomOffset(maxSeek) + standardHoriMargin;
                p.y = randomOffset(standardTopMargin)+topMargin;
                boolean repeatloop = true;
                for (int index = 0; index < points.size(); ++index) {
                    Point pp = points.get(index);
                    int offsetX = Math.abs(p.x - pp.x);
                    int offsetY = Math.abs(p.y - pp.y);
                    // The distance is truncated to whole pixels, so with a radius of 90 px a gap
                    // of 89.9 px counts as too close and 90 px is accepted.
                    if((int) Math.sqrt(Math.pow(offsetX,2)+Math.pow(offsetY,2))< radius)
                    {
                        repeatloop = false;
                        break;
                    }

                }
                // Each outer pass adds exactly one point: the first candidate at least radius
                // (30dp) from every earlier point is kept, and if all three tries land too close
                // the third candidate is kept anyway, so points can still overlap.
                if (repeatloop) {
                    points.add(p);
                    break;
                }else{
                    if (i == maxGetTimes - 1) {
                        points.add(p);
                    }
                }
            }
        }
        return points;
    }


    /**
     * Returns one top-left position per preset coordinate pair: each design coordinate is scaled
     * to the container through scaleX/scaleY, then shifted by half the gift size so the gift is
     * centred on it. presetY is read with presetX's indices, so it must have at least as many
     * entries.
     */
    private ArrayList<Point> computePresetPoints(int bitmapWidth, int bitmapHeight) {
        ArrayList<Point> points = new ArrayList<Point>();
        for (int ii = 0; ii < presetX.length; ++ii) {
            Point p = new Point();
            p.x = scaleX(presetX[ii] - 11) - bitmapWidth / 2;
            p.y = scaleY(presetY[ii]) - bitmapHeight / 2 - 0;
            points.add(p);
        }
        return points;
    }

    /**
     * Design-space coordinates for the preset layout, read in parallel with presetY; the length of
     * presetX also sets how many copies show() creates in preset mode.
     */
    private final int presetX[] = new int[]{

    };
    private final int presetY[] = new int[]{

    };

    /**
     * Returns a random value in [0, |maxSeek|); a negative bound, as when the gift is wider than
     * the container, is made positive, and a zero bound, which nextInt rejects, falls back to [0,
     * 100). Math.abs(Integer.MIN_VALUE) stays negative and also takes the fallback.
     */
    private int randomOffset(int maxSeek) {
        Random random = new Random();
        maxSeek = Math.abs(maxSeek);
        if (maxSeek <= 0) {
            return random.nextInt(100);
        }
        return random.nextInt(maxSeek);
    }

    /**
     * Starts the enter animation on one copy and, when it ends, posts the exit animation to the UI
     * thread, but only while the host activity is neither destroyed nor finishing. If the
     * animation resource cannot be loaded the method returns without starting anything, so that
     * copy never exits and the callback is never called for it. show() passes the gift type as
     * index and the preset flag as alphaColor.
     */
    private void playEnterAnimation(final ImageView imageView, final LinearLayout layout, final int index, final boolean alphaColor) {
        Animation animation;
        try {

            animation = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_scale_enter);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } catch (Throwable e) {
            return;
        }
        if (animation == null) {
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hostActivity != null && hostActivity.destroyed == false && !hostActivity.isFinishing()) {

                    hostActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            playExitAnimation(alphaColor, layout, index, imageView);
                        }
                    });
                }
            }


        });
        imageView.startAnimation(animation);


    }

    /**
     * Chooses the exit animation with challenge mode first, then the alpha fade for preset
     * layouts, and the scale exit otherwise; when it ends on a live activity, the copy is hidden
     * and reported.
     */
    private void playExitAnimation(boolean alphaColor, final LinearLayout layout, final int index,
                                   final ImageView imageView) {
        Animation animation;
        if (isChallenge) {
            animation = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_live_gift_of_chall_addtime);
        } else if (alphaColor) {
            animation = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_alpha_exit);
        } else {
            animation = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_scale_exit);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hostActivity != null && hostActivity.destroyed == false && !hostActivity.isFinishing()) {
                    hostActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onExitFinished(layout, index);
                        }
                    });
                }
            }


            // The view is only hidden, not removed from the container; the Message carries the
            // view in obj and the gift type in arg1, so the callback receives the view itself
            // along with the user tag.
            private void onExitFinished(final LinearLayout layout, int index) {
                layout.setVisibility(View.GONE);

                Message m = Message.obtain();
                m.obj = layout;
                m.arg1 = index;
                if (callback != null) {
                    callback.onAnimFinished(m, userTag);
                }
            }
        });
        // On a destroyed activity the exit is not started, so the callback is not called for this
        // copy.
        if (hostActivity != null && hostActivity.destroyed == false) {
            imageView.startAnimation(animation);
        }
    }

    /**
     * A missing container, bitmap or activity, or a count of zero or less, reports completion at
     * once with a null Message and a null tag, and nothing is shown.
     */
    public void show(GiftAnimCallback callback) {
        this.callback = callback;
        if (container == null || giftBitmap == null || giftCount <= 0 || hostActivity == null) {
            if (callback != null) {
                callback.onAnimFinished(null, null);
            }
            return;
        }
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        if (giftInfo != null) {
            bitmapWidth = giftInfo.width;
            bitmapHeight = giftInfo.height;
        }

        // Server-provided dimensions are used only when both are positive; otherwise the size is
        // derived from the bitmap in the else branch.
        if (bitmapWidth > 0 && bitmapHeight > 0) {

            // With a server size and several gifts at random positions, one combined image of the
            // gift followed by an x sign and the count's digits is shown instead of many copies.
            if (giftCount > 1 && !usePresetPositions) {

                // draw an "x" and the count digits to the right of the gift
                int offset = 12;
                int step = 24;
                int digitHeight = 60;
                ArrayList<Bitmap> giftBitmap2s = new ArrayList<Bitmap>();
                int allOfWidth = bitmapWidth + offset;
                String giftCS = giftCount + "";

                for (int i = 0; i < giftCS.length(); ++i) {
                    String item = giftCS.substring(i, i + 1);
                    Bitmap numBp = this.digitBitmap(item, 1.0f);
                    giftBitmap2s.add(numBp);
                    // Each digit is scaled to 60 px high keeping its aspect ratio, and neighbours
                    // overlap by 4 px. For example, with giftCount 25, bitmapWidth 100 and 40x50
                    // px glyphs, each digit is round(60/50*40) = 48 px wide and adds 44, giving
                    // 100 + 12 + 88 = 200.
                    allOfWidth += Math.round((float) digitHeight / numBp.getHeight() * numBp.getWidth()) - 4;
                }

                Bitmap bp = Bitmap.createBitmap(allOfWidth, bitmapHeight, this.giftBitmap.getConfig());

                Canvas canvas = new Canvas(bp);
                Rect dest = new Rect(0, 0, bitmapWidth, bitmapHeight);
                canvas.drawBitmap(this.giftBitmap, null, dest, null);
                int right = 31;
                int bottom = 40;
                // The x sign is a 31x40 px box starting 24 px inside the gift's right edge at half
                // its height; the digits follow 28 px further right and 13 px higher.
                int typeXoffset = bitmapWidth - 24;
                int typeYoffset = bitmapHeight / 2;

                dest = new Rect(typeXoffset, typeYoffset, typeXoffset + right, typeYoffset + bottom);
                Bitmap sign = ImageUtils.loadResourceScaled(R.drawable.ktv_gift_anim_num_x, 1.0f);
                canvas.drawBitmap(sign, null, dest, null);


                int x = typeXoffset + step + 4;
                int y = typeYoffset - 13;
                for (Bitmap item : giftBitmap2s) {
                    int width = Math.round((float) digitHeight / item.getHeight() * item.getWidth());
                    dest = new Rect(x, y, x + width, y + digitHeight);
                    canvas.drawBitmap(item, null, dest, null);
                    x += width - 4;
                }

                // From here on the combined image, its full width and a count of 1 replace the
                // originals, so only one view is created.
                this.giftBitmap = bp;
                bitmapWidth = allOfWidth;
                this.giftCount = 1;

            }


            AppLog.logKlog("giftSize server" + bitmapWidth + "*" + bitmapHeight);
        } else {

            // Without a server size, the bitmap is shrunk to 0.8, or to 0.65 when wider than 200
            // px, then multiplied by the screen scale; for example a 300 px wide bitmap with a
            // screen scale of 2 becomes 300 * 0.65 * 2 = 390 px.
            float bitmapScale = 0.8f;
            if (giftBitmap != null) {
                if (giftBitmap.getWidth() > 200) {
                    bitmapScale = 0.65f;
                }
            }

            bitmapWidth = (int) (giftBitmap.getWidth() * bitmapScale * ScreenAdapter.getScale());
            bitmapHeight = (int) (giftBitmap.getHeight() * bitmapScale * ScreenAdapter.getScale());
            AppLog.getInstance().logDebug(bitmapScale + "" + bitmapWidth + "" + bitmapHeight);
            AppLog.logKlog("giftSize def" + bitmapWidth + "*" + bitmapHeight);
        }

        // In preset mode the count is the number of preset coordinates, whatever was requested;
        // otherwise it is capped at 40 before random placement caps it again at 20.
        if (usePresetPositions) {
            giftCount = presetX.length;
        } else {
            if (giftCount > 40) {
                giftCount = 40;
            }
        }

        ArrayList<Point> points = null;


        if (usePresetPositions) {
            points = computePresetPoints(bitmapWidth, bitmapHeight);
        } else {
            points = computeRandomPoints(giftCount, bitmapWidth);
        }

        for (int ii = 0; ii < points.size(); ++ii) {
            Point p = points.get(ii);
            if (p == null) {
                continue;
            }
            // Each copy gets its own inflated layout placed by margins at its point; the image
            // view is given the computed size only when both sides are non-zero.
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_gift_anim_layout, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.leftMargin = p.x;
            params.topMargin = p.y;
            layout.setLayoutParams(params);

            container.addView(layout);

            ImageView giftIv = (ImageView) layout.findViewById(R.id.giftIv);
            if (bitmapHeight != 0 && bitmapWidth != 0) {
                giftIv.getLayoutParams().width = bitmapWidth;
                giftIv.getLayoutParams().height = bitmapHeight;
            }
            giftIv.setImageBitmap(giftBitmap);

            this.playEnterAnimation(giftIv, layout, giftType, usePresetPositions);

        }
    }

    /**
     * Maps a design x coordinate through ScreenAdapter and then scales it by the
     * container-to-screen width ratio, so a container half the screen wide halves the result;
     * scaleY does the same with heights.
     */
    int scaleX(int x) {
        return (int) ((ScreenAdapter.scaleX(x) * 1.f * containerWidth) / ScreenAdapter.screenWidth);
    }

    int scaleY(int y) {
        return (int) ((ScreenAdapter.scaleY(y) * 1.f * containerHeight) / ScreenAdapter.screenHeight);
    }
}
