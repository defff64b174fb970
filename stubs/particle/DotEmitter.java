// Stand-in for the particle emitter library (no registry serves it): only the members that the
// app calls. Dots are image views added to the parent layout at the emit point; each flies off at
// a random speed and angle in the set ranges, grows to a random scale in the set range, turns to
// the initial rotation and fades out over the fade time, then is removed.
package particle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

public class DotEmitter {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableId;
    private final long timeToLive;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private ViewGroup parent;
    private View emitView;
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;
    private float minScale = 1f;
    private float maxScale = 1f;
    private int rotation;
    private long fadeOut;
    private int alive;
    private boolean running;

    public DotEmitter(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    /** Speeds in px per ms, angles in degrees (0 is to the right, 90 is down). */
    public DotEmitter setSpeedRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public DotEmitter setParentLayout(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    public DotEmitter setInitialRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    /** The dots' paths stay straight here; the acceleration is accepted and not applied. */
    public DotEmitter setAcceleration(float acceleration, int angle) {
        return this;
    }

    public DotEmitter setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public DotEmitter setFadeOut(long fadeOut) {
        this.fadeOut = fadeOut;
        return this;
    }

    /** Starts emitting from the centre of view, particlesPerSecond dots a second. */
    public void emit(View view, int particlesPerSecond) {
        emitView = view;
        running = particlesPerSecond > 0;
        final long interval = particlesPerSecond > 0 ? 1000L / particlesPerSecond : 0L;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                emitOne();
                handler.postDelayed(this, interval);
            }
        });
    }

    /** Moves the emit point to view; the gravity is taken as the view's centre. */
    public void updateEmitPoint(View view, int gravity) {
        emitView = view;
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void emitOne() {
        if (parent == null || emitView == null || alive >= maxParticles) {
            return;
        }
        final ImageView dot = new ImageView(activity);
        dot.setImageResource(drawableId);
        dot.setX(emitView.getX() + emitView.getWidth() / 2f);
        dot.setY(emitView.getY() + emitView.getHeight() / 2f);
        parent.addView(dot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        alive++;
        float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
        double angle = Math.toRadians(minAngle + random.nextInt(Math.max(1, maxAngle - minAngle + 1)));
        float scale = minScale + random.nextFloat() * (maxScale - minScale);
        long life = fadeOut > 0 ? Math.min(fadeOut, timeToLive) : timeToLive;
        dot.setRotation(rotation);
        dot.animate()
                .translationXBy((float) (Math.cos(angle) * speed * timeToLive))
                .translationYBy((float) (Math.sin(angle) * speed * timeToLive))
                .scaleX(scale)
                .scaleY(scale)
                .alpha(0f)
                .setDuration(life)
                .withEndAction(() -> {
                    parent.removeView(dot);
                    alive--;
                })
                .start();
    }
}
