package com.app.hero.ui.context;

import base.BaseApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import util.ComponentHelper;
import dagger.hilt.internal.GeneratedComponentManager;

import modules.ContextModule;

abstract class HeroHiltApplication extends BaseApplication implements GeneratedComponentManager {


    protected void injectIfNecessary() {
        if (!injected) {
            injected = true;
            ((HeroAppInjector) this.generatedComponent()).injectApplication((HeroApplication) ComponentHelper.cast(this));
        }
    }
    
    @Override
    public void onCreate() {
        injectIfNecessary();
        super.onCreate();
    }

    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new ComponentSupplier() {
                @Override
                public Object get() {
                    return HeroComponents.builder()
                            .contextModule(new ContextModule(HeroHiltApplication.this))
                            .build();
                }
            });

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    private boolean injected = false;
}
