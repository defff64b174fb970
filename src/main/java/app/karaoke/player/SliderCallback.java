/*
 * Slider events: start and stop per track, plus scroll, fling and drag ratios.
 */
package app.karaoke.player;

public interface SliderCallback {
    void onStart(int trackId);

    void onStop(int trackId);

    void onScroll(float ratio);

    void onFling(float ratio);

    void onDrag(float ratio);
}
