/*
 * Gives a view-binding activity its Hilt injection. The constructor registers a context-available
 * listener that calls injectActivity. That method gets the generated component from a lazily
 * created ActivityComponentManager and passes this instance, cast to LiveActivity, to
 * LiveActivityInjector. The manager and the injected flag are shared state. The lock keeps the
 * manager to a single instance, and the flag keeps injection to a single run. View models from the
 * default factory go through Hilt's activity factory.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class LiveActivityBase<B extends androidx.viewbinding.ViewBinding> extends BaseBindingActivity<B> implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private final Object componentManagerLock;
  private volatile ActivityComponentManager activityComponentManager;
  private boolean injected;

  LiveActivityBase() {
    this.componentManagerLock = new Object();
    this.injected = false;
    this.setupInjection();
  }

  public final ActivityComponentManager componentManager() {
    // The volatile read avoids locking once the manager exists, and the inner check stops a second
    // creation when two threads race past the first check.
    if(this.activityComponentManager == null) {
      Object lock = this.componentManagerLock;
      synchronized(lock) {
        if(this.activityComponentManager == null) {
          this.activityComponentManager = this.createActivityComponentManager();
        }
      }
    }

    return this.activityComponentManager;
  }

  protected void injectActivity() {
    // Set before injecting, so a repeated context-available callback cannot inject twice. The cast
    // needs the runtime object to be a LiveActivity.
    if(!this.injected) {
      this.injected = true;
      ((LiveActivityInjector)this.generatedComponent()).injectLiveActivity(((LiveActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  // Injects the activity once its context becomes available.
  private void setupInjection() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        LiveActivityBase.this.injectActivity();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ActivityComponentManager createActivityComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
