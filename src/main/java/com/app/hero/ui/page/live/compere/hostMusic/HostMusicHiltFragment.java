/*
 * Hooks a music-hosting fragment into Hilt. On attach it builds one fragment-scoped context
 * wrapper and then injects fields exactly once through the generated component. getContext and the
 * layout inflater both hand out that wrapper, so anything resolved from them sees the fragment's
 * component.
 */
package com.app.hero.ui.page.live.compere.hostMusic;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import app.hero.flow.HostMusicFragment;
import app.hero.flow.HostMusicSearchFragment;
import app.hero.flow.HostMusicPage_GeneratedInjector;

public abstract class HostMusicHiltFragment extends HostMusicFragment {
    private ContextWrapper componentContext;
    private boolean contextInjectable;
    private boolean injected2 = false;

    /**
     * The wrapper is built lazily and only once. The fix flag is read from the same base context
     * at that moment and kept for later getContext calls.
     */
    private void ensureContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextInjectable = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    protected void injectIfNeeded() {
        // injected2 flips before the injector runs, so if both onAttach overloads fire, injection
        // still happens only once.
        if (!injected2) {
            injected2 = true;
            ((HostMusicPage_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectHostMusicPage(((HostMusicSearchFragment) UnsafeCasts.unsafeCast(this)));
        }
    }

    @Override
    public Context getContext() {
        // With no base context (before attach or after detach) this returns null, unless the flag
        // captured in ensureContext says the fix is disabled; then the existing wrapper is still
        // returned.
        if (super.getContext() == null && !contextInjectable) {
            return null;
        }
        ensureContext();
        return componentContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning with the wrapper as context lets views inflated for this fragment reach the
        // fragment component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = componentContext;
        // A wrapper bound to an earlier activity would otherwise be reused, so this fails fast
        // when the wrapper's activity differs from the one now attaching.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContext();
        injectIfNeeded();
    }
}
