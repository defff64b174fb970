/*
 * Returns one fixed, fully qualified class name string, nothing computed.
 */
package app.live;

public final class InputViewModelName {
    public static String getClassName() {
        return "com.app.hero.ui.page.live.input.InputViewModel";
    }
}
