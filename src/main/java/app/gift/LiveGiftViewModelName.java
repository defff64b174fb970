/*
 * Gives the fully qualified view model class name as a constant string.
 */
package app.gift;

public final class LiveGiftViewModelName {
    
    public static String getClassName() {
		return  "com.app.hero.ui.page.live.gift.LiveGiftViewModel";
    }
}
