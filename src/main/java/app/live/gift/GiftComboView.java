/*
 * Shows one combo counter bubble per gift key inside a RelativeLayout. show() adds the sent amount
 * to a running count and inflates the bubble on first use. It renders the count as a digit bitmap
 * and sets the gift icon and name. A count of one keeps the bubble invisible and arms a two-second
 * timeout on the main looper that hides it. tryDelayRemoval() re-arms or cancels that timeout for
 * repeat sends of the same key. fadeOut() animates the alpha to zero and then calls hideView(),
 * which sets the view GONE and passes this object and a Message holding the view to the listener.
 */
package app.live.gift;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.HeroApplication;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.ImageUtils;

public class GiftComboView {
	/**
	 * Three vertical slots in pixels, 50, 119 and 188 dp, computed once when the class loads from
	 * the application context; show() always uses the last slot.
	 */
	public static int[] topMargins = {
			AppUtils.dpToPxWithContext(HeroApplication.getInstance().getBaseContext(), 50),
			AppUtils.dpToPxWithContext(HeroApplication.getInstance().getBaseContext(), 119),
			AppUtils.dpToPxWithContext(HeroApplication.getInstance().getBaseContext(), 188)};
	private ComboListener listener;
	/**
	 * Running total across all show() calls; nothing in this class lowers it.
	 */
	private int count = 0;
	private RelativeLayout view= null;
	private RelativeLayout.LayoutParams params = null;
	/**
	 * Set by fadeOut() so a fade is not restarted; cleared by show() so a pending fade end does
	 * not hide a refreshed bubble.
	 */
	private boolean hiding = false;
	private long lastUpdateTime = 0;
	private BaseFragmentActivity activity;
	private RelativeLayout container;
	private Bitmap giftIcon;
	private String key;
	private String giftName;
	/**
	 * Bound to the main looper, so timeoutTask runs on the UI thread whichever thread posts it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (view != null){
				AppLog.getInstance().logDebug("超时移除");
				hideView(view);
			}
		}
	};

	public GiftComboView (BaseFragmentActivity activity, RelativeLayout container, Bitmap giftIcon,String key,String giftName){
		this.activity= activity;
		this.container =container;
		this.giftIcon = giftIcon;
		this.key = key;
		this.giftName = giftName;
	}


	/**
	 * 隐藏界面并通知监听器
	 */
	private void hideView(final View v) {
		v.setVisibility(View.GONE);
		Message msg = Message.obtain();
		msg.obj = v;
		msg.arg1 = 0;
		// The view reference is cleared only when the listener is notified; otherwise the GONE
		// view stays referenced and a later show() reuses it.
		if(listener !=null && activity != null && !activity.destroyed){
			view =null;
			listener.onComboEnd(GiftComboView.this,msg);
		}
	}

    public void setTopMargin(int margin){
		if(params != null && view != null){
			params.topMargin = margin;
			view.setLayoutParams(params);
		}
	};

	public boolean tryDelayRemoval(String key) {

		// A different or null key returns false, meaning this bubble does not handle that gift.
		if(this.key == null || key ==null || !this.key.equals(key)){
			return false;
		}else{
			// A lastUpdateTime of zero means show() has never run, so true is returned without
			// touching the timeout.
			if(lastUpdateTime != 0){
				long i = System.currentTimeMillis();
				long duration = i - lastUpdateTime;
				// Example: the last show() was 500 ms ago, so the timeout is re-armed for 1500 ms
				// and still fires 2000 ms after that show(); with a count of 1 and 3000 ms
				// elapsed, the delay clamps to 0 and the hide is posted at once.
				if((duration > 0 && duration <2000) || this.count<=1){
					AppLog.getInstance().logDebug("checkGiftNumViewNeedClean 开启超时");
					handler.removeCallbacks(timeoutTask);
					long delay = 2000 - duration;
					if (delay < 0) {
						delay = 0;
					}
					handler.postDelayed(timeoutTask, delay);
					return false;
				}else if(duration >= 2000) {
					AppLog.getInstance().logDebug("checkGiftNumViewNeedClean 关闭超时任务");
					handler.removeCallbacks(timeoutTask);
				}
			}
			return true;
		}

	}


    public boolean isShowing(){
		if(view != null && view.getVisibility() == View.VISIBLE){
			return true;
		}
		return false;
	}

	/**
	 * 礼物连击没有更新时渐隐
	 */
	public void fadeOut() {
		if (hiding == true)
			return;

		if (view == null || view.getVisibility() == View.INVISIBLE) {
			return;
		}
		hiding = true;
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(activity !=null && !activity.destroyed && !activity.isFinishing() && view != null){
					// hiding and view are checked again inside the posted runnable, so a show()
					// that runs between the animation end and this post cancels the hide.
					activity.runOnUiThread( () -> {
						if (hiding && view != null) {
							hideView(view);
						}

					});
				}
			}
		});
		if(activity != null && !activity.destroyed && view !=null){
			view.startAnimation(aa);
		}
	}

	@SuppressLint("InflateParams")
	public void show(int times){
		// With a missing container, icon or activity, nothing changes, not even the count.
		if(container == null || giftIcon == null || activity == null)return;
		count+=times;
		boolean created = false;

		hiding = false;
		if (view == null) {
			view = (RelativeLayout) LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_left_gift_num_anim_layout, null);
			container.addView(view);
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			created = true;
		}else{
			// A bubble left INVISIBLE by a single send counts as newly shown, so it gets the
			// fade-in once the count passes one.
			if(view.getVisibility() == View.INVISIBLE){
				created = true;
			}
		}
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		view.setAlpha(1.0f);

		// Always the lowest slot, which overrides any earlier setTopMargin() call.
		params.topMargin = topMargins[2];
		params.leftMargin = AppUtils.dpToPxWithContext(container.getContext(), 6);
		params.height = AppUtils.dpToPxWithContext(container.getContext(),69);
		view.setLayoutParams(params);

		ImageView giftIv = (ImageView) view.findViewById(R.id.giftIv);
		giftIv.setImageBitmap(giftIcon);

		//显示礼物名称
		TextView giftNameTV = (TextView)view.findViewById(R.id.giftName);
		if(giftName == null){
			giftNameTV.setText(" ");
		}else{
			giftNameTV.setText(giftName);
		}

		ImageView giftCountImage = (ImageView) view.findViewById(R.id.numImage);
		Bitmap giftCountBitmap = ImageUtils.renderDigits(R.drawable.gift_show_num, "" + count);
		giftCountImage.setImageBitmap(giftCountBitmap);
		if(giftCountBitmap !=null){
			giftCountImage.getLayoutParams().width = giftCountBitmap.getWidth() / 2;
		}

		lastUpdateTime = System.currentTimeMillis();

		// Example: show(1) then show(1) within two seconds gives count 2, so the timeout is
		// removed and the bubble becomes visible with a 300 ms fade-in, because created was true.
		if (count <= 1) {
			view.setVisibility(View.INVISIBLE);
			//延迟执行
			AppLog.getInstance().logDebug("开启超时任务");
			handler.removeCallbacks(timeoutTask);
			handler.postDelayed(timeoutTask, 2000);
		}else{
			AppLog.getInstance().logDebug("关闭超时任务");
			handler.removeCallbacks(timeoutTask);
			if(created){
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(300);
				view.startAnimation(aa);
			}

		}

		return;
	}

	/**
	 * A null on either side gives false.
	 */
	public boolean matchesKey(String key) {
		if(key == null|| this.key==null){
			return false;
		}
		return this.key.equals(key);
	}

	public void setListener(ComboListener listener) {
		this.listener = listener;
	}



}
