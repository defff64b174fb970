/*
 * Plays a car entrance on a background ticker: the car slides in from the right and slows, pauses
 * near the centre while a 19-frame overlay sequence plays, drifts right, then speeds off to the
 * left. load supplies the car frames and placement, start launches the ticker thread, advance
 * updates the state there, and the UI-thread handler redraws and finally calls the CloseListener.
 */
package animation.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util2.AppUtils;
import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;
import app.util2.TextUtil;

public class MiniLightView extends AnimationView
{
	private final String prefix = "mini_light";//座驾环绕的动画
	private final int firstSize = 1, secondSize = 2;//示例空闲、与示例躺倒的序列个数
	private final float scale = 0.8f;//缩放比例
	private boolean running = false;
    private CloseListener listener;//播放完毕时的回调接口
    private int frameCount = 0;//总序列数
    private int tick = 0;//计数
	private int frameIndex = 0;//示例躺倒的索引
	private float speed = CarRoundView.INITIAL_SPEED;//初始速度
    private float posX = 0, posY = 0;//动画控件的坐标
	private int baseY = 0;//y坐标
	private int state = 1;/*1表示入场播放小示例的阶段；
			2表示入场播放小示例躺倒的阶段；3表示入场示例躺倒之后飞入屏幕的阶段；4表示环绕飞出的阶段*/
	private int width = 0, height = 0, frameWidth = 0, frameHeight = 0;//座驾序列的宽高、小示例的宽高
	private int centerX = 0, startX = 0;//居中时的坐标
	private long lastTime = 0;//上一次事件的系统时间
    private ArrayList<Bitmap> bitmaps = null;//车的bitmap数组
    private Bitmap[] frames = null;//小示例bitmap数组
    private Paint paint = null;//bitmap画笔
    private Matrix matrix = null;//图形矩阵，改变位置与比例
	private Handler handler = null, uiHandler;//ui线程更新示例图
	private int phase = 0;
	/**
	 * Loads the 19 overlay frames from drawable resources into the shared BitmapCache and records
	 * the size of the first non-null frame; after an exception the remaining frames stay null, and
	 * onDraw skips null frames.
	 */
	private void initFrames() {
		try{
			paint = new Paint();//创建画笔
			paint.setAntiAlias(true);//抗锯齿
			matrix = new Matrix();//创建矩阵
			//读取小示例图片
			frames = new Bitmap[19];
			for(int i = 0; i < frames.length; ++i) {
				frames[i] = BitmapCache.getInstance().getBitmap2("car_res_"+prefix + i);
				int drawId = AppUtils.getResourceId(i<9?TextUtil.concat(prefix+"0", Integer.valueOf(i+1)):TextUtil.concat(prefix, Integer.valueOf(i+1)),"drawable");
				frames[i] = ImageUtils.loadDensityScaledResource(drawId);
				BitmapCache.getInstance().putBitmap("car_res_"+prefix + i, frames[i]);
				if(frameWidth == 0 && frames[i] != null){//获取小示例的宽高
					frameWidth = frames[i].getWidth();
					frameHeight = frames[i].getHeight();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs before load sets baseY and height, so these positions are provisional; startTicker
		// resets them with the loaded values.
		resetState();
	}

	/**
	 * Rewinds to state 1 with the car just past the right edge and its bottom on baseY, since posY
	 * is baseY minus the car height.
	 */
	private void resetState(){
		//初始化参数
        tick = 0;
        frameIndex = 0;
        centerX = (ScreenAdapter.screenWidth)/2;
        startX = baseY - height/2;
        posX = ScreenAdapter.screenWidth;
        posY = baseY - height;
        state = 1;
        speed = CarRoundView.INITIAL_SPEED;
    }
	
	/**
	 * The running flag prevents a second ticker chain. The handler thread is created on a start
	 * that finds none, since stopTicker quits it.
	 */
	private void startTicker(){
		if(running) {
            return;
        }
        running = true;
        resetState();//重置状态
		if(handler == null){
			final HandlerThread handlerThread = new HandlerThread("myThread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
		handler.removeCallbacks(ticker);//删除回调
		handler.post(ticker);//推送至消息队列
	}

    /**
     * Runs on the handler thread: requests a redraw, advances one step, and reposts itself after
     * 1000 / 33 = 30 ms by integer division; once running is false the chain ends.
     */
    private Runnable ticker = new Runnable(){
        public void run(){
            if(! running) {
                return;
            }
            //持续调用onDraw方法，重绘view
            if(uiHandler != null) {
                uiHandler.sendEmptyMessage(1);
            }
            advance();//持续执行动画
            if(handler != null && ticker!=null) {
                handler.postDelayed(ticker, 1000 / 33);//每秒播放33帧
            }
        }
    };
	
	private void stopTicker(){
		running = false;
		if(handler != null){
			handler.removeCallbacks(ticker);
			handler.getLooper().quit();
			handler = null;
		}
	}
	
	// 播放一帧逻辑
	private void advance(){
		// State 1 slides left and slows, 2 steps the overlay frames, 3 drifts right at a third of
		// the speed, 4 flies left and accelerates; the exit check below runs in every state.
		tick++;
		switch (state) {
			case 1:
                posX -= speed;//横坐标改变
				speed -= CarRoundView.decelerationDp;//速度改变
				if(speed <= CarRoundView.INITIAL_SPEED/2)
					speed = CarRoundView.INITIAL_SPEED/2;//做最低运行速度限制
				// Stops once the car reaches its centred x; the matrix places the 0.8-scaled
				// overlay only once, relative to the car's centre and bottom, because the car does
				// not move in state 2.
				if(posX <= (ScreenAdapter.screenWidth-width)/2){//示例开始躺倒
					matrix.reset();//重置矩阵
					matrix.preTranslate(//预置平移
							posX + width/2 - frameWidth*scale/2 + frameWidth*scale/12, posY + height - frameHeight*scale + frameHeight*scale/7);
					matrix.preScale(scale, scale);
					state = 2;//下一阶段
				}
				break;
			case 2://播放示例躺倒动画
				// Steps only after more than 50 ms, so indices 0 to 18 take 18 steps, at least 17
				// of them a full interval apart, over 0.85 s.
				if(System.currentTimeMillis() - lastTime > 50) {
					lastTime = System.currentTimeMillis();
					if(frameIndex + 1 >= frames.length) {//示例躺倒结束
						frameIndex = frames.length - 1;//最后一张图
						state = 3;//下一阶段
					} else {
						frameIndex ++;
					}
				}
				break;
			case 3:
				posX += speed/3;//将座驾飞入屏幕
				if(posX >= ScreenAdapter.screenWidth/2 + width/10)//飞入部分屏幕
					state = 4;//下一阶段
				break;
			case 4:
				posX -= speed;//座驾飞出屏幕
				speed += CarRoundView.accelerationDp;//加速
				break;
		}
		// Ends a width and a half past the left edge, e.g. width 200 ends below posX -300; message
		// 2 then reaches the listener on the UI thread.
		if(posX < -width - width/2) {//飞出屏幕后，播放结束
            running = false;
			uiHandler.sendEmptyMessage(2);//通知播放结束
		}
	}
	
	/**
	 * uiHandler uses the constructing thread's looper, so redraws and the close callback run
	 * there, not on the ticker thread.
	 */
	public MiniLightView(Context context,int top) {
		super(context);
        uiHandler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        postInvalidate();//不在ui线程时，通过该方法重绘
                        break;
                    case 2:
                        if(listener != null) {
                            listener.onClosed(MiniLightView.this);
                        }
                }
                return false;
            }
        }).get());
		initFrames();
	}

	@Override
	public void load(ArrayList<String> tags, int py, int height) {
		if(tags==null || tags.size()==0) {
			return ;
		}
		// Takes each tag's car frame from BitmapCache by image path and loads misses from disk;
		// one unloadable frame leaves bitmaps null, so isPlaying reports false.
		bitmaps = new ArrayList<>();
        for (int i=0; i<tags.size(); ++i){
            bitmaps.add(BitmapCache.getInstance().getBitmap2(DataCacheUtil.INSTANCE.getCarImagesPath(tags.get(i))));
        }
        for (int i=0; i<tags.size(); ++i){
            if (bitmaps.get(i)==null) {
                Bitmap bitmap = ImageUtils.loadScaledPath(
                        DataCacheUtil.INSTANCE.getCarImagesPath(tags.get(i)));
                if(bitmap==null) {
                    bitmaps = null;
                    return ;
                }
                bitmaps.set(i, bitmap);
                BitmapCache.getInstance().putBitmap(DataCacheUtil.INSTANCE.getCarImagesPath(tags.get(i)), bitmap);
            }
        }
        if (bitmaps!=null&&bitmaps.size()>0){
            width = bitmaps.get(0).getWidth();
            this.height = bitmaps.get(0).getHeight();
            this.frameCount = bitmaps.size();
        }
        // With a band height the car is centred in the band from py: py 100, car height 80 and
        // height 120 give baseY 200, so the car spans 120 to 200.
        if (height == 0) {
        	baseY = py;
        } else {
            baseY = py + (this.height + height)/2;
        }
	}

	// 开始播放
	@Override
	public void start() {
        if (frameCount <= 0) {
			return ;
		}
		startTicker();
	}

	@Override//重写onDraw()作绘制操作
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        if (canvas == null){
            return ;
        }
		// State 2 draws the overlay, then the first car frame over it; other states cycle car
		// frames by tick, state 3 at half rate: frameCount 4 and tick 10 show frame 1 in state 3,
		// else frame 2.
		switch (state) {
			case 2:
				if(frames!=null && frameIndex<frames.length && frames[frameIndex]!=null){
					if (bitmaps!=null && bitmaps.get(0) != null) {
						canvas.drawBitmap(frames[frameIndex], matrix, paint);
						canvas.drawBitmap(bitmaps.get(0), posX, posY, paint);//绘制座驾
					}
				}
				break;
			default: //播放座驾动画
				if(bitmaps!=null && bitmaps.get(tick % frameCount)!=null){
					if (state == 3){
						canvas.drawBitmap(bitmaps.get(tick / 2 % frameCount), posX, posY, paint);
					}else{
						canvas.drawBitmap(bitmaps.get(tick % frameCount), posX, posY, paint);
					}
				}
                break;
		}
	}

	@Override
	public boolean isPlaying() {
		return bitmaps == null || bitmaps.size()<=0 ? false : true;
	}

	@Override
	public void stop() {
		stopTicker();
	}

    @Override
	public void setListener(CloseListener listener) {
		this.listener = listener;
	}
}
