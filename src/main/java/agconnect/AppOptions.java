/*
 * Read-only view of an instance's region, context, string values and app id.
 */
package agconnect;

import android.content.Context;

public interface AppOptions {
    Region getRegion();

    Context getContext();

    String getString(String s);

    String getAppId();
}
