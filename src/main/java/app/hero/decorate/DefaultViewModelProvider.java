package app.hero.decorate;

import javax.inject.Provider;

public final class DefaultViewModelProvider implements Provider<RoomDecorateRepository> {

    /**
     * Returns a new RoomDecorateRepository on every call; nothing is cached.
     */
    public static RoomDecorateRepository create() {
        return new RoomDecorateRepository();
    }

    @Override
    public RoomDecorateRepository get() {
        return create();
    }
}
