/*
 * Base activity that builds its dependency component lazily and injects the activity once a
 * context is available. The constructor registers a context-available listener, and that listener
 * calls inject(). inject() fetches the generated component through getComponent(), which creates
 * the ActivityComponentManager at most once. It then casts the component to HomeInjector to inject
 * the activity. View models get a factory that wraps the superclass default.
 */
package com.app.hero.ui;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import com.app.hero.ui.context.BaseFragmentActivity;

abstract class HiltBaseActivity extends BaseFragmentActivity implements GeneratedComponentManager
{
	/* 字段 */
	private volatile ActivityComponentManager component;
	
	private final Object componentLock = new Object();
	
	/**
	 * Keeps inject() to a single run even if the context-available callback fires more than once.
	 */
	private boolean isInjected = false;
	
	HiltBaseActivity()
	{
		registerInjectListener();
	}
	
	/**
	 * The cast assumes the runtime object is a HomeActivity; any other subclass fails with a
	 * ClassCastException here.
	 */
	protected void inject()
	{
		if (!isInjected)
		{
			isInjected = true;
			((HomeInjector) generatedComponent()).inject((HomeActivity) UnsafeCasts.unsafeCast(this));
		}
	}
	
	private void registerInjectListener()
	{
		addOnContextAvailableListener(new OnContextAvailableListener()
		{
			@Override
			public void onContextAvailable(Context context)
			{
				inject();
			}
		});
	}
	
	protected ActivityComponentManager createComponent()
	{
		return new ActivityComponentManager(this);
	}
	
	/**
	 * Double-checked locking: the unlocked null test skips the lock once the manager exists, and
	 * the locked test stops two threads from both creating one.
	 */
	public final ActivityComponentManager getComponent()
	{
		if (component == null)
		{
			synchronized (componentLock)
			{
				if (component == null)
				{
					component = createComponent();
				}
			}
		}
		
		return component;
	}
	
	@Override
	public final Object generatedComponent()
	{
		return getComponent().generatedComponent();
	}
	
	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory()
	{
		// The superclass factory is passed in as the fallback that the activity factory wraps.
		return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
	}
}
