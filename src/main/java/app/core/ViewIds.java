package app.core;

import com.app.hero.ui.R;

/**
 * View ids of the pages that host a fragment.
 */
public final class ViewIds {

    /** The container the slot game page adds its fragment to. */
    public static final int fragmentContainer = R.id.fragment_container;
}
