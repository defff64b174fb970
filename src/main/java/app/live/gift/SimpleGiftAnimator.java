/*
 * Shows a single gift image centred in a container, plays a scale-in then a scale-out animation,
 * then hides the view and notifies a dismiss callback. show() adds the view and starts the enter
 * animation; its end posts the exit animation to the UI thread, and the exit's end posts the hide
 * and the callback. Both steps run only while the host activity is alive, so on a destroyed or
 * finishing activity the callback is never reached.
 */
package app.live.gift;

import android.graphics.Bitmap;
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

public class SimpleGiftAnimator {

    private Bitmap giftBitmap;
    private BaseFragmentActivity hostActivity;
    private RelativeLayout container;
    /**
     * Set by show() and read when the exit animation ends.
     */
    private GiftDismissCallback callback;

    public SimpleGiftAnimator(BaseFragmentActivity hostActivity, RelativeLayout container, Bitmap giftBitmap) {
        this.hostActivity = hostActivity;
        this.container = container;
        this.giftBitmap = giftBitmap;
    }

    private void playEnterAnimation(final ImageView imageView, final LinearLayout layout) {
        Animation animation = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_scale_enter);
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
                            playExitAnimation(layout, imageView);
                        }
                    });
                }
            }


        });
        imageView.startAnimation(animation);


    }

    private void playExitAnimation(final LinearLayout layout, final ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(HeroApplication.getInstance(), R.anim.anim_scale_exit);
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
                            onExitFinished(layout);
                        }
                    });
                }
            }


            // The view is hidden but left in the container; the Message passes it in obj with arg1
            // fixed at 0.
            private void onExitFinished(final LinearLayout layout) {
                layout.setVisibility(View.GONE);

                Message m = Message.obtain();
                m.obj = layout;
                m.arg1 = 0;
                if (callback != null) {
                    callback.onDismissed(m);
                }
            }
        });
        // If the activity is already destroyed the exit animation is not started and the dismiss
        // callback does not fire.
        if (hostActivity != null && hostActivity.destroyed == false) {
            imageView.startAnimation(animation);
        }
    }

    /**
     * A missing container, bitmap or activity reports dismissal at once with a null Message and
     * shows nothing.
     */
    public void show(GiftDismissCallback callback) {
        this.callback = callback;
        if (container == null || giftBitmap == null || hostActivity == null) {
            if (callback != null) {
                callback.onDismissed(null);
            }
            return;
        }

        final LinearLayout layout = (LinearLayout) LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_gift_anim_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layout.setLayoutParams(params);
        container.addView(layout);

        ImageView giftIv = (ImageView) layout.findViewById(R.id.giftIv);

        // Scale starts at 0.8, or 0.65 for bitmaps wider than 200 px, and once the container is
        // laid out it is multiplied by the smaller of its width and height ratios to the screen.
        // For example a 540x960 container on a 1080x1920 screen gives 0.5 for both, so a 300 px
        // wide bitmap ends at 300 * 0.65 * 0.5 times the screen scale.
        float bitmapScale = 0.8f;
        if(giftBitmap != null) {
            if(giftBitmap.getWidth() > 200){
                bitmapScale = 0.65f;
            }
        }
        if(container.getWidth() > 0 && container.getHeight() > 0){
            bitmapScale = bitmapScale * (Math.min(container.getWidth()*1.0f/ScreenAdapter.screenWidth
                    , container.getHeight()*1.0f/ScreenAdapter.screenHeight));
        }

        int bitmapWidth = (int) (giftBitmap.getWidth() * bitmapScale * ScreenAdapter.getScale());
        int bitmapHeight = (int) (giftBitmap.getHeight() * bitmapScale * ScreenAdapter.getScale());
        // A size that truncates to 0 in either direction leaves the image view's layout size
        // untouched.
        if (bitmapHeight != 0 && bitmapWidth != 0) {

            giftIv.getLayoutParams().width = bitmapWidth;
            giftIv.getLayoutParams().height = bitmapHeight;
        }
        giftIv.setImageBitmap(giftBitmap);

        this.playEnterAnimation(giftIv, layout);
    }

}
