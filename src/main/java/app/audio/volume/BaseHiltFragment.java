/*
 * Gives a bottom-sheet content fragment Hilt dependency injection. On attach it wraps the host
 * context in a Hilt context wrapper and injects the fragment through the generated component,
 * guarded by a flag so it happens once per instance. getContext, the layout inflater and the
 * default ViewModel factory all go through the Hilt wrappers, so inflated views and view models
 * resolve dependencies from the fragment component. The FragmentComponentManager is built lazily
 * under double-checked locking and is shared by generatedComponent and injection.
 */
package app.audio.volume;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.bottomsheet.LiveBottomSheetDialog;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class BaseHiltFragment extends LiveBottomSheetDialog.ContentFragment implements GeneratedComponentManagerHolder {

    /**
     * Hilt wrapper around the base context, built on first need by ensureComponentContext and
     * never cleared, so later attaches reuse it.
     */
    private ContextWrapper componentContext;
    /**
     * Captured together with the wrapper; when true, getContext keeps returning the wrapper even
     * while super.getContext() is null.
     */
    private boolean hasBaseContext;
    /**
     * Volatile so the unlocked first check in componentManager sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasBaseContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * building a manager.
     */
    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    @Nullable
    @Override
    public Context getContext() {
        // Before attach, this returns null unless the get-context fix is disabled. Otherwise it
        // returns the cached Hilt wrapper rather than the raw context.
        if (super.getContext() == null && !hasBaseContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    protected void injectOnce() {
        // The flag is set before inject runs, so both onAttach overloads can call this without
        // injecting twice, and a failed inject is not retried.
        if (!injected) {
            injected = true;
            ((Injector) generatedComponent())
                    .inject((TuningFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectOnce();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        LayoutInflater defaultInflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater onto the Hilt wrapper lets views inflated by this fragment see the
        // injecting context.
        return defaultInflater.cloneInContext(FragmentComponentManager.createContextWrapper(defaultInflater, this));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passes on the first attach, when no wrapper exists yet; a later attach to a different
        // activity would leave the cached wrapper pointing at the old one, so it fails here.
        Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments "
                        + "should not be retained.");
        ensureComponentContext();
        injectOnce();
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so view models created for this fragment can be supplied by
        // Hilt.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        // The first call here creates the component manager if neither attach path has done so.
        return componentManager().generatedComponent();
    }
}
