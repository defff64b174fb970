/*
 * Receives drag deltas, fling start points with velocities, and pinch scale steps along with their
 * end.
 */
package app.gesture;

public interface TransformListener {
    void onDrag(float offsetX, float offsetY);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
    
    void onScaleEnd();
}
