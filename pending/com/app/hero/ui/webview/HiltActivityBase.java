package com.app.hero.ui.webview;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import c.b_2;

import com.app.hero.ui.context.SwipeBackActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Hilt base of {@link WebViewOfBrowseActivity}: creates the activity component lazily and injects once a context is available.
 */
abstract class HiltActivityBase extends SwipeBackActivity implements di.c_2 {

    /**
     * Volatile plus double-checked locking creates the manager once even under concurrent first
     * access.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    HiltActivityBase() {
        // Injection waits for the context-available callback instead of running in the
        // constructor.
        registerInjector();
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void injectActivity() {
        // The flag makes injection happen at most once per instance.
        if (!injected) {
            injected = true;
            ((WebViewBrowseBinder) h0())
                    .bindActivity((WebViewOfBrowseActivity) di.e_2.a(this));
        }
    }

    private void registerInjector() {
        addOnContextListener(
                new b_2() {
                    @Override
                    public void a(Context context) {
                        injectActivity();
                    }
                });
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ai.a_2.a(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object h0() {
        return getComponentManager().generatedComponent();
    }
}
