package com.app.hero.ui.context;

import com.app.hero.ui.HomeInjector;
import com.app.hero.ui.live.complement.LiveHostEditInjector;
import com.app.hero.ui.page.live.ContainerActivityInjector;
import com.app.hero.ui.page.live.LiveActivityInjector;
import com.app.hero.ui.page.live.audience.AudiencePrivateChatInjector;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivityInjector;
import com.app.hero.ui.page.live.priority.PriorityActivityInjector;
import com.app.hero.ui.webview.WebViewBrowseBinder;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Activity-level component: combines the members injectors of the activities with the
 * component entry points.
 */
public abstract class ActivityComponentBase implements
    LiveHostEditInjector,
    dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
    WebViewBrowseBinder,
    LiveBackgroundSetActivityInjector,
    PriorityActivityInjector,
    AudiencePrivateChatInjector,
    ContainerActivityInjector,
    LiveActivityInjector,
    HomeInjector,
    ActivityComponent,
    dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    GeneratedComponent {
}
