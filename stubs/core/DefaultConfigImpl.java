package core;

import agconnect.Platform;

/**
 * Stand-in for the app-connect SDK's default platform, which no registry serves; it has no state.
 */
public class DefaultConfigImpl extends Platform {
}
