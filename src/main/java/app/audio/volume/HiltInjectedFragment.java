/*
 * Hooks a bottom-sheet content fragment into Hilt: getContext and onGetLayoutInflater hand out
 * Hilt context wrappers, both onAttach overloads run the single injection through
 * FragmentInjector, and reattaching to another activity is rejected with an IllegalStateException.
 * ViewModels come from Hilt's default fragment factory.
 */
package app.audio.volume;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.bottomsheet.LiveBottomSheetDialog;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for a bottom-sheet content fragment whose fields are injected once through a lazily created
 * FragmentComponentManager. Injection casts this fragment to LiveSongInfoFragment, so the concrete
 * subclass must be one.
 */
public abstract class HiltInjectedFragment extends LiveBottomSheetDialog.ContentFragment implements GeneratedComponentManagerHolder {
   private boolean returnContextWhenDetached;
   /**
    * Written under componentManagerLock and read without it; volatile makes the unlocked read
    * safe.
    */
   private volatile FragmentComponentManager componentManager;
   private final Object componentManagerLock;
   private ContextWrapper contextWrapper;
   /**
    * Guards injectIfNeeded so injection runs only on the first attach.
    */
   private boolean injected;

   public HiltInjectedFragment() {
      this.componentManagerLock = new Object();
      this.injected = false;
   }

   private void initContextWrapper() {
      if(this.contextWrapper == null) {
         this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         // Read once, together with the wrapper, from the first non-null context.
         this.returnContextWhenDetached = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }
   }

   public final FragmentComponentManager componentManager() {
      // Double-checked locking: the unlocked read skips the lock once the manager exists, and the
      // second check inside stops two threads from each creating one.
      if(this.componentManager == null) {
         synchronized(this.componentManagerLock) {
            if(this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }

      return this.componentManager;
   }

   @Override
   public Context getContext() {
      // Returns null after detach unless Hilt's get-context fix is disabled; then the wrapper from
      // the first attach is returned.
      if(super.getContext() == null && !this.returnContextWhenDetached) {
         return null;
      }
      this.initContextWrapper();
      return this.contextWrapper;
   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   protected void injectIfNeeded() {
      // The flag flips before the call, so a re-entrant attach during injection does not inject
      // again.
      if(!this.injected) {
         this.injected = true;
         ((FragmentInjector)this.generatedComponent()).injectFragment((LiveSongInfoFragment)UnsafeCasts.unsafeCast(this));
      }

   }

   @Override
   public void onAttach(Context context) {
      // Both onAttach overloads initialise the wrapper and inject; whichever the platform calls
      // first does the work.
      super.onAttach(context);
      this.initContextWrapper();
      this.injectIfNeeded();
   }

   @Override
   public LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      boolean sameActivity;
      // A different activity than the one the existing wrapper belongs to fails the check that
      // follows.
      if(this.contextWrapper == null || FragmentComponentManager.findActivity(this.contextWrapper) == activity) {
         sameActivity = true;
      } else {
         sameActivity = false;
      }

      Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContextWrapper();
      this.injectIfNeeded();
   }

   /**
    * Subclasses can supply another manager here; it is invoked at most once per instance.
    */
   protected FragmentComponentManager createComponentManager() {
      return new FragmentComponentManager(this);
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // The parent's factory is passed in as the fallback for Hilt's fragment factory.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }
}
