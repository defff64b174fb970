/*
 * Component contract that HiltBottomSheetFragment casts its generated component to when it injects
 * a GalnoTecFragment.
 */
package app.galnotec;

public interface ComponentInjector {

    void inject(GalnoTecFragment fragment);
}
