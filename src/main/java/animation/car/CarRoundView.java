/*
 * Animates a car that drives in from the right edge, stops at the centre under a pulsing round
 * light with two streams of particles, backs up to the right and then speeds off the left edge.
 * load() reads the frame bitmaps and sets frame sizes and baseY; start() does nothing until load()
 * has set frameCount. A worker HandlerThread runs updateRunnable about every 30ms; it advances the
 * state in update() and sends message 1 so the UI handler calls postInvalidate(), and onDraw()
 * renders from animPhase. The worker thread and drawing share matrix under synchronized blocks,
 * and lock guards workHandler between the repost and stopAnimation().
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

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.util2.BitmapCache;
import app.util2.DataCacheUtil;
import app.util2.ImageUtils;

public class CarRoundView extends AnimationView {
    private final String bitmapKeyPrefix = "car_round_";
    private final int lightParticleType = 1;
    private final int yellowParticleType = 2;
    private final int lightParticleCount = 20;
    private final int yellowParticleCount = 10;
    /**
     * Used only in load(): the round bitmap is scaled so its width becomes about frameWidth / 0.6.
     */
    private final float roundScaleRatio = 0.6f;//light图片缩放到车座位的缩放比例

    private CloseListener listener;


    // 帧图列表为空（还没加载完成）
    private ArrayList<Bitmap> frameBitmaps = null;
    // 呼吸灯
    private Bitmap roundBitmap = null;
    private Bitmap lightBitmap = null;
    private Bitmap yellowBitmap = null;

    private float maxScale = 0.8F; //呼吸灯最大缩放比例
    private float minScale = 0.5F; //呼吸灯最小缩放比例
    private final int cycleStep = 1;
    private final int extraCount = 2;
    private final float scaleStep = 0.04F; //每次缩放的比例

    private final int lightRespawnCount = 2;      //重生数量
    private final int yellowRespawnCount = 1;      //重生数量
    private int pulseDirection = 2; //1:缩小，2:放大
    private float currentScale = 0.5F;  //当前缩放比例
    private boolean running = false;
    private int frameCount = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int roundWidth = 0;
    private int roundHeight = 0;
    private int pulseCount = 0; //脉动缩放多少次了
    private int tickCount = 0;
    private int centerX = 0;
    private int lightY = 0; //脉动中心y坐标

    /**
     * Pixels per tick, scaled by the screen factor and truncated to int; with a factor of 2 it is
     * 60.
     */
    public static final int INITIAL_SPEED = (int) (30 * ScreenAdapter.getScale());
    private float speed = INITIAL_SPEED;
    public static final float accelerationDp = (5 * ScreenAdapter.getScale());
    public static final float decelerationDp = (1 * ScreenAdapter.getScale());

    // 动画过程中，车x坐标
    private float posX = 0;
    // 动画过程中，车y坐标
    private float posY = 0;
    /**
     * Assigned only in load(), so resetState() gives correct positions only after load() has run.
     */
    private int baseY = 0;

    /**
     * 动画阶段
     * 1:匀减速阶段（从右侧停在屏幕中间）
     * 2:停顿阶段
     * 3:起步阶段（先向右后退一段）
     * 4:匀加速阶段(车完全离开屏幕)
     */
    private int animPhase = 1;

    private Paint paint = null;
    private Matrix matrix = null;
    // 后台刷新线程的handler
    private Handler workHandler = null;
    private ArrayList<Sprite> lightParticles = null;
    private ArrayList<Sprite> yellowParticles = null;
    /**
     * Held around the repost in updateRunnable and around clearing workHandler in stopAnimation(),
     * so a tick can never repost onto a handler whose looper is being quit.
     */
    private Lock lock = new ReentrantLock();

    // 每30ms更新一次状态并通知重绘
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // stopAnimation() and the end of update() clear running, so the next scheduled run
            // returns here without reposting and the loop ends.
            if (!running) {
                return;
            }
            // update() runs on the worker thread; drawing is only requested through uiHandler,
            // never done here.
            update();
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(1);
            }
            lock.lock();
            // The delay counts from the end of this tick's work, so the real period is 30ms plus
            // the time update() takes.
            if (workHandler != null && updateRunnable != null) {
                workHandler.postDelayed(updateRunnable, 30L);
            }
            lock.unlock();
        }
    };

    /**
     * Advances one tick of the four-phase state machine; posX and posY are the car's top-left
     * corner in pixels.
     */
    private void update() {
        tickCount++;
        if (animPhase == 1) {
            // The move uses the speed from before this tick's deceleration, so with INITIAL_SPEED
            // 30 and deceleration 1 the steps are 30, 29, 28 ... down to 15.
            posX -= speed;
            //减速阶段，每次移动时减小每次位移量
            speed -= decelerationDp;
            // Floors the speed at half the start speed, so the car keeps moving until it reaches
            // the centre line.
            if (speed <= INITIAL_SPEED / 2) {
                speed = INITIAL_SPEED / 2;
            }

            //位移到了界限，进入下一个阶段
            if (posX <= (ScreenAdapter.screenWidth - frameWidth) / 2) {
                // The car stops once its left edge is at or past the centred position (screenWidth
                // - frameWidth) / 2; posX is not snapped, so it may overshoot by up to one step.
                animPhase = 2;
                currentScale = minScale;
                /**进入2阶段，初始化大小和位置*/
                synchronized (matrix) {
                    // preScale after preTranslate means the bitmap is scaled first and then moved,
                    // so the translation places the scaled image's top-left corner: horizontally
                    // centred on the car, vertically centred on lightY + frameHeight / 4, which is
                    // baseY - frameHeight / 4.
                    matrix.reset();
                    //对左上角坐标进行变换
                    matrix.preTranslate(posX + (frameWidth / 2) - roundWidth * currentScale / 2f, lightY - currentScale * roundHeight / 2f + (frameHeight / 4));
                    matrix.preScale(currentScale, currentScale);
                }
                /**创建粒子*/
                createParticles();
            }
        } else if (animPhase == 2) {
            // Removal runs from the end so that removing index i does not shift the entries still
            // to be visited.
            if (lightParticles != null && !lightParticles.isEmpty()) {
                //倒序删除
                for (int i = lightParticles.size() - 1; i >= 0; --i) {
                    lightParticles.get(i).update();
                    if (!lightParticles.get(i).isActive()) {
                        lightParticles.remove(i);
                    }
                }
                //将取走的再补上
                for (int i = 0; i < lightRespawnCount; i++) {
                    // A fixed number is added each tick, 2 light and 1 yellow, whatever the number
                    // of particles removed above.
                    lightParticles.add(this.getLightParticle());
                }
            }

            if (yellowParticles != null && yellowParticles.size() > 0) {
                //倒序删除
                for (int i = yellowParticles.size() - 1; i >= 0; --i) {
                    yellowParticles.get(i).update();
                    if (!yellowParticles.get(i).isActive()) {
                        yellowParticles.remove(i);
                    }
                }
                //将取走的再补上
                for (int i = 0; i < yellowRespawnCount; i++) {
                    yellowParticles.add(this.getYellowParticle());
                }
            }

            /**呼吸缩放效果*/
            //当前是缩小
            if (pulseDirection == 1) {
                currentScale -= scaleStep;
                //缩到了最小域，则放大
                if (currentScale <= minScale) {
                    currentScale = minScale;
                    pulseDirection = 2;
                    pulseCount++;
                }
            }
            //当前是放大
            else {
                currentScale += scaleStep;
                //变大到最大域，则缩小
                if (currentScale >= maxScale) {
                    currentScale = maxScale;
                    pulseDirection = 1;
                    pulseCount++;
                }
            }
            synchronized (matrix) {
                //重置矩阵
                matrix.reset();
                //变换点坐标（注意变换后，matrix的坐标也变换了）
                matrix.preTranslate(posX + (frameWidth / 2) - roundWidth * currentScale / 2f, lightY - currentScale * roundHeight / 2f + (frameHeight / 4));
                //前乘，执行Bitmap变换（注意变换后，matrix的坐标也变换了）
                matrix.preScale(currentScale, currentScale);
            }
            // From 0.5, growth takes 8 steps (0.78 is still under 0.8, then 0.82 clamps to 0.8),
            // and shrinking back also takes 8; six reversals are 48 ticks, about 1.4 seconds at
            // 30ms.
            if (pulseCount >= 6) {
                /**进入3阶段*/
                animPhase = 3;
            }

        } else if (animPhase == 3) {
            // Backs up at a third of the speed left over from phase 1; with speed 15 that is 5 px
            // per tick.
            posX += speed / 3.0f;

            /**后退到位则进入4阶段*/
            if (posX >= ScreenAdapter.screenWidth / 2 + (frameWidth / 10)) {
                // From the centred position this is a backward move of frameWidth / 2 + frameWidth
                // / 10, which is 0.6 of the car width.
                animPhase = 4;
            }
        } else if (animPhase == 4) {
            // The step is applied first and then grows by accelerationDp, so the car leaves faster
            // each tick.
            posX -= speed;
            speed += accelerationDp;
        }

        // Checked in every phase: once the car's left edge is more than 1.5 car widths off the
        // left side, the loop stops and message 2 reaches the listener.
        if (posX < -frameWidth - (frameWidth / 2)) {
            running = false;
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * The baseY argument is not stored here; the field takes its value in load().
     */
    public CarRoundView(Context context, int baseY) {
        super(context);

        loadBitmaps();
    }

    /**
     * 发光粒子
     */
    private Sprite getLightParticle() {
        // x spans the car width, y the band from half to five sixths of the car height below posY;
        // vx is 5 to 10, vy -0.7 to 0.8, life frameHeight to 1.5 × frameHeight, and w and h 0.05
        // to 0.13.
        float x = posX + ((float) Math.random() * frameWidth);
        float y = posY + (frameHeight / 2) + ((float) Math.random() * frameHeight / 3);
        float vx = (float) Math.random() * 5 + 5;
        float vy = (float) Math.random() * 1.5f - 0.7f;
        int life = (int) (frameHeight + ((float) Math.random() * frameHeight / 2));
        float w = (float) Math.random() * 0.08f + 0.05f;
        float h = (float) Math.random() * 0.08f + 0.05f;

        return new Sprite(x, y, vx, vy, life, lightParticleType, true, w, h);
    }

    /**
     * 黄色粒子
     */
    private Sprite getYellowParticle() {
        // Same ranges as light particles except w and h, which run from 0.4 to 0.7.
        float x = posX + ((float) Math.random() * frameWidth);
        float y = posY + (frameHeight / 2) + ((float) Math.random() * frameHeight / 3);
        float vx = (float) Math.random() * 5 + 5;
        float vy = (float) Math.random() * 1.5f - 0.7f;
        int life = (int) (frameHeight + ((float) Math.random() * frameHeight / 2));
        float w = (float) Math.random() * 0.3f + 0.4f;
        float h = (float) Math.random() * 0.3f + 0.4f;

        return new Sprite(x, y, vx, vy, life, yellowParticleType, true, w, h);
    }

    private void createParticles() {
        // Called on each entry into phase 2, so new lists replace any particles left from an
        // earlier run.
        lightParticles = new ArrayList<>();
        for (int i = 0; i < lightParticleCount; i++) {
            lightParticles.add(this.getLightParticle());
        }

        yellowParticles = new ArrayList<>();
        for (int i = 0; i < yellowParticleCount; i++) {
            yellowParticles.add(this.getYellowParticle());
        }
    }


    private void loadBitmaps() {
        try {
            paint = new Paint();
            paint.setAntiAlias(true);
            matrix = new Matrix();

            // Each particle bitmap is read from the shared cache first, and loaded from resources
            // and cached only on a miss.
            lightBitmap = BitmapCache.getInstance().getBitmap2("car_res_2131232538");
            yellowBitmap = BitmapCache.getInstance().getBitmap2("car_res_2131232540");
            if (null == lightBitmap) {
                lightBitmap = ImageUtils.loadDensityScaledResource(R.drawable.smart_light);
                BitmapCache.getInstance().putBitmap("car_res_2131232538", lightBitmap);
            }
            if (null == yellowBitmap) {
                yellowBitmap = ImageUtils.loadDensityScaledResource(R.drawable.smart_yellow);
                BitmapCache.getInstance().putBitmap("car_res_2131232540", yellowBitmap);
            }

        } catch (Exception e) {
            // A failure leaves the bitmap null; Sprite.draw then gets null for that image.
            e.printStackTrace();
        }

        // At this point frameHeight and baseY are still 0; startAnimation() calls resetState()
        // again once load() has set them.
        this.resetState();
    }

    private void resetState() {
        tickCount = 0;
        pulseCount = 0;
        currentScale = minScale;
        pulseDirection = 2;
        centerX = ScreenAdapter.screenWidth / 2;
        lightY = baseY - frameHeight / 2;
        // The car starts just off the right edge, and posY puts its bottom edge on baseY.
        posX = ScreenAdapter.screenWidth;
        posY = baseY - frameHeight;

        animPhase = 1;
        speed = INITIAL_SPEED;
    }

    private void startAnimation() {
        // A second start while running does not reset the car.
        if (running) {
            return;
        }
        running = true;
        resetState();
        // The worker thread is created lazily and again after stopAnimation() has quit the earlier
        // one.
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        // Removing first ensures only one tick chain is queued.
        workHandler.removeCallbacks(updateRunnable);
        workHandler.post(updateRunnable);
    }

    private void stopAnimation() {
        // Cleared before taking the lock, so a tick already running returns at its first check.
        running = false;
        lock.lock();
        Handler handler = workHandler;
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            // Quitting the looper ends the worker thread; workHandler set to null makes the next
            // start build a new one.
            handler.getLooper().quit();
            workHandler = null;
        }
        lock.unlock();
    }

    @Override
    public void load(ArrayList<String> paths, int baseY, int offset) {
        // An empty or null list leaves frames and frameCount untouched, so start() stays inactive
        // on a first load.
        if (null == paths || paths.size() <= 0) {
            return;
        }

        this.frameBitmaps = new ArrayList<>();
        for (int i = 0; i < paths.size(); ++i) {
            // Frames are looked up in the cache by file path first; misses are filled below.
            frameBitmaps.add(BitmapCache.getInstance().getBitmap2(DataCacheUtil.INSTANCE.getCarImagesPath(paths.get(i))));
        }
        roundBitmap = BitmapCache.getInstance().getBitmap2(bitmapKeyPrefix + DataCacheUtil.INSTANCE.encodeUrlName(paths.get(0)));

        for (int i = 0; i < paths.size(); ++i) {
            // Any frame that cannot be loaded drops the whole list; frameCount keeps its earlier
            // value (0 on a first load).
            if (null == frameBitmaps.get(i)) {
                Bitmap bitmap = ImageUtils.loadScaledPath(DataCacheUtil.INSTANCE.getCarImagesPath(paths.get(i)));
                if (bitmap == null) {
                    frameBitmaps = null;
                    break;
                }
                frameBitmaps.set(i, bitmap);
                BitmapCache.getInstance().putBitmap(DataCacheUtil.INSTANCE.getCarImagesPath(paths.get(i)), frameBitmaps.get(i));
            }
        }

        if (frameBitmaps != null && frameBitmaps.size() > 0) {
            // All frames are assumed to share the size of the first one.
            frameWidth = frameBitmaps.get(0).getWidth();
            frameHeight = frameBitmaps.get(0).getHeight();
            frameCount = frameBitmaps.size();

            if (roundBitmap == null) {
                try {
                    Bitmap bitmap = ImageUtils.loadDensityScaledResource(R.drawable.smart_round);
                    // Example: frameWidth 300 gives a target width of 500, so a 250-px-wide
                    // resource is scaled by 2.0 and then drawn at 0.5 to 0.8 of that.
                    float scale = (int) ((frameWidth / roundScaleRatio)) * 1f / bitmap.getWidth();
                    roundBitmap = ImageUtils.scaleBitmap(bitmap, scale, scale, true);
                    BitmapCache.getInstance().putBitmap(bitmapKeyPrefix + DataCacheUtil.INSTANCE.encodeUrlName(paths.get(0)), roundBitmap);
                } catch (Exception ignored) {
                }
            }
            if (roundBitmap != null) {
                roundWidth = roundBitmap.getWidth();
                roundHeight = roundBitmap.getHeight();
            }
        }

        // With a non-zero offset, baseY moves down by half of frameHeight plus offset; frameHeight
        // 200 and offset 40 add 120.
        if (offset == 0) {
            this.baseY = baseY;
            return;
        }
        this.baseY = baseY + (frameHeight + offset) / 2;
    }

    @Override
    public void start() {
        // frameCount is set only by a successful load().
        if (frameCount <= 0) {
            return;
        }
        startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == canvas) {
            return;
        }

        if (animPhase == 2) {
            // Drawing iterates copies, so the worker thread's removals and additions don't change
            // the lists while this loop runs.
            ArrayList<Sprite> drawLightParticles = new ArrayList<>();
            if (lightParticles != null) {
                drawLightParticles.addAll(lightParticles);
            }
            ArrayList<Sprite> drawYellowParticles = new ArrayList<>();
            if (yellowParticles != null) {
                drawYellowParticles.addAll(yellowParticles);
            }

            if (drawLightParticles.size() > 0) {
                for (int i = 0; i < drawLightParticles.size(); i++) {
                    if (drawLightParticles.get(i) != null) {
                        drawLightParticles.get(i).draw(canvas, lightBitmap, paint);
                    }
                }
            }
            // Layering is light particles at the back, then the round light, the still first
            // frame, and yellow particles in front.
            if (roundBitmap != null) {
                synchronized (matrix) {
                    canvas.drawBitmap(roundBitmap, matrix, paint);
                }
            }
            if (frameBitmaps != null && frameBitmaps.get(0) != null) {
                canvas.drawBitmap(frameBitmaps.get(0), posX, posY, paint);
            }
            if (drawYellowParticles.size() > 0) {
                for (int i = 0; i < drawYellowParticles.size(); i++) {
                    if (drawYellowParticles.get(i) != null) {
                        drawYellowParticles.get(i).draw(canvas, yellowBitmap, paint);
                    }
                }
            }
        } else {
            if (animPhase == 3) {
                //2阶段是静帧，3阶段两拍一帧播放
                if (frameBitmaps != null && frameBitmaps.get(tickCount / 2 % frameCount) != null) {
                    canvas.drawBitmap(frameBitmaps.get(tickCount / 2 % frameCount), posX, posY, paint);
                }
            } else {
                // Phases 1 and 4 advance one frame per tick; with 4 frames, tick 6 shows frame 2.
                if (frameBitmaps != null && frameBitmaps.get(tickCount % frameCount) != null) {
                    canvas.drawBitmap(frameBitmaps.get(tickCount % frameCount), posX, posY, paint);
                }
            }
        }
    }


    @Override
    public boolean isPlaying() {
        // True whenever frames are loaded, whether or not the loop is running.
        return frameBitmaps != null && frameBitmaps.size() > 0;
    }

    @Override
    public void stop() {
        stopAnimation();
    }

    @Override
    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    // 通知handler绘制
    private Handler uiHandler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // This handler uses the looper of the thread that created the view; message 1 redraws
            // and message 2 reports the finished animation.
            switch (msg.what) {
                case 1:
                    postInvalidate();
                    break;
                case 2:
                    if (listener != null) {
                        listener.onClosed(CarRoundView.this);
                    }
                    break;
            }
            return false;
        }
    }).get());
}
