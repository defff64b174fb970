/*
 * Gives a chat activity its Hilt injection. The constructor registers a context-available listener
 * that runs injectActivity. That method gets the generated component from a lazily built
 * ActivityComponentManager and passes this instance, cast to BaseChatActivity, to
 * AudiencePrivateChatInjector.injectPrivateChat. The manager is shared state behind a lock, and
 * the injected flag allows a single injection. The default view model factory is wrapped by Hilt's
 * activity factory.
 */
package com.app.hero.ui.page.live.audience;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.live.BaseChatActivity;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class AudienceActivityBase extends SwipeBackActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private final Object componentManagerLock;
  private volatile ActivityComponentManager activityComponentManager;
  private boolean injected;

  AudienceActivityBase() {
    this.componentManagerLock = new Object();
    this.injected = false;
    this.setupInjection();
  }

  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the volatile read skips the lock once the manager exists, and the
    // inner null check keeps racing threads from each creating one.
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
    // Set before injecting, so a repeated callback is a no-op. The cast only succeeds when the
    // runtime object is a BaseChatActivity.
    if(!this.injected) {
      this.injected = true;
      ((AudiencePrivateChatInjector)this.generatedComponent()).injectPrivateChat(((BaseChatActivity)dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }

  // Injects the activity once its context becomes available.
  private void setupInjection() {
    this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        AudienceActivityBase.this.injectActivity();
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
