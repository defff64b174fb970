package com.app.hero.ui.context;

import core.DeviceChecks;

import dagger.hilt.android.internal.managers.b_2;

import inject.ComponentOwner;

public abstract class HiltComponentBase implements HeroAppInjector, DeviceChecks.Checker, b_2.b_3, ComponentOwner {

}
