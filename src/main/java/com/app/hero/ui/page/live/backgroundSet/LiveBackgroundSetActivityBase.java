/*
 * Gives a view-binding activity its Hilt injection. The constructor registers a context-available
 * listener that calls injectActivity. That method gets the generated component from a lazily
 * created ActivityComponentManager and hands this instance, cast to LiveBackgroundSetActivity, to
 * LiveBackgroundSetActivityInjector. The manager field is shared state created under a lock, and
 * the injected flag allows a single injection. The default view model factory is wrapped by Hilt's
 * activity factory so that Hilt view models can be built.
 */
package com.app.hero.ui.page.live.backgroundSet;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;
import com.app.hero.ui.page.live.BaseBindingActivity;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class LiveBackgroundSetActivityBase<B extends androidx.viewbinding.ViewBinding> extends BaseBindingActivity<B> implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private final Object componentManagerLock;
  private volatile ActivityComponentManager componentManager;
  private boolean injected;

  LiveBackgroundSetActivityBase() {
    this.componentManagerLock = new Object();
    this.injected = false;
    this.setupInjection();
  }

  public final ActivityComponentManager componentManager() {
    // The volatile read lets later calls skip locking, and the inner null check stops two threads
    // from each creating a manager.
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

  protected void injectActivity() {
    // Set before injecting, so a repeated callback does nothing. The cast only succeeds when the
    // runtime object is a LiveBackgroundSetActivity.
    if(!this.injected) {
      this.injected = true;
      ((LiveBackgroundSetActivityInjector)this.generatedComponent()).injectBackgroundSetActivity(((LiveBackgroundSetActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  // Injects the activity once its context becomes available.
  private void setupInjection() {
    this.addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        LiveBackgroundSetActivityBase.this.injectActivity();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
