package app.res.icons;

import com.app.hero.ui.R;

/**
 * String resource ids that the view models show, beside {@link IconIds}.
 */
public final class StringIds {

    public static final int title = R.string.cmp_title;
    public static final int confirm = R.string.cmp_confirm;
    public static final int loading = R.string.cmp_loading;
    public static final int loadingText = R.string.cmp_loading;
}
