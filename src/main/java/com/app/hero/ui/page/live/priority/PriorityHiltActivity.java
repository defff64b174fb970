/*
 * Base activity that lazily creates one Hilt component manager per instance and injects the
 * PriorityActivity subclass once its context is available. The constructor registers the listener,
 * the listener calls injectActivity, and injectActivity reaches generatedComponent, which builds
 * the manager on first use. ViewModels requested through the default factory go through Hilt's
 * activity factory.
 */
package com.app.hero.ui.page.live.priority;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.page.live.BaseBindingActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class PriorityHiltActivity<B extends androidx.viewbinding.ViewBinding> extends BaseBindingActivity<B> implements GeneratedComponentManagerHolder {
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    PriorityHiltActivity() {
        registerInjectionListener();
    }

    /**
     * Double-checked locking: the volatile field makes a manager set by one thread visible to the
     * others, and the lock lets only one thread create it.
     */
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected void injectActivity() {
        // The flag keeps injection to a single run even if the context listener fires more than
        // once.
        if (!injected) {
            injected = true;
            ((PriorityActivityInjector) generatedComponent()).injectActivity(((PriorityActivity) UnsafeCasts.unsafeCast(this)));
        }
    }

    //Context可用后执行注入
    private void registerInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectActivity();
            }
        });
    }

    /**
     * Subclasses may override this to supply another manager; componentManager calls it at most
     * once per instance.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is passed in, so ViewModels that Hilt does not provide still come
        // from the default factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
