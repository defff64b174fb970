/*
 * Returns one fixed, fully qualified view model class name as a string.
 */
package app.hero.decorate;

public final class DecorateViewModelClass {

    public static String getClassName() {
        return /* Class name: com.app.hero.ui.page.live.decorate.DecorateViewModel */
                "com.app.hero.ui.page.live.decorate.DecorateViewModel";
    }
}
