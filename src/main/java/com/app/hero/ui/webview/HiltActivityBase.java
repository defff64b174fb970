/*
 * Hilt base wiring injection through a context-available listener registered in the constructor.
 * generatedComponent resolves the component through the lazily built manager, and the ViewModel
 * factory is wrapped with Hilt's.
 */
package com.app.hero.ui.webview;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.app.hero.ui.context.SwipeBackActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

/**
 * Hilt base of {@link WebViewOfBrowseActivity}: creates the activity component lazily and injects once a context is available.
 */
abstract class HiltActivityBase extends SwipeBackActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {

    /**
     * volatile together with componentLock gives double-checked creation, so concurrent callers
     * share a single manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    HiltActivityBase() {
        // Registered in the constructor so the listener is in place before the androidx activity
        // dispatches context availability during onCreate.
        registerInjector();
    }

    public final ActivityComponentManager componentManager() {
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
        // The flag limits bindActivity to one call even if the listener fires again.
        if (!injected) {
            // The cast of this to WebViewOfBrowseActivity means that activity is the only subclass
            // this binding accepts; any other subclass would throw ClassCastException here.
            injected = true;
            ((WebViewBrowseBinder) generatedComponent())
                    .bindActivity((WebViewOfBrowseActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    private void registerInjector() {
        addOnContextAvailableListener(
                new OnContextAvailableListener() {
                    @Override
                    public void onContextAvailable(Context context) {
                        injectActivity();
                    }
                });
    }

    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory so Hilt's view-model factory serves this activity.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
