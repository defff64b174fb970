/*
 * Exposes a static factory that returns a new RoomLogSender on each call.
 */
package app.factory;

import util.DependencyModule;

public final class FactoryImpl implements DependencyModule {

    public static RoomLogSender create() {
        return new RoomLogSender();
    }

}
