package app.gift;

import reflect.ReflectionHelper;

import util.DependencyModule;

public final class LiveGiftKeyProvider implements DependencyModule {

	public static String getKey() {
        
		// Recomputed from the class name string on every call.
		String key = ReflectionHelper.checkNotNull(LiveGiftViewModelName.getClassName());
		return key;
	}
}
