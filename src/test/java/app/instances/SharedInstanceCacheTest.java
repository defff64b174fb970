/*
 * Checks that SharedInstanceCache keeps one instance per package name. The app's own instance is
 * the same object as the one found under its package name, and another name gets a separate
 * object.
 */
package app.instances;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedInstanceCacheTest {

	@Test
	public void eachPackageKeepsOneInstance() {
		Context context = RuntimeEnvironment.getApplication();
		SharedInstanceCache own = SharedInstanceCache.getInstance(context);
		assertSame(own, SharedInstanceCache.getInstanceForPackage(context, context.getPackageName()));
		// A different package name must not reuse the app's own instance.
		assertNotSame(own, SharedInstanceCache.getInstanceForPackage(context, "other.pkg"));
	}
}
