package app.hero.decorate;

import zi.a_2;

public final class DefaultViewModelProvider implements a_2 {

    /**
     * Returns a new DecorateViewModel on every call; nothing is cached.
     */
    public static DecorateViewModel create() {
        return new DecorateViewModel();
    }
}
