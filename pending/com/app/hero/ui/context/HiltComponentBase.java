package com.app.hero.ui.context;

import core.DeviceChecks;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

import inject.ComponentOwner;

public abstract class HiltComponentBase implements HeroAppInjector, DeviceChecks.Checker, ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, ComponentOwner {

}
