/*
 * Builds the application's object graph once and keeps it in public final fields. The constructor
 * takes five modules and creates dozens of providers and factories, each from modules, static
 * defaults or providers made before it. Most providers are wrapped with CachedProvider.cache,
 * executorHandle with OnceProvider.once, and a few factories are stored bare. Static accessors
 * return single fields of a given component. The instance methods either read a provider and cast
 * its value to the service type the caller expects, or build a new subcomponent around this
 * component. Every field is final, so the wiring cannot change after the constructor returns.
 */
package app.core;

import app.base.Defaults;
import app.bridge.EventBridgeFactory;
import app.bridge.MediaBridgeFactory;
import app.bridge.SignalsBridge;
import app.extra.IoDefaults;
import app.support.SupportDefaults;
import app.time.TimeSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class AppComponent extends BaseAppComponent {
  /**
   * Refers to this same instance; the subcomponent methods below pass it to each new subcomponent
   * and builder they create.
   */
  public final AppComponent appComponent = this;

  /**
   * Keeps the context module exactly as given; the constructor also passes contextModule directly
   * to many factories and bindings, and builds the store and registry from it.
   */
  public final ContextModule componentContext;

  /**
   * Built from the context module and handed as a plain object to many of the factories below;
   * getStoreModule exposes it.
   */
  public final StoreModule storeModule;

  /**
   * Also built from the context module; it is paired with storeModule in registryBinding and
   * passed on its own to several factories.
   */
  public final ServiceRegistry serviceRegistry;

  /**
   * Stored without a provider wrapper and given to sessionManagerProvider. It is a separate
   * StorageFactory from the one behind lookupProvider, built with 1 and dataModule instead of 0
   * and contextModule.
   */
  public final StorageFactory storageFactory;

  /**
   * Feeds only executorHandle in this constructor.
   */
  public final ValueProvider contextProvider;

  /**
   * The one provider wrapped with OnceProvider.once instead of CachedProvider.cache;
   * storeProvider, pipelineProvider, httpProvider and statsProvider all take it.
   */
  public final ValueProvider executorHandle;

  public final ValueProvider storeProvider;

  public final ValueProvider dataProvider;

  public final ValueProvider settingsProvider;

  public final ValueProvider scheduledExecutorProvider;

  public final ValueProvider ratingProvider;

  public final ValueProvider executorProvider;

  public final ValueProvider notifierProvider;

  public final ValueProvider tracerProvider;

  public final ValueProvider bridgeProvider;

  public final ValueProvider reporterProvider;

  public final ValueProvider handlerProvider;

  public final ValueProvider timerProvider;

  public final ValueProvider lookupProvider;

  public final ValueProvider pipelineProvider;

  public final ValueProvider cacheProvider;

  public final ValueProvider sessionProvider;

  public final ValueProvider listProvider;

  public final ValueProvider bundleProvider;

  public final ValueProvider fallbackProvider;

  public final ValueProvider layoutProvider;

  public final ValueProvider mainProvider;

  public final ValueProvider locationProvider;

  public final ValueProvider flagsProvider;

  public final ValueProvider jobProvider;

  public final ValueProvider sinkProvider;

  public final ValueProvider queueProvider;

  public final ValueProvider dispatchProvider;

  public final ValueProvider dispatchInfoProvider;

  public final ValueProvider clockProvider;

  public final ValueProvider loaderProvider;

  public final InstanceProvider componentLazy;

  public final ValueProvider storageProvider;

  public final ValueProvider fileProvider;

  public final ValueProvider httpProvider;

  public final ValueProvider connectionProvider;

  public final ValueProvider sessionManagerProvider;

  public final ValueProvider consentProvider;

  public final ValueProvider mediaProvider;

  public final ValueProvider eventProvider;

  public final ValueProvider statsProvider;

  public final ValueProvider policyProvider;

  public final ValueProvider bgProvider;

  /**
   * bgFactory and runnerFactory both wrap the same bgProvider and, like the other plain factory
   * fields, are not passed through CachedProvider.cache.
   */
  public final BackgroundFactory bgFactory;

  public final ValueProvider schemaProvider;

  public final RunnerFactory runnerFactory;

  public final ValueProvider sanitizerProvider;

  public final ValueProvider dirProvider;

  public final ValueProvider hostProvider;

  public final ValueProvider settingsStore;

  public final ValueProvider dataStoreProvider;

  public final MediaFactory mediaFactory;

  public final ValueProvider sizeProvider;

  public final HandlerFactory handlerFactory;

  public final ValueProvider fileStoreProvider;

  public final LoggerFactory loggerFactory;

  public final UserFactory userFactory;

  public final ValueProvider tokenProvider;

  public final ConfigFactory configFactory;

  public final ValueProvider pathProvider;

  public final UrlFactory urlFactory;

  public final FlowFactory flowFactory;

  public final ValueProvider bitmapProvider;

  public final ValueProvider ioProvider;

  public final ValueProvider keyProvider;

  public final ValueProvider timeProvider;

  public final ValueProvider networkProvider;

  /**
   * Java rejects reading a final field by name before it is assigned, so each provider must be
   * created after every provider it is given; moving a line above one of its inputs stops the
   * class compiling.
   */
  public AppComponent(ContextModule contextModule, DataModule dataModule, ResourceModule resourceModule,
      SettingsModule settingsModule, TracerModule tracerModule) {
    this.componentContext = contextModule;
    // Local input used only by executorHandle.
    DataInputFactory dataInputFactory = new DataInputFactory(0, dataModule);
    contextProvider = CachedProvider.cache(new HandlerFactory(0, contextModule));
    executorHandle = OnceProvider.once(new ExecutorHandleFactory(dataInputFactory, contextProvider, 0));
    // One static executor source shared by storeProvider, timerProvider, pipelineProvider,
    // fallbackProvider, mainProvider, flagsProvider, httpProvider and consentProvider.
    ExecutorSource executorSource = SettingsModule.EXECUTOR_SOURCE;
    // StoreFactory is built again for fallbackProvider with other inputs and 0 in place of 2.
    storeProvider = CachedProvider.cache(new StoreFactory(executorSource, executorHandle, 2));
    storeModule = new StoreModule(contextModule);
    serviceRegistry = new ServiceRegistry(contextModule);
    // Needs both storeModule and serviceRegistry, so it must follow them; dataProvider,
    // registryNotifier and pipelineProvider share this one binding.
    RegistryBinding registryBinding = new RegistryBinding(storeModule, serviceRegistry);
    NotifierSource notifierSource = Defaults.NOTIFIER_SOURCE;
    dataProvider = CachedProvider.cache(new DataFactory(storeProvider, notifierSource, registryBinding, 1));
    // Kept local; ratingProvider is its only user.
    RegistryNotifier registryNotifier = new RegistryNotifier(notifierSource, registryBinding, 2);
    settingsProvider = CachedProvider.cache(SettingsDefaults.FACTORY);
    scheduledExecutorProvider = CachedProvider.cache(new ScheduledFactory(3, settingsProvider));
    // Depends on dataProvider, registryNotifier and scheduledExecutorProvider, which in turn needs
    // settingsProvider, so all four are created above.
    ratingProvider = CachedProvider.cache(new RatingFactory(dataProvider, registryNotifier, scheduledExecutorProvider));
    executorProvider = CachedProvider.cache(ExecutorDefaults.FACTORY);
    notifierProvider = CachedProvider.cache(NotifierDefaults.FACTORY);
    tracerProvider = CachedProvider.cache(new TracerFactory(2, tracerModule));
    // Used twice: by reporterProvider here and by loaderProvider further down.
    ReporterSource reporterSource = new ReporterSource(storeModule);
    bridgeProvider = CachedProvider.cache(Defaults.BRIDGE_FACTORY);
    reporterProvider = CachedProvider.cache(new ReporterFactory(reporterSource, bridgeProvider, 0));
    handlerProvider = CachedProvider.cache(new HandlerModuleFactory(contextModule, reporterProvider));
    timerProvider = CachedProvider.cache(new TimerFactory(executorSource, 3));
    ContextBinding contextBinding = new ContextBinding(contextModule);
    lookupProvider = CachedProvider.cache(new StorageFactory(0, contextModule));
    pipelineProvider = CachedProvider.cache(
        new PipelineFactory(executorSource, executorHandle, registryBinding, notifierSource, 2));
    // cacheProvider and sessionProvider both read lookupProvider. sessionProvider also needs
    // ratingProvider, and listProvider is built from sessionProvider, so the chain runs lookup,
    // rating, session, list.
    cacheProvider = CachedProvider.cache(new CacheFactory(lookupProvider, pipelineProvider, 1));
    sessionProvider = CachedProvider.cache(new SessionFactory(lookupProvider, ratingProvider, 1));
    listProvider = CachedProvider.cache(new ListFactory(sessionProvider, 0));
    bundleProvider = CachedProvider.cache(SupportDefaults.BUNDLE_FACTORY);
    fallbackProvider = CachedProvider.cache(new StoreFactory(bundleProvider, executorSource, 0));
    int defaultSize = ProviderSet.DEFAULT_SIZE;
    // The provider set gets an immutable empty first list and a second list holding listProvider
    // followed by fallbackProvider. ProviderSetBinding wraps the set, and mainProvider is its only
    // receiver.
    List emptyProviders = Collections.emptyList();
    List setProviders = new ArrayList<>(2);
    setProviders.add(listProvider);
    setProviders.add(fallbackProvider);
    ProviderSet providerSet = new ProviderSet(emptyProviders, setProviders);
    ProviderSetBinding providerSetBinding = new ProviderSetBinding(providerSet);
    // layoutProvider is shared by mainProvider, loaderProvider, httpProvider, userFactory and
    // pathProvider, and is read directly by getLayout.
    layoutProvider = CachedProvider.cache(new LayoutFactory(storeModule, serviceRegistry, bridgeProvider));
    // MainFactory is used again for sessionManagerProvider with a different set and order of
    // inputs and 0 instead of 1.
    mainProvider = CachedProvider.cache(new MainFactory(executorProvider, storeModule, contextBinding,
        executorSource, reporterProvider, scheduledExecutorProvider, cacheProvider, serviceRegistry,
        providerSetBinding, layoutProvider, 1));
    locationProvider = CachedProvider.cache(new LocationFactory(0, settingsModule));
    flagsProvider = CachedProvider.cache(new FlagsFactory(0, executorSource));
    jobProvider = CachedProvider.cache(new JobFactory(storeModule, serviceRegistry, 2));
    sinkProvider = CachedProvider.cache(new SinkFactory(storeModule, 1));
    // queueProvider uses TimerFactory, the class behind timerProvider, but with storeModule and 2
    // instead of executorSource and 3.
    queueProvider = CachedProvider.cache(new TimerFactory(storeModule, 2));
    dispatchProvider = CachedProvider.cache(new DispatchFactory(mainProvider, bridgeProvider, 0));
    dispatchInfoProvider = CachedProvider.cache(new DispatchInfoFactory(storeModule, jobProvider));
    // clockProvider needs jobProvider, sinkProvider, queueProvider, dispatchProvider and
    // dispatchInfoProvider, so those five are created just above it; getClock reads it.
    clockProvider = CachedProvider.cache(new ClockFactory(jobProvider, sinkProvider, queueProvider, storeModule,
        serviceRegistry, dispatchProvider, dispatchInfoProvider, 0));
    ContextLoader contextLoader = new ContextLoader(contextModule);
    // loaderProvider draws on most of the graph built so far, including reporterSource and
    // contextLoader, so it has to come after clockProvider.
    loaderProvider = CachedProvider.cache(new LoaderFactory(storeModule, serviceRegistry, reporterProvider,
        handlerProvider, timerProvider, mainProvider, locationProvider, flagsProvider, clockProvider,
        contextLoader, layoutProvider, reporterSource));
    // Hands this component out before the constructor has finished. mediaProvider and
    // loggerFactory receive it, and any field assigned after this line is still null if read
    // through it during construction.
    componentLazy = InstanceProvider.of(this);
    storageProvider = CachedProvider.cache(new StorageModuleFactory(0, contextModule));
    storageFactory = new StorageFactory(1, dataModule);
    fileProvider = CachedProvider.cache(new FileFactory(storeModule, 1));
    httpProvider = CachedProvider.cache(
        new HttpFactory(storeModule, executorSource, executorHandle, layoutProvider, 2));
    // connectionProvider reuses FileFactory with pipelineProvider and 0, unlike fileProvider,
    // which uses storeModule and 1.
    connectionProvider = CachedProvider.cache(new FileFactory(pipelineProvider, 0));
    ConnectionSource connectionSource = TokenDefaults.CONNECTION_SOURCE;
    // sessionManagerProvider gathers the storage, file, http, connection and rating providers and
    // is used only by consentProvider.
    sessionManagerProvider = CachedProvider.cache(new MainFactory(storeModule, executorProvider, storageProvider,
        serviceRegistry, storageFactory, connectionSource, fileProvider, httpProvider, connectionProvider,
        ratingProvider, 0));
    consentProvider = CachedProvider.cache(new JobFactory(sessionManagerProvider, executorSource, 0));
    // mediaProvider receives componentLazy together with the consent, http and pipeline providers,
    // so it must follow all of them.
    mediaProvider = CachedProvider.cache(new MediaBridgeFactory(componentLazy, storeModule, storageProvider,
        consentProvider, scheduledExecutorProvider, pipelineProvider, httpProvider, serviceRegistry));
    eventProvider = CachedProvider.cache(new EventBridgeFactory(pipelineProvider));
    statsProvider = CachedProvider.cache(
        new StatsFactory(storeModule, fileProvider, executorHandle, connectionProvider, ratingProvider));
    policyProvider = CachedProvider.cache(PolicyDefaults.FACTORY);
    bgProvider = CachedProvider.cache(new BackgroundModule(0, contextModule));
    bgFactory = new BackgroundFactory(bgProvider);
    // schemaProvider, dirProvider, settingsStore, dataStoreProvider and flowFactory all take
    // tracerProvider, which createTimedScheduler also casts to TimeSource.
    schemaProvider = CachedProvider.cache(new TracerFactory(1, tracerProvider));
    runnerFactory = new RunnerFactory(bgProvider);
    sanitizerProvider = CachedProvider.cache(SanitizerDefaults.FACTORY);
    DirSource dirSource = new DirSource(storeModule);
    dirProvider = CachedProvider.cache(new DirFactory(dirSource, tracerProvider, 3));
    hostProvider = CachedProvider.cache(HostDefaults.FACTORY);
    SettingsSource settingsSource = new SettingsSource(storeModule);
    settingsStore = CachedProvider.cache(new DispatchFactory(settingsSource, tracerProvider, 2));
    dataStoreProvider = CachedProvider.cache(new DataStoreFactory(tracerProvider, 1));
    mediaFactory = new MediaFactory(storeModule);
    sizeProvider = CachedProvider.cache(SupportDefaults.SIZE_FACTORY);
    handlerFactory = new HandlerFactory(1, dataModule);
    fileStoreProvider = CachedProvider.cache(new SessionFactory(contextModule, reporterProvider));
    loggerFactory = new LoggerFactory(componentLazy);
    userFactory = new UserFactory(storeModule, layoutProvider);
    tokenProvider = CachedProvider.cache(TokenDefaults.TOKEN_FACTORY);
    configFactory = new ConfigFactory(0, dataModule);
    pathProvider = CachedProvider.cache(
        new PathFactory(resourceModule, storeModule, serviceRegistry, layoutProvider));
    urlFactory = new UrlFactory(0, dataModule);
    flowFactory = new FlowFactory(scheduledExecutorProvider, tracerProvider);
    bitmapProvider = CachedProvider.cache(ResourceModule.BITMAP_FACTORY);
    ioProvider = CachedProvider.cache(IoDefaults.FACTORY);
    // keyProvider reuses ScheduledFactory, the class behind scheduledExecutorProvider, with 0 and
    // storeModule in place of 3 and settingsProvider.
    keyProvider = CachedProvider.cache(new ScheduledFactory(0, storeModule));
    timeProvider = CachedProvider.cache(TimeDefaults.FACTORY);
    networkProvider = CachedProvider.cache(new NetworkFactory(1, storeModule));
  }

  /**
   * Each static accessor below returns one field of the given component unchanged, without calling
   * get on it; passing null throws NullPointerException.
   */
  public static ValueProvider getBridgeProvider(AppComponent component) {
    return component.bridgeProvider;
  }

  public static ValueProvider getFlagsProvider(AppComponent component) {
    return component.flagsProvider;
  }

  public static ValueProvider getPolicyProvider(AppComponent component) {
    return component.policyProvider;
  }

  public static ValueProvider getConnectionProvider(AppComponent component) {
    return component.connectionProvider;
  }

  public static ValueProvider getReporterProvider(AppComponent component) {
    return component.reporterProvider;
  }

  public static ValueProvider getSizeProvider(AppComponent component) {
    return component.sizeProvider;
  }

  public static ValueProvider getBundleProvider(AppComponent component) {
    return component.bundleProvider;
  }

  public static ValueProvider getFileProvider(AppComponent component) {
    return component.fileProvider;
  }

  public static ValueProvider getConsentProvider(AppComponent component) {
    return component.consentProvider;
  }

  public static ValueProvider getTimerProvider(AppComponent component) {
    return component.timerProvider;
  }

  public static BackgroundFactory getBgFactory(AppComponent component) {
    return component.bgFactory;
  }

  public static ValueProvider getHttpProvider(AppComponent component) {
    return component.httpProvider;
  }

  public static StorageFactory getStorageFactory(AppComponent component) {
    return component.storageFactory;
  }

  public static ValueProvider getBgProvider(AppComponent component) {
    return component.bgProvider;
  }

  public static ValueProvider getTokenProvider(AppComponent component) {
    return component.tokenProvider;
  }

  public static ValueProvider getTracerProvider(AppComponent component) {
    return component.tracerProvider;
  }

  public static StoreModule getStoreModule(AppComponent component) {
    return component.storeModule;
  }

  public static ValueProvider getLayoutProvider(AppComponent component) {
    return component.layoutProvider;
  }

  public static HandlerFactory getHandlerFactory(AppComponent component) {
    return component.handlerFactory;
  }

  public static ValueProvider getStorageProvider(AppComponent component) {
    return component.storageProvider;
  }

  public static ValueProvider getClockProvider(AppComponent component) {
    return component.clockProvider;
  }

  public static UserFactory getUserFactory(AppComponent component) {
    return component.userFactory;
  }

  public static ValueProvider getSanitizerProvider(AppComponent component) {
    return component.sanitizerProvider;
  }

  public static ValueProvider getRatingProvider(AppComponent component) {
    return component.ratingProvider;
  }

  public static ValueProvider getFileStoreProvider(AppComponent component) {
    return component.fileStoreProvider;
  }

  public static ValueProvider getDataStoreProvider(AppComponent component) {
    return component.dataStoreProvider;
  }

  public static FlowFactory getFlowFactory(AppComponent component) {
    return component.flowFactory;
  }

  public static ValueProvider getScheduledExecutorProvider(AppComponent component) {
    return component.scheduledExecutorProvider;
  }

  public static ValueProvider getLocationProvider(AppComponent component) {
    return component.locationProvider;
  }

  public static LoggerFactory getLoggerFactory(AppComponent component) {
    return component.loggerFactory;
  }

  public static ValueProvider getLookupProvider(AppComponent component) {
    return component.lookupProvider;
  }

  public static ServiceRegistry getServiceRegistry(AppComponent component) {
    return component.serviceRegistry;
  }

  public static RunnerFactory getRunnerFactory(AppComponent component) {
    return component.runnerFactory;
  }

  public static ValueProvider getMainProvider(AppComponent component) {
    return component.mainProvider;
  }

  public static ValueProvider getHostProvider(AppComponent component) {
    return component.hostProvider;
  }

  public static InstanceProvider getComponentLazy(AppComponent component) {
    return component.componentLazy;
  }

  public static MediaFactory getMediaFactory(AppComponent component) {
    return component.mediaFactory;
  }

  public static ValueProvider getSettingsStore(AppComponent component) {
    return component.settingsStore;
  }

  public static ValueProvider getDirProvider(AppComponent component) {
    return component.dirProvider;
  }

  public static ValueProvider getExecutorProvider(AppComponent component) {
    return component.executorProvider;
  }

  /**
   * Fetches from executorProvider on every call and casts the value; a value that is not an
   * Executor throws ClassCastException here.
   */
  @Override
  public final Executor executor() {
    return (Executor) executorProvider.get();
  }

  @Override
  public final ScheduledExecutorService scheduledExecutor() {
    return (ScheduledExecutorService) scheduledExecutorProvider.get();
  }

  /**
   * Returns a new HandlerComponent on every call, built around this component. getCache, getStore,
   * getReporter, getScheduler, getSettings, createViewComponent, createExtraComponent and
   * createSession do the same for their own types.
   */
  @Override
  public final HandlerComponent getHandler() {
    return new HandlerComponent(appComponent);
  }

  @Override
  public final CacheComponent getCache() {
    return new CacheComponent(appComponent);
  }

  @Override
  public final StoreComponent getStore() {
    return new StoreComponent(appComponent);
  }

  @Override
  public final TimedScheduler createTimedScheduler() {
    // Reads both providers on each call and builds a new TimedScheduler; the tracer provider's
    // value must be a TimeSource or the cast throws.
    ScheduledExecutorService service = (ScheduledExecutorService) scheduledExecutorProvider.get();
    TimeSource timeSource = (TimeSource) tracerProvider.get();
    return new TimedScheduler(service, timeSource);
  }

  public final ViewComponent createViewComponent() {
    return new ViewComponent(appComponent);
  }

  @Override
  public final ReporterComponent getReporter() {
    return new ReporterComponent(appComponent);
  }

  public final ExtraComponent createExtraComponent() {
    return new ExtraComponent(appComponent);
  }

  @Override
  public final SchedulerComponent getScheduler() {
    return new SchedulerComponent(appComponent);
  }

  @Override
  public final SettingsComponent getSettings() {
    return new SettingsComponent(appComponent);
  }

  /**
   * getClock, getSignalsBridge, getPolicy, getConsent, getRating and getLayout each read their
   * provider and cast the value to the declared service type, throwing ClassCastException on a
   * mismatch.
   */
  @Override
  public final ClockService getClock() {
    return (ClockService) clockProvider.get();
  }

  @Override
  public final SignalsBridge getSignalsBridge() {
    return (SignalsBridge) eventProvider.get();
  }

  /**
   * Returns a fresh builder on each call; its module and component fields must be set before build
   * is called.
   */
  @Override
  public final AppComponentBuilder getLoader() {
    return new AppComponentBuilder(appComponent);
  }

  /**
   * The session module passed in goes to the new SessionComponent together with this component.
   */
  @Override
  public final SessionComponent createSession(SessionModule session) {
    return new SessionComponent(appComponent, session);
  }

  @Override
  public final PolicyService getPolicy() {
    return (PolicyService) policyProvider.get();
  }

  @Override
  public final ConsentService getConsent() {
    return (ConsentService) consentProvider.get();
  }

  @Override
  public final RatingService getRating() {
    return (RatingService) ratingProvider.get();
  }

  @Override
  public final LayoutService getLayout() {
    return (LayoutService) layoutProvider.get();
  }
}
