/*
 * Supplies a key string: the view model class name, rejected if null.
 */
package app.gift;

import dagger.internal.Preconditions;

import util.DependencyModule;

public final class LiveGiftKeyProvider implements DependencyModule {

	public static String getKey() {
        
		// Dagger's checkNotNullFromProvides throws NullPointerException when given null, so getKey
		// never returns null.
		String key = Preconditions.checkNotNullFromProvides(LiveGiftViewModelName.getClassName());
		return key;
	}
}
