package app.bottomsheet;

import ei.d_2;

import zi.a_2;

public final class LiveBottomSheetKeyProvider implements a_2 {

    public static String getKey() {
        // The key text itself lives only in LiveBottomSheetKeys.
        return d_2.d(LiveBottomSheetKeys.getKey());
    }
}
