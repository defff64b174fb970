package app.gift;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LiveGiftKeyProvider implements Provider {

	public static String getKey() {
        
		// Recomputed from the class name string on every call.
		String key = Preconditions.checkNotNullFromProvides(LiveGiftViewModelName.getClassName());
		return key;
	}
}
