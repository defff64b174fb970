/*
 * Callback that receives a scale factor together with a focus point.
 */
package app.gesture;

public interface ScaleListener {
    void onScale(float scaleFactor, float focusX, float focusY);
}
