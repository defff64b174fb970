package com.app.hero.ui.context;

import components.ComponentConfig;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import inject.ComponentOwner;

public abstract class HeroBaseContext implements ComponentConfig, ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint, ComponentOwner {
}
