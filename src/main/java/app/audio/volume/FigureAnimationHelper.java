/*
 * Builds an animated figure background inside a caller-supplied container and drives it until
 * teardown. The constructor inflates one layout, and figureType then picks a mode: 5 and 6 fetch
 * an SVGA file and a picture on a worker thread and play the SVGA on the UI thread, 1 and 2 show
 * the gif area, 3 prepares rotating and fading rings, and 0 and 4 show only the picture. A loading
 * SVGA view stays visible until hideLoadingAnimation runs. Callers then call startAnimations,
 * which resumes the rings for 3 or starts timer-driven particle launchers for 4, and finish with
 * destroy.
 */
package app.audio.volume;

import particle.DotEmitter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welrafen.kcrypt.KCryptor;
import com.opensource.svgaplayer.SVGAImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.download.FileDownloader;
import app.image.ImageLoader;
import app.util2.AppLog;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.SongFileUtils;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

/**
 * View work runs on the UI thread; only downloadResources runs on a worker thread, and it hands
 * results back through runOnUiThread or the handler.
 */
public class FigureAnimationHelper {
    private Activity activity;
    private Context context;
    private View bgAnimationView = null;
    private View spareViewOne = null;
    private View spareViewTwo = null;
    private View spareViewThree = null;
    private RelativeLayout magicBgLayout;
    private ImageView dotsImage, symbolImage, outerRingImage, innerRingImage;
    private SimpleDraweeView gifImageView;
    private SVGAImageView svgaView;
    private ImageView figureAnimImage;
    private android.widget.ImageView lightImage;
    private android.widget.ImageView humanBgImage;
    private ImageView humanBackBgImage;
    /**
     * Picture URL; getFontPath maps it to the cache path that both loadImage and downloadResources
     * use.
     */
    private String imageUrl = null;
    /**
     * SVGA file URL for types 5 and 6; for type 1 this same field holds the gif URL passed to
     * loadGifImage.
     */
    private String svgaUrl = null;
    /**
     * Mode selector read by setupViews, loadImage and startAnimations.
     */
    private int figureType = 0;
    /**
     * True only for bgStyle 2, which sends the picture to humanBackBgImage instead of
     * humanBgImage.
     */
    private boolean useHouBg = false;
    private RelativeLayout gifLayout;
    private RelativeLayout clientLayout;
    private View launcherOneView;
    private View launcherTwoView;
    private View launcherThreeView;
    private RelativeLayout launcherFrontLayout, launcherLayout;
    /**
     * Layout params of the three launchers, captured on the first handler tick and reused, so each
     * later tick only changes margins.
     */
    private RelativeLayout.LayoutParams frontLayoutParams = null,
            secondLayoutParams = null, thirdLayoutParams = null;
    /**
     * Horizontal range for launcher positions; it must exceed 200 for the random offsets in the
     * handler.
     */
    private int screenWidth;
    /**
     * Daemon timer posting a tick every 500 ms; created by startLauncherAnimations and cancelled
     * in releaseResources.
     */
    private Timer animTimer;
    private DotEmitter dotEmitter;
    private DotEmitter starEmitter;
    private DotEmitter yellowDotEmitter;
    /**
     * Visible from setupViews until hideLoadingAnimation runs; the one indicator of pending work.
     */
    private SVGAImageView loadingSvgaView = null;

    public FigureAnimationHelper(Activity activity, ViewGroup container, ViewGroup.LayoutParams params,
                                 String img, String svga, int figType, int bgStyle) {
        // A null or empty image URL returns before any field is set, so no view is inflated, and
        // releaseResources does nothing later because activity stays null.
        if (img == null || img.isEmpty()) return;
        androidx.core.util.Preconditions.checkNotNull(activity);
        androidx.core.util.Preconditions.checkNotNull(container);
        this.activity = activity;
        this.context = activity;
        this.imageUrl = img;
        this.svgaUrl = svga;
        this.figureType = figType;
        // Only bgStyle 2 selects the back background view; any other value uses the front one.
        this.useHouBg = (bgStyle == 2);

        // Fresco is set up only if not already done. loadGifImage and destroy both use it.
        if (Fresco.getDraweeControllerBuilderSupplier() == null) {
            Fresco.initialize(activity);
        }
        // The shared SVGA parser is given the activity before loadSvga uses it.
        com.opensource.svgaplayer.SVGAParser.shareParser().init(activity);

        // Views are built last because setupViews reads the URLs and figureType stored above to
        // pick a mode.
        setupViews(container, params);
    }

    // Every tick moves the three launcher views to random horizontal positions and re-anchors their emitters
    private final Handler handler = new Handler(new WeakReference<Handler.Callback>(msg -> {
        // Only messages with what == 1 from the launcher timer act, and only once all three
        // launchers and the front layout have been found.
        if (launcherOneView != null && launcherTwoView != null && launcherThreeView != null && launcherFrontLayout != null
                && msg.what == 1) {
            // secondLayoutParams serves as the captured-yet flag; all three params are read
            // together on the first tick.
            if (secondLayoutParams == null) {
                frontLayoutParams = (RelativeLayout.LayoutParams) launcherOneView.getLayoutParams();
                secondLayoutParams = (RelativeLayout.LayoutParams) launcherTwoView.getLayoutParams();
                thirdLayoutParams = (RelativeLayout.LayoutParams) launcherThreeView.getLayoutParams();
            }
            // The timer is scheduled before the emitters are built, so an early tick can arrive
            // with emitters still null and is dropped; after releaseResources nulls them, leftover
            // ticks are dropped the same way.
            if (dotEmitter == null || starEmitter == null || yellowDotEmitter == null || launcherFrontLayout == null)
                return false;

            Random r = new Random();
            // The margin falls in [100, screenWidth - 100): with screenWidth 1080, nextInt(880) +
            // 100 gives 100 to 979. A screenWidth of 200 or less makes nextInt throw
            // IllegalArgumentException.
            int x = r.nextInt(screenWidth - 200) + 100;
            frontLayoutParams.setMargins(x, 0, 0, 0);
            launcherOneView.setLayoutParams(frontLayoutParams);
            // Each emitter is pointed at its moved launcher, centred, right after the move.
            dotEmitter.updateEmitPoint(launcherOneView, Gravity.CENTER);

            x = r.nextInt(screenWidth - 200) + 100;
            secondLayoutParams.setMargins(x, 0, 0, 0);
            launcherTwoView.setLayoutParams(secondLayoutParams);
            starEmitter.updateEmitPoint(launcherTwoView, Gravity.CENTER);

            x = r.nextInt(screenWidth - 200) + 100;
            // The third launcher takes its random offset as a right margin rather than a left one.
            thirdLayoutParams.setMargins(0, 0, x, 0);
            launcherThreeView.setLayoutParams(thirdLayoutParams);
            yellowDotEmitter.updateEmitPoint(launcherThreeView, Gravity.CENTER);
        }
        // Returning false lets Handler also call its own handleMessage, which this plain Handler
        // leaves empty.
        return false;
    }).get());

    private void setupViews(ViewGroup container, ViewGroup.LayoutParams params) {
        // The container is made visible even if it was hidden; the inflated view is attached
        // without params when none are given.
        container.setVisibility(View.VISIBLE);
        bgAnimationView = LayoutInflater.from(context).inflate(R.layout.figure_bg_animation_layout, container, false);
        bgAnimationView.setBackground(null);
        if (params == null) {
            container.addView(bgAnimationView);
        } else {
            container.addView(bgAnimationView, params);
        }

        // These three controls in the shared layout are hidden; this helper shows none of them.
        findView(R.id.exit_layout).setVisibility(View.GONE);
        findView(R.id.topLayout).setVisibility(View.GONE);
        findView(R.id.inFashionBtn).setVisibility(View.GONE);

        magicBgLayout = findView(R.id.figure_magic_bg_layout);
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) magicBgLayout.getLayoutParams();
        // -1 is MATCH_PARENT, so the magic layer fills the inflated view in both directions.
        mlp.height = -1;
        mlp.width = -1;
        magicBgLayout.setLayoutParams(mlp);

        dotsImage = findView(R.id.magic_dots);
        symbolImage = findView(R.id.magic_symbol);
        outerRingImage = findView(R.id.magic_outer_ring);
        innerRingImage = findView(R.id.magic_lnner_ring);
        gifImageView = findView(R.id.gifImage);
        humanBgImage = findView(R.id.magic_figure_human_bg);
        humanBackBgImage = findView(R.id.magic_figure_human_hou_bg);
        humanBgImage.setVisibility(View.GONE);
        humanBackBgImage.setVisibility(View.GONE);
        svgaView = findView(R.id.figure_anim_svga);
        loadingSvgaView = findView(R.id.figure_bg_img_loading_anim);
        figureAnimImage = findView(R.id.figure_anim_img);

        gifLayout = findView(R.id.gifLayout);
        clientLayout = findView(R.id.clientLayout);
        lightImage = findView(R.id.magic_light);

        launcherOneView = findView(R.id.launcherOne);
        launcherTwoView = findView(R.id.launcherTwo);
        launcherThreeView = findView(R.id.launcherTre);
        launcherFrontLayout = findView(R.id.launcherLayout_qian);
        launcherLayout = findView(R.id.launcherLayout);

        // Width comes from ScreenAdapter.surfaceWidth at setup, not from the container, and is not
        // refreshed later.
        screenWidth = ScreenAdapter.surfaceWidth;

        int type = figureType;
        // Posted so it runs after layout, when humanBgImage has a measured width.
        humanBgImage.post(() -> updateHumanBgSize());

        // The loader is shown for every type; types other than 5 and 6 hide it when loadImage
        // runs, while 5 and 6 hide it when the SVGA loads or fails.
        loadingSvgaView.setVisibility(View.VISIBLE);

        if (type == 5 || type == 6) {
            gifLayout.setVisibility(View.GONE);
            clientLayout.setVisibility(View.GONE);
            // Type 6 passes true so the SVGA gets the downloaded picture; type 5 plays it
            // undecorated.
            startLoading(6 == figureType);
        } else if (type == 2 || type == 1) {
            gifLayout.setVisibility(View.VISIBLE);
            clientLayout.setVisibility(View.GONE);
            // Only type 1 loads a gif, taken from svgaUrl; type 2 shows the gif area with nothing
            // loaded into it here.
            if (figureType == 1) {
                loadGifImage(svgaUrl);
            }
        } else if (type == 3) {
            gifLayout.setVisibility(View.GONE);
            clientLayout.setVisibility(View.VISIBLE);
            // Starts and then at once cancels the ring animations; startAnimations resumes them
            // later.
            startRotateAnimations();
        } else if (type == 4) {
            gifLayout.setVisibility(View.GONE);
            // Types 4 and 0 share this view state; type 4 adds launchers only once startAnimations
            // is called.
            clientLayout.setVisibility(View.GONE);
        } else if (type == 0) {
            gifLayout.setVisibility(View.GONE);
            clientLayout.setVisibility(View.GONE);
        }

        // Types 5 and 6 skip this step because their picture is only used inside the SVGA. A
        // whitespace-only URL passes the constructor check but is skipped here.
        if (type != 5 && type != 6 && TextUtil.isNotBlank(imageUrl)) {
            if (useHouBg) {
                humanBackBgImage.setVisibility(View.VISIBLE);
                humanBgImage.setVisibility(View.GONE);
                loadImage(humanBackBgImage, imageUrl, 0);
            } else {
                humanBackBgImage.setVisibility(View.GONE);
                humanBgImage.setVisibility(View.VISIBLE);
                loadImage(humanBgImage, imageUrl, 0);
            }
        }
    }

    private void updateHumanBgSize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) humanBgImage.getLayoutParams();
        // Height is 80% of width in integer math: width 1079 gives 1079 / 10 * 8 = 107 * 8 = 856.
        lp.height = humanBgImage.getWidth() / 10 * 8;
        humanBgImage.setLayoutParams(lp);
        // Both background views get the same LayoutParams object, so they stay the same size.
        humanBackBgImage.setLayoutParams(lp);
    }

    /**
     * Runs on the worker thread started by startLoading. Each file is fetched only when its cache
     * path is missing, into a .temp file that is deleted first so the download starts from an
     * empty temp file.
     */
    private void downloadResources(boolean setToWindows) {
        DataCacheUtil cache = DataCacheUtil.INSTANCE;
        String svgaPath = cache.getFigureAnimPath(svgaUrl);
        try {
            // Only the SVGA result controls success; the picture may fail and the SVGA still
            // plays, since loadSvga falls back to an undecorated drawable when the picture cannot
            // be decoded.
            Boolean success = false;
            if (!cache.fileExists(svgaPath)) {
                cache.createFileDir(svgaPath);
                String svgaTmp = TextUtil.concat(svgaPath, ".temp");
                cache.deleteFile(svgaTmp);
                FileDownloader svgaDl = new FileDownloader(null);
                int code = svgaDl.resumeDownload(svgaUrl, svgaTmp);
                // A return of 1 counts as a finished download; any other code leaves success false
                // for the SVGA.
                if (code == 1) {
                    success = true;
                    // The SVGA is written to the cache through copyEncryptedFile, and loadSvga
                    // decrypts it with KCryptor when it detects encryption.
                    SongFileUtils.copyEncryptedFile(svgaTmp, svgaPath);
                    cache.deleteFile(svgaTmp);
                }
            } else {
                success = true;
            }
            String fontPath = cache.getFontPath(imageUrl);
            if (!cache.fileExists(fontPath)) {
                cache.createFileDir(fontPath);
                String imgTmp = TextUtil.concat(fontPath, ".temp");
                cache.deleteFile(imgTmp);
                FileDownloader imgDl = new FileDownloader(null);
                int code = imgDl.resumeDownload(imageUrl, imgTmp);
                if (code == 1) {
                    // The picture is moved into the cache without the encryption step used for the
                    // SVGA.
                    cache.moveFile(imgTmp, fontPath);
                    cache.deleteFile(imgTmp);
                }
            }
            // On a false result nothing is posted, so the loading animation keeps running.
            if (success) {
                ActivityStackManager manager = ActivityStackManager.getInstance();
                // The result returns on the UI thread of whichever activity is on top of the
                // stack, not necessarily this helper's activity.
                manager.getTopActivity().runOnUiThread(() -> onDownloadReady(svgaPath, fontPath, setToWindows));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the loader is hidden through the handler, so the view call runs on
            // the handler's thread rather than the worker.
            handler.post(this::hideLoadingAnimation);
        }
    }

    private void loadImage(ImageView target, String imgPath, int placeholder) {
        String cached = DataCacheUtil.INSTANCE.getFontPath(imgPath);
        ImageLoader.loadUrlOrPath(target, imgPath, cached);
        // Types 5 and 6 leave the loader to loadSvga's callbacks.
        if (figureType != 5 && figureType != 6) {
            hideLoadingAnimation();
        }
    }

    private void startLoading(boolean setToWindows) {
        // INVISIBLE keeps these layouts' space in the layout while the SVGA loads.
        magicBgLayout.setVisibility(View.INVISIBLE);
        launcherFrontLayout.setVisibility(View.INVISIBLE);
        launcherLayout.setVisibility(View.INVISIBLE);
        // With a blank SVGA URL no download starts and the loader stays visible.
        if (TextUtil.isNotBlank(svgaUrl)) {
            new Thread(() -> downloadResources(setToWindows)).start();
        }
    }

    private void startLauncherAnimations() {
        // The task only posts a message; all view changes happen in the handler on its thread,
        // never on the timer thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        // A daemon timer, so it does not keep the process alive; the first tick comes at once,
        // then one every 500 ms.
        animTimer = new Timer(true);
        animTimer.schedule(task, 0, 500);

        // Each emitter gets 100, a drawable and 5000 ms; only the drawable differs between the
        // three.
        dotEmitter = new DotEmitter(activity, 100, R.drawable.figure_bg_small_white_dot, 5000L);
        starEmitter = new DotEmitter(activity, 100, R.drawable.figure_white_star, 5000L);
        yellowDotEmitter = new DotEmitter(activity, 100, R.drawable.figure_small_yellow_dot, 5000L);

        // All three share the same chain of settings and differ only in launcher view and the
        // count passed to emit: 4, 2 and 4.
        dotEmitter.setSpeedRange(0.05f, 0.11f, 225, 315)
                .setParentLayout(launcherFrontLayout)
                .setInitialRotation(135)
                .setAcceleration(0.00001f, 90)
                .setScaleRange(0.45f, 0.65f)
                .setFadeOut(5000L)
                .emit(launcherOneView, 4);

        starEmitter.setSpeedRange(0.05f, 0.11f, 225, 315)
                .setParentLayout(launcherFrontLayout)
                .setInitialRotation(135)
                .setAcceleration(0.00001f, 90)
                .setScaleRange(0.45f, 0.65f)
                .setFadeOut(5000L)
                .emit(launcherTwoView, 2);

        yellowDotEmitter.setSpeedRange(0.05f, 0.11f, 225, 315)
                .setParentLayout(launcherFrontLayout)
                .setInitialRotation(135)
                .setAcceleration(0.00001f, 90)
                .setScaleRange(0.45f, 0.65f)
                .setFadeOut(5000L)
                .emit(launcherThreeView, 4);
    }

    private void cancelAnimations() {
        // Only lightImage's animation is checked; the other three are expected to be set as well,
        // which startRotateAnimations does by setting all four together.
        if (activity != null && lightImage != null && lightImage.getAnimation() != null) {
            lightImage.getAnimation().cancel();
            innerRingImage.getAnimation().cancel();
            dotsImage.getAnimation().cancel();
            symbolImage.getAnimation().cancel();
        }
    }

    private void startRotateAnimations() {
        if (activity != null) {
            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so each view spins about its own centre
            // at (0.5, 0.5).
            RotateAnimation lightAnim = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
            lightAnim.setInterpolator(new LinearInterpolator());
            // The light turns once every 6 s and the inner ring once every 30 s; a repeat count of
            // -1 is INFINITE.
            lightAnim.setDuration(6000L);
            lightAnim.setRepeatCount(-1);
            lightAnim.setFillAfter(true);
            lightAnim.setStartOffset(0L);
            lightImage.setAnimation(lightAnim);

            RotateAnimation ringAnim = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
            ringAnim.setInterpolator(new LinearInterpolator());
            ringAnim.setDuration(30000L);
            ringAnim.setRepeatCount(-1);
            ringAnim.setFillAfter(true);
            ringAnim.setStartOffset(0L);
            innerRingImage.setAnimation(ringAnim);

            // The dots fade 1 to 0 and the symbol 0 to 1 over 3 s each; repeat mode 2 is REVERSE,
            // so the two pulse in opposite phase.
            AlphaAnimation dotsFade = new AlphaAnimation(1.0f, 0.0f);
            dotsFade.setInterpolator(new LinearInterpolator());
            dotsFade.setDuration(3000L);
            dotsFade.setRepeatCount(-1);
            dotsFade.setFillAfter(true);
            dotsFade.setRepeatMode(2);
            dotsFade.setStartOffset(0L);
            dotsImage.setAnimation(dotsFade);

            AlphaAnimation symbolFade = new AlphaAnimation(0.0f, 1.0f);
            symbolFade.setInterpolator(new LinearInterpolator());
            symbolFade.setDuration(3000L);
            symbolFade.setRepeatCount(-1);
            symbolFade.setRepeatMode(2);
            symbolFade.setFillAfter(true);
            symbolFade.setStartOffset(0L);
            symbolImage.setAnimation(symbolFade);

            lightImage.startAnimation(lightAnim);
            innerRingImage.startAnimation(ringAnim);
            dotsImage.startAnimation(dotsFade);
            symbolImage.startAnimation(symbolFade);

            // All four are cancelled right after starting but stay attached to their views, which
            // is what resumeAnimations relies on.
            cancelAnimations();
        }
    }

    private void resumeAnimations() {
        // lightImage only gets an animation in startRotateAnimations, so for types other than 3
        // this does nothing.
        if (activity != null && lightImage.getAnimation() != null) {
            lightImage.getAnimation().start();
            innerRingImage.getAnimation().start();
            dotsImage.getAnimation().start();
            symbolImage.getAnimation().start();
        }
    }

    /**
     * Reads the cached file, decrypts it if KCryptor reports it encrypted, and hands the bytes to
     * the shared parser, whose callbacks show the result and hide the loader.
     */
    private void loadSvga(String file, String imgPath, boolean decorate) {
        try {
            com.opensource.svgaplayer.SVGAParser parser = com.opensource.svgaplayer.SVGAParser.shareParser();
            byte[] data = SongFileUtils.readFileBytes(file);
            if (data != null) {
                if (KCryptor.isEncrypted(data)) {
                    data = KCryptor.decrypt(data);
                }
                // Empty data after decryption is skipped with no callback, so the loader stays.
                if (data.length > 0) {
                    parser.decodeFromInputStream(new ByteArrayInputStream(data), file, new com.opensource.svgaplayer.SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(com.opensource.svgaplayer.SVGAVideoEntity drawable) {
                            SVGADrawable img = null;
                            // decorate comes from setToWindows, true only for type 6; the picture
                            // is set as the dynamic image under the key "people".
                            if (decorate) {
                                Bitmap bmp = ImageUtils.decodeFilePath(imgPath);
                                if (bmp != null) {
                                    SVGADynamicEntity callback = new SVGADynamicEntity();
                                    callback.setDynamicImage(bmp, "people");
                                    img = new SVGADrawable(drawable, callback);
                                }
                            }
                            // Undecorated fallback when decoration is off or the picture file
                            // cannot be decoded.
                            if (img == null) {
                                img = new SVGADrawable(drawable);
                            }
                            svgaView.setImageDrawable(img);
                            svgaView.setVisibility(View.VISIBLE);
                            svgaView.startAnimation();
                            hideLoadingAnimation();
                        }

                        @Override
                        public void onError() {
                            // A parse failure hides the SVGA view and the loading animation.
                            svgaView.setVisibility(View.GONE);
                            hideLoadingAnimation();
                            AppLog.logChunked("figure",
                                    "LW SVGA ANIM Load err! url:", svgaUrl, "\npath:", file);
                        }
                    }, true, null, null);
                }
            }
        } catch (Exception e) {
            // Read or decrypt failures are only printed; the loader is left as it is.
            e.printStackTrace();
        }
    }

    private void releaseResources() {
        // Guarded by activity, so after the constructor's early return this does nothing.
        if (activity != null) {
            if (animTimer != null) animTimer.cancel();
            // Pending ticks are removed so none moves a launcher after teardown.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            if (yellowDotEmitter != null) {
                yellowDotEmitter.stop();
                // Nulling each emitter also makes any later tick return early at the handler's
                // emitter check.
                yellowDotEmitter = null;
            }
            if (starEmitter != null) {
                starEmitter.stop();
                starEmitter = null;
            }
            if (dotEmitter != null) {
                dotEmitter.stop();
                dotEmitter = null;
            }
            if (lightImage != null) lightImage.clearAnimation();
            if (innerRingImage != null) innerRingImage.clearAnimation();
            if (dotsImage != null) dotsImage.clearAnimation();
            if (symbolImage != null) symbolImage.clearAnimation();
        }
    }

    private void hideLoadingAnimation() {
        // Acts only while the loader is visible, so its several callers can each call it without
        // stopping it twice.
        if (loadingSvgaView.getVisibility() == View.VISIBLE) {
            loadingSvgaView.stopAnimation();
            loadingSvgaView.setVisibility(View.GONE);
        }
    }

    public void loadGifImage(String gifPath) {
        // A blank path does nothing; otherwise a Fresco controller with auto-play loads the gif
        // into gifImageView.
        if (TextUtil.isNotBlank(gifPath)) {
            com.facebook.drawee.controller.BaseControllerListener listener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // On failure a warning toast is shown and the gif view is hidden; on success
                    // the view is made visible.
                    ToastDialogHelper.showWarningToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38!");
                    gifImageView.setVisibility(View.GONE);
                }

                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    gifImageView.setVisibility(View.VISIBLE);
                }
            };
            if (gifPath != null) {
                Uri uri = Uri.parse(gifPath);
                com.facebook.drawee.interfaces.DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setControllerListener(listener).setAutoPlayAnimations(true).build();
                gifImageView.setController(controller);
            }
        }
    }

    public void startAnimations() {
        // Only types 3 and 4 act; call after construction, because type 4 builds its timer and
        // emitters here.
        int type = figureType;
        if (type == 3) {
            resumeAnimations();
        } else if (type == 4) {
            startLauncherAnimations();
        }
    }

    public void destroy() {
        // Fresco is cleared first, then timers, emitters and view animations are released.
        Fresco.getImagePipeline().clearMemoryCaches();
        releaseResources();
    }

    private void onDownloadReady(String svgaPath, String imgPath, boolean setToWindows) {
        // Runs on the UI thread; setToWindows becomes loadSvga's decorate flag.
        loadSvga(svgaPath, imgPath, setToWindows);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) bgAnimationView.findViewById(id);
    }
}
