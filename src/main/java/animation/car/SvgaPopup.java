/*
 * Plays one SVGA animation file from the car animation cache inside this layout: load reads the
 * bytes, decrypts them when needed and hands them to SVGAParser, whose completion callback builds
 * a one-loop SvgaAnimaView, sizes and scales it and starts it. The CloseListener hears when
 * playback finishes, parsing fails or the file is empty. loading, read right after load, tells the
 * caller whether a parse was started and has not failed, and notifyIfIdle reports the case where
 * none was.
 */
package animation.car;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.view.SvgaAnimaView;
import com.welrafen.kcrypt.KCryptor;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import app.util2.DataCacheUtil;
import app.util2.SongFileUtils;

public class SvgaPopup extends RelativeLayout
{
    private CloseListener listener = null;
    private SVGAParser svgaLoader = null;// svga 动画解析器
    private SvgaAnimaView svgaView = null;
    private boolean fixedSize = true;
    /**
     * Set true only once non-empty bytes go to the parser, and back to false on an empty file or a
     * parse error.
     */
    private boolean loading = false;

    public SvgaPopup(Context context) {
        super(context);
        initLoader();
    }

    public boolean isLoading(){
        return loading?true:false;
    }

    public void setFixedSize(boolean fixed){
        fixedSize = fixed;
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Hides and stops the animation view only if parsing has completed; before that it does
     * nothing.
     */
    public void stop(){
        if(svgaView != null) {
            svgaView.setVisibility(View.GONE);
            svgaView.stopAndHide();
        }
    }

    /**
     * Only the first name is read; if the file cannot be read (data null), nothing is reported and
     * loading stays false, leaving notifyIfIdle to tell the listener.
     */
    public void load(ArrayList<String> name,int x,int y,int count) {
        loading = false;
        if (name==null || name.size()<=0){
            return ;
        }
        String file = name.get(0);
        final String path = DataCacheUtil.INSTANCE.getCarAnimPath(file);
        byte data[] = SongFileUtils.readFileBytes(path);
        if (data != null) {
            // Bytes that KCryptor reports as encrypted are decrypted before the length check, so
            // an empty decrypt result counts as an empty file.
            if (KCryptor.isEncrypted(data))
            {//已加密
                data = KCryptor.decrypt(data);
            }
            if (data.length > 0){
                loading = true;
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                // The parse outcome arrives through callbacks: onError on error, onComplete with the parsed item.
                svgaLoader.decodeFromInputStream(inputStream, SongFileUtils.encryptName(file), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onError() {
                        // svga解析错误
                        loading = false;
                        if (listener!=null){
                            listener.onClosed(SvgaPopup.this);
                        }
                    }
                    @Override
                    public void onComplete(SVGAVideoEntity videoItem) {
                        svgaView = new SvgaAnimaView(getContext());
                        LayoutParams rparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        rparams.leftMargin = 0;
                        rparams.topMargin  = 0;
                        svgaView.setLayoutParams(rparams);
                        // Plays one loop and clears its frames after stopping; onFinished below
                        // then hides the view and reports the close.
                        svgaView.setLoops(1);
                        svgaView.setClearsAfterStop(true);
                        svgaView.setHeartType(false);
                        svgaView.setCallback(new SVGACallback() {
                            @Override
                            public void onPause() {
                                // ignore
                            }

                            @Override
                            public void onFinished() {
                                // 动画结束
                                svgaView.setVisibility(View.GONE);
                                svgaView.stopAndHide();
                                if (listener!=null){
                                    listener.onClosed(SvgaPopup.this);
                                }
                            }

                            @Override
                            public void onRepeat() {
                                svgaView.stopAndHide();
                            }
                            @Override
                            public void onStep(int frame, double percentage) {
                            }
                        });
                        // Fixed size uses the screen's pixel dimensions from ScreenAdapter;
                        // otherwise the view matches this layout.
                        svgaView.getLayoutParams().width = fixedSize?ScreenAdapter.screenWidth:LayoutParams.MATCH_PARENT;
                        svgaView.getLayoutParams().height = fixedSize?ScreenAdapter.screenHeight:LayoutParams.MATCH_PARENT;
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        // A count of 0 or 1 crops the animation to fill the view, and a count
                        // above 1 fits the whole animation inside it, e.g. count 2 gives
                        // FIT_CENTER.
                        if (count<=0) {
                            drawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }else{
                            drawable.setScaleType(count == 1? ImageView.ScaleType.CENTER_CROP: ImageView.ScaleType.FIT_CENTER);
                            svgaView.setScaleType(count == 1? ImageView.ScaleType.CENTER_CROP: ImageView.ScaleType.FIT_CENTER);
                        }
                        svgaView.setImageDrawable(drawable);
                        addView(svgaView);
                        svgaView.startAnimation();
                    }}, true, null, null);
            }else{
                // The empty file is deleted so a later worker download fetches it again, and the
                // listener is told at once.
                DataCacheUtil.INSTANCE.deleteFile(path);
                loading = false;
                if (listener!=null){
                    listener.onClosed(this);
                }
            }
        }
    }

    /**
     * Reports a close when no parse is pending or succeeding, e.g. after unreadable bytes, so the
     * caller still gets onClosed.
     */
    public void notifyIfIdle(){
        if (loading == false && listener!=null){
            listener.onClosed(SvgaPopup.this);
        }
    }

    private void initLoader() {
        svgaLoader = new SVGAParser(getContext());
    }
}
