package app.bottomsheet;

/** Injection entry point for {@link LiveBottomSheetDialog}. */
public interface BottomSheetInjector {

    /**
     * Called at most once per fragment, from BaseHiltBottomSheet.inject().
     */
    void inject(LiveBottomSheetDialog fragment);
}
