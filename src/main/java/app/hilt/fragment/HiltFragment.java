/*
 * Hilt fragment base that builds a FragmentComponentManager on first use, wraps the fragment's
 * context and inflater in Hilt context wrappers, and injects members on attach. Both onAttach
 * overloads call initContext and then inject, so the wrapper exists before the component is used,
 * and the injected flag keeps injection to one run. The generated component is cast to
 * FragmentInjector and handed this fragment as an AbstractLiveSingFragment. ViewModel creation
 * goes through Hilt's fragment factory, layered over the inherited default factory.
 */
package app.hilt.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.page.live.singContent.AbstractLiveSingFragment;
import com.app.hero.ui.page.live.singContent.SingContentBaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltFragment extends SingContentBaseFragment
    implements dagger.hilt.internal.GeneratedComponentManagerHolder {

    /**
     * volatile so the double-checked creation in componentManager hands other threads a fully
     * built manager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object lock = new Object();
    private ContextWrapper contextWrapper;
    private boolean hasContext;
    private boolean injected = false;

    /**
     * Builds the wrapper only once, so later calls, including the second onAttach, keep the first
     * wrapper; hasContext stores the Hilt flag read from the same base context.
     */
    private void initContext() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public Context getContext() {
        // Once the base context is null after detach, null is returned instead of the cached
        // wrapper, unless the flag set hasContext.
        if (super.getContext() == null && !hasContext) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    /** Returns the {@link FragmentComponentManager}, creating it once. */
    public final FragmentComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /** Creates the component manager. This can be overridden. */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }


    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            // Throws ClassCastException if the generated component does not implement
            // FragmentInjector; the argument cast also needs this object to be an
            // AbstractLiveSingFragment at runtime.
            FragmentInjector injector = (FragmentInjector) generatedComponent();
            injector.inject(((AbstractLiveSingFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater over a Hilt wrapper, so views inflated by this fragment see the
        // wrapped context.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws if a wrapper already exists for a different activity, that is, if the fragment
        // was attached again to a new host.
        dagger.hilt.internal.Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");

        initContext();

        inject();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
