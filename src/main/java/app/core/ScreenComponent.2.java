/*
 * Builds and holds the object graph for one screen. The constructor creates a few plain objects
 * (event bus, HTTP client, clock, repository) and then wraps factories with ProviderUtil.cached in
 * dependency order. Some of these factories are grouped into ProviderCollection lists of single
 * and set providers. The public methods pull objects from those handles and assemble a Screen,
 * Presenter, SettingsPresenter, Binding or Tracker. appGraph is rebuilt on each call from screen,
 * presenter and settingsPresenter, pairing objects with a TaskExecutor from KeyHolder before
 * handing the set to host.bindGraph. The layer holder's delegate is assigned after the objects
 * that receive the holder are built.
 */
package app.core;

import android.content.Context;
import android.view.View;

import app.check.Checks;
import app.factory.ListFactory;
import app.util.HttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Every field is final and assigned once in the constructor, so the wiring never changes after
 * creation; only layerHolder has mutable state, its delegate.
 */
public final class ScreenComponent extends BaseBinder {

    /**
     * Parent graph and module that this component reads from but does not build; the module
     * supplies the context provider, config providers and the set providers that each collection
     * is seeded with.
     */
    public final AppComponent appComponent;
    public final AppModule module;

    /**
     * One bus per component, passed to the repositoryProvider factory, the schedulerEntryProvider
     * factory and debugSource.
     */
    public final EventBus eventBus;

    public final Host host;
    public final Config config;
    public final HttpClient httpClient;
    public final Clock clock;

    /**
     * A single Repository built from config and handed to many factories below, so they all share
     * this instance within the component.
     */
    public final Repository repository;

    public final ProviderHandle dataProvider;
    public final ProviderHandle repositoryProvider;
    public final ProviderHandle storeProvider;
    public final ProviderHandle settingsProvider;
    public final ProviderHandle loaderProvider;
    public final ProviderHandle schedulerProvider;
    public final ProviderHandle policyProvider;
    public final ProviderHandle feedProvider;
    public final ProviderHandle timelineSourceProvider;

    /**
     * Built from host and shared by the lock, the rating, cart and layer factories.
     */
    public final CacheHolder cacheHolder;

    public final ProviderHandle userRegistryProvider;
    public final ProviderHandle contextStateProvider;
    public final ProviderHandle trackerSourceProvider;

    /**
     * Both built from config; policyHolder feeds rating, signals, bridge and keyFactory, and
     * sessionStore feeds consent and specFactory.
     */
    public final PolicyHolder policyHolder;
    public final SessionStore sessionStore;

    public final ProviderHandle consentProvider;
    /**
     * Built from host and passed to the rating and layer factories.
     */
    public final LoggerHolder loggerHolder;

    public final ProviderHandle ratingProvider;
    public final ProviderHandle layoutProvider;
    public final ProviderHandle signalsProvider;
    public final ProviderHandle bridgeProvider;
    public final ProviderHandle signalReportProvider;
    public final ProviderHandle exportProvider;
    public final ProviderHandle routesProvider;
    public final ProviderHandle cartProvider;
    public final ProviderHandle listProvider;
    public final ProviderHandle itemProvider;
    public final ProviderHandle itemListProvider;
    public final ProviderHandle selectionProvider;
    public final ProviderHandle screenSourceProvider;
    public final ProviderHandle timelineProvider;
    public final ProviderHandle feedListProvider;
    public final ProviderHandle permissionsProvider;
    public final ProviderHandle clickProvider;
    public final ProviderHandle tabsProvider;

    public final ProviderHandle adProvider;
    public final ProviderHandle bannerProvider;
    public final ProviderHandle viewMetricsProvider;

    public final ProviderHandle schedulerEntryProvider;
    public final ProviderHandle debugProvider;
    public final ProviderHandle networkProvider;
    public final ProviderHandle sharesProvider;
    public final ProviderHandle dialogsProvider;

    public final ProviderHandle toolbarProvider;
    public final ProviderHandle pagesProvider;
    public final ProviderHandle intentProvider;
    public final ProviderHandle adapterProvider;
    public final ProviderHandle filtersProvider;

    /**
     * A HolderProvider whose delegate is still unset when it is handed to LayerFactory; the
     * presentation factory that depends on that layer factory is installed as its delegate near
     * the end of the constructor.
     */
    public final HolderProvider layerHolder;

    public final ProviderHandle statusProvider;
    public final ProviderHandle feedUpdateProvider;
    public final ProviderHandle reportsProvider;
    public final ProviderHandle transportProvider;
    public final ProviderHandle linkProvider;
    public final ProviderHandle queueProvider;
    public final ProviderHandle trackerProvider;

    /**
     * Builds every handle in dependency order. Java rejects reading a blank final field through
     * this before it is assigned, so moving a block above one of its inputs stops compilation.
     * Locals such as lockFactory, navFactory or cartFactory are put into collections directly,
     * without ProviderUtil.cached.
     */
    public ScreenComponent(AppComponent appComponent, AppModule module, Config config, Host host) {
        this.appComponent = appComponent;
        this.module = module;
        this.eventBus = new EventBus();
        // Local only; its sole use is lockFactory, so it is not reachable outside the constructor.
        Dispatcher dispatcher = new Dispatcher();
        this.host = host;
        this.config = config;
        this.httpClient = new HttpClient();
        this.clock = new Clock();
        this.repository = new Repository(config);

        // Needs module.contextProvider, appComponent.networkState and the repository built above;
        // repositoryProvider and schedulerEntryProvider both take this handle.
        this.dataProvider = ProviderUtil.cached(
                new DataFactory(module.contextProvider, this.repository, appComponent.networkState, 1));
        this.repositoryProvider = ProviderUtil.cached(
                new RepositoryFactory(this.eventBus, this.dataProvider, 1));
        this.storeProvider = ProviderUtil.cached(
                new StoreFactory(1, appComponent.storeProvider));
        this.settingsProvider = ProviderUtil.cached(
                new SettingsFactory(1, this.repository));
        // Follows settingsProvider because it reads it; schedulerProvider and policyProvider then
        // read loaderProvider, and feedProvider reads store, scheduler and policy, giving the
        // chain settings, loader, scheduler and policy, then feed.
        this.loaderProvider = ProviderUtil.cached(
                new LoaderFactory(
                        this.repository,
                        appComponent.serviceRegistry,
                        this.settingsProvider,
                        LoaderFactoryArg.setting,
                        0));
        this.schedulerProvider = ProviderUtil.cached(
                new SchedulerFactory(appComponent.schedulerSource, this.loaderProvider));
        this.policyProvider = ProviderUtil.cached(
                new PolicyFactory(this.loaderProvider, this.storeProvider, ClockSources.system, 0));
        this.feedProvider = ProviderUtil.cached(
                new FeedFactory(
                        this.storeProvider,
                        this.schedulerProvider,
                        appComponent.executorProvider,
                        this.policyProvider,
                        appComponent.sharedStateProvider,
                        0));
        // One shared executor source reused by many factories and sources below, among them
        // timeline, report, list, handler, session, menu, screen, gateway, order, adapter, filter,
        // job and feed update.
        final ExecutorSource executorSource = Sets.executorSource;
        this.timelineSourceProvider = ProviderUtil.cached(
                new TimelineFactory(this.feedProvider, executorSource, this.settingsProvider, 1));

        // cacheHolder is wrapped by a Lock, and lockFactory is a RepositoryFactory built over the
        // dispatcher and that lock, not over the event bus; it enters the user collection
        // uncached.
        this.cacheHolder = new CacheHolder(host);
        final Lock lock = new Lock(this.cacheHolder);
        final RepositoryFactory lockFactory = new RepositoryFactory(dispatcher, lock, 2);
        int count = ProviderCollection.count;

        // Each collection takes single providers first and set providers second.
        List userProviders = new ArrayList<>(2);
        // The add calls are interleaved, but only order within each list counts: singles end as
        // [repositoryProvider, lockFactory] and sets end as [userSetProvider,
        // extraUserSetProvider, timelineSourceProvider]; the capacities 2 and 3 match those
        // counts.
        List userSetProviders = new ArrayList<>(3);
        userSetProviders.add(module.userSetProvider);
        userSetProviders.add(module.extraUserSetProvider);
        userProviders.add(this.repositoryProvider);
        userSetProviders.add(this.timelineSourceProvider);
        userProviders.add(lockFactory);
        final ProviderCollection userCollection = new ProviderCollection(userProviders, userSetProviders);
        // userRegistryProvider is read by keyFactory, by screen and by userRegistry.
        this.userRegistryProvider = ProviderUtil.cached(new UserFactory(1, userCollection));

        // A shared factory instance wrapped here; the resulting handle feeds the tracker, export,
        // item, item list, click, ad, network and intent factories, keyFactory and screen.
        this.contextStateProvider = ProviderUtil.cached(ContextFactory.instance);
        this.trackerSourceProvider = ProviderUtil.cached(
                new TrackerFactory(this.contextStateProvider, appComponent.executorProvider, 0));

        this.policyHolder = new PolicyHolder(config);
        this.sessionStore = new SessionStore(config);

        // Reads sessionStore, so it must come after it; consentProvider is then one of the inputs
        // of the rating factory.
        this.consentProvider = ProviderUtil.cached(
                new ConsentFactory(
                        appComponent.consentProvider,
                        appComponent.privacyProvider,
                        this.repository,
                        this.sessionStore,
                        module.consentConfigProvider));

        this.loggerHolder = new LoggerHolder(host);

        // Takes thirteen inputs. ratingProvider is reused by navFactory, handlerFactory,
        // menuFactory, orderSource, jobFactory and appGraph, where the rating is paired with the
        // primary executor.
        this.ratingProvider = ProviderUtil.cached(
                new RatingFactory(
                        appComponent.schedulerSource,
                        appComponent.executorProvider,
                        appComponent.backgroundProvider,
                        this.policyHolder,
                        this.repository,
                        module.ratingConfigProvider,
                        this.consentProvider,
                        this.loggerHolder,
                        this.cacheHolder,
                        appComponent.storeConfigProvider,
                        module.ratingSettingsProvider,
                        appComponent.routeFactory,
                        module.consentConfigProvider));

        final NavFactory navFactory = new NavFactory(this.ratingProvider, 1);

        // Singles end as [layoutSourceProvider, trackerSourceProvider, navFactory] and sets as
        // [layoutSetProvider, extraLayoutSetProvider].
        List layoutProviders = new ArrayList<>(3);
        List layoutSetProviders = new ArrayList<>(2);
        layoutProviders.add(module.layoutSourceProvider);
        layoutSetProviders.add(module.layoutSetProvider);
        layoutSetProviders.add(module.extraLayoutSetProvider);
        layoutProviders.add(this.trackerSourceProvider);
        layoutProviders.add(navFactory);
        final ProviderCollection layoutCollection = new ProviderCollection(layoutProviders, layoutSetProviders);
        this.layoutProvider = ProviderUtil.cached(new LayoutFactory(layoutCollection, 0));

        // Signals and bridge share five of their inputs; the pair (signalsProvider,
        // bridgeProvider) is later passed together to ReportFactory, ListFactory, ToolbarFactory
        // and AdapterFactory.
        this.signalsProvider = ProviderUtil.cached(
                new SignalsFactory(
                        appComponent.schedulerSource,
                        appComponent.identityProvider,
                        appComponent.signalsProvider,
                        this.policyHolder,
                        this.repository,
                        appComponent.consentProvider));

        this.bridgeProvider = ProviderUtil.cached(
                new BridgeFactory(
                        appComponent.schedulerSource,
                        appComponent.identityProvider,
                        this.policyHolder,
                        this.repository,
                        appComponent.consentProvider,
                        appComponent.sessionProvider,
                        module.bridgeConfigProvider,
                        0));

        // ReportFactory is built twice with different arguments: here over signals and bridge, and
        // later for reportsProvider over the context, a collection and the repository; the two
        // handles are distinct.
        this.signalReportProvider = ProviderUtil.cached(
                new ReportFactory(this.signalsProvider, executorSource, this.bridgeProvider, 0));

        this.exportProvider = ProviderUtil.cached(
                new ExportFactory(this.contextStateProvider, appComponent.executorProvider, 0));

        final HandlerFactory handlerFactory = new HandlerFactory(this.ratingProvider, executorSource, 0);

        // Singles are [routeSourceProvider, extraRouteSourceProvider, signalReportProvider,
        // exportProvider, handlerFactory], five in all, and sets are the two module route set
        // providers.
        List routeProviders = new ArrayList<>(5);
        List routeSetProviders = new ArrayList<>(2);
        routeProviders.add(module.routeSourceProvider);
        routeProviders.add(module.extraRouteSourceProvider);
        routeSetProviders.add(module.routeSetProvider);
        routeSetProviders.add(module.extraRouteSetProvider);
        routeProviders.add(this.signalReportProvider);
        routeProviders.add(this.exportProvider);
        routeProviders.add(handlerFactory);
        final ProviderCollection routeCollection = new ProviderCollection(routeProviders, routeSetProviders);
        this.routesProvider = ProviderUtil.cached(new RouteFactory(2, routeCollection));

        this.cartProvider = ProviderUtil.cached(
                new CartFactory(
                        appComponent.schedulerSource,
                        this.cacheHolder,
                        this.repository,
                        appComponent.serviceRegistry));

        // Another RepositoryFactory, this time over host and cartProvider; it becomes the third
        // single in the timeline collection.
        final RepositoryFactory cartFactory = new RepositoryFactory(host, this.cartProvider, 0);

        this.listProvider = ProviderUtil.cached(
                new ListFactory(this.signalsProvider, executorSource, this.bridgeProvider, 1));

        this.itemProvider = ProviderUtil.cached(
                new ItemFactory(this.contextStateProvider, appComponent.executorProvider, 1));

        this.itemListProvider = ProviderUtil.cached(
                new ItemListFactory(this.contextStateProvider, appComponent.executorProvider));

        // Singles [itemListProvider], sets [selectionSetProvider]; selectionProvider is later read
        // by sessionFactory and bannerSource.
        List selectionProviders = new ArrayList<>(1);
        List selectionSetProviders = new ArrayList<>(1);
        selectionSetProviders.add(module.selectionSetProvider);
        selectionProviders.add(this.itemListProvider);
        final ProviderCollection selectionCollection =
                new ProviderCollection(selectionProviders, selectionSetProviders);
        this.selectionProvider = ProviderUtil.cached(
                new SelectionFactory(selectionCollection, this.repository, 0));

        final SessionFactory sessionFactory = new SessionFactory(this.selectionProvider, executorSource, 0);
        final MenuFactory menuFactory = new MenuFactory(this.ratingProvider, executorSource, 0);

        this.screenSourceProvider = ProviderUtil.cached(
                new ScreenFactory(this.feedProvider, executorSource, this.settingsProvider, 0));

        // Singles, seven in order: the two module entry providers, cartFactory, listProvider,
        // itemProvider, sessionFactory and menuFactory; sets, three: the two module set providers
        // and then screenSourceProvider.
        List timelineProviders = new ArrayList<>(7);
        List timelineSetProviders = new ArrayList<>(3);
        timelineProviders.add(module.timelineEntryProvider);
        timelineProviders.add(module.extraTimelineEntryProvider);
        timelineSetProviders.add(module.timelineSetProvider);
        timelineSetProviders.add(module.extraTimelineSetProvider);
        timelineProviders.add(cartFactory);
        timelineProviders.add(this.listProvider);
        timelineProviders.add(this.itemProvider);
        timelineProviders.add(sessionFactory);
        timelineProviders.add(menuFactory);
        timelineSetProviders.add(this.screenSourceProvider);
        final ProviderCollection timelineCollection =
                new ProviderCollection(timelineProviders, timelineSetProviders);
        // timelineProvider is read by viewMetricsProvider, the presenters, binding and timeline.
        this.timelineProvider = ProviderUtil.cached(new StateFactory(timelineCollection, 0));

        this.feedListProvider = ProviderUtil.cached(
                new FeedListFactory(this.repository, appComponent.privacyProvider, 0));

        final GatewayFactory gatewayFactory = new GatewayFactory(this.feedListProvider, executorSource, 0);

        List permissionProviders = new ArrayList<>(1);
        List permissionSetProviders = new ArrayList<>(1);
        permissionSetProviders.add(module.permissionSetProvider);
        permissionProviders.add(gatewayFactory);
        final ProviderCollection permissionCollection =
                new ProviderCollection(permissionProviders, permissionSetProviders);
        // The same LayoutFactory class as layoutProvider, but with the permission collection and a
        // different trailing argument, so the two handles are separate.
        this.permissionsProvider = ProviderUtil.cached(new LayoutFactory(permissionCollection, 1));

        this.clickProvider = ProviderUtil.cached(
                new ClickFactory(this.contextStateProvider, appComponent.executorProvider, 1));

        List tabProviders = new ArrayList<>(1);
        List tabSetProviders = new ArrayList<>(1);
        tabSetProviders.add(module.tabSetProvider);
        tabProviders.add(this.clickProvider);
        final ProviderCollection tabCollection = new ProviderCollection(tabProviders, tabSetProviders);
        this.tabsProvider = ProviderUtil.cached(new TabFactory(1, tabCollection));

        this.adProvider = ProviderUtil.cached(
                new AdFactory(this.contextStateProvider, appComponent.executorProvider));

        // Reads selectionProvider, so it has to follow the selection block.
        final BannerSource bannerSource = new BannerSource(this.selectionProvider);

        List bannerProviders = new ArrayList<>(2);
        List bannerSetProviders = new ArrayList<>(1);
        bannerSetProviders.add(module.bannerSetProvider);
        bannerProviders.add(this.adProvider);
        bannerProviders.add(bannerSource);
        final ProviderCollection bannerCollection = new ProviderCollection(bannerProviders, bannerSetProviders);
        this.bannerProvider = ProviderUtil.cached(new BannerFactory(bannerCollection));

        // Combines the repository, timeline and banner handles; viewMetricsProvider is then used
        // by clickSource, detailFactory and appGraph.
        this.viewMetricsProvider = ProviderUtil.cached(
                new MetricsFactory(this.repository, this.timelineProvider, this.bannerProvider));

        // Built with a different SchedulerFactory argument list than schedulerProvider; appGraph
        // casts what it yields to Entry, and entryBuilder also registers it.
        this.schedulerEntryProvider = ProviderUtil.cached(
                new SchedulerFactory(this.eventBus, this.dataProvider, 2));

        this.debugProvider = ProviderUtil.cached(new DebugFactory(0, this.layoutProvider));

        // Wraps debugProvider, which itself wraps layoutProvider; it goes into the share
        // collection uncached.
        final DebugSource debugSource = new DebugSource(this.eventBus, this.debugProvider);

        this.networkProvider = ProviderUtil.cached(
                new NetworkFactory(this.contextStateProvider, appComponent.executorProvider, 0));

        List shareProviders = new ArrayList<>(2);
        List shareSetProviders = new ArrayList<>(1);
        shareSetProviders.add(module.shareSetProvider);
        shareProviders.add(debugSource);
        shareProviders.add(this.networkProvider);
        final ProviderCollection shareCollection = new ProviderCollection(shareProviders, shareSetProviders);
        this.sharesProvider = ProviderUtil.cached(new ShareFactory(0, shareCollection));

        // Collections.emptyList is immutable, which only works because no single provider is added
        // here; the same holds for the page and adapter set lists below.
        List dialogProviders = Collections.emptyList();
        List dialogSetProviders = new ArrayList<>(1);
        dialogSetProviders.add(module.dialogSetProvider);
        final ProviderCollection dialogCollection = new ProviderCollection(dialogProviders, dialogSetProviders);
        this.dialogsProvider = ProviderUtil.cached(new DialogFactory(dialogCollection));

        this.toolbarProvider = ProviderUtil.cached(
                new ToolbarFactory(this.signalsProvider, this.bridgeProvider));

        List pageProviders = new ArrayList<>(1);
        List pageSetProviders = Collections.emptyList();
        pageProviders.add(this.toolbarProvider);
        final ProviderCollection pageCollection = new ProviderCollection(pageProviders, pageSetProviders);
        this.pagesProvider = ProviderUtil.cached(new PageFactory(pageCollection, 0));

        this.intentProvider = ProviderUtil.cached(
                new IntentFactory(this.contextStateProvider, appComponent.executorProvider, 0));

        final OrderSource orderSource = new OrderSource(this.ratingProvider, executorSource, 1);

        List filterProviders = new ArrayList<>(2);
        List filterSetProviders = new ArrayList<>(1);
        filterSetProviders.add(module.filterSetProvider);
        filterProviders.add(this.intentProvider);
        filterProviders.add(orderSource);
        final ProviderCollection filterCollection = new ProviderCollection(filterProviders, filterSetProviders);
        // filterCollection is not given to a factory directly; CartSource wraps it, and
        // FilterFactory receives that source together with adapterCollection.
        final CartSource cartSource = new CartSource(filterCollection);

        this.adapterProvider = ProviderUtil.cached(
                new AdapterFactory(this.signalsProvider, executorSource, this.bridgeProvider, 0));

        List adapterProviders = new ArrayList<>(1);
        List adapterSetProviders = Collections.emptyList();
        adapterProviders.add(this.adapterProvider);
        final ProviderCollection adapterCollection = new ProviderCollection(adapterProviders, adapterSetProviders);

        this.filtersProvider = ProviderUtil.cached(
                new FilterFactory(
                        cartSource,
                        adapterCollection,
                        executorSource,
                        appComponent.backgroundProvider,
                        0));

        // Same class as clickProvider's factory but built from host and viewMetricsProvider;
        // entryBuilder registers it as a collection provider.
        final ClickFactory clickSource = new ClickFactory(host, this.viewMetricsProvider);
        final SchedulerFactory cartScheduler = new SchedulerFactory(host, this.cartProvider, 1);
        final ViewFactory viewFactory = new ViewFactory(
                module.contextProvider,
                appComponent.serviceRegistry,
                this.repository,
                module.opOrigin);
        final JobFactory jobFactory = new JobFactory(this.ratingProvider, executorSource, 0);

        // The arguments 8 and 4 match the calls below: eight addProvider and four
        // addCollectionProvider.
        final SetBuilder entryBuilder = new SetBuilder(8, 4);
        entryBuilder.addProvider(module.viewEntryProvider);
        entryBuilder.addProvider(module.touchEntryProvider);
        entryBuilder.addProvider(module.scrollEntryProvider);
        entryBuilder.addCollectionProvider(module.viewEntriesProvider);
        entryBuilder.addCollectionProvider(module.touchEntriesProvider);
        entryBuilder.addCollectionProvider(module.scrollEntriesProvider);
        entryBuilder.addProvider(module.focusEntryProvider);
        entryBuilder.addCollectionProvider(clickSource);
        entryBuilder.addProvider(cartScheduler);
        entryBuilder.addProvider(viewFactory);
        entryBuilder.addProvider(this.schedulerEntryProvider);
        entryBuilder.addProvider(jobFactory);
        final ProviderCollection entryCollection = entryBuilder.build();

        // A second BannerSource, built from host and the entry collection rather than from
        // selectionProvider; it is one of keyFactory's inputs.
        final BannerSource hostBanners = new BannerSource(host, entryCollection);
        final NavSource navSource = new NavSource(config);
        final SpecFactory specFactory = new SpecFactory(
                this.repository,
                navSource,
                module.environmentProvider,
                this.sessionStore,
                module.requestIdProvider);

        List tabSourceProviders = new ArrayList<>(1);
        List tabSourceSetProviders = new ArrayList<>(1);
        tabSourceSetProviders.add(module.tabSourceSetProvider);
        tabSourceProviders.add(module.tabSourceProvider);
        final ProviderCollection tabSourceCollection =
                new ProviderCollection(tabSourceProviders, tabSourceSetProviders);
        final TabSource tabSource = new TabSource(tabSourceCollection);

        // Gathers policy, repository, user registry, host banners, key source, spec, context state
        // and tabs; its only consumer is LayerFactory.
        final KeyFactory keyFactory = new KeyFactory(
                this.policyHolder,
                this.repository,
                this.userRegistryProvider,
                hostBanners,
                module.keySource,
                specFactory,
                this.contextStateProvider,
                tabSource);

        final SettingsSource settingsSource = new SettingsSource(host);
        final TrackSource trackSource = new TrackSource(host);

        // Created here so that layerFactory can receive it; its delegate is expected to still be
        // null when checked below.
        this.layerHolder = new HolderProvider();

        // Receives layerHolder before the holder has a delegate; keyFactory and
        // permissionsProvider must already exist at this point.
        final LayerFactory layerFactory = new LayerFactory(
                keyFactory,
                module.contextProvider,
                settingsSource,
                this.loggerHolder,
                this.cacheHolder,
                trackSource,
                module.layerConfig,
                this.permissionsProvider,
                this.layerHolder,
                appComponent.executorProvider);
        final LayerSource layerSource = new LayerSource(layerFactory);
        // Depends on layerSource, which wraps layerFactory, which holds layerHolder; assigning it
        // as the holder's delegate closes that loop.
        final PresentationFactory presentationFactory = new PresentationFactory(
                module.contextProvider,
                module.presentationConfig,
                module.opOrigin,
                layerSource,
                1);

        // The layer holder is created before its delegate to break the dependency cycle.
        if (this.layerHolder.delegate != null) {
            // Raised if a delegate is already present, so the delegate can only be set while it is
            // still null.
            throw new IllegalStateException();
        }
        this.layerHolder.delegate = presentationFactory;

        final DetailFactory detailFactory = new DetailFactory(host, this.viewMetricsProvider);
        final StatusSource statusSource = new StatusSource(appComponent.schedulerSource, module.opOrigin);
        // statusProvider wraps a StatusFactory over statusSource, and statusAdapter over that
        // handle becomes the sole single in the report collection.
        this.statusProvider = ProviderUtil.cached(new StatusFactory(statusSource, 1));
        final StatusAdapter statusAdapter = new StatusAdapter(this.statusProvider);
        this.feedUpdateProvider = ProviderUtil.cached(
                new FeedUpdateFactory(this.feedProvider, executorSource, this.settingsProvider, 1));

        // Singles [statusAdapter]; sets [reportSetProvider, detailFactory, feedUpdateProvider],
        // which matches the capacities 1 and 3.
        List reportProviders = new ArrayList<>(1);
        List reportSetProviders = new ArrayList<>(3);
        reportSetProviders.add(module.reportSetProvider);
        reportSetProviders.add(detailFactory);
        reportProviders.add(statusAdapter);
        reportSetProviders.add(this.feedUpdateProvider);
        final ProviderCollection reportCollection = new ProviderCollection(reportProviders, reportSetProviders);
        this.reportsProvider = ProviderUtil.cached(
                new ReportFactory(module.contextProvider, reportCollection, this.repository, 1));

        // Uses this component's own clock together with appComponent.imageCache; linkProvider,
        // built next, needs both this handle and httpClient.
        this.transportProvider = ProviderUtil.cached(
                new TransportFactory(
                        this.clock,
                        module.contextProvider,
                        appComponent.serviceRegistry,
                        this.repository,
                        appComponent.imageCache));

        this.linkProvider = ProviderUtil.cached(
                new LinkFactory(this.httpClient, module.contextProvider, this.transportProvider, 0));

        // The only single in the queue collection; the module's queueSetProvider is its only set
        // entry.
        final AttachSource attachSource = new AttachSource(host, module.attachTarget, 0);

        List queueProviders = new ArrayList<>(1);
        List queueSetProviders = new ArrayList<>(1);
        queueSetProviders.add(module.queueSetProvider);
        queueProviders.add(attachSource);
        final ProviderCollection queueCollection = new ProviderCollection(queueProviders, queueSetProviders);
        this.queueProvider = ProviderUtil.cached(new QueueFactory(0, queueCollection));

        // Built last because it reads nine handles of this component (routes, layout, shares,
        // reports, feed, link, transport, queue, tabs) among its seventeen arguments.
        this.trackerProvider = ProviderUtil.cached(
                new TrackerHubFactory(
                        this.routesProvider,
                        this.layoutProvider,
                        module.trackerConfigProvider,
                        this.sharesProvider,
                        module.preferencesProvider,
                        appComponent.executorProvider,
                        this.reportsProvider,
                        this.feedProvider,
                        this.linkProvider,
                        this.transportProvider,
                        appComponent.storeConfigProvider,
                        this.queueProvider,
                        appComponent.consentProvider,
                        appComponent.privacyProvider,
                        appComponent.signalsProvider,
                        appComponent.sessionProvider,
                        this.tabsProvider));
    }

    /**
     * Builds a new entry set on every call and binds it through host.bindGraph; nothing is kept
     * between calls, so each call to screen, presenter or settingsPresenter repeats the get calls
     * made here.
     */
    public final AppGraph appGraph() {
        final Host host = this.host;
        int minCapacity = EntrySet.minCapacity;
        // Twelve equals the calls below: eight add and four addAll.
        final EntrySetBuilder builder = new EntrySetBuilder(12);
        // Module providers yield Object, and each result is cast to Entry; a provider returning
        // another type fails here with ClassCastException.
        builder.add((Entry) this.module.viewEntryProvider.get());
        builder.add((Entry) this.module.touchEntryProvider.get());
        builder.add((Entry) this.module.scrollEntryProvider.get());
        final EventSource eventSource = (EventSource) this.module.eventSourceProvider.get();
        final TaskExecutor primary = KeyHolder.primary;
        Checks.notNull(primary);
        // Entries are derived from the event source and the primary executor; the result is
        // checked before it is added.
        final Set eventEntries = Sets.listenerEntries(eventSource, primary);
        Checks.notNull(eventEntries);
        builder.addAll(eventEntries);
        builder.addAll(this.module.defaults.entries);
        final Set emptyEntries = Collections.emptySet();
        Checks.notNull(emptyEntries);
        builder.addAll(emptyEntries);
        builder.add((Entry) this.module.focusEntryProvider.get());
        final ViewMetrics viewMetrics = (ViewMetrics) this.viewMetricsProvider.get();
        final TaskExecutor ui = KeyHolder.ui;
        // The view metrics object is paired with the ui executor inside a one-element set.
        final Set metricsEntries = Collections.singleton(new Entry(viewMetrics, ui));
        Checks.notNull(metricsEntries);
        builder.addAll(metricsEntries);
        final Cart cart = (Cart) this.cartProvider.get();
        // The cart is paired with the background executor, unlike the metrics object on ui and the
        // rating on primary.
        builder.add(new Entry(cart, KeyHolder.background));
        final Context context = (Context) this.module.contextProvider.get();
        final DeviceInfo deviceInfo = this.appComponent.core.deviceInfo;
        Checks.notNull(deviceInfo);
        final RequestTarget target = (RequestTarget) this.config.requestTarget;
        Checks.notNull(target);
        final TaskRunner runner = this.module.runtime.taskRunner;
        Checks.notNull(runner);
        // Combines the module context, device info from the core component, the config request
        // target and the module task runner; the listener runs on the ui executor.
        builder.add(new Entry(new NoticeListener(context, deviceInfo, target, runner), ui));
        builder.add((Entry) this.schedulerEntryProvider.get());
        final Rating rating = (Rating) this.ratingProvider.get();
        builder.add(new Entry(rating, primary));
        return host.bindGraph(builder.build());
    }

    @Override
    public final Screen screen() {
        // Gathers request data from config and module, a fresh AppGraph and the user registry into
        // a ScreenModel, then adds view objects from host and passes everything to Screen.
        final RequestParams params = (RequestParams) config.requestParams;
        Checks.notNull(params);
        final RequestTarget target = (RequestTarget) config.requestTarget;
        Checks.notNull(target);
        final UserRegistry users = (UserRegistry) userRegistryProvider.get();
        final AppGraph graph = appGraph();
        final DisplayInfo displayInfo = module.defaults.displayInfo;
        // Re-reads the same config field as target, with the same cast and check, for use in the
        // payload.
        final RequestTarget payloadTarget = (RequestTarget) config.requestTarget;
        Checks.notNull(payloadTarget);
        final String key = (String) config.requestKey;
        final Environment environment = (Environment) module.environmentProvider.get();
        final RequestSpec spec = config.createSpec();
        final String requestId = (String) module.requestIdProvider.get();
        final RequestPayload payload = new RequestPayload(payloadTarget, key, environment, spec, requestId);
        final ContextState contextState = (ContextState) contextStateProvider.get();
        // Capacity 2 matches one addAll and one add: the default observer entries plus the status
        // observer on the primary executor.
        final EntrySetBuilder builder = new EntrySetBuilder(2);
        builder.addAll(module.defaults.observerEntries);
        final StatusObserver observer = (StatusObserver) module.statusObserverProvider.get();
        final TaskExecutor primary = KeyHolder.primary;
        Checks.notNull(primary);
        builder.add(new Entry(observer, primary));
        final EntrySet observerEntries = builder.build();
        final ObserverGroup observers = new ObserverGroup(observerEntries);

        final ScreenModel model = new ScreenModel(
                params,
                target,
                users,
                graph,
                displayInfo,
                payload,
                contextState,
                observers);

        final Context context = (Context) module.contextProvider.get();
        final ViewInfo viewInfo = this.host.viewInfo;
        Checks.notNull(viewInfo);
        final View view = this.host.view;
        Checks.notNull(view);
        final Host host = this.host;
        final ViewCallback callback = host.viewCallback;
        final LayoutInfo layoutInfo = host.layoutInfo;
        Checks.notNull(layoutInfo);
        final HostWindow window = (HostWindow) module.windowModule.hostWindow;
        Checks.notNull(window);
        final Permissions permissions = (Permissions) permissionsProvider.get();

        // Unlike permissions, the layer is not obtained with get here; layerHolder is handed over
        // wrapped by ProviderUtil.lazy.
        final LazyHandle layer = ProviderUtil.lazy(layerHolder);

        // Arguments are positional and must match the Screen constructor; the last one casts
        // appComponent.executorProvider.get() to java.util.concurrent.Executor.
        return new Screen(
                model,
                context,
                viewInfo,
                view,
                callback,
                layoutInfo,
                window,
                permissions,
                layer,
                (Executor) appComponent.executorProvider.get());
    }

    /**
     * Resolves ten objects, including a new AppGraph, and passes them in a fixed order;
     * settingsPresenter repeats the same sequence, so a dependency change must be made in both.
     */
    public final Presenter presenter() {
        final Routes routes = (Routes) routesProvider.get();
        final Tabs tabs = (Tabs) tabsProvider.get();
        final Timeline timeline = (Timeline) timelineProvider.get();
        final Layout layout = (Layout) layoutProvider.get();
        final AppGraph graph = appGraph();
        final Preferences preferences = (Preferences) module.preferencesProvider.get();
        final Shares shares = (Shares) sharesProvider.get();
        final Dialogs dialogs = (Dialogs) dialogsProvider.get();
        final Pages pages = (Pages) pagesProvider.get();
        final Filters filters = (Filters) filtersProvider.get();
        final Presenter presenter = new Presenter(
                routes,
                tabs,
                timeline,
                layout,
                graph,
                preferences,
                shares,
                dialogs,
                pages,
                filters);
        return presenter;
    }

    /**
     * Same ten inputs in the same order as presenter, but building a SettingsPresenter.
     */
    public final SettingsPresenter settingsPresenter() {
        final Routes routes = (Routes) routesProvider.get();
        final Tabs tabs = (Tabs) tabsProvider.get();
        final Timeline timeline = (Timeline) timelineProvider.get();
        final Layout layout = (Layout) layoutProvider.get();
        final AppGraph graph = appGraph();
        final Preferences preferences = (Preferences) module.preferencesProvider.get();
        final Shares shares = (Shares) sharesProvider.get();
        final Dialogs dialogs = (Dialogs) dialogsProvider.get();
        final Pages pages = (Pages) pagesProvider.get();
        final Filters filters = (Filters) filtersProvider.get();

        final SettingsPresenter settingsPresenter = new SettingsPresenter(
                routes,
                tabs,
                timeline,
                layout,
                graph,
                preferences,
                shares,
                dialogs,
                pages,
                filters);
        return settingsPresenter;
    }

    /**
     * Returns what trackerProvider yields, cast to Tracker.
     */
    public final Tracker tracker() {
        return ((Tracker) trackerProvider.get());
    }

    /**
     * Takes five handles built in the constructor; unlike the presenters, it does not call
     * appGraph.
     */
    public final Binding binding() {
        final Routes routes = (Routes) routesProvider.get();
        final Timeline timeline = (Timeline) timelineProvider.get();
        final Permissions permissions = (Permissions) permissionsProvider.get();
        final Reports reports = (Reports) reportsProvider.get();
        final Feed feed = (Feed) feedProvider.get();
        final Binding binding = new Binding(
                routes,
                timeline,
                permissions,
                reports,
                feed);
        return binding;
    }

    /**
     * Overrides the BaseBinder method by returning the object yielded by timelineProvider.
     */
    @Override
    public final Timeline timeline() {
        return (Timeline) timelineProvider.get();
    }

    public final UserRegistry userRegistry() {
        return (UserRegistry) userRegistryProvider.get();
    }

    public final Reports reports() {
        return (Reports) reportsProvider.get();
    }
}
