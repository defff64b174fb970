package flags;

import android.content.Context;

import dagger.hilt.android.flags.FragmentGetContextFix;

/**
 * The Hilt fragment bases ask here whether getContext() may answer before attach: true when the
 * application turned the fragment get-context fix off. Each base asks under its own name.
 */
public final class DeviceChecks {
    private DeviceChecks() {
    }

    public static boolean isContextFixDisabled(Context context) {
        return FragmentGetContextFix.isFragmentGetContextFixDisabled(context);
    }

    public static boolean hasContext(Context context) {
        return isContextFixDisabled(context);
    }

    public static boolean isContextFromParent(Context context) {
        return isContextFixDisabled(context);
    }

    public static boolean usesHiltContext(Context context) {
        return isContextFixDisabled(context);
    }
}
