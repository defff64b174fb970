/*
 * Builds Glide's singleton against the Robolectric application, which runs the registered Glide
 * modules, then inspects the resulting registry. The first loader for a GlideUrl must come from
 * the app module. A File must be decodable to an SVGA entity that can then be transcoded into an
 * SVGADrawable.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertTrue;

import com.bumptech.glide.load.model.GlideUrl;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideModulesTest {

	@Test
	public void glideStartsWithTheAppAndSvgaModules() {
		Registry registry = Glide.get(RuntimeEnvironment.getApplication()).getRegistry();
		// the app module's OkHttp loader serves web images
		assertTrue(registry.getModelLoaders(new GlideUrl("http://localhost/a.png")).get(0).getClass().getName()
				.contains("OkHttpUrlLoader"));
		// the SVGA module's transcoder turns entities into drawables
		assertTrue(registry.getRegisteredResourceClasses(File.class, Object.class, SVGADrawable.class)
				.contains(SVGAVideoEntity.class));
	}
}
