package com.app.hero.ui.context;

import components.ConfigResult;

import inject.ComponentOwner;

import lifecycle.StoreOwner;

public abstract class FragmentComponentBase implements ConfigResult, StoreOwner.Holder, ComponentOwner {
}
