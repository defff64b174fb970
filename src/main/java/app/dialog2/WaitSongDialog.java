/*
 * Shows a 15-second countdown dialog offering to start or give up the song (or hosting turn) that
 * has just come up, while playing a decorative figure effect chosen by displayType. The effect is
 * one of four kinds: a Fresco GIF, rotating and fading ring images, three moving particle
 * emitters, or an SVGA animation that a worker thread downloads and caches before the UI thread
 * plays it. onCreate builds the views and picks the effect through initViews and
 * updateFigureLayout. show then starts the countdown and the ring or emitter animation. A Start
 * tap or the end of the countdown reports the choice to LiveRoomManager, and dismiss and onStop
 * stop the timers, handler messages, emitters and view animations.
 */
package app.dialog2;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welrafen.kcrypt.KCryptor;

import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;

import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.gift2.SongInfo2;
import app.gift2.SongList;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.SongFileUtils;
import app.util2.SoundPlayer;
import app.util2.TextUtil;
import app.util2.ToastDialogHelper;

import app.live2.LiveRoomManager;

import app.image.ImageLoader;

import app.download.FileDownloader;

import app.ui.dialog.CustomDialog;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

import com.facebook.imagepipeline.image.ImageInfo;

import particle.DotEmitter;

/**
 * 等待送歌的UI
 *
 */
public class WaitSongDialog extends CustomDialog implements android.view.View.OnClickListener {

	/**
	 * Countdown length in seconds; startCountdown multiplies it by 1000 for the CountDownTimer, so
	 * 15 gives 15000 ms.
	 */
	private final int waitSeconds = 15; // 可等待時長
	/**
	 * Non-null only while a countdown runs; startCountdown and cancelCountdown cancel it and reset
	 * it to null so no earlier timer can still fire onFinish.
	 */
	private CountDownTimer countDownTimer; // 點歌倒數
	private TextView timeText = null; // 倒數的時間
	private android.view.View prepareView = null; // 等待開始唱描柔
	private android.view.View startSongView = null; // 開始唱歌按鈕
	private android.view.View giveUpSongView = null; // 放棄唱歌按鈕
	private android.app.Activity activity = null;
	/**
	 * Created in initViews only when the waiting-sing setting returns 1; otherwise it stays null
	 * and the countdown plays no sound.
	 */
	private SoundPlayer soundPlayer = null; // 声音播放器
	private String figureImageUrl = null;
	private String figureDataUrl = null;
	/**
	 * Selects the effect in updateFigureLayout: 1 loads a GIF from figureDataUrl, 2 shows the GIF
	 * layout, 3 runs the ring animations, 4 runs the particle emitters from show, 5 and 6 play
	 * SVGA (6 with the avatar drawn in), and 0 shows none of these.
	 */
	private int displayType = 0;  // 1=gif
	/**
	 * When true, the cover image goes into the back layer (magicFigureHumanHouBg) instead of the
	 * front one.
	 */
	private boolean showCover = false;

	private RelativeLayout magicBgLayout;

	private android.widget.ImageView magicDots; //动画
	private android.widget.ImageView magicSymbol; //动画
	private android.widget.ImageView magicOuterRing; //图片
	private android.widget.ImageView magicInnerRing; //图片
	private SimpleDraweeView gifImage;

	private android.widget.ImageView magicLight; //动画-射线
	private android.widget.ImageView figureAnimImage; //中心背景中间图片
	private android.widget.ImageView magicFigureHumanBg;  //动画-封面前景
	private android.widget.ImageView magicFigureHumanHouBg; //动画-封面后景
	private RelativeLayout gifLayout;
	private RelativeLayout clientLayout;

	private com.opensource.svgaplayer.SVGAImageView figureSvgaView; //动画加载-SVGA
	/**
	 * Cached on the first handler message and then reused on every reposition, so the margins are
	 * changed on the same objects each time.
	 */
	private RelativeLayout.LayoutParams launcherOneParams = null; //动画布局参数
	private RelativeLayout.LayoutParams launcherTwoParams = null; //动画布局参数
	private RelativeLayout.LayoutParams launcherThreeParams = null; //动画布局参数


	private com.opensource.svgaplayer.SVGAImageView loadingAnimView = null; //Loading动画

	// 是否在播放动画
	private boolean isPlayingAnim() {
		// Visibility serves as the "loading is running" flag: updateFigureLayout makes the view
		// visible, and hideLoadingAnim stops it and sets it to GONE at most once.
		return (loadingAnimView.getVisibility() == android.view.View.VISIBLE);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Both buttons get this dialog as their click listener, and onClick tells them apart by
		// view id.
		startSongView = findViewById(com.app.hero.ui.R.id.llStartSong);
		startSongView.setOnClickListener(this);
		giveUpSongView = findViewById(com.app.hero.ui.R.id.llGiveUpSong);
		giveUpSongView.setOnClickListener(this);
		startSongView.setVisibility(android.view.View.VISIBLE);
		giveUpSongView.setVisibility(android.view.View.VISIBLE);

		magicBgLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.figure_magic_bg_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) magicBgLayout.getLayoutParams();
		// Forces the ring background to a 225dp square in pixels for the current screen density,
		// whatever size the layout file gives.
		lp.height = AppUtils.dpToPxWithContext(activity, (225));
		lp.width = AppUtils.dpToPxWithContext(activity, (225));
		magicBgLayout.setLayoutParams(lp);

		prepareView = findViewById(com.app.hero.ui.R.id.prepareView);
		prepareView.setVisibility(android.view.View.GONE);
		timeText = (TextView)findViewById(com.app.hero.ui.R.id.tvTime);
		// Only a setting value of 1 creates the player, so later checks on soundPlayer also cover
		// the off case.
		if (AppUtils.getKroomWaitingSingSet() == 1) {
			soundPlayer = new SoundPlayer(4);
		}
		// Without a cover image URL, the whole figureLayout is hidden further down.
		boolean hasImage = TextUtil.isNotBlank(figureImageUrl);
		magicDots = ((ImageView) findViewById(com.app.hero.ui.R.id.magic_dots));
		magicSymbol = ((ImageView) findViewById(com.app.hero.ui.R.id.magic_symbol));
		magicOuterRing = ((ImageView) findViewById(com.app.hero.ui.R.id.magic_outer_ring));
		magicInnerRing = ((ImageView) findViewById(com.app.hero.ui.R.id.magic_lnner_ring));
		gifImage = ((SimpleDraweeView) findViewById(com.app.hero.ui.R.id.gifImage));
		//中心背景png
		magicFigureHumanBg = ((ImageView) findViewById(com.app.hero.ui.R.id.magic_figure_human_bg));
		//中心背景后景png
		magicFigureHumanHouBg = ((ImageView) findViewById(com.app.hero.ui.R.id.magic_figure_human_hou_bg));

		// Both cover layers start hidden; updateFigureLayout shows at most one of them, and only
		// when a cover URL exists.
		magicFigureHumanBg.setVisibility(android.view.View.GONE);
		magicFigureHumanHouBg.setVisibility(android.view.View.GONE);

		//中心背景中间动画
		figureSvgaView = (com.opensource.svgaplayer.SVGAImageView)findViewById(com.app.hero.ui.R.id.figure_anim_svga);
		// This loading view is shown in updateFigureLayout and hidden when the cover image is
		// handed to the loader or, for types 5 and 6, when SVGA parsing succeeds.
		loadingAnimView = (com.opensource.svgaplayer.SVGAImageView) findViewById(R.id.figure_bg_img_loading_anim);
		//中心背景中间图片
		figureAnimImage = (android.widget.ImageView) findViewById(com.app.hero.ui.R.id.figure_anim_img);
		gifLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.gifLayout);
		clientLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.clientLayout);

		magicLight = ((ImageView) findViewById(com.app.hero.ui.R.id.magic_light)); //射线
		// The three launcher views mark the emit points for the particles, and the two layouts are
		// the containers that showFigureAnim hides for SVGA types.
		this.launcherOne = findViewById(R.id.launcherOne);
		this.launcherTwo = findViewById(R.id.launcherTwo);
		this.launcherThree = findViewById(R.id.launcherTre);
		launcherFrontLayout = findViewById(R.id.launcherLayout_qian);
		launcherLayout = findViewById(R.id.launcherLayout);

		// With no cover image the figure area is hidden, but the countdown and buttons still work.
		findViewById(com.app.hero.ui.R.id.figureLayout).setVisibility(hasImage ? android.view.View.VISIBLE : android.view.View.GONE);

		//设置背景无色
		findViewById(com.app.hero.ui.R.id.rootLayout).setBackgroundColor(android.graphics.Color.parseColor("#00000000"));
		// The exit and top bars of the shared layout are hidden, so the dialog can only be left
		// through its two buttons or the countdown.
		findViewById(com.app.hero.ui.R.id.exit_layout).setVisibility(View.GONE);
		findViewById(com.app.hero.ui.R.id.topLayout).setVisibility(View.GONE);

		// Must run after every findViewById above, because it resizes and toggles those views and
		// also sets screenWidth for the emitter handler.
		updateFigureLayout(); //初始化中心人物封面

		//主持歌曲，按钮显示变为【开始主持】 【放弃主持】 提醒文案变为【主持提醒】
		SongList current = LiveRoomManager.getInstance().getPlayingSong();
		// A song queued as a present (hosting) turn only changes the labels here; onClick checks
		// the same queue type again to call startHostSing instead of startSing.
		if (current != null && current.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
			((TextView)findViewById(R.id.llStartSongTxt)).setText("开始主持");
			((TextView)findViewById(R.id.llGiveUpSongTxt)).setText("放弃主持");
			((TextView)findViewById(R.id.waitSongTxt)).setText("主持提醒");
		}
	}

	/**
	 * These launcher and emitter fields are assigned in initViews and startLaunchers, and the
	 * message handler below reads them.
	 */
	private RelativeLayout launcherLayout;
	private RelativeLayout launcherFrontLayout;
	private android.view.View launcherOne;
	private android.view.View launcherTwo;
	private android.view.View launcherThree;
	private DotEmitter dotEmitterOne;
	private DotEmitter dotEmitterTwo;
	private DotEmitter dotEmitterThree;
	/**
	 * Daemon timer started by startLaunchers; it fires every 500 ms and posts a message to
	 * messageHandler, because views may only be moved on the handler's thread.
	 */
	private java.util.Timer refreshTimer;// 動畫更新Timer
	/**
	 * Bound to the looper of the thread that constructs the dialog; it handles the timer's what=1
	 * messages by moving the three emit points to new random horizontal positions.
	 */
	final android.os.Handler messageHandler = new android.os.Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			// If initViews has not run yet, the message is dropped.
			if (launcherOne == null || launcherTwo == null || launcherThree == null || launcherFrontLayout == null) {
				return false;
			}
			switch (msg.what) {
				case 1:
					if (launcherTwoParams == null) {
						launcherTwoParams =
								(RelativeLayout.LayoutParams) launcherTwo.getLayoutParams();
						launcherOneParams =
								(RelativeLayout.LayoutParams) launcherOne.getLayoutParams();
						launcherThreeParams =
								(RelativeLayout.LayoutParams) launcherThree.getLayoutParams();
					}
					// The emitters are null before startLaunchers and after releaseResources, so a
					// message still queued at that point moves nothing.
					if (dotEmitterOne != null && dotEmitterTwo != null && dotEmitterThree != null) {
						Random random = new Random();
						// The offset falls in [100, screenWidth-101]: with screenWidth 1080,
						// nextInt(880)+100 gives 100 to 979 px, which keeps the launcher 100 px
						// away from either edge.
						int margin = random.nextInt(screenWidth - 200) + 100;
						launcherTwoParams.setMargins(margin, 0, 0, 0);
						launcherTwo.setLayoutParams(launcherTwoParams);
						dotEmitterTwo.updateEmitPoint(
								launcherTwo, Gravity.CENTER);

						int marginOne = random.nextInt(screenWidth - 200) + 100;
						launcherOneParams.setMargins(marginOne, 0, 0, 0);
						launcherOne.setLayoutParams(launcherOneParams);
						dotEmitterOne.updateEmitPoint(
								launcherOne, Gravity.CENTER);

						int marginThree = random.nextInt(screenWidth - 200) + 100;
						// The third launcher is offset from the right edge instead of the left, so
						// it moves independently of the other two.
						launcherThreeParams.setMargins(0, 0, marginThree, 0);
						launcherThree.setLayoutParams(launcherThreeParams);
						dotEmitterThree.updateEmitPoint(
								launcherThree, Gravity.CENTER);
					}
					break;
			}
			return false;
		}
	});
	/**
	 * Surface width in pixels, copied in updateFigureLayout; the handler uses it as the range for
	 * the random launcher offsets.
	 */
	private int screenWidth;

	/**
	 * 计算设置封面布局
	 */
	private void updateFigureLayout() {

		//设置高度
		int dX = AppUtils.dpToPxWithContext(activity, (183));
		// Read here during onCreate, so it is already set before show can start the launchers that
		// depend on it.
		screenWidth = com.app.hero.ui.context.ScreenAdapter.surfaceWidth;
		// The same LayoutParams object, with its height set to 183dp, is given to both cover
		// layers so front and back line up.
		RelativeLayout.LayoutParams lp =
				(RelativeLayout.LayoutParams) magicFigureHumanBg.getLayoutParams();
		lp.height = dX;
		magicFigureHumanBg.setLayoutParams(lp);
		magicFigureHumanHouBg.setLayoutParams(lp);

		// The loading animation is shown for every type; loadImage or the SVGA success callback
		// hides it later.
		loadingAnimView.setVisibility(View.VISIBLE);

		//********计算显示展示方式*************/
		switch (displayType) {
			// Types 1 and 2 share the GIF layout, but only type 1 loads a GIF here, from
			// figureDataUrl.
			case 1:
			case 2:
				//gif展示
				gifLayout.setVisibility(View.VISIBLE);
				clientLayout.setVisibility(View.GONE);
				// figureDataUrl serves as the GIF address for type 1 and as the SVGA file address
				// for types 5 and 6.
				if (displayType == 1) {
					loadGifImage(figureDataUrl);
				}
				break;
			case 3: {
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.VISIBLE);
				startFigureAnimations();
			}
			break;
			// Types 5 and 6 return early and skip the cover-image branch below; type 6 uses the
			// cover instead as the "people" image inside the SVGA, and the loading view stays
			// until that parse succeeds.
			case 5: {
				//原生方案
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.GONE);
				showFigureAnim(false);
			}
			return;
			case 6: {
				//原生方案
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.GONE);
				showFigureAnim(true);
			}
			return;
			// Type 4 only hides both layouts here; its emitters start in show, after the dialog is
			// visible.
			case 4: {
				//动画
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.GONE);
			}
			break;
			// Any displayType not listed falls through to the cover-image step without changing
			// either layout.
			case 0: {
				gifLayout.setVisibility(View.GONE);
				clientLayout.setVisibility(View.GONE);
			}
			break;
		}
		//********计算显示展示方式*************/

		if (TextUtil.isNotBlank(figureImageUrl)) {
			// Exactly one cover layer is made visible and loaded, and the loader is given the
			// cached font-path file for the URL as its local source.
			if (showCover) {
				//封面展示
				magicFigureHumanHouBg.setVisibility(android.view.View.VISIBLE);
				magicFigureHumanBg.setVisibility(android.view.View.GONE);
				loadImage(magicFigureHumanHouBg, figureImageUrl, 0);
			} else {
				magicFigureHumanHouBg.setVisibility(android.view.View.GONE);
				magicFigureHumanBg.setVisibility(android.view.View.VISIBLE);
				loadImage(magicFigureHumanBg, figureImageUrl, 0);
			}
		}
	}

	/**
	 * 加载封面图片
	 */
	private void loadImage(android.widget.ImageView img, String url, int defaultRes) {
		// 加载图片
		ImageLoader.loadUrlOrPath(img, url, DataCacheUtil.INSTANCE.getFontPath(url));


		//非SVGA动画时
		if (displayType != 5 && displayType != 6) {
			//结束loading动画
			hideLoadingAnim();
		}
	}

	/**
	 * Hides the rings and both launcher layers so only the SVGA view stays, then downloads on a
	 * new thread, since prepareResources does blocking file and network work; with a blank
	 * figureDataUrl nothing is loaded and the loading view keeps running.
	 */
	private void showFigureAnim(boolean isHou) {
		magicBgLayout.setVisibility(View.INVISIBLE);
		launcherFrontLayout.setVisibility(View.INVISIBLE);
		launcherLayout.setVisibility(View.INVISIBLE);

		if (TextUtil.isNotBlank(figureDataUrl)) {
			new Thread(() -> prepareResources(isHou)).start();
		}
	}


	/**
	 * releaseResources runs first so that calling this again cancels the old timer, clears queued
	 * messages and stops the old emitters instead of stacking new ones on top. The timer fires at
	 * once and then every 500 ms, and the three emitters share the same motion settings but use
	 * different drawables and launcher views.
	 */
	private void startLaunchers() {
		releaseResources();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				android.os.Message message = new android.os.Message();
				message.what = 1;
				messageHandler.sendMessage(message);
			}
		};
		refreshTimer = new Timer(true);
		refreshTimer.schedule(timerTask, 0, 500);
		dotEmitterOne = new DotEmitter(
				activity, 100, R.drawable.figure_bg_small_white_dot, 5000);
		dotEmitterTwo = new DotEmitter(
				activity, 100, R.drawable.figure_white_star, 5000);
		dotEmitterThree = new DotEmitter(
				activity, 100, R.drawable.figure_small_yellow_dot, 5000);
		dotEmitterOne.setSpeedRange(0.05f, 0.11f, 225, 315)
				.setParentLayout(this.launcherFrontLayout)
				.setInitialRotation(135)
				.setAcceleration(0.00001f, 90)
				.setScaleRange(0.45f, 0.65f)
				.setFadeOut(5000)
				.emit(launcherOne, 4);
		dotEmitterTwo.setSpeedRange(0.05f, 0.11f, 225, 315)
				.setParentLayout(this.launcherFrontLayout)
				.setInitialRotation(135)
				.setAcceleration(0.00001f, 90)
				.setScaleRange(0.45f, 0.65f)
				.setFadeOut(5000)
				.emit(launcherTwo, 2);

		dotEmitterThree.setSpeedRange(0.05f, 0.11f, 225, 315)
				.setParentLayout(this.launcherFrontLayout)
				.setInitialRotation(135)
				.setAcceleration(0.00001f, 90)
				.setScaleRange(0.45f, 0.65f)
				.setFadeOut(5000)
				.emit(launcherThree, 4);

	}

	/**
	 * 检查资源, 下载或缓存资源
	 */
	private void prepareResources(boolean isHou) {
		// Runs off the UI thread. The SVGA file is downloaded once into the cache, and the cover
		// image too, before playback is posted to the UI thread; if either file is already cached,
		// its download is skipped.
		DataCacheUtil dataCacheUtil = DataCacheUtil.INSTANCE;

		String animPath = dataCacheUtil.getFigureAnimPath(
				figureDataUrl
		);
		try {

			// Set only when the SVGA file was already cached or this download returned 1; any
			// other result leaves it false, and nothing is played.
			Boolean animReady = false;

			// Downloads into a ".temp" sibling deleted beforehand, so a half-written file never
			// sits at animPath, where fileExists would take it as cached.
			if (!dataCacheUtil.fileExists(animPath)) {
				//地址的后缀改为.temp
				dataCacheUtil.createFileDir(animPath);
				// For example, a cache path of ".../figure.svga" downloads to
				// ".../figure.svga.temp".
				String tempPath = TextUtil.concat(animPath, ".temp");
				dataCacheUtil.deleteFile(tempPath);

				// 如果动画文件还未缓存
				FileDownloader downloader = new FileDownloader(null);
				if (downloader.resumeDownload(figureDataUrl, tempPath) == 1) {
					animReady = true;
					// 下载完成后, 复制到path位置, 并删除temp文件
					SongFileUtils.copyEncryptedFile(tempPath, animPath);
					// The temp file is removed after copyEncryptedFile writes the final file, so
					// only the encrypted copy stays; loadSvgaAnim decrypts it when it reads it.
					dataCacheUtil.deleteFile(tempPath);
				}
			} else {
				animReady = true;
			}

			// Uses the same cache path as loadImage, so the cover file downloaded here is the one
			// that the loader and the SVGA avatar read.
			String imgPath = dataCacheUtil.getFontPath(figureImageUrl);
			if (!dataCacheUtil.fileExists(imgPath)) {
				dataCacheUtil.createFileDir(imgPath);
				String imgtempPath = TextUtil.concat(imgPath, ".temp");
				dataCacheUtil.deleteFile(imgtempPath);
				// 如果Avatar图片还未缓存
				FileDownloader downloader = new FileDownloader(null);
				// If the image download does not return 1, the SVGA still plays; loadSvgaAnim then
				// finds no avatar bitmap and draws the plain animation.
				if (downloader.resumeDownload(figureImageUrl, imgtempPath) == 1) {
					dataCacheUtil.moveFile(imgtempPath, imgPath);
					dataCacheUtil.deleteFile(imgtempPath);
				}
			}
			// The avatar path is passed on even when its download failed, because the SVGA
			// callback checks whether decoding gives a bitmap.
			if (animReady) {
				final String avatarPath = imgPath;
				// Playback must touch views, so it is posted to the top activity's UI thread
				// instead of running on this worker thread.
				android.app.Activity activity = com.app.hero.ui.context.ActivityStackManager.getInstance().getTopActivity();
				activity.runOnUiThread(() -> playSvga(animPath, avatarPath, isHou));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏加载Loading动画
	 */
	private void hideLoadingAnim() {
		// The visibility check makes repeated calls harmless, and both loadImage and the SVGA
		// callback rely on that.
		if (isPlayingAnim()) {
			loadingAnimView.stopAnimation();
			loadingAnimView.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * 播放SVGA动画
	 */
	private void playSvga(String animPath, String avatarPath, boolean isHou) {
		// 播放SVGA动画
		loadSvgaAnim(animPath, avatarPath, isHou);
	}


	/**
	 * 加载SVGA动画
	 */
	private void loadSvgaAnim(String path, String pathavatar, boolean isHou) {

		// Reads the cached file, decrypts it only when KCryptor reports it as encrypted, and
		// parses it with the path as cache key; empty or unreadable data skips parsing without
		// notice.
		try {
			SVGAParser parser = new SVGAParser(getContext());
			// Returns null when the file cannot be read; that case and an empty buffer after
			// decrypting both leave the loading view running.
			byte[] animBuffer = SongFileUtils.readFileBytes(path);
			if (animBuffer != null) {
				// Files cached by prepareResources go through copyEncryptedFile, so the buffer is
				// checked here and decrypted before parsing.
				if (KCryptor.isEncrypted(animBuffer)) {
					animBuffer = KCryptor.decrypt(animBuffer);
				}
				if (animBuffer.length > 0) {
					parser.decodeFromInputStream(new ByteArrayInputStream(animBuffer), path, new SVGAParser.ParseCompletion() {
						@Override
						public void onComplete(SVGAVideoEntity data) {

							SVGADrawable drawable = null;

							// Only type 6 draws the cover bitmap into the animation's image layer
							// keyed "people"; type 5 always uses the animation's own images.
							if (isHou) {
								//计算是否显示封面后景
								Bitmap avatarBitmap = ImageUtils.decodeFilePath(pathavatar);
								// If the cover file is missing or cannot be decoded, drawable
								// stays null and the plain animation below is used instead.
								if (avatarBitmap != null) {
									SVGADynamicEntity dynamic = new SVGADynamicEntity();
									dynamic.setDynamicImage(avatarBitmap, "people");
									drawable = new SVGADrawable(data, dynamic);
								}
								if (drawable == null) {
									drawable = new SVGADrawable(data);
								}
							} else {
								drawable = new SVGADrawable(data);
							}
							// Runs on the parser's completion callback; the SVGA view is shown and
							// started before the loading view is removed, so the figure area is
							// never left empty.
							figureSvgaView.setImageDrawable(drawable);
							figureSvgaView.setVisibility(android.view.View.VISIBLE);
							figureSvgaView.startAnimation();
							//结束loading动画
							hideLoadingAnim();
						}

						@Override
						public void onError() {
							// On a parse error only the SVGA view is hidden and the URL and path
							// are logged; the loading view stays visible.
							figureSvgaView.setVisibility(android.view.View.GONE);
							AppLog.logChunked("figure", "LW SVGA ANIM Load err! url:", figureDataUrl, "\npath:", path);
						}
					}, true, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动倒数
	 */
	private void startCountdown() {
		// The full value shows right away because the first tick arrives only after the timer
		// starts.
		timeText.setText("" + waitSeconds);
		// Cancels any earlier countdown, so calling show twice does not run two timers that would
		// both call giveUpSing.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Ticks once per second for 15 seconds, with onFinish after the last tick.
		countDownTimer = new CountDownTimer(waitSeconds * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Truncating division turns 9400 ms left into 9, so the shown number drops by one
				// each second.
				int sec = (int) (millisUntilFinished / 1000);
				timeText.setText("" + sec);
				//播放DJ声音
				if (sec > 0 && (sec % 5 == 0) && soundPlayer != null) {
					// Plays only when the truncated second is a positive multiple of 5, for
					// example 10 and 5, never at 0, and only if the sound setting created a
					// player.
					soundPlayer.playDjSound();
				}
			}

			@Override
			public void onFinish() {
				// Without a tap, the turn is given up when the time runs out, and the dialog
				// closes only while its activity is still active.
				LiveRoomManager.getInstance().giveUpSing(); // 倒数结束, 自动放弃唱歌
				if (activity != null && !activity.isFinishing()) {
					dismiss();
				}
			}
		};

		countDownTimer.start();
	}

	/**
	 * 释放资源
	 */
	private void releaseResources() {
		// Runs only when an activity was given. It stops the launcher timer, drops queued
		// reposition messages, stops and clears each emitter, and clears the four ring animations;
		// every step checks for null, so it is safe before startLaunchers and when called more
		// than once.
		if (activity != null) {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			if (messageHandler != null) {
				messageHandler.removeCallbacksAndMessages(null);
			}
			if (this.dotEmitterThree != null) {
				this.dotEmitterThree.stop();
				this.dotEmitterThree = null;
			}
			if (this.dotEmitterTwo != null) {
				this.dotEmitterTwo.stop();
				this.dotEmitterTwo = null;
			}
			if (this.dotEmitterOne != null) {
				this.dotEmitterOne.stop();
				this.dotEmitterOne = null;
			}
			if (magicLight != null) {
				magicLight.clearAnimation();
			}
			if (magicInnerRing != null) {
				magicInnerRing.clearAnimation();
			}
			if (magicDots != null) {
				magicDots.clearAnimation();
			}
			if (magicSymbol != null) {
				magicSymbol.clearAnimation();
			}
		}
	}


	/**
	 * 显示等待界面, 点击开始后显示
	 */
	private void showPrepareView() {
		// The countdown is cancelled first so that onFinish cannot give up the song after the user
		// chose to start.
		cancelCountdown();
		startSongView.setVisibility(android.view.View.GONE);
		giveUpSongView.setVisibility(android.view.View.GONE);
		prepareView.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * Stops the countdown and all animations before closing, so no timer callback can touch the
	 * views or call giveUpSing after the dialog is gone.
	 */
	@Override
	public void dismiss() {
		cancelCountdown();
		releaseResources();
		super.dismiss();
	}

	/**
	 * 停止倒数
	 */
	private void cancelCountdown() {
		// Safe to call when no countdown runs; nulling the field lets startCountdown tell that
		// nothing is left to cancel.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Start reports the choice as a hosted or normal sing, following the same queue-type test as
	 * initViews, then swaps the buttons for the waiting view. Give Up cancels the countdown before
	 * giveUpSing, so the timer cannot report it a second time.
	 */
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
			case com.app.hero.ui.R.id.llStartSong:
				//若类型为 QueueSingType_Present 则改为【开始主持】
				SongList current = LiveRoomManager.getInstance().getPlayingSong();
				// The current song is looked up again at tap time, so the call made follows the
				// queue type the manager reports now.
				if (current != null && current.queueType == SongInfo2.QueueSingType.QueueSingType_Present.getValue()) {
					LiveRoomManager.getInstance().startHostSing();
				} else {
					LiveRoomManager.getInstance().startSing();
				}
				showPrepareView();
				resumeFigureAnimations();
				break;

			case com.app.hero.ui.R.id.llGiveUpSong:
				cancelCountdown();
				LiveRoomManager.getInstance().giveUpSing();
				dismiss();
				break;
		}
	}

	/**
	 * Runs once, during the first super.show, so the views exist before show starts the countdown
	 * and animations.
	 */
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//显示无标题的界面
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before the content view is set, because Android
		// rejects window features requested after content is added.
		setContentView(R.layout.live_wait_song_dialog);
		// Back press and outside touches cannot close the dialog; only the buttons or the end of
		// the countdown do.
		setCancelable(false);
		initViews();
	}

	/**
	 * Releases the sound player and clears Fresco's memory caches on top of the usual cleanup;
	 * releaseResources may also run again from dismiss, which its null checks permit.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
		}
		// Drops decoded images, such as GIF frames, from memory once the dialog is no longer
		// visible.
		Fresco.getImagePipeline().clearMemoryCaches();
		releaseResources();
	}

	/**
	 * super.show comes first so that onCreate has built the views before the countdown writes to
	 * timeText.
	 */
	@Override
	public void show() {
		super.show();
		// Initialises Fresco only when no pipeline factory exists, so the GIF view and
		// clearMemoryCaches have one to use.
		if (Fresco.getImagePipelineFactory() == null) {
			Fresco.initialize(activity);
		}
		startCountdown();
		// Type 3 starts the ring animations that updateFigureLayout created and then cancelled;
		// type 4 starts the particle emitters only now, with the dialog on screen.
		if (displayType == 3) {
			resumeFigureAnimations();
		} else if (displayType == 4) {
			startLaunchers();
		}

	}

	/**
	 * Stores the effect settings before onCreate reads them in initViews and updateFigureLayout,
	 * and logs them under the "figure" tag.
	 */
	public WaitSongDialog(android.app.Activity activity, String figureImageUrl, String figureDataUrl, int displayType, boolean showCover) {
		super(activity, com.app.hero.ui.R.style.myDialogTheme);
		this.activity = activity;
		this.figureImageUrl = figureImageUrl;
		this.figureDataUrl = figureDataUrl;
		this.displayType = displayType;
		this.showCover = showCover;
		AppLog.logChunked("figure", "image:", figureImageUrl, ",dType:", displayType, ",cover:" + showCover);
	}


	/**
	 * Leaves both URLs null and displayType 0, so the dialog shows only the countdown and buttons,
	 * with the figure area hidden.
	 */
	public WaitSongDialog(android.app.Activity activity) {
		super(activity, com.app.hero.ui.R.style.myDialogTheme);
		this.activity = activity;
	}

	/**
	 * Cancels all four ring animations, but only when magicLight has one, because
	 * startFigureAnimations always gives animations to the four views together.
	 */
	private void stopFigureAnimations() {

		boolean activityNotNull = (activity != null);
		boolean lightAnimNotNull = (magicLight != null && magicLight.getAnimation() != null);
		// Cancelling keeps each animation on its view, so resumeFigureAnimations can start it
		// again later.
		if (activityNotNull && lightAnimNotNull) {
			magicLight.getAnimation().cancel();
			magicInnerRing.getAnimation().cancel();
			magicDots.getAnimation().cancel();
			magicSymbol.getAnimation().cancel();
		}
	}

	/**
	 * Builds four endless linear animations: a 6 s spin for magicLight, a 30 s spin for the inner
	 * ring, and two 3 s fades in opposite directions for the dots and the symbol, so one fades in
	 * while the other fades out. They are started and then at once cancelled by
	 * stopFigureAnimations, so they wait for show or a Start tap to call resumeFigureAnimations.
	 */
	private void startFigureAnimations() {
		boolean activityNotNull = (activity != null);
		if (activityNotNull) {
			RotateAnimation lightAnim = new RotateAnimation(
					0, 360,
					RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lin = new LinearInterpolator();
			lightAnim.setInterpolator(lin);
			lightAnim.setDuration(6000);//设置动画持续周期
			lightAnim.setRepeatCount(Animation.INFINITE);//设置重复次数
			// fillAfter keeps the last transformation when the animation is cancelled, so the
			// light holds its angle instead of jumping back to 0.
			lightAnim.setFillAfter(true);
			lightAnim.setStartOffset(0); //执行前的等待时间
			magicLight.setAnimation(lightAnim);


			RotateAnimation dotsAnim = new RotateAnimation(
					0,
					360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			dotsAnim.setInterpolator(lin);
			dotsAnim.setDuration(30000);//设置动画持续周期
			dotsAnim.setRepeatCount(Animation.INFINITE);//设置重复次数
			dotsAnim.setFillAfter(true);//动画执行完后是否停留在执行完的状态
			dotsAnim.setStartOffset(0); //执行前的等待时间
			magicInnerRing.setAnimation(dotsAnim);

			// With REVERSE mode each 3 s run goes 1 to 0 and then 0 to 1, so the dots pulse with a
			// 6 s period.
			AlphaAnimation symbolAnim = new AlphaAnimation(1, 0);
			symbolAnim.setInterpolator(lin);
			symbolAnim.setDuration(3000); //执行时间
			symbolAnim.setRepeatCount(Animation.INFINITE);//设置重复次数
			symbolAnim.setFillAfter(true);//动画执行完后是否停留在执行完的状态
			symbolAnim.setRepeatMode(Animation.REVERSE); //反复执行
			symbolAnim.setStartOffset(0); //执行前的等待时间
			magicDots.setAnimation(symbolAnim);

			// Runs opposite to symbolAnim, so the symbol is fully visible while the dots are
			// hidden.
			AlphaAnimation symbolAnim2 = new AlphaAnimation(0, 1);
			symbolAnim2.setInterpolator(lin);
			symbolAnim2.setDuration(3000); //执行时间
			symbolAnim2.setRepeatCount(Animation.INFINITE);//设置重复次数
			symbolAnim2.setRepeatMode(Animation.REVERSE); //反复执行
			symbolAnim2.setFillAfter(true);//动画执行完后是否停留在执行完的状态
			symbolAnim2.setStartOffset(0); //执行前的等待时间
			magicSymbol.setAnimation(symbolAnim2);

			// Starting all four in one block keeps their phases aligned.
			magicLight.startAnimation(lightAnim);
			magicInnerRing.startAnimation(dotsAnim);
			magicDots.startAnimation(symbolAnim);
			magicSymbol.startAnimation(symbolAnim2);

			// Leaves the animations attached but cancelled, so they do not run until
			// resumeFigureAnimations starts them.
			stopFigureAnimations();
		}

	}

	/**
	 * Restarts the four ring animations if startFigureAnimations attached them; for any type other
	 * than 3, magicLight has no animation and nothing happens.
	 */
	private void resumeFigureAnimations() {

		boolean activityNotNull = (activity != null);
		boolean lightAnimNotNull = activityNotNull && (magicLight.getAnimation() != null);
		if (activityNotNull && lightAnimNotNull) {
			magicLight.getAnimation().start();
			magicInnerRing.getAnimation().start();
			magicDots.getAnimation().start();
			magicSymbol.getAnimation().start();
		}
	}

	/**
	 * 加载GIF 到Fresco 显示
	 */
	/**
	 * The room manager calls this when the song queue changes. The waiting dialog shows no list of
	 * its own, so there is nothing to redraw.
	 */
	public void refreshList() {
	}

	/**
	 * A blank URL does nothing. Otherwise Fresco loads the URI with animation autoplay, shows
	 * gifImage when the final image is set, and on failure shows a network warning toast and hides
	 * it.
	 */
	public void loadGifImage(String url) {

		// Only type 1 reaches here, from updateFigureLayout, with figureDataUrl as the address.
		if (TextUtil.isNotBlank(url)) {


			//Fresco 监听回调
			BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
				// Any load failure gives the same network warning and hides the view, so no broken
				// placeholder stays on screen.
				@Override
				public void onFailure(String id, Throwable throwable) {
					super.onFailure(id, throwable);
					//网络异常
					ToastDialogHelper.showWarningToast("网络连接异常!");
					gifImage.setVisibility(View.GONE);
				}

				// The view is shown only once the final image is set; intermediate results do not
				// change its visibility.
				@Override
				public void onFinalImageSet(String id, ImageInfo imageInfo,
							final Animatable animatable) {
					super.onFinalImageSet(id, imageInfo, animatable);
					gifImage.setVisibility(View.VISIBLE);
				}
			};

			//Fresco，加载动态URI
			Uri uri = Uri.parse(url);
			// setAutoPlayAnimations starts animated images as soon as they are ready, without any
			// call on the Animatable.
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri(uri)
					.setControllerListener(controllerListener)
					.setAutoPlayAnimations(true) //设置自动播放
					.build(); //创建控制器
			gifImage.setController(controller);
		}
	}


}
