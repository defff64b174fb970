/*
 * Shows a rank result in one of two modes: 1 confirms a purchase with a days line, and 2 shows an
 * owned rank with a preview animation button and a shortcut to the market page. onCreate inflates
 * the layout, binds the views and sizes the window to the screen surface. Each show then clears
 * the level icon, fills the texts and loads the icon, either directly from imageUrl or through a
 * background lookup handed to the main-thread handler. While the animation layout is visible,
 * clicks and the back key are ignored, and dismissing stops the animation.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.live.CarMarketActivity;

import api.RoomApi;
import animation.car.PreviewPlayer;
import app.gift2.SongInfo;
import app.gift2.UserInfo2;
import app.image.ImageLoader;
import app.live2.LevelManager;
import app.live2.LiveRoomManager;
import app.ui.dialog.CustomDialog;
import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;

public class CarSuccessDialog extends CustomDialog implements View.OnClickListener {
	/**
	 * Tags the messages the loader thread sends to handler.
	 */
	private final int messageWhatLoad = 28;
	private RoomApi carLoader = null;
	private LevelManager levelLoader = null;  //爵位加载器
	private SongInfo car; //赠送车的信息
	private String carName;
	private String roomId;
	private String userId;
	private ImageView carImageView, playIv, levelIv;
	private FrameLayout carAniLayout;
	private TextView titleView, carNameView, sureView;
	private Activity activity = null; //房间activity
	private PreviewPlayer carAnimator; //动画
	/**
	 * Window y of the car image, measured on the first play and reused while nonzero.
	 */
	private int windowY = 0;           //车图片的窗口纵坐标
	private LinearLayout sureLayout;
	/**
	 * Any value other than 1 makes the confirm button open the market page instead of closing.
	 */
	private int mode = 0;    //1=成功  2=已有该座驾
	/**
	 * A value of 0 or more picks a level name; below 0 makes the loader look up the member's
	 * avatar frame instead.
	 */
	private int position = -1; //爵位
	private String imageUrl = null; //爵位图片地址

	@Override
	public void onClick(View view) {
		// Every click is ignored while the preview animation is on screen, so the dialog cannot be
		// closed or the preview restarted mid-play.
		if (carAniLayout.getVisibility() == View.VISIBLE) return;

		switch (view.getId()) {
			case R.id.sureLayout:
				if (mode == 1) {
					dismiss();   //关闭升级成功对话框
				} else {
					CarMarketActivity.openCarMarketPage(activity, roomId);   //观看商店
				}
				break;

			case R.id.iv_play: //播放动画
				if (carAniLayout.getVisibility() == View.INVISIBLE) {
					playAnimation();
				}
				break;

			case R.id.closeLayout:
			case R.id.rootLayout:
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_room_buy_car_succ_dialog_layout);
		setCanceledOnTouchOutside(true);
		bindViews();
		setupWindow();
		// Clears the player and hides its layout on every dismiss, so a reshown dialog starts with
		// clicks enabled and no animation left over.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (carAnimator != null) {
					carAnimator.clear();
				}
				if (carAniLayout != null) {
					carAniLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key while the animation is visible keeps the dialog open until
			// playback ends.
			if (carAniLayout != null && carAniLayout.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 设置赠送车信息和购买类型
	 * @param car
	 * @param roomId
	 * @param carName
	 * @param userId
	 * @param mode 1=成功  2=座驾已经存在
	 */
	public void setData(SongInfo car, String roomId, String carName, String userId, int position, String imageUrl, int mode) {
		this.car = car;
		this.roomId = roomId;
		this.carName = carName;
		this.userId = userId;
		this.position = position;
		this.imageUrl = imageUrl;
		this.mode = mode;
	}

	/**
	 * 显示对话框
	 */
	@Override
	public void show() {
		super.show();

		// Clearing first keeps the previous icon from showing while a new one loads on the
		// background thread.
		clearLevelIcon();
		bindData();
		loadCarImage(roomId, position);
	}

	/**
	* 控件绑定和设置View属性
	*/
	private void bindViews() {
		sureView = findViewById(R.id.tv_sure);
		sureLayout = findViewById(R.id.sureLayout);
		sureLayout.setOnClickListener(this);
		carImageView = findViewById(R.id.iv_carImage);
		playIv = findViewById(R.id.iv_play);
		levelIv = findViewById(R.id.iv_level);
		titleView = findViewById(R.id.tv_title);
		carNameView = findViewById(R.id.tv_carName);
		carAniLayout = findViewById(R.id.carAniLayout);//汽车展示
		findViewById(R.id.closeLayout).setOnClickListener(this);
		findViewById(R.id.rootLayout).setOnClickListener(this);
		// setOnClickListener marks the view clickable even with null, so taps on the inner layout
		// stop there instead of reaching rootLayout, whose click dismisses.
		findViewById(R.id.layout).setOnClickListener(null);
		playIv.setBackgroundResource(R.drawable.icon_play);
		levelIv.setImageDrawable(null);
	}

	/**
	* 设置对话框布局
	*/
	private void setupWindow() {
		android.view.Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Fills the whole surface with a transparent background, so rootLayout covers the screen
		// and catches taps outside the content.
		params.height = ScreenAdapter.surfaceHeight;
		params.width = ScreenAdapter.surfaceWidth;
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(params);
	}

	/**
	* 清除图标
	*/
	private void clearLevelIcon() {
		if (levelIv != null) levelIv.setImageDrawable(null);
	}

	/**
	* 填充车辆信息
	*/
	private void bindData() {
		// With no car nothing is filled, and the views keep the layout's text.
		if (car != null) {
			//设置车图片
			ImageLoader.loadUrlOrPath(carImageView, car.getAlbum(), DataCacheUtil.INSTANCE.getCarImagesPath(car.getAlbum()));

			if (mode == 1) {
				titleView.setText(AppUtils.getStringRes(R.string.live_room_vip_buy_succ));
				carNameView.setText(car.getArtist());
				TextView tvDay = findViewById(R.id.tv_day);
				tvDay.setText(String.format(AppUtils.getStringRes(R.string.live_room_vip_buy_car_succ_dialog_day), car.getFileUrl()));
				sureView.setText(AppUtils.getStringRes(R.string.dia_ok_str));
				//隐藏播放按钮
				playIv.setOnClickListener(null);
				playIv.setVisibility(View.GONE);

			} else if (mode == 2) {
				loadCarImage(roomId, position);
				playIv.setBackgroundResource(R.drawable.icon_play);
				playIv.setOnClickListener(this);
				titleView.setText(car.getArtist());
				carNameView.setText(carName);
				sureView.setText(AppUtils.getStringRes(R.string.live_room_vip_car_market));
				sureView.setTextColor(AppUtils.getColorCompat(R.color.live_room_show_car_dialog_tip));
			}
		}
	}

	/**
	 * Bound to the main looper so that showImage, which touches views, runs on the UI thread even
	 * though the icon name comes from the loader thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == messageWhatLoad) {
				String url = (String) msg.obj;
				showImage(url);
			}
		}
	};

	/**
	* 播放动画
	*/
	private void playAnimation() {
		// getLocationInWindow writes x then y into the array; only y is kept, as the vertical
		// position for the animation.
		if (windowY == 0) {
			int[] points = new int[2];
			carImageView.getLocationInWindow(points);
			windowY = points[1];
		}

		if (carAnimator == null) {
			carAnimator = new PreviewPlayer(activity,
				(FrameLayout) findViewById(R.id.carAniLayout), 1, playIv);
		}
		// The pause icon is set only when showAt reports that playback started.
		boolean succ = carAnimator.showAt(car.getTitle(), windowY, carImageView.getHeight());
		if (succ && playIv != null) {
			playIv.setBackgroundResource(R.drawable.icon_pause);
		}
	}

	/**
	* 显示图片
	*/
	private void showImage(String url) {
		// A null or empty name clears the icon.
		if (url == null || "".equals(url)) {
			levelIv.setImageDrawable(null);
		} else {
			int level = LiveRoomManager.getInstance().getUserLevel(url);
			LevelManager.fitImageToLevel(levelIv, level);
			String file = DataCacheUtil.INSTANCE.getGiftIconPath(url);
			// Looks up the cache by file path first and loads from disk only on a miss, storing
			// the result for later shows.
			Drawable drawable = BitmapCache.getInstance().getDrawable(file);
			if (drawable == null) {
				drawable = ImageUtils.loadDrawable(file);
				BitmapCache.getInstance().putDrawable(file, drawable);
			}
			if (drawable != null) {
				levelIv.setImageDrawable(drawable);
			}
		}
	}

	/**
	* 加载爵位图片
	*/
	private void loadCarImage(String roomId, int position) {
		//有用用户自定义的图片，则直接加载
		if (imageUrl != null && imageUrl.trim().length() > 0) {
			showImage(imageUrl);
		} else {//没有则找出爵位对应的图片
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						String iconName = null;
						// LevelManager is built and loaded on the first level lookup and then
						// reused by later loads of this dialog.
						if (position >= 0) {//爵位
							if (levelLoader == null) {
								levelLoader = new LevelManager();
								levelLoader.loadLevels(-1);
							}
							iconName = levelLoader.getLevelName(position);
						}
						else {//用户
							UserInfo2 mem = carLoader.getRoomMemberInfo(roomId, userId);
							if (mem != null) {
								iconName = mem.getAvatarFrame();
							}
						}
						// Blank or missing names send nothing, so the icon stays cleared.
						if (iconName != null && iconName.trim().length() > 0) {
							Message msg = Message.obtain();
							msg.what = messageWhatLoad;
							msg.obj = iconName;
							handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	public CarSuccessDialog(Activity context) {
		super(context, R.style.myDialogTheme);
		this.activity = context;
		carLoader = new RoomApi();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
