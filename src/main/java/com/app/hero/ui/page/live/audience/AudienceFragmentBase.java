/*
 * Gives a fragment its Hilt injection and a context tied to its component. On attach it wraps the
 * host context once. It then gets the generated component from a lazily created
 * FragmentComponentManager and injects this instance, cast to LiveDrawerFragment, through
 * LiveDrawerInjector. getContext and onGetLayoutInflater hand out the wrapper, so lookups through
 * the fragment's context and inflated views see the fragment's component. componentContext,
 * contextInitialized and injected are set during attach and read by later calls.
 */
package com.app.hero.ui.page.live.audience;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;

public abstract class AudienceFragmentBase extends Fragment implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * Built once by initializeComponentContext and kept for the life of this instance.
   * onAttach(Activity) uses it to detect a reattach to a different activity.
   */
  private ContextWrapper componentContext;
  private boolean contextInitialized;
  private final Object componentManagerLock;
  private volatile FragmentComponentManager componentManager;
  private boolean injected;

  AudienceFragmentBase() {
    this.componentManagerLock = new Object();
    this.injected = false;
  }

  private void initializeComponentContext() {
    if(this.componentContext == null) {
      this.componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // True when the getContext fix is disabled. In that case getContext keeps returning the
      // wrapper after the base context is gone, instead of returning null.
      this.contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public final FragmentComponentManager componentManager() {
    if(this.componentManager == null) {
      Object lock = this.componentManagerLock;
      synchronized(lock) {
        if(this.componentManager == null) {
          this.componentManager = this.createComponentManager();
        }
      }
    }

    return this.componentManager;
  }

  protected void injectFragment() {
    if(!this.injected) {
      this.injected = true;
      ((LiveDrawerInjector)this.generatedComponent()).injectLiveDrawer(((LiveDrawerFragment)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public Context getContext() {
    // Without a base context the wrapper is only built when contextInitialized is set.
    if(super.getContext() == null && !this.contextInitialized) {
      // Before attach, or after detach while the fix is on, this gives the same null that Fragment
      // itself would.
      return null;
    }

    this.initializeComponentContext();
    return this.componentContext;
  }

  @Override
  public void onAttach(Context context) {
    // androidx Fragment.onAttach(Context) forwards to onAttach(Activity) when an activity hosts
    // the fragment. The two calls below then usually find the work done, and their guards make
    // them no-ops.
    super.onAttach(context);
    this.initializeComponentContext();
    this.injectFragment();
  }

  @Override  // androidx.fragment.app.Fragment
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning the inflater around a wrapper gives views inflated by this fragment a context tied
    // to the fragment's component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Uses dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory, where the activity bases use dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A fragment reattached to another activity would keep its old wrapper. This throws
    // IllegalStateException when the wrapper's activity differs from the one passed in.
    dagger.hilt.internal.Preconditions.checkState(this.componentContext == null || FragmentComponentManager.findActivity(this.componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    this.initializeComponentContext();
    this.injectFragment();
  }
}
