/*
 * Draws a horizontal progress image for elapsed live-challenge time, followed by the elapsed
 * seconds built from digit and "s" bitmaps. The view is always as wide as the screen and as tall
 * as the progress background. The filled width is the fraction currentTime / total time, capped at
 * the total, which comes from LiveRoomManager's duration or defaults to 180 seconds. setTime only
 * accepts a value while the view is live and LiveRoomManager's connectState is positive.
 * startAnimation makes the number pulse larger and back over the next several draws.
 * createAddNumBitmap builds a "+N s" image for other callers to use.
 */
package com.app.hero.ui.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.live2.LiveRoomManager;
import app.util2.AppUtils;
import app.util2.ImageUtils;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

public class LiveChallengeTimeView extends View{

	private Paint paint = null;

	private final int defaultTotalTime = 180;//默认总时间在180秒
	private int totalTime = 0;//总时间
	private int currentTime = 0;//当前时间

	private Bitmap[] digitBitmaps = null;
	private Bitmap addBitmap = null;
	private Bitmap progressBitmap = null;
	private Bitmap progressBgBitmap = null;
	private Bitmap secondBitmap = null;
	private boolean onLive = false;
	
	private boolean animating = false;
	private boolean scalingUp = true;
	private float acclerateDelta = 0.06f;
	/**
	 * 1 + 0.06 × 3 = 1.18, so the pulse grows for about three draws and shrinks for about three
	 * more.
	 */
	private float scaleMax = 1 + acclerateDelta * 3;
	private float scaleMin = 1.0f;
	private float animScale = scaleMin;
	
	private int digitWidth = 0;
	private int digitHeight = 0;

	private int progressOffsetX = 0;
	private int progressBgHeight=0;
	private int addWidth=0;

	private Rect progressSrcRect = null;
	private Rect progressDstRect = null;
	private int viewHeight=0;

	public LiveChallengeTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever the parent measured with screen width × progress background height.
		this.setMeasuredDimension(getViewWidth(), getViewHeight());
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		loadBitmaps();
	}
	private void loadBitmaps(){
		progressBitmap=ImageUtils.decodeResourceScaled(R.drawable.time_pro);
		progressBgBitmap=ImageUtils.decodeResourceScaled(R.drawable.time_pro_bg);
		secondBitmap=ImageUtils.decodeResourceScaled(R.drawable.live_time_s);
		// The number starts 5 dp to the right of the progress background.
		progressOffsetX=progressBgBitmap.getWidth()+AppUtils.dpToPxWithContext(getContext(), 5.0F);
		progressBgHeight=progressBgBitmap.getHeight();
		viewHeight=progressBgHeight*1;

		addBitmap=ImageUtils.decodeResourceScaled(R.drawable.live_time_add);
		addWidth=addBitmap.getWidth();
		digitBitmaps = new Bitmap[10];
		digitBitmaps[0] = ImageUtils.decodeResourceScaled(R.drawable.live_time_0);
		digitBitmaps[1] = ImageUtils.decodeResourceScaled(R.drawable.live_time_1);
		digitBitmaps[2] = ImageUtils.decodeResourceScaled(R.drawable.live_time_2);
		digitBitmaps[3] = ImageUtils.decodeResourceScaled(R.drawable.live_time_3);
		digitBitmaps[4] = ImageUtils.decodeResourceScaled(R.drawable.live_time_4);
		digitBitmaps[5] = ImageUtils.decodeResourceScaled(R.drawable.live_time_5);
		digitBitmaps[6] = ImageUtils.decodeResourceScaled(R.drawable.live_time_6);
		digitBitmaps[7] = ImageUtils.decodeResourceScaled(R.drawable.live_time_7);
		digitBitmaps[8] = ImageUtils.decodeResourceScaled(R.drawable.live_time_8);
		digitBitmaps[9] = ImageUtils.decodeResourceScaled(R.drawable.live_time_9);

		// Every digit is laid out with the size of the '0' glyph, so all digit images are expected
		// to share its dimensions.
		digitWidth = digitBitmaps[0].getWidth();
		digitHeight=digitBitmaps[0].getHeight();
	}
	
	public void setOnLiveState(boolean onLiveState) {
		onLive = onLiveState;
		// Leaving live zeroes the time and requests a redraw through postInvalidate, which can be
		// called from a non-UI thread.
		if(!onLive){//如果不在直播了，则时间清零
			currentTime = 0;
			this.postInvalidate();
		}
		
	}
	public void setTime(int time) {
		double challengeStatus= LiveRoomManager.getInstance()
				.connectState;

		// Only stores the value; nothing here asks for a redraw.
		if (onLive && challengeStatus>0){
			currentTime = time;
		}
	}

	private int getViewHeight() {
		return viewHeight;
	}

	private int getViewWidth(){
		return ScreenAdapter.screenWidth;
	}

	public void reset(){
		currentTime=0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawProgress(canvas);

		drawNumbers(canvas);
	}

	private void drawNumbers(Canvas canvas){
		Bitmap bitmap= getNumBmp();
		// The scale advances once per onDraw, so the pulse plays only as fast as the view is
		// redrawn. Each animated frame draws a new scaled copy of the number.
		if(animating){
			if(scalingUp){
				animScale += acclerateDelta;
				if(animScale >= scaleMax){
					scalingUp = false;
				}
			} else {
				animScale -= acclerateDelta;
				if(animScale <= scaleMin) {
					animScale = scaleMin;
					animating = false;
				}
			}
			bitmap=Bitmap.createScaledBitmap(bitmap
					, (int)(bitmap.getWidth()*animScale)
					, (int)(bitmap.getHeight()*animScale),true);
		}
		canvas.drawBitmap(bitmap,progressOffsetX
				,(viewHeight -bitmap.getHeight())/2,paint);
	}

	private void drawProgress(Canvas canvas){
		canvas.drawBitmap(progressBgBitmap
				,0,(viewHeight -progressBgHeight)/2,paint);
		canvas.drawBitmap(progressBitmap,getCurrProRect()
				,getCurrProDstRect(),paint);
	}

	private int getCurrPorRectRight(){
		// Example: a 200 px bar at 45 s of 180 gives 200×45/180 = 50; 300 s is capped to 180,
		// giving the full 200. With a 100 px bar at 1 s, 100/180 rounds to 0 and is forced to 1 so
		// any non-zero time shows some fill.
		int right
				= progressBitmap.getWidth()
				*(currentTime>getTotalTime()?getTotalTime():currentTime)
				/getTotalTime();
		if(right==0&&currentTime!=0){
			right=1;
		}
		return right;
	}

	private Rect getCurrProDstRect(){
		if(progressDstRect==null){
			progressDstRect=new Rect();
		}
		// The destination rectangle uses the uncorrected width, without the minimum of 1 applied
		// to the source.
		progressDstRect.set(0,(viewHeight -progressBgHeight)/2
				,progressBitmap.getWidth()
						*(currentTime>getTotalTime()?getTotalTime():currentTime)
						/getTotalTime()
				,progressBgHeight+(viewHeight -progressBgHeight)/2);
		return progressDstRect;
	}

	private Rect getCurrProRect(){
		if(progressSrcRect==null){
			progressSrcRect=new Rect();
		}
		progressSrcRect.set(0,0,getCurrPorRectRight(),progressBgHeight);
		return progressSrcRect;
	}

	private Bitmap getNumBmp(){

		String s = String.valueOf(currentTime);
		int length = s.length();
		int[] digit = new int[length];
		Bitmap result = Bitmap.createBitmap(digitWidth*length
				+secondBitmap.getWidth(),viewHeight,Bitmap.Config.ARGB_8888);
		Canvas va = new Canvas(result);
		for (int i = 0; i < length; i++) {
			// Subtracting 48 (the code of '0') turns each character into an index into
			// digitBitmaps.
			digit[i] = s.charAt(i) - 48;
			// Each digit is shifted left by 1 px per position so the glyphs overlap slightly.
			// Example: with 20 px digits, 125 places its digits at x 0, 19 and 38, and the "s"
			// glyph at 57.
			va.drawBitmap(digitBitmaps[digit[i]]
					,digitWidth * i - i * 1
					,(viewHeight - digitHeight)/2,paint);
		}
		va.drawBitmap(secondBitmap
				,digitWidth*length-length*1
				,(viewHeight-digitHeight)/2,paint);
		return result;
	}

	private int getTotalTime() {
		// The duration is read once and cached while non-zero; a zero duration is read again on
		// each call, and a zero or negative one falls back to 180.
		if(this.totalTime == 0) {
			this.totalTime = (int) LiveRoomManager.getInstance()
					.getDuration();
		}
		if(this.totalTime > 0) {
			return this.totalTime;
		}
		return defaultTotalTime;
	}

	public Bitmap createAddNumBitmap(int number){
		String s = String.valueOf(number);
		int length = s.length();
		int[] digit = new int[length];
		// Same layout as getNumBmp, with the "+" glyph in front and every digit and the "s" glyph
		// shifted 1 px further left.
		Bitmap result = Bitmap.createBitmap(addWidth+digitWidth*length
				+secondBitmap.getWidth(),digitHeight
				,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(addBitmap,0,0,paint);
		for (int i = 0; i < length; i++) {
			digit[i] = s.charAt(i) - 48;
			canvas.drawBitmap(digitBitmaps[digit[i]]
					,addWidth+digitWidth * i - i * 1-1
					,0,paint);
		}
		canvas.drawBitmap(secondBitmap
				, addWidth+digitWidth*length-length*1-1
				, 0, paint);
		return result;
	}

	public void startAnimation() {
		// A pulse already playing is not restarted.
		if(animating){
			return;
		}
		animating = true;
		scalingUp = true;
	}

	public int getAnimationWidth(){
		// The number's x offset plus half the number image's width, minus the width of the "+"
		// glyph.
		return progressOffsetX+(digitWidth*String.valueOf(currentTime).length()
				+secondBitmap.getWidth())/2-addWidth;
	}

	public int getAnimationHeight(){
		return (viewHeight -progressBgHeight)/2;
	}

}
