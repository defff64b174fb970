/*
 * Abstract fragment base that injects Hilt dependencies when attached and hands out a Hilt context
 * wrapper instead of the plain host context. The component manager is built lazily, once, under a
 * lock. The wrapper is built on the first attach or getContext call and reused after that.
 * Injection casts this to OnlineKtvFragment, so any subclass must be of that type or a
 * ClassCastException follows.
 */
package com.app.hero.ui.live.list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import app.flow2.ThemedFragment;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * 保留 Hilt 片段注入能力，同时兼容运行期 Context 包装。
 */
public abstract class BaseHiltFragment extends ThemedFragment implements GeneratedComponentManager {
    /**
     * Guards the one-time creation of componentManager in getComponentManager.
     */
    private final Object componentLock = new Object();
    private ContextWrapper contextWrapper;
    /**
     * Holds whether the fragment getContext fix is disabled; when true, getContext keeps returning
     * the wrapper even after the host context becomes null.
     */
    private boolean usesHiltContext;
    private volatile FragmentComponentManager componentManager;
    /**
     * Set before the inject call, so the two onAttach overloads together inject at most once per
     * instance.
     */
    private boolean injected = false;

    /**
     * Builds the wrapper from the current host context only once; later calls return early, so the
     * wrapper stays tied to the first attach.
     */
    private void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            usesHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager getComponentManager() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // manager, and the second check inside the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public Context getContext() {
        // An unattached fragment with the fix enabled reports null, as a plain fragment would.
        if (super.getContext() == null && !usesHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((OnlineKTVFragmentInjector) generatedComponent()).injectFragment((OnlineKtvFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach runs first so super.getContext() already holds the host context that the
        // wrapper is built from.
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater over a Hilt wrapper gives every view this fragment inflates a
        // context that can reach the fragment's component.
        return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Reads the previous wrapper before ensureContextWrapper runs, so a second attach to a
        // different activity fails this check rather than reusing the old wrapper.
        ContextWrapper contextWrapper = this.contextWrapper;
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        ensureContextWrapper();
        injectIfNeeded();
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so Hilt-aware view models can be created for this fragment,
        // falling back to the default factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
