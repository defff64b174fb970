/*
 * Holds one integer resource identifier as a public static constant field, readable without an
 * instance.
 */
package app.ids;

public final class ResIds {

    public static final int resId = 2131300438;

    public ResIds() {
    }
}
