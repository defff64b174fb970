/*
 * Callback that FloatingScoreView invokes once its label reaches its end position.
 */
package app.talent.widget;

public interface OnAnimationEndListener {

    void onAnimationEnd();
}
