package utils;

import android.content.Context;

/**
 * Screen width and dp to pixel conversion for layout code, read from the context's display metrics.
 */
public class DimenUtils {

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /** Rounds to the nearest pixel. */
    public static int dpToPx(Context context, float dpValue) {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
