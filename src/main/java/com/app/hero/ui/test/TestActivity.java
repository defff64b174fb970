/*
 * A test screen whose buttons each run one demo: a rolling four-digit counter, an auto-scrolling
 * list of digits, and three ways of posting a notification. onCreate inflates the layout and
 * registers the activity as click listener on seven views, and onClick picks the demo by view id.
 * Activity results go to a GooglePayManager when one is held. Of the download callbacks,
 * onSongRemoved renames a cached temporary video and onSongStateChanged logs progress; the rest do
 * nothing. onTouch shifts a view's top padding as a finger drags vertically.
 */
package com.app.hero.ui.test;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.app.hero.ui.MainActivity;
import com.app.hero.ui.R;

import com.app.hero.ui.context.BaseFragmentActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.customview.UpDownTextView;
import com.yy.mobile.rollingtextview.RollingTextView;

import app.dialog2.SendGiftDialog;

import java.util.ArrayList;

import api.FamilyApi;

import app.download2.DownloadListener;

import app.net.NetworkClient;

import strategy.CharStrategies;
import strategy.ScrollDirection;

import app.pay2.GooglePayManager;

import app.util2.AppLog;
import app.util2.DataCacheUtil;

@SuppressLint("NewApi")
public class TestActivity extends BaseFragmentActivity implements View.OnClickListener, Animation.AnimationListener, View.OnTouchListener, DownloadListener
{
	private TextView resultTextView=null;
	private GooglePayManager activityResultHandler=null;
	private FrameLayout rootLayout=null;
	private View slideView=null;
	private TextView statusTextView=null;


	/**
	 * Held for network calls but not assigned here.
	 */
	private NetworkClient helper=null;
	private FamilyApi familyApi=null;
	private int counter=0;
	private int step=1;
	private SendGiftDialog holder=null;


	private ImageView leftImage=null;
	private ImageView rightImage=null;
	private ImageView centerImage=null;
	private FrameLayout container=null;
	private ListView listView=null;

	/**
	 * Kept as given; nothing here reads it.
	 */
	String code="1321";

	/**
	 * Main-thread handler. For message code 1 it shows the current counter in tv_test and then
	 * increments it, so the first such message shows 0. It shares counter with scrollHandler.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg)
		{
			// Any other message code only reaches the default handling.
			if (msg.what==1)
			{
				TextView textView=(TextView)findViewById(R.id.tv_test);
				textView.setText(""+(counter++));
			}
						
			super.handleMessage(msg);
		}
	};


	private boolean scrolling=false;

	@Override
	public void onDownloadFailed(String arg0, int arg1)
	{

	}

	@Override
	public void onDownloadStart(String url, int arg1)
	{

	}
	private boolean toggleState=false;

	private Animation slideInAnim=null;
	private Animation slideOutAnim=null;

	private final int[] slideAnimIds={R.anim.anim_slide_left_in, R.anim.anim_slide_right_out};

	/**
	 * Self-rescheduling loop. Each message flips toggleState, advances counter, and posts another
	 * message 5000 ms later whose code is the new counter, so once started it repeats every five
	 * seconds.
	 */
	private Handler scrollHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg)
		{
			ImageView iv=new ImageView(getApplicationContext());

			toggleState=!toggleState;
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			counter++;
			// counter wraps to 0 when it reaches 15, e.g. 14 becomes 15 and then 0, so message
			// codes stay in 0..14.
			if (counter==15)
			{
				counter-=15;
			}
			scrollHandler.sendEmptyMessageDelayed(counter, 5000);
		}
	};


	/**
	 * Y position of the last ACTION_DOWN. onTouch measures drag distance from it.
	 */
	private int touchStartY=0;


	/**
	 * Next value for the rolling counter. It starts at 200 and drops by 11 after each run.
	 */
	private int rollingValue=200;
	/**
	 * Set after the first startRollingAnimation so one-time setup is not repeated.
	 */
	private boolean rollingConfigured=false;

	
	private Animation fadeInAnim=null;
	private Animation fadeOutAnim=null;

	@Override
	public void onAnimationEnd(Animation animation)
	{

	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}



	private ImageView scaledImage=null;
	private int pendingCount=0;
	private int pageNumber=1;


	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void startRollingAnimation() {
		RollingTextView tv = findViewById(R.id.testRollingTxtView);
		tv.setAnimationDuration(2000L);
		tv.setCharStrategy(CharStrategies.forDirection(ScrollDirection.SCROLL_DOWN));
		// The char order and end listener are added only once, so repeated clicks do not stack
		// extra listeners on the view.
		if (!rollingConfigured)
		{
			tv.addCharOrder("0123456789");
			tv.addAnimatorListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
				}
			});
			rollingConfigured=true;
		}
		tv.setAnimationInterpolator(new AccelerateDecelerateInterpolator());
		tv.setLetterSpacingExtra(10);

		try
		{
			// Pads to four digits, so 200 shows as "0200" and the next click shows "0189". Passing
			// true animates the change.
			tv.setText(String.format("%04d", rollingValue), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Decremented after display, so each click rolls to a value 11 lower than the last.
		rollingValue-=11;
	}

	private void showUpDownList() {
		UpDownTextView t = findViewById(R.id.testRollingTxtView_001);

		// Stops any running scroll before the list is replaced, so a second click restarts
		// cleanly.
		t.stopAutoScroll();


		ArrayList<String> data = new ArrayList<>();
		data.add("9");
		data.add("8");
		data.add("7");
		data.add("6");
		data.add("5");
		data.add("4");
		t.setTextDirection(1);


		// Six descending digits from 9 to 4 become the items that scroll.
		t.setTextList(data);
		t.startAutoScroll();
	}

	private void sendCustomNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		//使用兼容版本
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// Built with the compat builder. It auto-cancels on tap, is not ongoing, and plays a sound
		// URI built from the app package name and a numeric resource id.
		builder.setContentTitle("测试标题").setContentText("测试内容").setContentIntent(createPendingIntent(16))
				.setTicker("测试通知来啦").setWhen(System.currentTimeMillis()).setPriority(128).setAutoCancel(true)
				.setOngoing(false).setSmallIcon(R.drawable.notification_small_icon).setSound(Uri
				.parse("android.resource://" + HeroApplication.getInstance().getPackageName() + "/2131820585"));
		Notification notify = builder.build();
		// Reposting under the same id replaces the earlier notification instead of adding another.
		nm.notify(12234433, notify);

	}

	private void sendBasicNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		// Request code 0 with no flags; the intent opens MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		// getNotification() builds the notification from the platform builder here, and
		// auto-cancel is then set by flag.
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.notification_small_icon)
				.setTicker("TickerText:您有新短消息，请注意查收！").setContentTitle("Notification Title")
				.setContentText("This is the notification message").setContentIntent(pendingIntent).
						setNumber(1).getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Id 1 is also used by sendBuilderNotification, so each of the two replaces the other's
		// notification.
		nm.notify(1, notification);
	}

	private void sendBuilderNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notification_small_icon);
		builder.setTicker("TickerText:您有新短消息，请注意查收！");
		builder.setContentTitle("Notification Title");
		builder.setContentText("This is the notification message");
		builder.setWhen(System.currentTimeMillis());
		builder.setNumber(1);
		builder.setAutoCancel(true); //点击之后用后移除通知
		// Uses the default sound, vibration and light together.
		builder.setDefaults(Notification.DEFAULT_ALL); //设置默认的提示音、震动和闪灯
		Notification notification = builder.build();

		nm.notify(1, notification);
	}

	/**
	 * Despite the name, it logs a download-over message and then moves the temporary video file in
	 * the data cache onto its final name.
	 */
	@Override
	public void onSongRemoved(String arg0) {

		AppLog.getInstance().logDebug("----------------downloadover");
		
		DataCacheUtil dataCacheUtil=DataCacheUtil.INSTANCE;
		// Both names are resolved through the same cache so the move stays inside one directory
		// tree.
		String path_1=dataCacheUtil.resolvePath("game.mp4.tempvideo");
		String path_2=dataCacheUtil.resolvePath("game.mp4");
		
		
		
		
		dataCacheUtil.moveFile(path_1,path_2);
		
		
	}

	@Override
	public void onDownloadProgress(String arg0, int arg1)
	{
	}

	@Override
	public void onSongStateChanged(String arg0, int pos)
	{
		AppLog.getInstance().logDebug("---------------下载进度 pos="+pos);
	}

	@Override
	public void onSongUpdated(String arg0, int arg1)
	{
	}

	@Override
	public void onDownloadComplete(String arg0, int arg1)
	{
	}

	@Override
	public void onDownloadCancel(String arg0)
	{
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The pay manager gets the result only when one is held; otherwise the result stops at the
		// superclass.
		if (activityResultHandler != null) {
			activityResultHandler.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Wraps an empty intent under request code 1 with the caller's flags. sendCustomNotification
	 * uses it as a tap action.
	 */
	public PendingIntent createPendingIntent(int flag) {
		PendingIntent startMainPi = PendingIntent.getActivity(this, 1, new Intent(), flag);
		return startMainPi;
	}

	@Override
	public void onClick(View view) {
		// Each id maps to one demo method; clicks from any other view are ignored.
		int i = view.getId();
		if (i == R.id.textxcd) {
			handleTextClick();
		} else if (i == R.id.test6View) {
			sendBuilderNotification();
		} else if (i == R.id.test5View) {
			sendBasicNotification();
		} else if (i == R.id.test4View) {
			sendCustomNotification();
		} else if (i == R.id.test3View) {
			handleTest3Click();
		} else if (i == R.id.test2View) {
			showUpDownList();
		} else if (i == R.id.test1View) {
			startRollingAnimation();
		}
	}

	private void handleTextClick() {
	}
	
	private void handleTest3Click() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test_layout);
		resultTextView = findViewById(R.id.resTextView);
		findViewById(R.id.test1View).setOnClickListener(this);
		findViewById(R.id.test2View).setOnClickListener(this);
		findViewById(R.id.test3View).setOnClickListener(this);
		findViewById(R.id.test4View).setOnClickListener(this);
		findViewById(R.id.test5View).setOnClickListener(this);
		findViewById(R.id.test6View).setOnClickListener(this);
		findViewById(R.id.textxcd).setOnClickListener(this);
	}

	Handler idleHandler=new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
		}
	};


	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		int id=view.getId();

		// Only touches on the view with id test are handled; others go straight to the return.
		if (id==R.id.test)
		{
			AppLog.getInstance().logDebug("***********x:"+event.getX()+",y:"+event.getY());
			int action=event.getAction();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:{
					AppLog.getInstance().logDebug("***************down");
					// Records where the drag began so ACTION_MOVE can measure offset from it.
					touchStartY=(int)event.getY();
					break;
				}

				case MotionEvent.ACTION_UP:
				{
					AppLog.getInstance().logDebug("***************up");
					resetTouchOffset();
					break;
				}

				case MotionEvent.ACTION_MOVE:
				{
					AppLog.getInstance().logDebug("***************move");
					// Vertical drag distance from the press point. Starting at y 100 and moving to
					// 160 gives d 60 and a top padding of 20; dragging upward gives a negative
					// padding.
					int d=(int)event.getY()-touchStartY;
					AppLog.getInstance().logDebug("*********************d:"+d);
					slideView.setPadding(0,d/3,0,0);
					break;
				}
			}
		}

		// Returns the activity's own touch-event result, so whether the event counts as consumed
		// is decided there.
		return super.onTouchEvent(event);
	}

	private void resetTouchOffset()
	{
	}

}
