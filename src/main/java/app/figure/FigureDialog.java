/*
 * Shows a full-screen, non-cancelable dialog that plays a figure effect chosen by the integer
 * mode. Modes 5 and 6 play an SVGA animation that a worker thread downloads and caches. Modes 1
 * and 2 load an animated image through Fresco, mode 3 rotates and fades ring views, and mode 4
 * runs particle emitters driven by a timer; most modes also load a figure image. The constructors
 * store their arguments and call initViews, which inflates the layout, picks the mode branch and
 * builds the dialog; show displays it, and the show listener starts the per-mode animations. Every
 * close path goes through dismiss, whose listener runs releaseResources to stop the timer,
 * handlers, emitters and view animations.
 */
package app.figure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.me.MyFigureShowActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.ImmersionBar;
import com.welrafen.kcrypt.KCryptor;
import com.opensource.svgaplayer.SVGAImageView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import app.download.FileDownloader;
import app.image.ImageLoader;
import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.SongFileUtils;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.controller.BaseControllerListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import particle.DotEmitter;

import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Acts as its own click listener so initViews can bind the exit area with
 * setOnClickListener(this).
 */
public class FigureDialog implements OnClickListener {

	private Activity activity;
	private Context context;
	private View contentView = null;
	private Dialog dialog = null;

	private ImageView magicLight;
	private ImageView innerRing;
	private ImageView outerRing;
	private View launcherOne;
	private View launcherTwo;
	private View launcherTre;
	private ImageView figureHumanBg;
	private ImageView figureHumanHouBg;
	private RelativeLayout figureMagicBgLayout;
	private RelativeLayout gifLayout;
	private SimpleDraweeView gifImage;
	private RelativeLayout clientLayout;
	private RelativeLayout exitLayout;
	private RelativeLayout launcherLayoutQian;
	/**
	 * Read from the launcher views on the first particle tick, then changed and set again on every
	 * later tick.
	 */
	private RelativeLayout.LayoutParams launcherOneParams = null;
	private RelativeLayout.LayoutParams launcherTwoParams = null;
	private RelativeLayout.LayoutParams launcherTreParams = null;

	private RelativeLayout topLayout;
	private TextView liveSongName;
	private TextView liveUserName;
	private String userName;
	private String songName;

	private DotEmitter smallWhiteDots;
	private DotEmitter whiteStars;
	private DotEmitter yellowDots;
	private Timer timer;

	private int screenWidth;

	private ImageView magicDots;
	private ImageView magicSymbol;

	/**
	 * Values 0 to 6 each select a branch in initViews; any other value, including values above 6
	 * and negatives, takes the final else branch, and values above 6 also set needsAudio.
	 */
	private int mode = 0;
	private String url = null;
	private String fallbackUrl = null;
	/**
	 * Only read outside modes 5 and 6: 2 puts the figure image in figureHumanHouBg, any other
	 * value puts it in figureHumanBg.
	 */
	private int displayType = 1;
	private String imageUrl = null;
	private boolean liveMode = false;
	/**
	 * Created lazily in the show listener in live mode and nulled by releaseResources, so each
	 * later show creates a fresh one.
	 */
	private Handler delayHandler = null;
	private boolean showFashionButton = false;
	private SVGAImageView svgaAnim = null;
	private SVGAImageView loadingSvga = null;
	/**
	 * True when mode is above 6; show then toasts the FigureManager theme name.
	 */
	private boolean needsAudio = false;

	/**
	 * With a null activity no field is set and no view is built, so show returns early. In live
	 * mode this constructor leaves needsAudio false.
	 */
	@SuppressWarnings("unchecked")
	public FigureDialog(Activity activity, String url, String imageUrl, String fallbackUrl, int mode, int displayType, boolean liveMode) {
		if (activity != null) {
			this.activity = activity;
			context = activity;
			this.url = url;
			this.imageUrl = imageUrl;
			this.fallbackUrl = fallbackUrl;
			this.mode = mode;
			this.displayType = displayType;
			this.liveMode = liveMode;

			if (!this.liveMode) {
				this.needsAudio = this.mode > 6;
			}

			com.facebook.drawee.backends.pipeline.Fresco.initialize(this.activity);
			initViews();
		}
	}

	/**
	 * Same as the seven-argument constructor, but it also sets showFashionButton and computes
	 * needsAudio whatever liveMode is.
	 */
	public FigureDialog(Activity activity, String url, String imageUrl, String fallbackUrl, int mode, int displayType, boolean liveMode, boolean showFashionButton) {
		if (activity != null) {
			this.activity = activity;
			context = activity;
			this.url = url;
			this.imageUrl = imageUrl;
			this.fallbackUrl = fallbackUrl;
			this.mode = mode;
			this.displayType = displayType;
			this.liveMode = liveMode;
			this.showFashionButton = showFashionButton;

			this.needsAudio = this.mode > 6;

			com.facebook.drawee.backends.pipeline.Fresco.initialize(this.activity);
			initViews();
		}
	}

	/**
	 * Handles the what == 1 ticks that the startParticles timer thread sends. Because the handler
	 * is built without an explicit looper, it runs on the looper of the thread that constructs the
	 * dialog, where the launcher views can be changed.
	 */
	@SuppressWarnings("unchecked")
	private final Handler messageHandler = new Handler((Handler.Callback) new WeakReference(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Launchers are null when initViews never ran, for example with a null activity.
			if (launcherOne == null || launcherTwo == null || launcherTre == null) {
				return false;
			}

			if (msg.what == 1) {
				// launcherTwoParams alone marks whether all three params have been fetched, since
				// they are assigned together.
				if (launcherTwoParams == null) {
					launcherOneParams = (RelativeLayout.LayoutParams) launcherOne.getLayoutParams();
					launcherTwoParams = (RelativeLayout.LayoutParams) launcherTwo.getLayoutParams();
					launcherTreParams = (RelativeLayout.LayoutParams) launcherTre.getLayoutParams();
				}

				// The timer starts with zero delay before the three DotEmitter fields are assigned, and
				// releaseResources sets them to null. Early and late ticks therefore stop here.
				if (smallWhiteDots == null || whiteStars == null || yellowDots == null || launcherLayoutQian == null) {
					return false;
				}

				Random random = new Random();
				int offset;
				
				// Random.nextInt throws when screenWidth is 200 or less. With screenWidth 1080,
				// nextInt(880) gives 0 to 879, so the margin lands between 100 and 979 pixels.
				offset = random.nextInt(screenWidth - 200) + 100;
				launcherOneParams.setMargins(offset, 0, 0, 0);
				launcherOne.setLayoutParams(launcherOneParams);
				smallWhiteDots.updateEmitPoint(launcherOne, 17);

				offset = random.nextInt(screenWidth - 200) + 100;
				launcherTwoParams.setMargins(offset, 0, 0, 0);
				launcherTwo.setLayoutParams(launcherTwoParams);
				whiteStars.updateEmitPoint(launcherTwo, 17);
				
				offset = random.nextInt(screenWidth - 200) + 100;
				// Unlike the first two launchers, the third is offset by its right margin, so its
				// position is measured from the right edge.
				launcherTreParams.setMargins(0, 0, offset, 0);
				launcherTre.setLayoutParams(launcherTreParams);
				yellowDots.updateEmitPoint(launcherTre, 17);
			}

			return false;
		}
	}).get());

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		// Every other method relies on the views found here, so this must run before them. It
		// sizes the figure views from ScreenAdapter, chooses what to load for the mode, and builds
		// the dialog with its dismiss and show listeners.
		contentView = LayoutInflater.from(context).inflate(R.layout.figure_bg_animation_layout, null);
		magicDots = (ImageView) contentView.findViewById(R.id.magic_dots);
		magicSymbol = (ImageView) contentView.findViewById(R.id.magic_symbol);
		outerRing = (ImageView) contentView.findViewById(R.id.magic_outer_ring);
		innerRing = (ImageView) contentView.findViewById(R.id.magic_lnner_ring);
		gifImage = (SimpleDraweeView) contentView.findViewById(R.id.gifImage);
		figureHumanBg = (ImageView) contentView.findViewById(R.id.magic_figure_human_bg);
		figureHumanHouBg = (ImageView) contentView.findViewById(R.id.magic_figure_human_hou_bg);
		// Both figure views start hidden, and the branches below make at most one of them visible.
		figureHumanBg.setVisibility(View.GONE);
		figureHumanHouBg.setVisibility(View.GONE);
		exitLayout = (RelativeLayout) contentView.findViewById(R.id.exit_layout);
		figureMagicBgLayout = (RelativeLayout) contentView.findViewById(R.id.figure_magic_bg_layout);
		gifLayout = (RelativeLayout) contentView.findViewById(R.id.gifLayout);
		topLayout = (RelativeLayout) contentView.findViewById(R.id.topLayout);
		liveSongName = (TextView) contentView.findViewById(R.id.liveSongName);
		liveUserName = (TextView) contentView.findViewById(R.id.liveUserName);
		if (liveMode) {
			topLayout.setVisibility(View.VISIBLE);
		} else {
			topLayout.setVisibility(View.GONE);
		}
		clientLayout = (RelativeLayout) contentView.findViewById(R.id.clientLayout);
		magicLight = (ImageView) contentView.findViewById(R.id.magic_light);
		launcherOne = contentView.findViewById(R.id.launcherOne);
		launcherTwo = contentView.findViewById(R.id.launcherTwo);
		launcherTre = contentView.findViewById(R.id.launcherTre);
		launcherLayoutQian = (RelativeLayout) contentView.findViewById(R.id.launcherLayout_qian);

		exitLayout.setOnClickListener(this);

		svgaAnim = (SVGAImageView) contentView.findViewById(R.id.figure_anim_svga);
		loadingSvga = (SVGAImageView) contentView.findViewById(R.id.figure_bg_img_loading_anim);

		// Also bounds the random launcher offsets used by the particle ticks.
		screenWidth = ScreenAdapter.surfaceWidth;

		RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) figureHumanBg
				.getLayoutParams();
		// Integer division happens first: a width of 1080 gives 108 * 8 = 864, and 1075 gives 107
		// * 8 = 856.
		imgLayoutParams.height = (screenWidth / 10) * 8;
		figureHumanBg.setLayoutParams(imgLayoutParams);
		// Both figure views share the same params object, so both get the computed height.
		figureHumanHouBg.setLayoutParams(imgLayoutParams);

		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) figureMagicBgLayout
				.getLayoutParams();
		// The background layout is a square sized from ScreenAdapter.screenWidth, not from
		// surfaceWidth.
		bgParams.width = ScreenAdapter.screenWidth;
		bgParams.height = ScreenAdapter.screenWidth;
		figureMagicBgLayout.setLayoutParams(bgParams);

		// The loading animation stays until hideLoading runs. In modes 5 and 6 that happens when
		// the SVGA animation starts playing, fails to parse, or its preload throws.
		loadingSvga.setVisibility(View.VISIBLE);

		// Mode 6 shows no separate figure image; the preload injects the downloaded image into the
		// animation instead.
		if (mode == 6) {
			figureHumanHouBg.setVisibility(View.INVISIBLE);
			figureMagicBgLayout.setVisibility(View.INVISIBLE);
			figureHumanBg.setVisibility(View.GONE);
			preloadInBackground(true);
		} else if (mode == 5) {
			figureHumanHouBg.setVisibility(View.INVISIBLE);
			figureMagicBgLayout.setVisibility(View.INVISIBLE);
			figureHumanBg.setVisibility(View.VISIBLE);

			loadImage(figureHumanBg, imageUrl, 0);
			preloadInBackground(false);
		} else {
			// Mode 1 plays url. Mode 2 tries fallbackUrl, then imageUrl, and loads nothing when
			// both are blank.
			if (mode == 2 || mode == 1) {
				gifLayout.setVisibility(View.VISIBLE);
				clientLayout.setVisibility(View.GONE);

				if (mode == 1) {
					loadVideo(url);
				} else {
					if (TextUtil.isNotBlank(fallbackUrl)) {
						loadVideo(fallbackUrl);
					} else if (TextUtil.isNotBlank(imageUrl)) {
						loadVideo(imageUrl);
					}
				}
			} else if (mode == 3) {
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.VISIBLE);

				// Attaches the ring animations now; the show listener and show start them again
				// once the dialog is visible.
				startAnimations();
			} else if (mode == 4) {
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.GONE);
			} else if (mode == 0) {
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.GONE);
			} else {
				figureHumanHouBg.setVisibility(View.INVISIBLE);
				figureMagicBgLayout.setVisibility(View.INVISIBLE);
				figureHumanBg.setVisibility(View.GONE);
			}

			// Outside modes 5 and 6 the figure image loads whenever imageUrl is non-blank. With no
			// image the loading animation is hidden at once, because only loadImage would
			// otherwise hide it.
			if (imageUrl != null && imageUrl.trim().length() > 0) {
				if (displayType == 2) {
					figureHumanHouBg.setVisibility(View.VISIBLE);
					figureHumanBg.setVisibility(View.GONE);
					loadImage(figureHumanHouBg, imageUrl, 0);
				} else {
					figureHumanHouBg.setVisibility(View.GONE);
					figureHumanBg.setVisibility(View.VISIBLE);
					loadImage(figureHumanBg, imageUrl, 0);
				}
			} else {
				hideLoading();
			}
		}

		// Opens the activity from ActivityStackManager's top activity rather than the dialog's own
		// activity, then closes the dialog.
		if (showFashionButton) {
			RelativeLayout inFashionBtn = (RelativeLayout) contentView.findViewById(R.id.inFashionBtn);
			inFashionBtn.setVisibility(View.VISIBLE);
			inFashionBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = ActivityStackManager.getInstance().getTopActivity();
					Intent intent = new Intent(activity, MyFigureShowActivity.class);
					activity.startActivity(intent);
					dismiss();
				}
			});
		}

		// Back presses and outside touches do not close the dialog. Only dismiss closes it, called
		// from the exit area, the fashion button or the live-mode timer.
		dialog = new Dialog(context, R.style.AlertDialogIOSStyle);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setDimAmount(0.5f);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// This init is paired with ImmersionBar.destroy in the dismiss listener.
		ImmersionBar.with(activity, dialog).init();

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 释放所有资源引用，帮助 GC 回收
				releaseResources();
				// Fresco's image pipeline is shared across the app, so this clears its memory
				// caches for every user, not just this dialog.
				com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
				ImmersionBar.destroy(activity, FigureDialog.this.dialog);
			}
		});
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// After a dismiss, releaseResources has cleared the ring animations, so a second
				// show finds none attached and builds them again before resuming.
				if (mode == 3) {
					if (magicLight.getAnimation() == null) {
						startAnimations();
					}
					resumeAnimations();
				} else if (mode == 4) {
					// Each show in mode 4 creates a new Timer and new emitters.
					startParticles();
				}

				// The names come from setLiveInfo, which must run before show. Both must be
				// non-blank to fill the top bar and close the dialog after 3600 ms; otherwise the
				// bar is hidden and the dialog stays open.
				if (liveMode) {
					if (songName != null && userName != null && songName.trim().length() > 0 && userName.trim().length() > 0) {
						liveUserName.setText(String.format(AppUtils.getStringRes(R.string.figure_live_user_name), userName));
						liveSongName.setText(String.format(AppUtils.getStringRes(R.string.figure_live_song_name), songName));
						if (delayHandler == null) {
							delayHandler = new Handler(Looper.getMainLooper());
						}
						delayHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						}, 3600);
					} else {
						topLayout.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Does nothing unless the loading view is still visible, so the several callbacks that call it
	 * can run in any order. Every caller is on the main thread; the worker thread posts it there.
	 */
	private void hideLoading() {
		if (loadingSvga.getVisibility() == View.VISIBLE) {
			loadingSvga.stopAnimation();
			loadingSvga.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on a worker thread. The animation is posted to the UI only when it is already cached
	 * or downloads successfully; an exception hides the loading animation. A failed image
	 * download still lets the animation play, just without the bitmap.
	 */
	private void preloadResources(boolean needsBackground) {
		DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
		String animPath = dataCacheUtil.getFigureAnimPath(url);
		try {

			Boolean downloadSuccess = false;
			// A cached animation skips the download. Otherwise any leftover temp file is removed,
			// and animPath is written only after resumeDownload returns 1.
			if (!dataCacheUtil.fileExists(animPath)) {
				dataCacheUtil.createFileDir(animPath);

				String animTempPath = TextUtil.concat(animPath, ".temp");
				dataCacheUtil.deleteFile(animTempPath);

				FileDownloader fileDownloader = new FileDownloader(null);
				int retcode = fileDownloader.resumeDownload(url, animTempPath);
				// A return code of 1 counts as success; any other code leaves downloadSuccess
				// false.
				if (retcode == 1) {
					downloadSuccess = true;
					SongFileUtils.copyEncryptedFile(animTempPath, animPath);
					dataCacheUtil.deleteFile(animTempPath);
				}
			} else {

				downloadSuccess = true;
			}

			// The image is cached at the path getFontPath gives for imageUrl. It is moved into
			// place with moveFile, unlike the animation, which goes through copyEncryptedFile.
			String fontLocalPath = dataCacheUtil.getFontPath(imageUrl);
			if (!dataCacheUtil.fileExists(fontLocalPath)) {
				dataCacheUtil.createFileDir(fontLocalPath);

				String fontTempPath = TextUtil.concat(fontLocalPath, ".temp");
				dataCacheUtil.deleteFile(fontTempPath);

				FileDownloader fileDownloader = new FileDownloader(null);
				int retcode = fileDownloader.resumeDownload(imageUrl, fontTempPath);
				if (retcode == 1) {
					dataCacheUtil.moveFile(fontTempPath, fontLocalPath);
					dataCacheUtil.deleteFile(fontTempPath);
				}
			}

			if (downloadSuccess) {
				// Reaches the UI thread through whichever activity is on top of
				// ActivityStackManager, not the dialog's own activity.
				Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
				final String finalFontPath = fontLocalPath;
				topActivity.runOnUiThread(() -> onPreloadReady(animPath, finalFontPath, needsBackground));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The worker thread cannot touch views, so hideLoading is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(this::hideLoading);
		}
	}

	/**
	 * The cache path comes from getFigureAnimPath for the image URL too; only the directory is
	 * created before ImageLoader loads from the URL or the path. The mode check reads the field
	 * this.mode, not the parameter, so in modes 5 and 6 loading stays visible until the SVGA
	 * callbacks hide it.
	 */
	private void loadImage(ImageView imageView, String imageUrl, int mode) {
		DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;
		String localPath = dataCacheUtil.getFigureAnimPath(imageUrl);
		if (!dataCacheUtil.fileExists(localPath)) {
			dataCacheUtil.createFileDir(localPath);
		}
		ImageLoader.loadUrlOrPath(imageView, imageUrl, localPath);

		if (this.mode != 5 && this.mode != 6) {
			hideLoading();
		}
	}

	/**
	 * The preload thread starts only when url is non-blank; with a blank url no preload runs.
	 */
	private void preloadInBackground(boolean needsBackground) {
		if (TextUtil.isNotBlank(url)) {
			new Thread(() -> preloadResources(needsBackground)).start();
		}
	}

	/**
	 * Runs on the UI thread, posted from preloadResources.
	 */
	private void onPreloadReady(String animPath, String fontPath, boolean needsBackground) {
		playSvgaAnim(animPath, fontPath, needsBackground);
	}

	/**
	 * Reads the cached file, decrypts it when KCryptor reports it as encrypted, and decodes it
	 * with SVGAParser keyed by animPath. On success the drawable is set on svgaAnim, the animation
	 * starts and loading is hidden.
	 */
	private void playSvgaAnim(String animPath, String fontPath, boolean needsBackground) {
		try {
			SVGAParser svgaParser = new SVGAParser(this.context);
			byte[] compressData = SongFileUtils.readFileBytes(animPath);
			if (compressData != null) {
				if( KCryptor.isEncrypted(compressData) ){
					compressData = KCryptor.decrypt(compressData);
				}
				// Empty data skips parsing entirely.
				if (compressData.length > 0) {
					InputStream byteStream = new ByteArrayInputStream(compressData);
					svgaParser.decodeFromInputStream(byteStream, animPath, new SVGAParser.ParseCompletion() {
						public void onComplete(SVGAVideoEntity item) {
							SVGADrawable drawable = null;
							if (needsBackground) {
								Bitmap bitmap = ImageUtils.decodeFilePath(fontPath);
								if (bitmap != null) {
									SVGADynamicEntity callback = new SVGADynamicEntity();
									// Replaces the animation's image under the key "people" with
									// the downloaded bitmap; the key must match an image key
									// inside the SVGA file.
									callback.setDynamicImage(bitmap, "people");
									drawable = new SVGADrawable(item, callback);
								}
							}

							// Falls back to the plain animation when no background was requested
							// or the image file did not decode.
							if (drawable == null) {
								drawable = new SVGADrawable(item);
							}

							svgaAnim.setImageDrawable(drawable);
							svgaAnim.setVisibility(View.VISIBLE);
							svgaAnim.startAnimation();

							hideLoading();
						}

						public void onError() {
							(DataCacheUtil.INSTANCE).deleteFile(animPath);
							svgaAnim.setVisibility(View.GONE);
							hideLoading();
							AppLog.logChunked("figure", "MF SVGA ANIM Load err! url:", url, "\npath:", animPath);
						}
					}, true, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.logChunked("figure", "startSVGAAnim err! url:", fontPath);
		}
	}

	private void startParticles() {
		// The timer thread only posts messages; all view and emitter changes happen in
		// messageHandler.
		TimerTask task = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}
		};

		// Timer(true) runs its thread as a daemon. The first tick fires at once, then one every
		// 500 ms, until releaseResources cancels it.
		timer = new Timer(true);
		timer.schedule(task, 0, 500);

		// All three emitters share the same motion settings and parent layout; they differ only in
		// drawable, launcher and the count passed to emit.
		smallWhiteDots = new DotEmitter(activity, 100, R.drawable.figure_bg_small_white_dot, 5 * 1000L);
		whiteStars = new DotEmitter(activity, 100, R.drawable.figure_white_star, 5 * 1000L);
		yellowDots = new DotEmitter(activity, 100, R.drawable.figure_small_yellow_dot, 5 * 1000L);
		smallWhiteDots.setSpeedRange(0.05f, 0.11f, 225, 315).setParentLayout(launcherLayoutQian)
				.setInitialRotation(135).setAcceleration(1e-5f, 90).setScaleRange(0.45f, 0.65f).setFadeOut(5 * 1000L)
				.emit(launcherOne, 4);
		whiteStars.setSpeedRange(0.05f, 0.11f, 225, 315).setParentLayout(launcherLayoutQian)
				.setInitialRotation(135).setAcceleration(1e-5f, 90).setScaleRange(0.45f, 0.65f).setFadeOut(5 * 1000L)
				.emit(launcherTwo, 2);
		yellowDots.setSpeedRange(0.05f, 0.11f, 225, 315).setParentLayout(launcherLayoutQian)
				.setInitialRotation(135).setAcceleration(1e-5f, 90).setScaleRange(0.45f, 0.65f).setFadeOut(5 * 1000L)
				.emit(launcherTre, 4);
	}

	@SuppressWarnings("deprecation")
	private void stopAnimations() {
		if (activity == null) {
			return;
		}

		if (magicLight == null) {
			return;
		}

		if (magicLight.getAnimation() == null) {
			return;
		}

		magicLight.getAnimation().cancel();
		innerRing.getAnimation().cancel();
		magicDots.getAnimation().cancel();
		magicSymbol.getAnimation().cancel();
	}

	/**
	 * The light turns once every 6 s and the inner ring once every 30 s, both around their centres
	 * (type 1 is Animation.RELATIVE_TO_SELF). The dots fade out while the symbol fades in over 3
	 * s, both reversing forever so they alternate. The outer ring is not animated.
	 */
	private void startAnimations() {
		if (activity == null) {
			return;
		}

		RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
		LinearInterpolator linearInterpolatorInner = new LinearInterpolator();
		animation.setInterpolator(linearInterpolatorInner);
		animation.setDuration(6000);
		animation.setRepeatCount(-1);
		animation.setFillAfter(true);
		animation.setStartOffset(0);
		magicLight.setAnimation(animation);
		RotateAnimation rotateAnimationInner = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
		LinearInterpolator linearInterpolatorInner1 = new LinearInterpolator();
		rotateAnimationInner.setInterpolator(linearInterpolatorInner1);
		rotateAnimationInner.setDuration(1000 * 30);
		rotateAnimationInner.setRepeatCount(-1);
		rotateAnimationInner.setFillAfter(true);
		rotateAnimationInner.setStartOffset(0);
		innerRing.setAnimation(rotateAnimationInner);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		LinearInterpolator linearInterpolatorDots = new LinearInterpolator();
		alphaAnimation.setInterpolator(linearInterpolatorDots);
		alphaAnimation.setDuration(1000 * 3);
		alphaAnimation.setRepeatCount(-1);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setStartOffset(0);
		magicDots.setAnimation(alphaAnimation);
		AlphaAnimation alphaAnimation02 = new AlphaAnimation(0, 1);
		LinearInterpolator linearInterpolatorSymbol = new LinearInterpolator();
		alphaAnimation02.setInterpolator(linearInterpolatorSymbol);
		alphaAnimation02.setDuration(1000 * 3);
		alphaAnimation02.setRepeatCount(-1);
		alphaAnimation02.setRepeatMode(Animation.REVERSE);
		alphaAnimation02.setFillAfter(true);
		alphaAnimation02.setStartOffset(0);
		magicSymbol.setAnimation(alphaAnimation02);

		magicLight.startAnimation(animation);
		innerRing.startAnimation(rotateAnimationInner);
		magicDots.startAnimation(alphaAnimation);
		magicSymbol.startAnimation(alphaAnimation02);

		// Cancels the four animations just started. They stay attached, and resumeAnimations
		// starts them again when the dialog is shown.
		stopAnimations();
	}

	@SuppressWarnings("deprecation")
	private void resumeAnimations() {
		if (activity == null) {
			return;
		}

		if (magicLight.getAnimation() != null) {
			magicLight.getAnimation().start();
			innerRing.getAnimation().start();
			magicDots.getAnimation().start();
			magicSymbol.getAnimation().start();
		}
	}

	@SuppressWarnings("SameParameterValue")
	private void releaseResources() {
		if (activity == null) {

			return;
		}

		if (timer != null) {

			timer.cancel();

		}
		if (messageHandler != null) {

			messageHandler.removeCallbacksAndMessages(null);

		}
		if (delayHandler != null) {

			delayHandler.removeCallbacksAndMessages(null);
			delayHandler = null;

		}

		if (yellowDots != null) {
			yellowDots.stop();
			yellowDots = null;

		}

		if (whiteStars != null) {
			whiteStars.stop();
			whiteStars = null;
		}

		if (smallWhiteDots != null) {
			smallWhiteDots.stop();
			smallWhiteDots = null;
		}

		if (magicLight != null) {

			magicLight.clearAnimation();

		}

		if (innerRing != null) {

			innerRing.clearAnimation();

		}

		if (magicDots != null) {

			magicDots.clearAnimation();

		}

		if (magicSymbol != null) {

			magicSymbol.clearAnimation();
		}

	}

	/**
	 * Every close path comes here, so the dismiss listener releases resources each time.
	 */
	public void dismiss() {
		if (dialog != null) {

			dialog.dismiss();
		}
	}

	/**
	 * Overrides the liveMode passed to the constructor. The names are read only by the show
	 * listener, so this must be called before show; the top bar is updated at once if the views
	 * exist.
	 */
	public void setLiveInfo(boolean liveMode, String songName, String userName) {
		this.liveMode = liveMode;
		this.songName = songName;
		this.userName = userName;

		if (topLayout != null) {
			if (liveMode) {
				topLayout.setVisibility(View.VISIBLE);
			} else {
				topLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A dialog constructed with a null activity has no views, so showing it does nothing.
	 */
	public void show() {
		if (activity == null) {
			return;
		}
		// initViews always creates the dialog, so this only rebuilds it when the dialog is
		// missing.
		if (dialog == null) {
			initViews();
		}

		dialog.show();
		// Resumes here as well as in the show listener; the call does nothing when no ring
		// animation is attached.
		resumeAnimations();
		
		FigureManager manager = FigureManager.getInstance();
		String itemName = manager.getTheme();
		// The theme toast appears only when needsAudio is set, which requires a mode above 6.
		if (needsAudio && TextUtil.isNotBlank(itemName)) {
			ToastDialogHelper.showShortToast(itemName);
		}
	}

	/**
	 * Builds a Fresco controller that auto-plays animated images. A failure shows a network
	 * warning toast and hides gifImage; a final image makes it visible.
	 */
	public void loadVideo(String url) {
		if (TextUtil.isNotBlank(url)) {
			BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFailure(String id, Throwable throwable) {
					super.onFailure(id, throwable);

					ToastDialogHelper.showWarningToast("网络连接异常!");
					gifImage.setVisibility(View.GONE);
				}

				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
					super.onFinalImageSet(id, imageInfo, anim);

					gifImage.setVisibility(View.VISIBLE);
				}
			};
			if (url != null) {
				Uri uri = Uri.parse(url);
				DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri)
						.setControllerListener(controllerListener).setAutoPlayAnimations(true).build();
				gifImage.setController(controller);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the exit area registers this listener.
		if (v.getId() == R.id.exit_layout) {
			dismiss();
		}
	}

}
