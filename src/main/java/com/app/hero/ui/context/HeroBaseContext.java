/*
 * Abstract Hilt component type for the activity-retained scope; it also serves as the entry point
 * for building activity components and for the retained-lifecycle hook.
 */
package com.app.hero.ui.context;

import dagger.hilt.android.components.ActivityRetainedComponent;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponent;

public abstract class HeroBaseContext implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
}
