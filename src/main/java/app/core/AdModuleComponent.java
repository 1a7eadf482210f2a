/*
 * Builds the object graph for one ad request. The constructor turns an AppComponent, a
 * RequestComponent, a RequestConfig and a RequestEnvironment into InstanceProvider fields, each
 * made from a factory that receives providers assigned earlier, app-level providers and
 * request-level providers. The public methods then pull finished objects out of those providers
 * and cast each one to the type the caller expects. createRuntime assembles an AdModuleRuntime
 * from config values, two listener sets and several providers. signalsProvider and mainRequester
 * pass the same ten dependencies to different request classes, and the remaining accessors each
 * return one provider's product.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class AdModuleComponent extends AdModuleComponentBase {
    public final AppComponent appComponent;
    public final RequestConfig requestConfig;
    public final RequestEnvironment environment;
    public final RequestComponent requestComponent;
    public final EventModule eventModule;
    public final ConfigModule configModule;
    public final CacheModule cacheModule;
    /**
     * A ClockModule instance is created at field initialization, before the constructor body runs.
     * Only recordSource reads it. It is separate from clockSource2, which comes from the app's
     * time provider.
     */
    public final timing.ClockModule clockSource = new timing.ClockModule();
    /**
     * Built from the request context, configModule and the app context source. Both sessionSource
     * and logSource are built on top of it.
     */
    public final InstanceProvider rootSource;
    public final InstanceProvider sessionSource;
    /**
     * Made by ClockFactory from appComponent.timeProvider, and feeds paramsSource and
     * assemblySource.
     */
    public final InstanceProvider clockSource2;
    public final InstanceProvider storageSource;
    public final InstanceProvider networkSource;
    public final InstanceProvider monitorSource;
    public final InstanceProvider paramsSource;
    /**
     * Shared by resultHandler, resultSource, identitySource, debugSource and runtimeSource, so all
     * of them draw on one provider.
     */
    public final InstanceProvider assemblySource;
    public final InstanceProvider resultHandler;
    /**
     * The Mediator that mediatorSource returns and createRuntime passes into AdRequestState. It is
     * also the input that networkInit wraps.
     */
    public final InstanceProvider adapterSource;
    /**
     * Wraps the static PolicyFactories.policyFactory. The config, intent, track, auction, decoder,
     * audit and view sources all read it, and createRuntime reads it for the AdPolicy.
     */
    public final InstanceProvider policySource;
    public final InstanceProvider configSource;
    public final InstanceProvider reportSource;
    /**
     * Read by the uncached wrappers requestEvents, requestObserver, prefetchObserver,
     * interceptObserver and requestCallback.
     */
    public final InstanceProvider requestSource;
    public final InstanceProvider loadSource;
    public final InstanceProvider fetchSource;
    public final InstanceProvider dispatchSource;
    public final InstanceProvider intentSource;
    public final InstanceProvider trackSource;
    public final InstanceProvider eventSource;
    public final InstanceProvider resultSource;
    public final InstanceProvider tokenSource;
    /**
     * Feeds sinkSource and is returned directly by requestPipeline.
     */
    public final InstanceProvider pipelineSource;
    /**
     * Combined with env by the sinkListener, sinkObserver, sinkCallback and sinkEvent factories.
     * createRuntime also reads it to ask the environment for listeners.
     */
    public final InstanceProvider sinkSource;
    public final InstanceProvider exporterSource;
    /**
     * Feeds cacheSource and runtimeSource, and is resolved as the RequestConnector in
     * signalsProvider and mainRequester.
     */
    public final InstanceProvider connectorSource;
    public final InstanceProvider fillSource;
    public final InstanceProvider auctionSource;
    public final InstanceProvider prefetchSource;
    public final InstanceProvider timerSource;
    /**
     * A ConnectorFactory built with 1, where connectorSource uses 0. searchRequester casts its
     * product to SearchRequest.
     */
    public final InstanceProvider processorSource;
    public final InstanceProvider decoderSource;
    public final InstanceProvider signalSource;
    public final InstanceProvider logSource;
    public final InstanceProvider interceptorSource;
    public final InstanceProvider cacheSource;
    public final InstanceProvider auditSource;
    public final InstanceProvider identitySource;
    /**
     * Feeds fetcherSource and runtimeSource, and is returned by bannerState.
     */
    public final InstanceProvider bannerSource;
    public final InstanceProvider nativeSource;
    public final InstanceProvider configLookup;
    public final InstanceProvider interstitialSource;
    public final InstanceProvider viewSource;
    public final InstanceProvider rewardSource;
    /**
     * Placed as the only entry of the first list of the ProviderSetFactory that adLoaderSource
     * receives.
     */
    public final InstanceProvider mediationSource;
    public final InstanceProvider adLoaderSource;
    /**
     * A PipelineFactory over adapterSource built with 2, while pipelineSource uses 0. It reaches
     * initSource only through networkInitListener.
     */
    public final InstanceProvider networkInit;
    public final InstanceProvider initSource;
    /**
     * Made by an AuctionFactory built with 1 from bannerSource and initSource. cardRefresher casts
     * its product to CardRefresher.
     */
    public final InstanceProvider fetcherSource;
    public final InstanceProvider debugSource;
    public final InstanceProvider reporterSource;
    public final InstanceProvider cacheStore;
    public final InstanceProvider recordSource;
    public final InstanceProvider eventsSource;
    /**
     * Takes seventeen inputs, so it must be built after all of them and is assigned last.
     */
    public final InstanceProvider runtimeSource;

    /**
     * Fields are assigned in dependency order: each factory receives only providers assigned above
     * it. Reading a blank final field through this before it is assigned does not compile, so
     * moving a line above a provider it reads breaks the build.
     */
    public AdModuleComponent(AppComponent appComponent, RequestComponent requestComponent, RequestConfig config, RequestEnvironment env) {
        // Wires the request-scoped providers; every source is created once and then cached.
        this.appComponent = appComponent;
        this.requestComponent = requestComponent;
        // eventModule is later shared by sessionSource, logSource and cacheListener.
        this.eventModule = new EventModule();
        // A local rather than a field, used only by the second SessionFactory in the
        // administrators list.
        ListenerModule listenerModule = new ListenerModule();
        this.requestConfig = config;
        this.environment = env;
        // Only cacheStore reads cacheModule. configModule wraps the RequestConfig and is passed to
        // most of the factories below.
        this.cacheModule = new CacheModule();
        this.configModule = new ConfigModule(config);
        this.rootSource = CachedProviders.of(new RootSourceFactory(requestComponent.contextProvider, this.configModule, appComponent.contextSource, 1));
        this.sessionSource = CachedProviders.of(new SessionFactory(this.eventModule, this.rootSource, 1));
        this.clockSource2 = CachedProviders.of(new ClockFactory(1, appComponent.timeProvider));
        this.storageSource = CachedProviders.of(new StorageFactory(1, this.configModule));
        // Needs storageSource, which is why storageSource is assigned on the line before.
        this.networkSource = CachedProviders.of(new NetworkFactory(this.configModule, appComponent.versionInfo, this.storageSource, execution.ExecutorSources.executorFactory, 0));
        this.monitorSource = CachedProviders.of(new MonitorFactory(appComponent.appContext, this.networkSource));
        this.paramsSource = CachedProviders.of(new ParamsFactory(this.networkSource, this.clockSource2, ParamDefaults.paramSource, 0));
        this.assemblySource = CachedProviders.of(new AssemblyFactory(this.clockSource2, this.monitorSource, appComponent.executorProvider, this.paramsSource, appComponent.schedulerProvider, 0));
        this.resultHandler = CachedProviders.of(new ResultHandlerFactory(this.assemblySource, SchedulerDefaults.scheduler, this.storageSource, 1));
        // The administrators list holds the cached sessionSource plus a SessionFactory built with
        // 2. That second factory is added as is, not wrapped with CachedProviders.of.
        List<InstanceProvider> administrators = new ArrayList<>(2);
        // A single EnvironmentSource over env is shared by the EnvironmentListener, requestSource
        // and tokenSource.
        EnvironmentSource environmentSource = new EnvironmentSource(env);
        administrators.add(this.sessionSource);
        EnvironmentListener environmentListener = new EnvironmentListener(environmentSource);
        administrators.add(new SessionFactory(listenerModule, environmentListener, 2));
        // Holds the request's adapterListeners and adapterListenerSets plus resultHandler.
        // Together with administrators, it becomes the ProviderSetFactory inside AdapterFactory.
        List<InstanceProvider> components = new ArrayList<>(3);
        components.add(requestComponent.adapterListeners);
        components.add(requestComponent.adapterListenerSets);
        components.add(this.resultHandler);
        this.adapterSource = CachedProviders.of(new AdapterFactory(1, new ProviderSetFactory(administrators, components)));
        this.policySource = CachedProviders.of(PolicyFactories.policyFactory);
        this.configSource = CachedProviders.of(new ConfigFactory(this.policySource, appComponent.executorProvider, 0));
        // Both sources wrap the same config. traceSource goes to requestSource, loadSource and
        // fetchSource, while infoSource goes only to reportSource.
        ConfigTraceSource traceSource = new ConfigTraceSource(config);
        ConfigInfoSource infoSource = new ConfigInfoSource(config);
        this.reportSource = CachedProviders.of(new ReportFactory(appComponent.requestTrackerProvider, appComponent.sessionTrackerProvider, this.configModule, infoSource, requestComponent.requestInfoProvider));
        // The IndexedFactory(4, env) is created inline and passed uncached. prefetchSource uses
        // the same class with 2.
        this.requestSource = CachedProviders.of(new RequestFactory(appComponent.appContext, appComponent.executorProvider, appComponent.timerProvider, traceSource, this.configModule, requestComponent.requestParamsProvider, this.reportSource, new IndexedFactory(4, env), environmentSource, appComponent.eventLoggerProvider, requestComponent.requestExtrasProvider, appComponent.appStateFactory, requestComponent.requestInfoProvider));
        // Not cached. It is added to the connector's elements list further down.
        RequestEventsFactory requestEvents = new RequestEventsFactory(this.requestSource, 1);
        this.loadSource = CachedProviders.of(new LoadFactory(appComponent.appContext, appComponent.webViewProvider, appComponent.deviceInfoProvider, traceSource, this.configModule, appComponent.requestTrackerProvider));
        this.fetchSource = CachedProviders.of(new FetchFactory(appComponent.appContext, appComponent.webViewProvider, traceSource, this.configModule, appComponent.requestTrackerProvider, appComponent.networkStateProvider, requestComponent.adUnitProvider, 0));
        // dispatchSource, fillSource and mediationSource are all built from loadSource, the shared
        // scheduler and fetchSource, each through a different factory class.
        this.dispatchSource = CachedProviders.of(new dispatch.DispatchFactory(this.loadSource, SchedulerDefaults.scheduler, this.fetchSource, 1));
        this.intentSource = CachedProviders.of(new IntentFactory(this.policySource, appComponent.executorProvider, 1));
        this.trackSource = CachedProviders.of(new TrackFactory(this.policySource, appComponent.executorProvider));
        // cb holds trackSource, and eventSets holds the request's eventListenerSets. Both go into
        // EventFactory's ProviderSetFactory.
        List<InstanceProvider> cb = new ArrayList<>(1);
        List<InstanceProvider> eventSets = new ArrayList<>(1);
        eventSets.add(requestComponent.eventListenerSets);
        cb.add(this.trackSource);
        this.eventSource = CachedProviders.of(new EventFactory(new ProviderSetFactory(cb, eventSets), this.configModule, 0));
        // Uncached wrappers that pair eventSource and requestSource with the shared scheduler.
        // Both join the pipeline middlewares.
        EventListenerFactory eventListener = new EventListenerFactory(this.eventSource, SchedulerDefaults.scheduler, 0);
        RequestObserverFactory requestObserver = new RequestObserverFactory(this.requestSource, SchedulerDefaults.scheduler, 0);
        // Uses the same three inputs as resultHandler but a different factory class. resultSource
        // goes into the pipeline's factories list, while resultHandler goes into the adapter
        // components.
        this.resultSource = CachedProviders.of(new ResultFactory(this.assemblySource, SchedulerDefaults.scheduler, this.storageSource, 0));
        // Consumed by tokenListener, tokenObserver and tokenEvent. Each of these pairs it with
        // env.
        this.tokenSource = CachedProviders.of(new TokenFactory(appComponent.appContext, environmentSource, this.configModule, appComponent.versionInfo, TokenDefaults.tokenStrategy, 0));
        TokenListenerFactory tokenListener = new TokenListenerFactory(env, this.tokenSource, 0);
        // The capacities match the entries added: seven middlewares and three factories. Additions
        // to the two lists are interleaved, but each list keeps its own order.
        List<InstanceProvider> middlewares = new ArrayList<>(7);
        List<InstanceProvider> factories = new ArrayList<>(3);
        middlewares.add(requestComponent.pipelineListener);
        middlewares.add(requestComponent.pipelineObserver);
        factories.add(requestComponent.pipelineListenerSet);
        factories.add(requestComponent.pipelineObserverSet);
        middlewares.add(this.dispatchSource);
        middlewares.add(this.intentSource);
        middlewares.add(eventListener);
        middlewares.add(requestObserver);
        factories.add(this.resultSource);
        middlewares.add(tokenListener);
        this.pipelineSource = CachedProviders.of(new PipelineFactory(new ProviderSetFactory(middlewares, factories), 0));
        // Built on pipelineSource, so anything that resolves sinkSource also needs the pipeline
        // chain built above.
        this.sinkSource = CachedProviders.of(new SinkFactory(this.pipelineSource, this.configModule, appComponent.timerProvider, SchedulerDefaults.scheduler, 1));
        SinkListenerFactory sinkListener = new SinkListenerFactory(env, this.sinkSource, 1);
        // ExportTargetFactory and ExportSettingsSource are created inline. The static
        // TokenDefaults.tokenStrategy is the same one tokenSource receives.
        this.exporterSource = CachedProviders.of(new ExporterFactory(new ExportTargetFactory(appComponent.appContext, requestComponent.adRequestSource), appComponent.appContext, appComponent.consentProvider, new ExportSettingsSource(env), TokenDefaults.tokenStrategy));
        ExporterListenerFactory exporterListener = new ExporterListenerFactory(env, this.exporterSource, 0);
        // Five elements and three interceptors. sinkListener is the only interceptor not taken
        // from requestComponent.
        List<InstanceProvider> elements = new ArrayList<>(5);
        List<InstanceProvider> interceptors = new ArrayList<>(3);
        elements.add(requestComponent.connectorListener);
        interceptors.add(requestComponent.connectorListenerSet);
        interceptors.add(requestComponent.connectorObserverSet);
        elements.add(requestComponent.connectorObserver);
        elements.add(this.configSource);
        elements.add(requestEvents);
        interceptors.add(sinkListener);
        elements.add(exporterListener);
        this.connectorSource = CachedProviders.of(new ConnectorFactory(new ProviderSetFactory(elements, interceptors), 0));
        this.fillSource = CachedProviders.of(new FillFactory(this.loadSource, SchedulerDefaults.scheduler, this.fetchSource, 0));
        this.auctionSource = CachedProviders.of(new AuctionFactory(this.policySource, this.appComponent.executorProvider, 0));
        // Wraps requestSource with the scheduler, like requestObserver, and joins the prefetch
        // events list.
        PrefetchObserverFactory prefetchObserver = new PrefetchObserverFactory(this.requestSource, SchedulerDefaults.scheduler, 0);
        List<InstanceProvider> events = new ArrayList<>(5);
        List<InstanceProvider> filters = new ArrayList<>(2);
        events.add(this.requestComponent.prefetchListener);
        events.add(this.requestComponent.prefetchObserver);
        filters.add(this.requestComponent.prefetchListenerSet);
        filters.add(this.requestComponent.prefetchObserverSet);
        events.add(this.fillSource);
        events.add(this.auctionSource);
        events.add(prefetchObserver);
        // IndexedFactory built with 2 over five event providers and two request-level filter sets.
        this.prefetchSource = CachedProviders.of(new IndexedFactory(2, new ProviderSetFactory(events, filters)));
        // The chain runs timerSource, then timerListener, then processorSource. processorSource's
        // second list holds only the request's processorListenerSet.
        this.timerSource = CachedProviders.of(new TimerFactory(this.configModule, this.appComponent.sessionTrackerProvider, 0));
        TimerListenerFactory timerListener = new TimerListenerFactory(this.timerSource, SchedulerDefaults.scheduler, 0);
        List<InstanceProvider> triggers = new ArrayList<>(1);
        List<InstanceProvider> hashes = new ArrayList<>(1);
        hashes.add(this.requestComponent.processorListenerSet);
        triggers.add(timerListener);
        this.processorSource = CachedProviders.of(new ConnectorFactory(new ProviderSetFactory(triggers, hashes), 1));
        // decoderSource is the only entry in signalSource's first list.
        this.decoderSource = CachedProviders.of(new DecoderFactory(this.policySource, this.appComponent.executorProvider, 1));
        List<InstanceProvider> encoders = new ArrayList<>(1);
        List<InstanceProvider> signalSets = new ArrayList<>(1);
        signalSets.add(this.requestComponent.signalListenerSet);
        encoders.add(this.decoderSource);
        this.signalSource = CachedProviders.of(new SignalFactory(1, new ProviderSetFactory(encoders, signalSets)));
        // The same MonitorFactory class as monitorSource, but built from eventModule and
        // rootSource with 2 rather than from the app context and networkSource.
        this.logSource = CachedProviders.of(new MonitorFactory(this.eventModule, this.rootSource, 2));
        InterceptObserverFactory interceptObserver = new InterceptObserverFactory(this.requestSource, SchedulerDefaults.scheduler, 0);
        TokenObserverFactory tokenObserver = new TokenObserverFactory(env, this.tokenSource);
        AdRequestListenerFactory adRequestListener = new AdRequestListenerFactory(this.requestComponent.contextProvider, appComponent.versionInfo, this.configModule, this.requestComponent.adRequestSource);
        // Eight interceptor providers: four from requestComponent and four built here. The three
        // orderings are the matching request-level sets.
        List<InstanceProvider> interceptors2 = new ArrayList<>(8);
        List<InstanceProvider> orderings = new ArrayList<>(3);
        interceptors2.add(this.requestComponent.interceptorListener);
        interceptors2.add(this.requestComponent.interceptorObserver);
        interceptors2.add(this.requestComponent.interceptorHandler);
        orderings.add(this.requestComponent.interceptorListenerSet);
        orderings.add(this.requestComponent.interceptorObserverSet);
        orderings.add(this.requestComponent.interceptorHandlerSet);
        interceptors2.add(this.requestComponent.interceptorCallback);
        interceptors2.add(this.logSource);
        interceptors2.add(interceptObserver);
        interceptors2.add(tokenObserver);
        interceptors2.add(adRequestListener);
        this.interceptorSource = CachedProviders.of(new InterceptorFactory(new ProviderSetFactory(interceptors2, orderings), 0));
        // A CacheFactory built with 0 over connectorSource. initSource uses the same class with 1
        // over a provider set.
        this.cacheSource = CachedProviders.of(new CacheFactory(0, this.connectorSource));
        CacheListenerFactory cacheListener = new CacheListenerFactory(this.eventModule, this.cacheSource);
        this.auditSource = CachedProviders.of(new AuditFactory(this.policySource, this.appComponent.executorProvider, 0));
        this.identitySource = CachedProviders.of(new IdentityFactory(this.assemblySource, this.storageSource));
        TokenEventFactory tokenEvent = new TokenEventFactory(env, this.tokenSource, 0);
        // Three placements and two overrides. identitySource is the only override not taken from
        // requestComponent.
        List<InstanceProvider> placements = new ArrayList<>(3);
        List<InstanceProvider> overrides = new ArrayList<>(2);
        overrides.add(this.requestComponent.bannerListenerSet);
        placements.add(cacheListener);
        placements.add(this.auditSource);
        overrides.add(this.identitySource);
        placements.add(tokenEvent);
        this.bannerSource = CachedProviders.of(new BannerFactory(0, new ProviderSetFactory(placements, overrides)));
        List<InstanceProvider> nativeSets = new ArrayList<>(1);
        nativeSets.add(this.requestComponent.nativeListenerSet);
        // The first list is empty, so NativeFactory's set is made only from the request's
        // nativeListenerSet.
        this.nativeSource = CachedProviders.of(new NativeFactory(new ProviderSetFactory(Collections.emptyList(), nativeSets)));
        this.configLookup = CachedProviders.of(new ConfigLookupFactory(this.loadSource, this.fetchSource));
        SinkObserverFactory sinkObserver = new SinkObserverFactory(env, this.sinkSource, 1);
        List<InstanceProvider> callbacks = new ArrayList<>(1);
        List<InstanceProvider> gates = new ArrayList<>(1);
        callbacks.add(this.configLookup);
        gates.add(sinkObserver);
        // configLookup, built from loadSource and fetchSource, is the only callback, and
        // sinkObserver is the only gate.
        this.interstitialSource = CachedProviders.of(new InterstitialFactory(new ProviderSetFactory(callbacks, gates), 0));
        this.viewSource = CachedProviders.of(new ViewFactory(this.policySource, this.appComponent.executorProvider, 0));
        RequestCallbackFactory requestCallback = new RequestCallbackFactory(this.requestSource, SchedulerDefaults.scheduler, 1);
        SinkCallbackFactory sinkCallback = new SinkCallbackFactory(env, this.sinkSource, 1);
        this.rewardSource = CachedProviders.of(new RewardFactory(this.appComponent.appContext, this.requestComponent.requestInfoProvider, 1));
        RewardListenerFactory rewardListener = new RewardListenerFactory(env, this.rewardSource, 1);
        List<InstanceProvider> durations = new ArrayList<>(3);
        List<InstanceProvider> multipliers = new ArrayList<>(2);
        multipliers.add(this.requestComponent.viewListenerSet);
        durations.add(this.viewSource);
        durations.add(requestCallback);
        multipliers.add(sinkCallback);
        durations.add(rewardListener);
        // Not cached and not a field. Its only use is as the first argument to AdLoaderFactory.
        MediationFactory mediation = new MediationFactory(new ProviderSetFactory(durations, multipliers));
        this.mediationSource = CachedProviders.of(new MediationSourceFactory(this.loadSource, SchedulerDefaults.scheduler, this.fetchSource, 0));
        List<InstanceProvider> mediationSources = new ArrayList<>(1);
        mediationSources.add(this.mediationSource);
        // Receives the uncached mediation factory plus a set whose first list holds
        // mediationSource and whose second list is empty.
        this.adLoaderSource = CachedProviders.of(new AdLoaderFactory(mediation, new ProviderSetFactory(mediationSources, Collections.emptyList()), SchedulerDefaults.scheduler, this.appComponent.timerProvider, 0));
        this.networkInit = CachedProviders.of(new PipelineFactory(this.adapterSource, 2));
        NetworkInitListenerFactory networkInitListener = new NetworkInitListenerFactory(this.networkInit, 0);
        RewardObserverFactory rewardObserver = new RewardObserverFactory(env, this.rewardSource, 1);
        List<InstanceProvider> switches = new ArrayList<>(1);
        List<InstanceProvider> accessors = new ArrayList<>(1);
        accessors.add(networkInitListener);
        switches.add(rewardObserver);
        // The first list holds rewardObserver and the second holds networkInitListener, so
        // resolving initSource pulls in networkInit and, through it, adapterSource.
        this.initSource = CachedProviders.of(new CacheFactory(1, new ProviderSetFactory(switches, accessors)));
        this.fetcherSource = CachedProviders.of(new AuctionFactory(this.bannerSource, this.initSource, 1));
        this.debugSource = CachedProviders.of(new DebugFactory(this.assemblySource, SchedulerDefaults.scheduler, this.storageSource, 1));
        SinkEventFactory sinkEvent = new SinkEventFactory(env, this.sinkSource, 2);
        List<InstanceProvider> counters = new ArrayList<>(3);
        counters.add(this.requestComponent.reporterListenerSet);
        counters.add(this.debugSource);
        counters.add(sinkEvent);
        // The same FillFactory class as fillSource, but built with 1 from the request context, a
        // set with an empty first list, and configModule.
        this.reporterSource = CachedProviders.of(new FillFactory(this.requestComponent.contextProvider, new ProviderSetFactory(Collections.emptyList(), counters), this.configModule, 1));
        this.cacheStore = CachedProviders.of(new CacheStoreFactory(this.cacheModule, this.requestComponent.contextProvider, appComponent.versionInfo, this.configModule, appComponent.storageSource));
        // Uses the clockSource field, a direct ClockModule, rather than the clockSource2 provider.
        this.recordSource = CachedProviders.of(new RecordFactory(this.clockSource, this.requestComponent.contextProvider, this.cacheStore, 0));
        EventsListenerFactory eventsListener = new EventsListenerFactory(env, appComponent.executorProvider);
        List<InstanceProvider> events2 = new ArrayList<>(1);
        List<InstanceProvider> schedulers = new ArrayList<>(1);
        schedulers.add(this.requestComponent.eventsListenerSet);
        events2.add(eventsListener);
        // A single EventsListenerFactory over env and the app executor is paired with the
        // request's eventsListenerSet.
        this.eventsSource = CachedProviders.of(new EventsFactory(0, new ProviderSetFactory(events2, schedulers)));
        this.runtimeSource = CachedProviders.of(new RuntimeFactory(this.prefetchSource, this.connectorSource, this.requestComponent.runtimeConfigProvider, this.bannerSource, this.requestComponent.resolverProvider, this.appComponent.executorProvider, this.reporterSource, this.assemblySource, this.recordSource, this.cacheStore, this.appComponent.eventLoggerProvider, this.eventsSource, this.appComponent.requestTrackerProvider, this.appComponent.sessionTrackerProvider, this.appComponent.deviceInfoProvider, this.appComponent.networkStateProvider, this.signalSource));
    }

    @Override
    public AdModuleRuntime createRuntime() {
        // trace and info are read from requestConfig and passed to checkNotNull before they are
        // used.
        RequestTrace trace = (RequestTrace) this.requestConfig.trace;
        inject.ProvisionChecks.checkNotNull(trace);
        RequestInfo info = (RequestInfo) this.requestConfig.requestInfo;
        inject.ProvisionChecks.checkNotNull(info);
        Mediator mapper = (Mediator) adapterSource.get();
        RequestInterceptor interceptor = (RequestInterceptor) interceptorSource.get();
        AdDescriptor descriptor = requestComponent.requestModule.adDescriptor;
        // requestInfo is read from the same field a second time and checked again. The first copy
        // goes straight into AdRequestState, and this one goes into RequestSpec.
        RequestInfo requestInfo = (RequestInfo) this.requestConfig.requestInfo;
        inject.ProvisionChecks.checkNotNull(requestInfo);
        String adUnitId = (String) this.requestConfig.adUnitId;
        ErrorReporter errorReporter = (ErrorReporter) requestComponent.errorReporterProvider.get();
        // createRequestState is called on each createRuntime call, so every runtime's RequestSpec
        // gets its own state.
        RequestState requestState = this.requestConfig.createRequestState();
        String requestId = (String) requestComponent.requestIdProvider.get();
        RequestSpec spec = new RequestSpec(requestInfo, adUnitId, errorReporter, requestState, requestId);
        AdPolicy predictor = (AdPolicy) policySource.get();
        // Load listeners are the request module's listeners plus requestListener, registered on
        // the default executor after that executor passes checkNotNull.
        ListenerSetBuilder loadListenerBuilder = new ListenerSetBuilder(2);
        loadListenerBuilder.addAll(requestComponent.requestModule.listeners);
        RequestListener requestListener = (RequestListener) requestComponent.requestListenerProvider.get();
        AdExecutor defaultExecutor = AdExecutors.defaultExecutor;
        inject.ProvisionChecks.checkNotNull(defaultExecutor);
        loadListenerBuilder.add(new ListenerRegistration(requestListener, defaultExecutor));
        LoadListeners coordinator = new LoadListeners(loadListenerBuilder.build());
        // Collects the trace, request info, mediator, interceptor, descriptor, spec, policy and
        // load listeners into one object for the runtime.
        AdRequestState provider = new AdRequestState(trace, info, mapper, interceptor, descriptor, spec, predictor, coordinator);
        Context context = (Context) requestComponent.contextProvider.get();
        EnvironmentInfo policy = this.environment.info;
        // Event listeners start from the environment's listener set for the current SinkState.
        // Exporter and reward handler registrations on the callback executor are then added.
        ListenerSetBuilder eventListenerBuilder = new ListenerSetBuilder(3);
        // sinkSource is resolved here so the environment can choose listeners for that sink state.
        // The returned set must pass checkNotNull before it is added.
        Set sinkListeners = this.environment.listenersFor((SinkState) sinkSource.get());
        inject.ProvisionChecks.checkNotNull(sinkListeners);
        eventListenerBuilder.addAll(sinkListeners);
        Exporter exporter = (Exporter) exporterSource.get();
        AdExecutor callbackExecutor = AdExecutors.callbackExecutor;
        eventListenerBuilder.add(new ListenerRegistration(exporter, callbackExecutor));
        RewardHandler rewardHandler = (RewardHandler) rewardSource.get();
        eventListenerBuilder.add(new ListenerRegistration(rewardHandler, callbackExecutor));
        EventListeners manager = new EventListeners(eventListenerBuilder.build());
        EnvironmentObserver monitor = this.environment.observer;
        inject.ProvisionChecks.checkNotNull(monitor);
        CacheState factory = (CacheState) cacheSource.get();
        AdMonitor transformer = (AdMonitor) this.appComponent.adMonitorProvider.get();
        AdLoader loader = (AdLoader) adLoaderSource.get();
        return new AdModuleRuntime(provider, context, policy, manager, monitor, factory, transformer, loader);
    }

    /**
     * Resolves ten dependencies from eight providers of this component and two of
     * requestComponent, in the order the SignalsRequest constructor takes them.
     */
    public SignalsRequest signalsProvider() {
        PrefetchConfig config = (PrefetchConfig) prefetchSource.get();
        SignalDecoder decoder = (SignalDecoder) signalSource.get();
        RequestPipeline collector = (RequestPipeline) pipelineSource.get();
        RequestConnector connector = (RequestConnector) connectorSource.get();
        RequestInterceptor interceptor = (RequestInterceptor) interceptorSource.get();
        RequestResolver validator = (RequestResolver) requestComponent.resolverProvider.get();
        BannerState provider = (BannerState) bannerSource.get();
        NativeState factory = (NativeState) nativeSource.get();
        InterstitialState predictor = (InterstitialState) interstitialSource.get();
        AdLoader loader = (AdLoader) adLoaderSource.get();
        return new SignalsRequest(config, decoder, collector, connector, interceptor, validator, provider, factory, predictor, loader);
    }

    /**
     * Resolves the same ten providers, in the same order, as signalsProvider, but builds a
     * MainRequest. The local names differ while each one holds the same provider's result.
     */
    public MainRequest mainRequester() {
        PrefetchConfig executor = (PrefetchConfig) prefetchSource.get();
        SignalDecoder cacheReader = (SignalDecoder) signalSource.get();
        RequestPipeline deferred = (RequestPipeline) pipelineSource.get();
        RequestConnector scheduler = (RequestConnector) connectorSource.get();
        RequestInterceptor interceptor = (RequestInterceptor) interceptorSource.get();
        RequestResolver resolver = (RequestResolver) requestComponent.resolverProvider.get();
        BannerState handler = (BannerState) bannerSource.get();
        NativeState locator = (NativeState) nativeSource.get();
        InterstitialState accessor = (InterstitialState) interstitialSource.get();
        AdLoader factory = (AdLoader) adLoaderSource.get();
        return new MainRequest(executor, cacheReader, deferred, scheduler, interceptor, resolver, handler, locator, accessor, factory);
    }

    /**
     * Returns runtimeSource's product, the provider built last from seventeen inputs, cast to
     * PreRequest.
     */
    public PreRequest preRequester() {
        return (PreRequest) runtimeSource.get();
    }

    @Override
    public PrefetchConfig prefetchConfig() {
        return (PrefetchConfig) prefetchSource.get();
    }

    @Override
    public RequestPipeline requestPipeline() {
        return (RequestPipeline) pipelineSource.get();
    }

    /**
     * processorSource is the ConnectorFactory built with 1, fed by the timer chain.
     */
    @Override
    public SearchRequest searchRequester() {
        return (SearchRequest) processorSource.get();
    }

    /**
     * fetcherSource combines bannerSource and initSource.
     */
    @Override
    public CardRefresher cardRefresher() {
        return (CardRefresher) fetcherSource.get();
    }

    public BannerState bannerState() {
        return (BannerState) bannerSource.get();
    }

    public Mediator mediatorSource() {
        return (Mediator) adapterSource.get();
    }
}
