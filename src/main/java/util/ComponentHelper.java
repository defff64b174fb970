package util;

import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt bases hand themselves to their generated injectors as the concrete subclass: an
 * unchecked cast, under the names the bases use.
 */
public final class ComponentHelper {
    private ComponentHelper() {
    }

    public static <T> T cast(Object instance) {
        return UnsafeCasts.unsafeCast(instance);
    }

    public static <T> T resolve(Object instance) {
        return cast(instance);
    }

    public static <T> T resolveFragment(Object instance) {
        return cast(instance);
    }
}
