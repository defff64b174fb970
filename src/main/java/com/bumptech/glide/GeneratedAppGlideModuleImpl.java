package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.app.hero.ui.utils.glide.HeroAppGlideModule;

import java.util.Collections;
import java.util.Set;

import app.svga.SvgaGlideModule;

/**
 * Registers the app's Glide modules: the glue that Glide's annotation processor writes for an
 * app, which Glide looks up by this name when it starts. The SVGA library module registers first,
 * then the app module, which has the last word.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	private final HeroAppGlideModule appGlideModule;

	public GeneratedAppGlideModuleImpl(Context context) {
		appGlideModule = new HeroAppGlideModule();
	}

	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
		appGlideModule.applyOptions(context, builder);
	}

	@Override
	public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
		new SvgaGlideModule().registerComponents(context, glide, registry);
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return appGlideModule.isManifestParsingEnabled();
	}

	@NonNull
	@Override
	public Set<Class<?>> getExcludedModuleClasses() {
		return Collections.emptySet();
	}
}
