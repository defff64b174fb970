/*
 * Base bottom-sheet dialog fragment that connects to Hilt. It lazily builds one
 * FragmentComponentManager, wraps the host context so lookups can reach the fragment component,
 * and injects the subclass when it attaches. Both onAttach overloads call ensureContext before
 * injectOnce, so the wrapper exists before injection starts. The injected flag limits the inject
 * call to one per instance. getContext, the layout inflater and the default view-model factory all
 * go through the same wrapper or component, so views and view models see the Hilt bindings.
 */
package app.galnotec;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class HiltBottomSheetFragment extends BottomSheetDialogFragment implements GeneratedComponentManagerHolder {
    /**
     * Created on the first attach or getContext and then reused, so a later attach to a different
     * activity is caught by the state check in onAttach(Activity).
     */
    private ContextWrapper contextWrapper;
    /**
     * Set from the Hilt flag when the wrapper is created. When true, getContext skips its null
     * return and hands back the stored wrapper.
     */
    private boolean contextDisabled;
    /**
     * Volatile so the unlocked first check in componentManager() sees a fully published manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    private void ensureContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Second check inside the lock stops two threads that both saw null from each
                // building a manager.
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Overridable hook, called under componentLock the first time componentManager() finds no
     * manager.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Guards against a second injection when both onAttach overloads run. The cast fails unless
     * this instance is a GalnoTecFragment.
     */
    protected void injectOnce() {
        if (!injected) {
            injected = true;
            ((ComponentInjector) generatedComponent()).inject((GalnoTecFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Returns null while the fragment has no base context, unless the Hilt flag disabled that
        // behaviour.
        if (super.getContext() == null && !contextDisabled) {
            return null;
        }
        ensureContext();
        return contextWrapper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        injectOnce();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Snapshot taken before ensureContext, so the check compares against a wrapper from an
        // earlier attach. On the first attach it is null and the check passes.
        ContextWrapper wrapper = contextWrapper;
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater with a context wrapped around this fragment, so views inflated here
        // resolve through the fragment component.
        return baseInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseInflater, this));
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the base factory so Hilt-provided view models get their own factory and other view
        // models fall back to the default one.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
