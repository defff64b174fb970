package app.core;

public final class DimenIds {
     
    /**
     * Compile-time constant, so classes that read it inline the number when they are compiled.
     */
    public static final int VALUE           =  2131099809 ;                

    /** Colour of the status bar over the slot game page. */
    public static final int statusBarColor = com.app.hero.ui.R.color.slot_status_bar;
}
