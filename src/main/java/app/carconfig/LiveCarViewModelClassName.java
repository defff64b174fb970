package app.carconfig;

/**
 * The type Live car view model class name.
 */
public final class LiveCarViewModelClassName {

    /**
     * Returns the fully qualified class name of the live car view model.
     *
     * @return the string
     */
    public static String get() {
        // This is a plain string, so renaming the target class is not caught at compile time.
        return "com.app.hero.ui.page.live.car.LiveCarViewModel";
    }
}
