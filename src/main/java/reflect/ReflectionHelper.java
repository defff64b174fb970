package reflect;

/**
 * Checks for the values that the generated dependency holders hand out.
 */
public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    /**
     * Returns value; a null, which a provider method may not give, throws NullPointerException.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
