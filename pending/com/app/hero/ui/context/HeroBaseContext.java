package com.app.hero.ui.context;

import components.ComponentConfig;

import dagger.hilt.android.internal.managers.a_2;

import inject.ComponentOwner;

public abstract class HeroBaseContext implements ComponentConfig, a_2.a_3, dagger.hilt.android.internal.managers.b_2.d_2, ComponentOwner {
}
