// Stand-in for the app-connect SDK's default platform, which no registry serves; it has no state.
package core;

import agconnect.Platform;

public class DefaultConfigImpl extends Platform {
}
