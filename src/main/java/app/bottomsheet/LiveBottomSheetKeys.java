/*
 * Returns one fixed string key naming the live bottom sheet view model.
 */
package app.bottomsheet;

public final class LiveBottomSheetKeys {
    public static String getKey() {
        return "com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel";
    }
}
