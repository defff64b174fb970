/*
 * Plays one SVGA gift animation once over a RelativeLayout container. show() builds an animation
 * view sized to the full screen. For animation type 4 it instead places the view from the gift's
 * frame ratios. The scale type comes from the depth of the GiftItem looked up by gift id. When
 * playback finishes, the view is hidden and the listener gets a Message carrying the view and the
 * gift time. If any constructor input is missing, the listener is called at once with two nulls.
 * The view is tagged with this object, and matchesGift() compares gift ids.
 */
package app.live.gift;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.view.SvgaAnimaView;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;

import java.util.Arrays;

import app.gift2.GiftMessage;
import app.live2.LiveRoomManager;
import app.model3.GiftItem;
import app.util2.AppLog;
import app.util2.AppUtils;

public class GiftSvgaView {


    private Activity activity;
    private RelativeLayout container;
    private SVGADrawable drawable;
    private GiftMessage gift;
    private SvgaListener callback;

    public GiftSvgaView(Activity activity, RelativeLayout container, SVGADrawable drawable, GiftMessage gift) {
        this.activity = activity;
        this.container = container;
        this.drawable = drawable;
        this.gift = gift;
    }

    public void show(final SvgaListener listener){
        this.callback = listener;
        if (activity != null && container != null && drawable != null && gift != null) {
            int w = ScreenAdapter.screenWidth;
            int h = ScreenAdapter.screenHeight;

            final SvgaAnimaView animaView = new SvgaAnimaView(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            // If the screen size is unknown (zero), the view keeps wrap-content sizing.
            if (h != 0 && w != 0) {
                lp.width = w;
                lp.height = h;
            }

            // 解析giftFrame并设置布局参数
            if (gift.getGiftAnimType() == 4) {
                String giftFrameStr = gift.giftFrame;
                if(giftFrameStr != null){
                    // 格式为 x,y,width,height 的比例值，分别代表中心横坐标、中心纵坐标、宽度、高度
                    // 需要根据比例换算成对应的像素值
                    String[] parts = giftFrameStr.split(",");
                    AppLog.logKlog("rect:"+ Arrays.toString(parts));
                    // Fewer than four comma-separated parts leaves the full-screen layout
                    // unchanged.
                    if (parts.length >= 4) {
                        try {
                            // All four values are parsed before any field is assigned, so a bad
                            // number leaves lp exactly as it was.
                            float xRatio = Float.parseFloat(parts[0]);
                            float yRatio = Float.parseFloat(parts[1]);
                            float widthRatio = Float.parseFloat(parts[2]);
                            float heightRatio = Float.parseFloat(parts[3]);

                            // 使用屏幕尺寸进行换算
                            lp.width = (int) (w * widthRatio);
                            lp.height = (int) (h * heightRatio);

                            lp.leftMargin= (int) (w * xRatio)-lp.width/2;
                            lp.topMargin = (int) (h * yRatio)-lp.height/2;

                        } catch (Exception e) {
                            // 解析失败时使用默认值
                            AppLog.logKlog("解析giftFrame出错: " + e.getMessage());
                        }
                    }
                }
            }

            animaView.setLayoutParams(lp);
            // The animation plays a single loop and clears its frames after stopping.
            animaView.setLoops(1);
            animaView.setClearsAfterStop(true);
            animaView.setHeartType(false);
            animaView.setCallback(new SVGACallback() {
                @Override
                public void onPause() {

                }

                @Override
                public void onRepeat() {
                    // onRepeat stops and hides the view without notifying the listener; only
                    // onFinished reports back.
                    animaView.stopAndHide();
                }

                @Override
                public void onFinished() {
                    animaView.setVisibility(View.GONE);

                    animaView.stopAndHide();

                    // The view goes in obj, and arg1 holds the gift time converted to an int by
                    // parseIntSafe.
                    Message m = Message.obtain();
                    m.obj = animaView;
                    m.arg1 = AppUtils.parseIntSafe(gift.getGiftTime());
                    if(listener != null){
                        listener.onGiftMessage(m,gift);
                    }
                }

                @Override
                public void onStep(int frame, double percentage) {}

            });

            // set svaDraw scale type
            SVGADrawable svgDrawable = drawable;
            GiftItem gift2 = null;
            if(gift!=null&&gift.getGiftId()!=null){
                gift2 = LiveRoomManager.getInstance().getGiftById(gift.getGiftId());
            }

            // A depth of 1 gives CENTER_CROP and any other positive depth gives FIT_CENTER; a
            // missing item or a depth of zero or less falls back to CENTER_CROP. The drawable and
            // the view are given the same scale type.
            if (gift2!=null&&gift2.depth > 0) {
                svgDrawable.setScaleType(gift2.depth == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                animaView.setScaleType(gift2.depth == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            } else {
                svgDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                animaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            animaView.setImageDrawable(drawable);
            // The tag lets code holding only the view find this GiftSvgaView.
            animaView.setTag(GiftSvgaView.this);
            container.addView(animaView);
            animaView.startAnimation();
        } else {
            if (listener != null) {
                // Reports at once, with null for both message and gift, when playback cannot
                // start.
                listener.onGiftMessage(null,null);
            }
        }
    }

    public boolean matchesGift(String id) {
        // A null id, null gift or gift without an id never matches.
        if(id == null||gift==null||gift.getGiftId()==null ){
            return false;
        }else{
            return id.equals(this.gift.getGiftId());
        }
    }
}
