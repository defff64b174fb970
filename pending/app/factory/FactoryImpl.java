package app.factory;

import zi.DependencyModule;

public final class FactoryImpl implements DependencyModule {

    /**
     * Returns a new RoomLogSender on each call; nothing is cached.
     */
    public static RoomLogSender create() {
        return new RoomLogSender();
    }

}
