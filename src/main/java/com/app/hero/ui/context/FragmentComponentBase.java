/*
 * Abstract Hilt component type for the ViewModel scope, also exposing the entry point Hilt's
 * view-model factory uses.
 */
package com.app.hero.ui.context;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

public abstract class FragmentComponentBase implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
