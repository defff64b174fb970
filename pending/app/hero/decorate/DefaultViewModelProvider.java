package app.hero.decorate;

import javax.inject.Provider;

public final class DefaultViewModelProvider implements Provider {

    /**
     * Returns a new DecorateViewModel on every call; nothing is cached.
     */
    public static DecorateViewModel create() {
        return new DecorateViewModel();
    }
}
