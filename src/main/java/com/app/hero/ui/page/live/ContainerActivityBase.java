/*
 * Gives an activity its Hilt injection. The constructor registers a context-available listener
 * that runs injectActivity. That method gets the generated component from a lazily built
 * ActivityComponentManager and hands this instance, cast to ContainerActivity, to
 * ContainerActivityInjector. The manager is shared state guarded by a lock, and the injected flag
 * limits injection to one run. The default view model factory is routed through Hilt's activity
 * factory.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;
import com.app.hero.ui.context.SwipeBackActivity;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class ContainerActivityBase extends SwipeBackActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private final Object componentManagerLock;
  private volatile ActivityComponentManager activityComponentManager;
  private boolean injected;

  ContainerActivityBase() {
    this.componentManagerLock = new Object();
    this.injected = false;
    this.setupInjection();
  }

  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // null check inside stops two threads from each creating a manager.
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
    // Later calls do nothing. The cast below only succeeds when the runtime object is a
    // ContainerActivity.
    if(!this.injected) {
      this.injected = true;
      ((ContainerActivityInjector)this.generatedComponent()).injectContainerActivity(((ContainerActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  // Injects the activity once its context becomes available.
  private void setupInjection() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        ContainerActivityBase.this.injectActivity();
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
