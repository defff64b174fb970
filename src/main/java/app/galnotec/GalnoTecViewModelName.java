package app.galnotec;

public final class GalnoTecViewModelName {
    /**
     * Fully qualified view model class name, which GalnoTecViewModelKey returns as its key.
     */
    public static String getName() {
        return "com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel";
    }

}
