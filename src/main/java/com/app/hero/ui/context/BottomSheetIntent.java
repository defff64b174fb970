/*
 * Builds the dependency graph as a chain of nested components. The builder yields a root component
 * that lazily creates and caches shared services such as the network service, the database and its
 * DAOs. The root hands out activity-retained components, and those hand out activity components.
 * Activity components build fragment components and, through a ViewModel factory, ViewModel
 * components. Each child keeps references to its parents and calls their providers directly
 * instead of copying them, and ViewModels are found by class-name string in a map of providers
 * whose suppliers assemble a new ViewModel from freshly bound helpers on each request.
 */
package com.app.hero.ui.context;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.audio.volume.TuningFragment;
import app.audio.volume.LiveRoomFragment;
import app.audio.volume.ShareDialogFragment;
import app.binding.ItemBinder;
import app.binding.TargetLinker;
import app.bottomsheet.AttentionApi;
import app.bottomsheet.BottomSheetModule;
import app.bottomsheet.LiveBottomSheetDialog;
import app.bottomsheet.LiveBottomSheetKeyProvider;
import app.carconfig.CarViewModelFactory;
import app.carconfig.CarViewModelTag;
import app.carconfig.LiveCarViewModelTag;
import app.carconfig.RemoteCarRepository;
import app.core.AudioFocusHelper;
import app.dao.CategoryDao;
import app.dao.ChatDao;
import app.dao.EntryDao;
import app.dao.KeyedEntryDao;
import app.di.DatabaseModule;
import app.di.NetworkModule;
import app.di.PlayerModule;
import app.factory.FactoryImpl;
import app.factory.AnalyticsEvent;
import app.factory.LiveEventTracker;
import app.factory.RoomLogSender;
import app.gift.GiftApi;
import app.gift.LiveGiftKeyProvider;
import app.gift.ViewModelCreator;
import app.hero.decorate.DefaultViewModelProvider;
import app.hero.decorate.DecorateViewModelKeyProvider;
import app.hero.decorate.RoomDecorateRepository;
import app.hero.flow.HostMusicApi;
import app.hero.flow.HostMusicFragment;
import app.hero.flow.HostMusicSearchFragment;
import app.hero.flow.HostMusicViewModelProvider;
import app.hero.flow.LiveHostMusicFragment;
import app.hero.flow.ViewModelModule;
import app.hilt.CompereBgmFragment;
import app.hilt.CompereViewModelLookup;
import app.galnotec.GalnoTecFragment;
import app.galnotec.GalnoTecViewModelKey;
import app.galnotec.GalnoTecViewModelProvider;
import app.galnotec.LeadSongRepository;
import app.live.InputViewModelLookup;
import app.network.NetworkService;
import blacklist.BlackListRepository;

import com.app.hero.model.AppDatabase;
import luckybubble.ViewModelKeyProvider;
import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.live.complement.LiveHostEditActivity;
import com.app.hero.ui.page.live.ContainerActivity;
import com.app.hero.ui.page.live.LegacyViewModel;
import com.app.hero.ui.page.live.LegacyViewModelKey;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.LiveInfoViewModel;
import com.app.hero.ui.page.live.LiveViewModel;
import com.app.hero.ui.page.live.LiveModuleProvider;
import com.app.hero.ui.page.live.LiveFactoryProvider;
import com.app.hero.ui.page.live.audience.LiveDrawerFragment;
import com.app.hero.ui.page.live.audience.AudienceProvider;
import com.app.hero.ui.page.live.audience.AudienceViewModel;
import com.app.hero.ui.page.live.audience.AudienceViewModelKey;
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel;
import com.app.hero.ui.page.live.audience.LiveDrawerViewModelKey;
import com.app.hero.ui.page.live.audience.LivePrivateChatViewModel;
import com.app.hero.ui.page.live.audience.LivePrivateChatViewModelKey;
import com.app.hero.ui.live.list.OnlineKTVRepository;
import com.app.hero.ui.live.list.OnlineKTVRepositoryModule;
import com.app.hero.ui.live.list.OnlineKTVViewModel;
import com.app.hero.ui.live.list.OnlineKTVViewModelKeyModule;
import com.app.hero.ui.live.BaseChatActivity;
import com.app.hero.ui.page.live.LiveUtilsProvider;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModelKey;
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel;
import com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel;
import com.app.hero.ui.page.live.car.CarViewModel;
import com.app.hero.ui.page.live.car.LiveCarViewModel;
import com.app.hero.ui.page.live.LiveWrapperFromUtilsProvider;
import com.app.hero.ui.page.live.compere.CompereViewModel;
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel;
import com.app.hero.ui.page.live.decorate.DecorateViewModel;
import com.app.hero.ui.page.live.components.GiftPanel;
import com.app.hero.ui.page.live.LiveWrapperProvider;
import com.app.hero.ui.page.live.LiveRoomRepository;
import com.app.hero.ui.page.live.LiveHelperProvider;
import com.app.hero.ui.page.live.gift.LiveGiftViewModel;
import com.app.hero.ui.page.live.input.InputViewModel;
import com.app.hero.ui.page.live.LiveViewModelKey;
import com.app.hero.ui.page.live.LiveInfoViewModelKey;
import com.app.hero.ui.page.live.RoomMemberInfoFetcher;
import com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel;
import com.app.hero.ui.page.live.priority.PriorityActivity;
import com.app.hero.ui.page.live.priority.PriorityViewModel;
import com.app.hero.ui.page.live.priority.PriorityViewModelKeyProvider;
import com.app.hero.ui.page.live.utils.NetworkOptimizer;
import com.app.hero.ui.page.live.utils.LiveRoomUserRepository;
import com.app.hero.ui.page.live.utils.LiveRoomUserRepositoryFactory;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer;
import com.app.hero.ui.page.live.utils.SoundEffectPlayerFactory;
import com.app.hero.ui.page.live.utils.NetworkOptimizerKeyProvider;
import com.app.hero.ui.page.live.utils.LiveRoomHelper;
import com.app.hero.ui.page.live.utils.LiveRoomSdk;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Entry point of the graph: only builder() and its Builder are public, and every component class
 * below is a private nested class reached from the object that builder returns.
 */
public final class BottomSheetIntent {

    /**
     * Returns a new, empty builder on each call; applicationModule must be set on it before
     * build(), or build() throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * The one required input; it stays null until applicationModule(...) is called, and
         * build() checks exactly this field.
         */
        private dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule;

        /**
         * Private, so builder() is the only way to obtain an instance.
         */
        private Builder() {
        }

        /**
         * Rejects null at once with NullPointerException through checkNotNull, so a null module
         * fails here rather than at build(). Calling it twice keeps the last module, and it
         * returns the same builder so calls can be chained.
         */
        public Builder applicationModule(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule) {
            this.applicationModule = dagger.internal.Preconditions.checkNotNull(applicationModule);
            return this;
        }

        /**
         * Creates the root component. Each call makes a new AppComponentImpl, so two builds give
         * two separate graphs whose cached services are not shared with each other.
         */
        public HiltComponentBase build() {
            // Throws IllegalStateException when applicationModule was never set, so a
            // half-configured builder cannot produce a root.
            dagger.internal.Preconditions.checkBuilderRequirement(applicationModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
            return new AppComponentImpl(applicationModule);
        }
    }

    /**
     * Collects the SavedStateHandle for one ViewModel component. The root and retained components
     * come from the activity component that created this builder in getHiltInternalFactoryFactory.
     */
    private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
        private final AppComponentImpl appComponent;
        private final ActivityRetainedImpl retainedComponent;
        /**
         * Required input; null until savedStateHandle(...) runs, and build() refuses to proceed
         * without it.
         */
        private SavedStateHandle savedStateHandle;

        private ViewModelComponentBuilder(AppComponentImpl appComponent, ActivityRetainedImpl retainedComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
            // Fails fast on null with NullPointerException; a later call replaces the earlier
            // handle.
            this.savedStateHandle = dagger.internal.Preconditions.checkNotNull(savedStateHandle);
            return this;
        }

        /**
         * Each build() makes a fresh ViewModel component, so handles passed for different
         * ViewModels never share providers.
         */
        @Override
        public FragmentComponentBase build() {
            // Throws IllegalStateException when no handle was supplied after this builder was
            // created.
            dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            // A new LiveModuleProvider and a new PlayerModule are created for every ViewModel
            // component, so these module objects are never shared between two ViewModel
            // components, even under the same activity.
            return new ViewModelComponentImpl(appComponent, retainedComponent, new LiveModuleProvider(), new PlayerModule(), savedStateHandle);
        }
    }

    /**
     * Root component: owns the application context module and the app-wide providers, each wrapped
     * so its value is created on first get() and then reused for the life of this object. Child
     * components read these providers through their appComponent field.
     */
    private static final class AppComponentImpl extends HiltComponentBase {
        /**
         * Self-reference handed to each ServiceProvider, so its switch branches can reach the
         * other providers and the context module of this same instance.
         */
        private final AppComponentImpl appComponent = this;
        private final dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule;

        /**
         * Each provider field below is assigned in initialize rather than in the constructor,
         * which is why they cannot be final; they are read later by ServiceProvider.get and by
         * child components.
         */
        private javax.inject.Provider<NetworkService> networkService;
        private javax.inject.Provider<AppDatabase> database;
        private javax.inject.Provider<ChatDao> chatDao;
        private javax.inject.Provider<KeyedEntryDao> keyedEntryDao;
        private javax.inject.Provider<EntryDao> entryDao;
        private javax.inject.Provider<ContentResolver> contentResolver;
        private javax.inject.Provider<Resources> resources;
        /**
         * Declared as AnalyticsEvent; id 7 fills it with a LiveEventTracker that wraps a
         * RoomLogSender.
         */
        private javax.inject.Provider<AnalyticsEvent> logSender;
        private javax.inject.Provider<CategoryDao> categoryDao;

        private AppComponentImpl(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule) {
            this.applicationModule = applicationModule;
            // Runs after applicationModule is stored; initialize only creates providers and calls
            // no get(), so nothing is built until the first request.
            initialize(applicationModule);
        }

        private void initialize(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule) {
            // The id, not the line order, picks the branch in ServiceProvider.get: networkService
            // is id 0, chatDao id 1 and database id 2. DoubleCheck.provider memoizes, so the first
            // chatDao.get() calls database.get(), which opens the database once, and later calls
            // of either return the stored instance.
            networkService = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 0));
            database = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 2));
            chatDao = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 1));
            keyedEntryDao = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 3));
            entryDao = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 4));
            contentResolver = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 5));
            resources = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 6));
            logSender = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 7));
            categoryDao = dagger.internal.DoubleCheck.provider(new ServiceProvider<>(appComponent, 8));
        }

        /**
         * One class serves all nine app-level bindings; the int id chosen in initialize selects
         * what get() builds, and the unchecked cast assumes that id matches the type of the field
         * it was assigned to.
         */
        private static final class ServiceProvider<T> implements javax.inject.Provider<T> {
            private final AppComponentImpl appComponent;
            private final int id;

            ServiceProvider(AppComponentImpl appComponent, int id) {
                this.appComponent = appComponent;
                this.id = id;
            }

            @Override
            public T get() {
                // Cases 1, 3, 4 and 8 all call database.get(), so the database is created on the
                // first DAO request and each of those DAOs is derived from that same cached
                // database.
                switch (id) {
                    case 0:
                        // Built from the application context supplied to Builder, not from any
                        // activity; cases 2, 5 and 6 use the same context.
                        return (T) NetworkModule.INSTANCE.provideNetworkClient(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));
                    case 1:
                        return (T) DatabaseModule.INSTANCE.provideHistoryDao(appComponent.database.get());
                    case 2:
                        return (T) DatabaseModule.INSTANCE.provideDatabase(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));
                    case 3:
                        return (T) DatabaseModule.INSTANCE.provideSongDao(appComponent.database.get());
                    case 4:
                        return (T) DatabaseModule.INSTANCE.provideArtistDao(appComponent.database.get());
                    case 5:
                        // Content resolver and resources (case 6) come straight from the
                        // application context; they are cached like the other bindings, so each
                        // caller receives the object returned at the first request.
                        return (T) dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule).getContentResolver();
                    case 6:
                        return (T) dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule).getResources();
                    case 7:
                        // roomLogSender() builds a RoomLogSender with the network service bound
                        // into it; because logSender is memoized, this runs at most once per root
                        // component.
                        return (T) new LiveEventTracker(appComponent.roomLogSender());
                    case 8:
                        return (T) DatabaseModule.INSTANCE.provideDownloadDao(appComponent.database.get());
                    default:
                        // Reached only for an id outside 0 to 8; initialize passes exactly those
                        // nine ids.
                        throw new AssertionError(id);
                }
            }
        }

        /**
         * There are no fields to set, so the application instance is left as it is.
         */
        @Override
        public void inject(HeroApplication application) {
            // no injected fields
        }

        /**
         * Returns an empty, immutable set on each call; nothing in this component adds to it.
         */
        @Override
        public Set<Boolean> getDisableFragmentGetContextFix() {
            return Collections.emptySet();
        }

        /**
         * Each call returns a new builder bound to this root, so every retained component made
         * from it shares the root's cached services.
         */
        @Override
        public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedComponentBuilder(appComponent);
        }

        /**
         * Binds the shared network service into the instance from FactoryImpl.create() and returns
         * that same instance.
         */
        private RoomLogSender injectRoomLogSender(RoomLogSender instance) {
            ItemBinder.bindSession(instance, networkService.get());
            return instance;
        }

        /**
         * Not cached here: each call creates and binds a new sender. Its only caller in this file
         * is case 7 of ServiceProvider, whose result is memoized.
         */
        private RoomLogSender roomLogSender() {
            return injectRoomLogSender(FactoryImpl.create());
        }
    }

    /**
     * Needs no inputs, so build() can be called at once; each build makes a new retained component
     * under the same root.
     */
    private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
        private final AppComponentImpl appComponent;

        private ActivityRetainedComponentBuilder(AppComponentImpl appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public HeroBaseContext build() {
            return new ActivityRetainedImpl(appComponent);
        }
    }

    /**
     * Middle layer between the root and the activity components. It owns only the retained
     * lifecycle object and passes itself and the root to each activity builder it creates.
     */
    private static final class ActivityRetainedImpl extends HeroBaseContext {
        private final AppComponentImpl appComponent;
        /**
         * Self-reference passed to RetainedProvider and to every ActivityComponentBuilder made
         * here.
         */
        private final ActivityRetainedImpl retainedComponent = this;
        private javax.inject.Provider<dagger.hilt.android.ActivityRetainedLifecycle> retainedLifecycle;

        private ActivityRetainedImpl(AppComponentImpl appComponent) {
            this.appComponent = appComponent;
            initialize();
        }

        private void initialize() {
            // Memoized, so getActivityRetainedLifecycle returns the same lifecycle object on every
            // call to this retained component.
            retainedLifecycle = dagger.internal.DoubleCheck.provider(new RetainedProvider<>(appComponent, retainedComponent, 0));
        }

        /**
         * Same pattern as ServiceProvider, but with a single binding: id 0 is the only value that
         * builds anything.
         */
        private static final class RetainedProvider<T> implements javax.inject.Provider<T> {
            private final AppComponentImpl appComponent;
            private final ActivityRetainedImpl retainedComponent;
            private final int id;

            RetainedProvider(AppComponentImpl appComponent, ActivityRetainedImpl retainedComponent, int id) {
                this.appComponent = appComponent;
                this.retainedComponent = retainedComponent;
                this.id = id;
            }

            @Override
            public T get() {
                if (id == 0) {
                    return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
                }
                // Any id other than 0 ends here.
                throw new AssertionError(id);
            }
        }

        /**
         * Reads through the memoized provider, so the lifecycle object is created on the first
         * call and shared afterwards.
         */
        @Override
        public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return retainedLifecycle.get();
        }

        /**
         * New builder per call; all activity components built from it share this retained
         * component and its lifecycle object.
         */
        @Override
        public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityComponentBuilder(appComponent, retainedComponent);
        }
    }

    /**
     * Gathers the Activity an activity component is built for; activity(...) must be called before
     * build().
     */
    private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
        private final AppComponentImpl appComponent;
        private final ActivityRetainedImpl retainedComponent;
        private Activity activity;

        private ActivityComponentBuilder(AppComponentImpl appComponent, ActivityRetainedImpl retainedComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        @Override
        public ActivityComponentBuilder activity(Activity activity) {
            // NullPointerException on null; a second call replaces the first activity.
            this.activity = dagger.internal.Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponentBase build() {
            // Throws IllegalStateException if activity(...) was never called on this builder.
            dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(appComponent, retainedComponent, activity);
        }
    }

    /**
     * Per-activity component: answers the activity injection calls and is the parent of both
     * fragment components and the ViewModel factory.
     */
    private static final class ActivityComponentImpl extends ActivityComponentBase {
        private final AppComponentImpl appComponent;
        private final ActivityRetainedImpl retainedComponent;
        /**
         * Self-reference passed to every FragmentComponentBuilder, so fragments can reach back to
         * this activity component.
         */
        private final ActivityComponentImpl activityComponent = this;

        private ActivityComponentImpl(AppComponentImpl appComponent, ActivityRetainedImpl retainedComponent, Activity activity) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
        }

        /**
         * Builds a new factory on every call from three parts: the Application from the root's
         * context module, the key set from viewModelKeys(), and a new ViewModelComponentBuilder
         * tied to this activity's root and retained component. That builder starts without a
         * SavedStateHandle, so its build() throws unless one is supplied first.
         */
        @Override
        public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.applicationModule), viewModelKeys(), new ViewModelComponentBuilder(appComponent, retainedComponent));
        }

        /**
         * Passes this activity component down, so fragment components built here delegate their
         * ViewModel factory back to it.
         */
        @Override
        public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentComponentBuilder(appComponent, retainedComponent, activityComponent);
        }

        /**
         * This and the other activity inject methods below have no fields to set and return
         * without changing the instance.
         */
        @Override
        public void injectActivity(PriorityActivity instance) {
            // no injected fields
        }

        @Override
        public void injectLiveActivity(LiveActivity instance) {
            // no injected fields
        }

        @Override
        public void bindActivity(WebViewOfBrowseActivity instance) {
            // no injected fields
        }

        @Override
        public void injectContainerActivity(ContainerActivity instance) {
            // no injected fields
        }

        @Override
        public void injectPrivateChat(BaseChatActivity instance) {
            // no injected fields
        }

        @Override
        public void inject(HomeActivity instance) {
            // no injected fields
        }

        @Override
        public void inject(LiveHostEditActivity instance) {
            // no injected fields
        }

        @Override
        public void injectBackgroundSetActivity(LiveBackgroundSetActivity instance) {
            // no injected fields
        }

        /**
         * Builds a new set on each call from twenty key-provider calls; the 20 given to
         * newSetBuilder is only its expected size.
         */
        public Set<String> viewModelKeys() {
            // Twenty keys are added, the same count as the entries in ViewModelComponentImpl.getHiltViewModelMap().
            // Listing a ViewModel in one place but not the other breaks that match.
            return dagger.internal.SetBuilder.<String>newSetBuilder(20)
                    .add(AudienceViewModelKey.getName())
                    .add(CarViewModelTag.get())
                    .add(CompereViewModelLookup.resolveClassName())
                    .add(DecorateViewModelKeyProvider.getKey())
                    .add(HostMusicViewModelProvider.get())
                    .add(InputViewModelLookup.getDecodedClassName())
                    .add(GalnoTecViewModelKey.getKey())
                    .add(LegacyViewModelKey.getName())
                    .add(LiveBackgroundSetViewModelKey.getName())
                    .add(LiveBottomSheetKeyProvider.getKey())
                    .add(LiveCarViewModelTag.get())
                    .add(LiveDrawerViewModelKey.getName())
                    .add(LiveGiftKeyProvider.getKey())
                    .add(LiveInfoViewModelKey.getName())
                    .add(LivePrivateChatViewModelKey.getName())
                    .add(LiveViewModelKey.getName())
                    .add(ViewModelKeyProvider.getKey())
                    .add(NetworkOptimizerKeyProvider.getNetworkOptimizerKey())
                    .add(OnlineKTVViewModelKeyModule.provideViewModelKey())
                    .add(PriorityViewModelKeyProvider.getViewModelKey())
                    .build();
        }
    }

    /**
     * Gathers the Fragment for one fragment component; the three parent components are fixed when
     * the activity component creates this builder.
     */
    private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
        private final AppComponentImpl appComponent;
        private final ActivityRetainedImpl retainedComponent;
        private final ActivityComponentImpl activityComponent;
        private Fragment fragment;

        private FragmentComponentBuilder(AppComponentImpl appComponent, ActivityRetainedImpl retainedComponent, ActivityComponentImpl activityComponent) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public FragmentComponentBuilder fragment(Fragment fragment) {
            // NullPointerException on null; a later call replaces the earlier fragment.
            this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public HeroComponentBase build() {
            // Throws IllegalStateException if fragment(...) was never called.
            dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(appComponent, retainedComponent, activityComponent, fragment);
        }
    }

    /**
     * ViewModel component, one per SavedStateHandle: holds one provider per ViewModel plus helper
     * methods that build the repositories and services those ViewModels take.
     */
    private static final class ViewModelComponentImpl extends FragmentComponentBase {
        private final AppComponentImpl appComponent;
        private final ActivityRetainedImpl retainedComponent;
        private final LiveModuleProvider moduleProvider;
        private final PlayerModule playerModule;
        /**
         * The handle given to the builder; cases 4, 14, 15, 18 and 19 of ViewModelSupplier all
         * receive this same object.
         */
        private final SavedStateHandle savedStateHandle;
        /**
         * Self-reference passed to every ViewModelSupplier, which reads the module fields, the
         * handle and the helper methods through it.
         */
        private final ViewModelComponentImpl viewModelComponent = this;
        /**
         * Twenty providers, one per ViewModel, each a ViewModelSupplier whose id is fixed in
         * initialize; getHiltViewModelMap exposes them under class-name keys.
         */
        private javax.inject.Provider<AudienceViewModel> audienceViewModel;
        private javax.inject.Provider<CarViewModel> carViewModel;
        private javax.inject.Provider<CompereViewModel> compereViewModel;
        private javax.inject.Provider<DecorateViewModel> decorateViewModel;
        private javax.inject.Provider<HostMusicViewModel> hostMusicViewModel;
        private javax.inject.Provider<InputViewModel> inputViewModel;
        private javax.inject.Provider<GalnoTecViewModel> galnoTecViewModel;
        private javax.inject.Provider<LegacyViewModel> legacyViewModel;
        private javax.inject.Provider<LiveBackgroundSetViewModel> liveBackgroundSetViewModel;
        private javax.inject.Provider<LiveBottomSheetViewModel> liveBottomSheetViewModel;
        private javax.inject.Provider<LiveCarViewModel> liveCarViewModel;
        private javax.inject.Provider<LiveDrawerViewModel> liveDrawerViewModel;
        private javax.inject.Provider<LiveGiftViewModel> liveGiftViewModel;
        private javax.inject.Provider<LiveInfoViewModel> liveInfoViewModel;
        private javax.inject.Provider<LivePrivateChatViewModel> livePrivateChatViewModel;
        private javax.inject.Provider<LiveViewModel> liveViewModel;
        private javax.inject.Provider<LuckyBubbleViewModel> luckyBubbleViewModel;
        private javax.inject.Provider<NetworkOptimizer> networkOptimizer;
        private javax.inject.Provider<OnlineKTVViewModel> onlineKTVViewModel;
        private javax.inject.Provider<PriorityViewModel> priorityViewModel;

        private ViewModelComponentImpl(
                AppComponentImpl appComponent,
                ActivityRetainedImpl retainedComponent,
                LiveModuleProvider moduleProvider,
                PlayerModule playerModule,
                SavedStateHandle savedStateHandle) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
            this.moduleProvider = moduleProvider;
            this.playerModule = playerModule;
            this.savedStateHandle = savedStateHandle;
            // The fields are stored first; the suppliers created by initialize read them back
            // through viewModelComponent only when get() is called.
            initialize(moduleProvider, playerModule, savedStateHandle);
        }

        private void initialize(LiveModuleProvider moduleProvider, PlayerModule playerModule, SavedStateHandle savedStateHandle) {
            // Unlike the app-level providers, these suppliers are not passed through dagger.internal.DoubleCheck.provider.
            // Each get() therefore constructs a new ViewModel together with newly created and
            // bound repositories.
            audienceViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 0);
            carViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 1);
            compereViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 2);
            decorateViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 3);
            hostMusicViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 4);
            inputViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 5);
            galnoTecViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 6);
            legacyViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 7);
            liveBackgroundSetViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 8);
            liveBottomSheetViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 9);
            liveCarViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 10);
            liveDrawerViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 11);
            liveGiftViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 12);
            liveInfoViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 13);
            livePrivateChatViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 14);
            liveViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 15);
            luckyBubbleViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 16);
            networkOptimizer = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 17);
            onlineKTVViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 18);
            priorityViewModel = new ViewModelSupplier<>(appComponent, retainedComponent, viewModelComponent, 19);
        }

        /**
         * Builds a new map on each call. Keys are class-name strings written inline and values are
         * the provider fields, so a lookup followed by get() builds a new object each time. For
         * example, get("com.app.hero.ui.page.live.LiveViewModel").get() runs ViewModelSupplier
         * case 15, and a name not listed yields null from the map.
         */
        @Override
        public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
            // The raw Map cast lets a map of Provider<? extends ViewModel> be returned as
            // Map<String, Provider<ViewModel>>; it is unchecked.
            return (Map) dagger.internal.MapBuilder.<String, javax.inject.Provider<? extends ViewModel>>newMapBuilder(20)
                    .put("com.app.hero.ui.page.live.audience.AudienceViewModel", audienceViewModel)
                    .put("com.app.hero.ui.page.live.car.CarViewModel", carViewModel)
                    .put("com.app.hero.ui.page.live.compere.CompereViewModel", compereViewModel)
                    .put("com.app.hero.ui.page.live.decorate.DecorateViewModel", decorateViewModel)
                    .put("com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel", hostMusicViewModel)
                    .put("com.app.hero.ui.page.live.input.InputViewModel", inputViewModel)
                    .put("com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel", galnoTecViewModel)
                    .put("com.app.hero.ui.page.live.LegacyViewModel", legacyViewModel)
                    .put("com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel", liveBackgroundSetViewModel)
                    .put("com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel", liveBottomSheetViewModel)
                    .put("com.app.hero.ui.page.live.car.LiveCarViewModel", liveCarViewModel)
                    .put("com.app.hero.ui.page.live.audience.LiveDrawerViewModel", liveDrawerViewModel)
                    .put("com.app.hero.ui.page.live.gift.LiveGiftViewModel", liveGiftViewModel)
                    .put("com.app.hero.ui.page.live.LiveInfoViewModel", liveInfoViewModel)
                    .put("com.app.hero.ui.page.live.audience.LivePrivateChatViewModel", livePrivateChatViewModel)
                    .put("com.app.hero.ui.page.live.LiveViewModel", liveViewModel)
                    .put("com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel", luckyBubbleViewModel)
                    .put("com.app.hero.ui.page.live.utils.NetworkOptimizer", networkOptimizer)
                    .put("com.app.hero.ui.live.list.OnlineKTVViewModel", onlineKTVViewModel)
                    .put("com.app.hero.ui.page.live.priority.PriorityViewModel", priorityViewModel)
                    .build();
        }

        private static final class ViewModelSupplier<T> implements javax.inject.Provider<T> {
            private final AppComponentImpl appComponent;
            private final ActivityRetainedImpl retainedComponent;
            private final ViewModelComponentImpl viewModelComponent;
            private final int id;

            ViewModelSupplier(AppComponentImpl appComponent, ActivityRetainedImpl retainedComponent, ViewModelComponentImpl viewModelComponent, int id) {
                this.appComponent = appComponent;
                this.retainedComponent = retainedComponent;
                this.viewModelComponent = viewModelComponent;
                this.id = id;
            }

            @Override
            public T get() {
                // Ids 0 to 19 follow the field order in initialize and the entry order in getHiltViewModelMap(). The
                // cast is unchecked, so a wrong id shows up as a ClassCastException at the caller.
                // Any other id throws AssertionError.
                switch (id) {
                    case 0:
                        // Combines a freshly bound UserRelationChecker, the live wrapper from this
                        // component's LiveModuleProvider, and the root's cached chatDao.
                        return (T) new AudienceViewModel(
                                viewModelComponent.userRelationChecker(),
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                appComponent.chatDao.get());
                    case 1:
                        // CarViewModel and LiveCarViewModel (case 10) each call
                        // remoteCarRepository(), so two requests get two separate repositories,
                        // both bound to the same network service and keyed-entry DAO.
                        return (T) new CarViewModel(viewModelComponent.remoteCarRepository());
                    case 2:
                        return (T) new CompereViewModel(LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider));
                    case 3:
                        // Three helpers are built and bound for this call: roomDecorateRepository,
                        // giftApi and soundEffectPlayer. Cases 8 and 12 call the first two again
                        // and receive their own results.
                        return (T) new DecorateViewModel(
                                viewModelComponent.roomDecorateRepository(),
                                viewModelComponent.giftApi(),
                                viewModelComponent.soundEffectPlayer());
                    case 4:
                        // Shares this component's SavedStateHandle with every other ViewModel
                        // built from it that takes one: cases 14, 15 and 19.
                        return (T) new HostMusicViewModel(
                                viewModelComponent.hostMusicApi(),
                                appComponent.entryDao.get(),
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                viewModelComponent.savedStateHandle,
                                appComponent.contentResolver.get());
                    case 5:
                        // Needs only the live wrapper built from this component's moduleProvider.
                        return (T) new InputViewModel(LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider));
                    case 6:
                        // leadSongRepository() runs the GalnoTec factory and binds the network
                        // service before the ViewModel is constructed.
                        return (T) new GalnoTecViewModel(
                                viewModelComponent.leadSongRepository(),
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider));
                    case 7:
                        return (T) new LegacyViewModel(
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                appComponent.chatDao.get());
                    case 8:
                        // Mixes a freshly bound RoomDecorateRepository with the root's cached
                        // Resources, the same Resources object blackListRepository() receives.
                        return (T) new LiveBackgroundSetViewModel(
                                viewModelComponent.roomDecorateRepository(),
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                appComponent.resources.get());
                    case 9:
                        // Pulls from both levels: three helpers built and bound for this call
                        // (attentionApi, roomMemberInfoFetcher, blackListRepository), the live
                        // wrapper, and logSender, the root's memoized LiveEventTracker.
                        return (T) new LiveBottomSheetViewModel(
                                viewModelComponent.attentionApi(),
                                viewModelComponent.roomMemberInfoFetcher(),
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                viewModelComponent.blackListRepository(),
                                appComponent.logSender.get());
                    case 10:
                        return (T) new LiveCarViewModel(
                                viewModelComponent.remoteCarRepository(),
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider));
                    case 11:
                        // The only case whose constructor takes no arguments.
                        return (T) new LiveDrawerViewModel();
                    case 12:
                        // Cases 9, 12 and 15 all receive the same memoized logSender from the
                        // root, while this GiftApi is bound separately from the one
                        // DecorateViewModel gets.
                        return (T) new LiveGiftViewModel(
                                viewModelComponent.giftApi(),
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                appComponent.logSender.get(),
                                appComponent.chatDao.get());
                    case 13:
                        return (T) new LiveInfoViewModel(LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider));
                    case 14:
                        // Receives the component's SavedStateHandle directly, alongside the live
                        // wrapper.
                        return (T) new LivePrivateChatViewModel(
                                viewModelComponent.savedStateHandle,
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider));
                    case 15:
                        // The deepest chain: liveRoomApi2() calls liveRoomHelper(), which builds a
                        // SoundEffectPlayer, an AudioFocusHelper from playerModule and a
                        // LiveRoomUserRepository before they are wrapped. liveRoomRepository() is
                        // then built separately, so it is a different result from the one case 17
                        // receives.
                        return (T) new LiveViewModel(
                                viewModelComponent.liveRoomApi2(),
                                viewModelComponent.liveRoomRepository(),
                                appComponent.logSender.get(),
                                viewModelComponent.savedStateHandle,
                                appComponent.chatDao.get());
                    case 16:
                        return (T) new LuckyBubbleViewModel(LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider));
                    case 17:
                        // Created by the same supplier as the ViewModels and listed in the map
                        // under its class name like them.
                        return (T) new NetworkOptimizer(
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                viewModelComponent.liveRoomRepository());
                    case 18:
                        // Takes the shared SavedStateHandle together with categoryDao from the
                        // root, which case 8 of ServiceProvider builds from the cached database.
                        return (T) new OnlineKTVViewModel(
                                viewModelComponent.onlineKTVRepository(),
                                appComponent.categoryDao.get(),
                                viewModelComponent.savedStateHandle);
                    case 19:
                        // Uses the same handle object as cases 4, 14, 15 and 18 within this
                        // component.
                        return (T) new PriorityViewModel(
                                LiveWrapperProvider.provideWrapper(viewModelComponent.moduleProvider),
                                viewModelComponent.savedStateHandle);
                    default:
                        throw new AssertionError(id);
                }
            }
        }

        /**
         * None of these helper methods stores its result: each call runs the factory again and
         * then, for all except liveRoomApi2, liveRoomHelper and coreHelper, the matching inject
         * method on what it returns.
         */
        private LeadSongRepository leadSongRepository() {
            return injectLeadSongRepository(GalnoTecViewModelProvider.provide());
        }

        private HostMusicApi hostMusicApi() {
            return injectHostMusicApi(ViewModelModule.provideStore());
        }

        private RemoteCarRepository remoteCarRepository() {
            return injectRemoteCarRepository(CarViewModelFactory.createRepository());
        }

        private RoomDecorateRepository roomDecorateRepository() {
            return injectRoomDecorateRepository(DefaultViewModelProvider.create());
        }

        private LiveRoomRepository liveRoomRepository() {
            return injectLiveRoomRepository(LiveHelperProvider.createHelper());
        }

        /**
         * Wraps the helper from liveRoomHelper() through LiveWrapperFromUtilsProvider together
         * with this component's moduleProvider; no inject step runs on the result.
         */
        private LiveRoomSdk liveRoomApi2() {
            return LiveWrapperFromUtilsProvider.provideWrapper(moduleProvider, liveRoomHelper());
        }

        /**
         * Gathers nine arguments: the module provider, the application context, four cached values
         * from the root (logSender, chatDao, keyedEntryDao, entryDao) and three objects built for
         * this call (soundEffectPlayer, coreHelper, liveRoomUserRepository).
         */
        private LiveRoomHelper liveRoomHelper() {
            return LiveUtilsProvider.provideUtils(
                    moduleProvider,
                    dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule),
                    appComponent.logSender.get(),
                    appComponent.chatDao.get(),
                    appComponent.keyedEntryDao.get(),
                    soundEffectPlayer(),
                    coreHelper(),
                    liveRoomUserRepository(),
                    appComponent.entryDao.get());
        }

        private LiveRoomUserRepository liveRoomUserRepository() {
            return injectLiveRoomUserRepository(LiveRoomUserRepositoryFactory.newInstance());
        }

        private OnlineKTVRepository onlineKTVRepository() {
            return injectOnlineKTVRepository(OnlineKTVRepositoryModule.provideOnlineKTVRepository());
        }

        private SoundEffectPlayer soundEffectPlayer() {
            return injectSoundEffectPlayer(SoundEffectPlayerFactory.newInstance());
        }

        private com.app.hero.ui.page.live.audience.UserRelationChecker userRelationChecker() {
            return injectUserRelationChecker(AudienceProvider.createProvider());
        }

        private RoomMemberInfoFetcher roomMemberInfoFetcher() {
            return injectRoomMemberInfoFetcher(LiveFactoryProvider.createFactory());
        }

        /**
         * Comes from this component's own PlayerModule with the application context, not from the
         * root, so each ViewModel component uses its own module object.
         */
        private AudioFocusHelper coreHelper() {
            return playerModule.providePlayer(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationModule));
        }

        private GiftApi giftApi() {
            return injectGiftApi(ViewModelCreator.create());
        }

        /**
         * The only helper here built with new rather than by a factory; it gets the root's cached
         * Resources before its session is bound.
         */
        private BlackListRepository blackListRepository() {
            return injectBlackListRepository(new BlackListRepository(appComponent.resources.get()));
        }

        private AttentionApi attentionApi() {
            return injectAttentionApi(BottomSheetModule.provide());
        }

        /**
         * The inject methods take an instance from its factory and bind app-level dependencies
         * into it before returning it. Every factory-made instance here goes through one, except
         * CoreHelper, LiveRoomHelper and LiveRoomSdk.
         */
        private HostMusicApi injectHostMusicApi(HostMusicApi instance) {
            // Goes through the root's memoized provider, so every instance bound in these methods
            // shares the one network service.
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }

        private LeadSongRepository injectLeadSongRepository(LeadSongRepository instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }

        private RemoteCarRepository injectRemoteCarRepository(RemoteCarRepository instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            // This method and four others (for RoomDecorateRepository, LiveRoomRepository,
            // SoundEffectPlayer and GiftApi) also link the root's keyedEntryDao through
            // TargetLinker after binding the session.
            TargetLinker.bindChannel(instance, appComponent.keyedEntryDao.get());
            return instance;
        }

        private RoomDecorateRepository injectRoomDecorateRepository(RoomDecorateRepository instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            TargetLinker.bindChannel(instance, appComponent.keyedEntryDao.get());
            return instance;
        }

        private LiveRoomRepository injectLiveRoomRepository(LiveRoomRepository instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            TargetLinker.bindChannel(instance, appComponent.keyedEntryDao.get());
            return instance;
        }

        private LiveRoomUserRepository injectLiveRoomUserRepository(LiveRoomUserRepository instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }

        private OnlineKTVRepository injectOnlineKTVRepository(OnlineKTVRepository instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }

        private SoundEffectPlayer injectSoundEffectPlayer(SoundEffectPlayer instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            TargetLinker.bindChannel(instance, appComponent.keyedEntryDao.get());
            return instance;
        }

        private com.app.hero.ui.page.live.audience.UserRelationChecker injectUserRelationChecker(com.app.hero.ui.page.live.audience.UserRelationChecker instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }

        private RoomMemberInfoFetcher injectRoomMemberInfoFetcher(RoomMemberInfoFetcher instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }

        private BlackListRepository injectBlackListRepository(BlackListRepository instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }

        private GiftApi injectGiftApi(GiftApi instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            TargetLinker.bindChannel(instance, appComponent.keyedEntryDao.get());
            return instance;
        }

        private AttentionApi injectAttentionApi(AttentionApi instance) {
            ItemBinder.bindSession(instance, appComponent.networkService.get());
            return instance;
        }
    }

    /**
     * Per-fragment component with references to its three ancestors; each of its inject methods
     * leaves the instance unchanged.
     */
    private static final class FragmentComponentImpl extends HeroComponentBase {
        private final AppComponentImpl appComponent;
        private final ActivityRetainedImpl retainedComponent;
        private final ActivityComponentImpl activityComponent;
        private final FragmentComponentImpl fragmentComponent = this;

        private FragmentComponentImpl(
                AppComponentImpl appComponent,
                ActivityRetainedImpl retainedComponent,
                ActivityComponentImpl activityComponent,
                Fragment fragment) {
            this.appComponent = appComponent;
            this.retainedComponent = retainedComponent;
            this.activityComponent = activityComponent;
        }

        @Override
        public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the activity component, so a fragment's ViewModels use the same key set
            // and map as its activity's, though each call still builds a new factory and ViewModel
            // builder.
            return activityComponent.getHiltInternalFactoryFactory();
        }

        /**
         * Like the activity inject methods, this and the fragment inject methods below set no
         * fields.
         */
        @Override
        public void inject(TuningFragment instance) {
            // no injected fields
        }

        @Override
        public void injectFragment(com.app.hero.ui.live.list.OnlineKtvFragment instance) {
            // no injected fields
        }

        @Override
        public void injectFragment(ShareDialogFragment instance) {
            // no injected fields
        }

        @Override
        public void inject(com.app.hero.ui.page.live.singContent.AbstractLiveSingFragment instance) {
            // no injected fields
        }

        @Override
        public void injectHostMusicFragment(HostMusicFragment instance) {
            // no injected fields
        }

        @Override
        public void injectLiveHostMusicFragment(LiveHostMusicFragment instance) {
            // no injected fields
        }

        @Override
        public void inject(CompereBgmFragment instance) {
            // no injected fields
        }

        @Override
        public void inject(GiftPanel instance) {
            // no injected fields
        }

        @Override
        public void inject(GalnoTecFragment instance) {
            // no injected fields
        }

        @Override
        public void injectHostMusicPage(HostMusicSearchFragment instance) {
            // no injected fields
        }

        public void inject(LiveRoomFragment instance) {
            // no injected fields
        }

        @Override
        public void injectLiveDrawer(LiveDrawerFragment instance) {
            // no injected fields
        }

        @Override
        public void inject(LiveBottomSheetDialog instance) {
            // no injected fields
        }

        /**
         * Last of the fragment inject methods; it too returns without changing the fragment.
         */
        @Override
        public void injectFragment(app.audio.volume.LiveSongInfoFragment instance) {
            // no injected fields
        }
    }
}
