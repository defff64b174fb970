package com.app.hero.ui.context;

import app.bottomsheet.BottomSheetInjector;

import com.app.hero.ui.live.list.OnlineKTVFragmentInjector;
import com.app.hero.ui.page.live.audience.LiveDrawerInjector;

import components.Owner;

import config.ConfigHolder;

import entry.ComponentInjector;

import app.audio.volume.GiftPanelInjector;
import flow.Injector;

import inject.ComponentOwner;

import lifecycle.ViewModelFactories;

import app.audio.volume.FragmentInjectorAlt;

/**
 * 组件依赖
 */
public abstract class HeroComponentBase implements
        OnlineKTVFragmentInjector,
        LiveDrawerInjector,
        BottomSheetInjector, ComponentInjector, Injector, flow.FragmentInjector, GiftPanelInjector, volume.Injector, volume.FragmentInjector, FragmentInjectorAlt, volume.ComponentInjector, fragment.FragmentInjector, ConfigHolder, Owner, ViewModelFactories.ActivityEntryPoint, ComponentOwner {

}
