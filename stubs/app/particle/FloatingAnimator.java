// Stand-in for the floating-particle animation library (no registry serves it): only the members
// that the app calls. It keeps the settings it is given and whether it is emitting; it draws
// nothing.
package app.particle;

import android.app.Activity;

public class FloatingAnimator {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableId;
    private final long timeToLive;
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;
    private int rotation;
    private float acceleration;
    private int accelerationAngle;
    private float minScale = 1f;
    private float maxScale = 1f;
    private long lifetime;
    private int emitX;
    private int emitY;
    private boolean running;

    public FloatingAnimator(Activity activity, int maxParticles, int drawableId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
    }

    /** Speeds in px per ms, angles in degrees. */
    public FloatingAnimator setAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public FloatingAnimator setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public FloatingAnimator setSpeed(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public FloatingAnimator setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    public FloatingAnimator setLifetime(long lifetime) {
        this.lifetime = lifetime;
        return this;
    }

    /** Starts emitting from the point (x, y) in screen pixels. */
    public void setStartPosition(int x, int y, int particlesPerSecond) {
        this.emitX = x;
        this.emitY = y;
        this.running = true;
    }

    public void stop() {
        running = false;
    }
}
