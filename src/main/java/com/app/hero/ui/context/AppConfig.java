package com.app.hero.ui.context;

/**
 * App-wide display settings.
 */
public final class AppConfig {
    /**
     * The edge, in pixels, that pictures are decoded at when no view size is known (the live
     * room's album pictures).
     */
    public static int defaultSize = 720;

    private AppConfig() {
    }
}
