/*
 * Application base that lets Hilt inject the application object. The component is built through a
 * supplier handed to ApplicationComponentManager and reached via generatedComponent. Injection
 * happens once, at the start of onCreate.
 */
package com.app.hero.ui.context;

import base.BaseApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class HeroHiltApplication extends BaseApplication implements GeneratedComponentManager {


    /**
     * The injected flag makes repeated calls harmless; the generated component must implement
     * HeroAppInjector or the cast throws.
     */
    protected void injectIfNecessary() {
        if (!injected) {
            injected = true;
            ((HeroAppInjector) this.generatedComponent()).inject((HeroApplication) UnsafeCasts.unsafeCast(this));
        }
    }
    
    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so fields are filled by the time the base
        // application's startup code runs.
        injectIfNecessary();
        super.onCreate();
    }

    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(new ComponentSupplier() {
                @Override
                public Object get() {
                    return BottomSheetIntent.builder()
                            .applicationModule(new ApplicationContextModule(HeroHiltApplication.this))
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
