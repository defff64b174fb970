package app.gift;

import ei.d_2;

import zi.a_2;

public final class LiveGiftKeyProvider implements a_2 {

	public static String getKey() {
        
		// Recomputed from the class name string on every call.
		String key = d_2.d(LiveGiftViewModelName.getClassName());
		return key;
	}
}
