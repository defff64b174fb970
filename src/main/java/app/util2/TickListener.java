/*
 * Countdown callbacks: ticks report milliseconds left; onFinished marks the end.
 */
package app.util2;

public interface TickListener {

    void onTicked(long millisUntilFinished);

    void onFinished();

}
