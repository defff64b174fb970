/*
 * Hilt-style base for the live host edit activity that builds its dependency component on demand
 * and injects it once. getComponentManager creates the ActivityComponentManager lazily under
 * double-checked locking, and generatedComponent delegates to it. The constructor registers a
 * context-available listener so that inject runs once the context is ready. inject casts the
 * component to LiveHostEditInjector and this activity to LiveHostEditActivity. The default
 * ViewModel factory is wrapped by Hilt's activity factory.
 */
package com.app.hero.ui.live.complement;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.viewbinding.ViewBinding;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class BaseLiveHostActivity<B extends ViewBinding> extends com.app.hero.ui.page.live.BaseBindingActivity<B> implements GeneratedComponentManager<Object> {
    /**
     * Lazily created manager of the activity component.
     */
    private volatile ActivityComponentManager componentManager;
    /**
     * Guards the creation of {@link #componentManager}.
     */
    private final Object componentLock = new Object();
    /**
     * Set before the inject call, so repeated context callbacks do not inject twice.
     */
    private boolean injected = false;

    /**
     * Package-private, so only subclasses in this package can extend it.
     */
    BaseLiveHostActivity() {
        super();
        initInjection();
    }

    /**
     * Returns the component manager for this Activity, creating it once.
     */
    public final ActivityComponentManager getComponentManager() {
        // The volatile field lets this unlocked first check see a fully built manager, and the
        // second check inside the lock stops two threads from both creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Injects the Activity once.
     */
    protected void inject() {
        if (!injected) {
            // The cast throws ClassCastException when this instance is not a LiveHostEditActivity.
            injected = true;
            ((LiveHostEditInjector)this.generatedComponent()).inject(
                    (LiveHostEditActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    private void initInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    /**
     * Creates the component manager; subclasses may override it.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
