/*
 * Base fragment that joins Hilt's component hierarchy and injects itself as a HostMusicFragment.
 * On attach it wraps the host context in a component-aware ContextWrapper and then runs injection
 * once through the lazily built component manager. getContext and the layout inflater hand out
 * that wrapped context, and view models come from Hilt's fragment factory.
 */
package app.hero.flow;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.flags.FragmentGetContextFix;

/** A {@link Fragment} that participates in Hilt's component hierarchy. */
public abstract class HiltBaseFragment extends Fragment implements GeneratedComponentManagerHolder {

  /**
   * Created once in ensureContext and reused. onAttach(Activity) checks it against the new
   * activity.
   */
  private ContextWrapper contextWrapper;

  /**
   * Set from the FragmentGetContextFix flag. When true, getContext returns the wrapper even after
   * the fragment's own context is gone.
   */
  private boolean contextFromParent;

  /**
   * volatile is needed for the double-checked locking in componentManager, so other threads
   * never see a partly built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  /**
   * Set before injection runs, so a second attach callback does not inject again.
   */
  private boolean injected = false;

  /**
   * The package-private constructor limits subclasses to this package.
   */
  HiltBaseFragment() {
  }

  private void ensureContext() {
    if (contextWrapper == null) {
      // This runs only while contextWrapper is null, so the wrapper and flag are fixed by the
      // first attach.
      contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      contextFromParent = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          // The second null check inside the lock stops two threads that both saw null from
          // building two managers.
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Subclasses may override this to supply a different manager. It is called at most once per
   * instance.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Inject the Fragment once, when the Fragment is attached to any {@link Context}.
   */
  protected void injectIfNeeded() {
    if (!injected) {
      // The generated component is cast to the HostMusicFragment injector, and this is cast to
      // HostMusicFragment, so the concrete subclass must be that type.
      injected = true;
      ((HostMusicFragment_GeneratedInjector) generatedComponent()).injectHostMusicFragment(
          UnsafeCasts.<HostMusicFragment>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // When the fragment is detached and the flag is off, this returns null like a plain Fragment,
    // instead of a stale wrapper.
    if (super.getContext() == null && !contextFromParent) {
      return null;
    }
    ensureContext();
    return contextWrapper;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The context wrapper is set up before injection, since the component manager is reached
    // through this fragment.
    ensureContext();
    injectIfNeeded();
  }

  // Views inflated by this fragment use the wrapped component context.
  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The cloned inflater wraps its own context, so inflated views can reach the fragment's
    // component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = contextWrapper;
    // Throws IllegalStateException if an earlier attach wrapped a different activity. A first
    // attach, with no wrapper yet, always passes.
    Preconditions.checkState(
        wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    ensureContext();
    injectIfNeeded();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory wraps the default one, so view models can get injected dependencies.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
