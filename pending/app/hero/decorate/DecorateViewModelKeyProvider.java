package app.hero.decorate;

import ei.d_2;

import zi.a_2;

public final class DecorateViewModelKeyProvider implements a_2 {

    /**
     * The key is derived from the literal name string, not from the class itself.
     */
    public static String getKey() {
        return d_2.d(DecorateViewModelClass.getClassName());
    }
}
