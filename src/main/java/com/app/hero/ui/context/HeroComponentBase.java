package com.app.hero.ui.context;

import com.app.hero.ui.live.list.OnlineKTVFragmentInjector;
import app.bottomsheet.BottomSheetInjector;

import com.app.hero.ui.page.live.audience.LiveDrawerInjector;

import app.galnotec.ComponentInjector;
import app.hero.flow.HostMusicFragment_GeneratedInjector;
import app.hero.flow.HostMusicPage_GeneratedInjector;
import app.hero.flow.LiveHostMusicFragment_GeneratedInjector;
import app.hilt.ComponentEntryPoint;

import app.audio.volume.GiftPanelInjector;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import app.audio.volume.FragmentInjectorAlt;

/**
 * 组件依赖
 */
public abstract class HeroComponentBase implements
        OnlineKTVFragmentInjector,
        LiveDrawerInjector,
        BottomSheetInjector, ComponentInjector, HostMusicFragment_GeneratedInjector, LiveHostMusicFragment_GeneratedInjector, GiftPanelInjector, app.audio.volume.Injector, app.audio.volume.FragmentInjector, FragmentInjectorAlt, ComponentEntryPoint, app.hilt.fragment.FragmentInjector, HostMusicPage_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {

}
