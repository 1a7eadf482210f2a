/*
 * Wires a dependency graph in one constructor. Module objects built from the constructor arguments
 * and providers taken from the two parent components are combined into provider handles, each
 * wrapped by ProviderUtil.memoize and kept in a public field so later handles can be built from
 * earlier ones. Several handles are fed from ProviderList values that merge single providers with
 * provider collections from the source component. A DeferredHolder is handed to five factories
 * before it is bound, and is bound to the manager factory as the constructor's last step, closing
 * that cycle. The two build methods and the two getters only read the finished handles.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.SinkFactory;

public final class ComponentGraph extends ComponentBase {
   /**
    * Parent component whose providers (coreProvider, optionsProvider, deviceState and others) are
    * passed into many of the factories below.
    */
   public final AppComponent appComponent;
   /**
    * Second parent component; besides supplying the provider collections for the ProviderList
    * values, its frameProvider is read directly by both build methods.
    */
   public final SourceComponent sourceComponent;
   public final ProviderHandle moduleProvider;
   public final ProviderHandle repoProvider;
   public final ProviderHandle useCaseProvider;
   public final LifecycleModule lifecycleModule;
   public final ProviderHandle storeProvider;
   public final ProviderHandle repositoryProvider;
   public final ProviderHandle sessionProvider;
   public final ProviderHandle dataSourceProvider;
   public final ProviderHandle resultProvider;
   public final ProviderHandle mapperProvider;
   public final ProviderHandle remoteSourceProvider;
   public final ProviderHandle serviceProvider;
   public final ProviderHandle interactorProvider;
   public final ProviderHandle handlerProvider;
   public final ProviderHandle sinkProvider;
   public final ProviderHandle filterProvider;
   public final ProviderHandle configProvider;
   public final ProviderHandle dispatcherProvider;
   public final ProviderHandle listProvider;
   public final ProviderHandle presenterProvider;
   public final ProviderHandle controllerProvider;
   public final ProviderHandle viewProvider;
   public final ProviderHandle navigatorProvider;
   public final ProviderHandle dialogProvider;
   public final ProviderHandle formatterProvider;
   public final ProviderHandle routerProvider;
   public final ProviderHandle trackerProvider;
   public final ScopeModule scopeModule;
   public final ProviderHandle cacheProvider;
   public final ProviderHandle adapterProvider;
   public final ProviderHandle loaderProvider;
   public final ProviderHandle writerProvider;
   public final ProviderHandle reportProvider;
   public final ProviderHandle builderProvider;
   public final ProviderHandle binderProvider;
   public final ProviderHandle holderProvider;
   public final ProviderHandle engineProvider;
   public final ProviderHandle queueProvider;
   public final ProviderHandle pollerProvider;
   /**
    * Created empty, passed to the processor, clock, observer, flow and manager factories, and
    * given its delegate only at the end of the constructor; getEngine reads through it.
    */
   public final DeferredHolder deferredHolder;
   public final ProviderHandle processorProvider;
   public final ProviderHandle clockProvider;
   public final ProviderHandle observerProvider;
   public final ProviderHandle flowProvider;
   public final ProviderHandle managerProvider;

   /**
    * Statements run in dependency order: each handle is created after every handle it is passed,
    * so a line can only move below the lines that create its inputs.
    */
   public ComponentGraph(AppComponent appComponent, SourceComponent sourceComponent, ComponentArgs args, ComponentContext context, ViewHost viewHost) {
      this.appComponent = appComponent;
      this.sourceComponent = sourceComponent;
      // One registry shared by the reporter factory, the formatter factory and the saved-state
      // source.
      ObjectRegistry registry = new ObjectRegistry();
      this.lifecycleModule = new LifecycleModule(args);
      // moduleProvider is the input of both registry-based factories, repoProvider and
      // formatterProvider.
      this.moduleProvider = ProviderUtil.memoize(new ContextFactory(sourceComponent.remoteSource, this.lifecycleModule, appComponent.contextRef, 1));
      this.repoProvider = ProviderUtil.memoize(new ReporterFactory(registry, this.moduleProvider, 1));
      int baseCount = ProviderList.baseCount;
      // Each ProviderList below is built from two lists, single providers and provider
      // collections; the initial capacities match the number of items added, here one provider and
      // two collections.
      List useCaseProviders = new ArrayList<>(1);
      List useCaseCollections = new ArrayList<>(2);
      useCaseCollections.add(sourceComponent.useCaseSources);
      useCaseCollections.add(sourceComponent.useCaseExtraSources);
      useCaseProviders.add(this.repoProvider);
      ProviderList useCaseSet = new ProviderList(useCaseProviders, useCaseCollections);
      this.useCaseProvider = ProviderUtil.memoize(new ScopeFactory(1, useCaseSet));
      // storeProvider is shared: together with appComponent.coreProvider it feeds the repository,
      // interactor, filter, config, navigator, cache and builder handles, and it is also passed to
      // contextHost.
      this.storeProvider = ProviderUtil.memoize(StoreSuppliers.INSTANCE);
      this.repositoryProvider = ProviderUtil.memoize(new CacheFactory(this.storeProvider, appComponent.coreProvider, 0));
      this.scopeModule = new ScopeModule(args);
      // Built once from args and reused by sessionProvider and settingsSource.
      OptionsModule options = new OptionsModule(args);
      this.sessionProvider = ProviderUtil.memoize(new InteractorFactory(appComponent.optionsProvider, appComponent.preferencesProvider, this.lifecycleModule, options, sourceComponent.eventProvider));
      ContextSource contextSource = new ContextSource(0, context);
      IndexedFactory contextFactory = new IndexedFactory(3, context);
      // One executor instance is shared by every constructor below that is given executor.
      TaskExecutor executor = SharedInstances.executor;
      // dataSourceProvider is reused by five wrappers below (the data source, handler, IO, dialog
      // and override factories), so the result, handler, presenter, router and builder sets all
      // draw on it.
      this.dataSourceProvider = ProviderUtil.memoize(new BuilderFactory(appComponent.deviceState, appComponent.coreProvider, appComponent.sdkProvider, this.scopeModule, this.lifecycleModule, sourceComponent.tracingProvider, this.sessionProvider, contextSource, contextFactory, appComponent.metricsProvider, sourceComponent.workProvider, appComponent.keyedFactory, sourceComponent.eventProvider));
      DataSourceFactory dataSourceFactory = new DataSourceFactory(this.dataSourceProvider, 1);
      List resultProviders = new ArrayList<>(3);
      List resultCollections = new ArrayList<>(2);
      resultProviders.add(sourceComponent.resultSource);
      resultCollections.add(sourceComponent.resultSources);
      resultCollections.add(sourceComponent.resultExtraSources);
      resultProviders.add(this.repositoryProvider);
      resultProviders.add(dataSourceFactory);
      // Three providers and two collections: the source's single result provider, the repository
      // handle and the data-source wrapper.
      ProviderList resultSet = new ProviderList(resultProviders, resultCollections);
      this.resultProvider = ProviderUtil.memoize(new ResultFactory(resultSet, 0));
      this.mapperProvider = ProviderUtil.memoize(new MapperFactory(appComponent.deviceState, appComponent.hostProvider, appComponent.queryProvider, this.scopeModule, this.lifecycleModule, appComponent.optionsProvider));
      this.remoteSourceProvider = ProviderUtil.memoize(new RemoteFactory(appComponent.deviceState, appComponent.hostProvider, this.scopeModule, this.lifecycleModule, appComponent.optionsProvider, appComponent.loggerProvider, sourceComponent.jobProvider, 0));
      // mapperProvider, executor and remoteSourceProvider form the same argument triple for the
      // service, sink and binder factories; the writer factory takes the pair without the
      // executor.
      this.serviceProvider = ProviderUtil.memoize(new ServiceFactory(this.mapperProvider, executor, this.remoteSourceProvider, 0));
      this.interactorProvider = ProviderUtil.memoize(new TrackerFactory(this.storeProvider, appComponent.coreProvider, 0));
      HandlerFactory handlerFactory = new HandlerFactory(this.dataSourceProvider, executor, 0);
      List handlerProviders = new ArrayList<>(5);
      List handlerCollections = new ArrayList<>(2);
      handlerProviders.add(sourceComponent.handlerSource);
      handlerProviders.add(sourceComponent.handlerExtraSource);
      handlerCollections.add(sourceComponent.handlerSources);
      handlerCollections.add(sourceComponent.handlerExtraSources);
      handlerProviders.add(this.serviceProvider);
      handlerProviders.add(this.interactorProvider);
      handlerProviders.add(handlerFactory);
      // Five providers (two single sources from sourceComponent, the service and interactor
      // handles and the handler wrapper) plus two collections.
      ProviderList handlerSet = new ProviderList(handlerProviders, handlerCollections);
      this.handlerProvider = ProviderUtil.memoize(new KeyedFactory(2, handlerSet));
      this.sinkProvider = ProviderUtil.memoize(new SinkFactory(this.mapperProvider, executor, this.remoteSourceProvider, 1));
      this.filterProvider = ProviderUtil.memoize(new FilterFactory(this.storeProvider, appComponent.coreProvider, 1));
      this.configProvider = ProviderUtil.memoize(new ConfigFactory(this.storeProvider, appComponent.coreProvider));
      this.dispatcherProvider = ProviderUtil.memoize(Defaults.INSTANCE);
      // This MatchFactory, built over the dispatcher handle, is only an input of listSet; the
      // controller handle below is a separate MatchFactory over different arguments.
      MatchFactory matchFactory = new MatchFactory(this.dispatcherProvider, executor, 1);
      List listProviders = new ArrayList<>(2);
      List listCollections = new ArrayList<>(1);
      listCollections.add(sourceComponent.listSources);
      listProviders.add(this.configProvider);
      listProviders.add(matchFactory);
      ProviderList listSet = new ProviderList(listProviders, listCollections);
      this.listProvider = ProviderUtil.memoize(new ListFactory(listSet, this.lifecycleModule, 0));
      // sinkSource reads listProvider, so the list handle must exist before the presenter set is
      // assembled.
      SinkSource sinkSource = new SinkSource(this.listProvider, executor, 0);
      IoFactory ioFactory = new IoFactory(this.dataSourceProvider, executor, 0);
      List presenterProviders = new ArrayList<>(6);
      List presenterCollections = new ArrayList<>(2);
      presenterProviders.add(sourceComponent.presenterSource);
      presenterProviders.add(sourceComponent.presenterExtraSource);
      presenterCollections.add(sourceComponent.presenterSources);
      presenterCollections.add(sourceComponent.presenterExtraSources);
      presenterProviders.add(this.sinkProvider);
      presenterProviders.add(this.filterProvider);
      presenterProviders.add(sinkSource);
      presenterProviders.add(ioFactory);
      // Six providers and two collections; the presenter handle built from them is one of the
      // inputs of the engine pipeline.
      ProviderList presenterSet = new ProviderList(presenterProviders, presenterCollections);
      this.presenterProvider = ProviderUtil.memoize(new PresenterFactory(presenterSet, 0));
      this.controllerProvider = ProviderUtil.memoize(new MatchFactory(this.lifecycleModule, appComponent.preferencesProvider, 0));
      ControllerSource controllerSource = new ControllerSource(this.controllerProvider, executor, 0);
      List viewProviders = new ArrayList<>(1);
      List viewCollections = new ArrayList<>(1);
      viewCollections.add(sourceComponent.viewSources);
      viewProviders.add(controllerSource);
      ProviderList viewSet = new ProviderList(viewProviders, viewCollections);
      // ResultFactory is used again here with viewSet, so viewProvider and resultProvider are
      // separate handles of the same factory type.
      this.viewProvider = ProviderUtil.memoize(new ResultFactory(viewSet, 1));
      this.navigatorProvider = ProviderUtil.memoize(new NavigatorFactory(this.storeProvider, appComponent.coreProvider, 1));
      List dialogProviders = new ArrayList<>(1);
      List dialogCollections = new ArrayList<>(1);
      dialogCollections.add(sourceComponent.dialogSources);
      dialogProviders.add(this.navigatorProvider);
      ProviderList dialogSet = new ProviderList(dialogProviders, dialogCollections);
      this.dialogProvider = ProviderUtil.memoize(new IndexedFactory(1, dialogSet));
      this.formatterProvider = ProviderUtil.memoize(new FormatterFactory(registry, this.moduleProvider, 2));
      DialogSource dialogSource = new DialogSource(this.dataSourceProvider, executor, 0);
      List routerProviders = new ArrayList<>(6);
      List routerCollections = new ArrayList<>(3);
      routerProviders.add(sourceComponent.routerSource);
      routerProviders.add(sourceComponent.routerSecondSource);
      routerProviders.add(sourceComponent.routerThirdSource);
      routerCollections.add(sourceComponent.routerSources);
      routerCollections.add(sourceComponent.routerSecondSources);
      routerCollections.add(sourceComponent.routerThirdSources);
      routerProviders.add(sourceComponent.routerFourthSource);
      routerProviders.add(this.formatterProvider);
      routerProviders.add(dialogSource);
      // Six providers (four single router sources from sourceComponent, the formatter handle and
      // the dialog source) and three collections.
      ProviderList routerSet = new ProviderList(routerProviders, routerCollections);
      this.routerProvider = ProviderUtil.memoize(new RouterFactory(routerSet, 0));
      this.trackerProvider = ProviderUtil.memoize(new TrackingFactory(0, this.resultProvider));
      // Chains registry with trackerProvider, which is built over resultProvider, and goes into
      // the adapter set.
      SavedStateSource savedStateSource = new SavedStateSource(registry, this.trackerProvider);
      this.cacheProvider = ProviderUtil.memoize(new ReportFactory(this.storeProvider, appComponent.coreProvider, 0));
      List adapterProviders = new ArrayList<>(2);
      List adapterCollections = new ArrayList<>(1);
      adapterCollections.add(sourceComponent.adapterSources);
      adapterProviders.add(savedStateSource);
      adapterProviders.add(this.cacheProvider);
      ProviderList adapterSet = new ProviderList(adapterProviders, adapterCollections);
      this.adapterProvider = ProviderUtil.memoize(new AdapterFactory(0, adapterSet));
      // One ContextHolder is shared by the dispatch module, the context queue, the task
      // repository, the five deferred-holder factories and the manager factory.
      ContextHolder contextHolder = new ContextHolder(context);
      DispatchModule dispatchModule = new DispatchModule(contextHolder);
      DispatchSource dispatchSource = new DispatchSource(dispatchModule, appComponent.coreProvider);
      List loaderProviders = new ArrayList<>(1);
      List loaderCollections = new ArrayList<>(1);
      loaderCollections.add(sourceComponent.loaderSources);
      loaderProviders.add(dispatchSource);
      ProviderList loaderSet = new ProviderList(loaderProviders, loaderCollections);
      this.loaderProvider = ProviderUtil.memoize(new LoaderListFactory(loaderSet));
      this.writerProvider = ProviderUtil.memoize(new WriterFactory(this.mapperProvider, this.remoteSourceProvider));
      List reportProviders = new ArrayList<>(1);
      // Collections.emptyList() stands for a set with no collections; the binder set below does
      // the same.
      List reportCollections = Collections.emptyList();
      reportProviders.add(this.writerProvider);
      ProviderList reportSet = new ProviderList(reportProviders, reportCollections);
      this.reportProvider = ProviderUtil.memoize(new ReportListFactory(reportSet, 0));
      this.builderProvider = ProviderUtil.memoize(new BuilderSource(this.storeProvider, appComponent.coreProvider, 0));
      OverrideSource overrideSource = new OverrideSource(this.dataSourceProvider, executor, 1);
      List builderProviders = new ArrayList<>(2);
      List builderCollections = new ArrayList<>(1);
      builderCollections.add(this.sourceComponent.builderSources);
      builderProviders.add(this.builderProvider);
      builderProviders.add(overrideSource);
      ProviderList builderSet = new ProviderList(builderProviders, builderCollections);
      // builderSet is kept in no field; it reaches the graph only through builderSource and the
      // holder handle.
      ProviderSource builderSource = new ProviderSource(builderSet);
      this.binderProvider = ProviderUtil.memoize(new BinderFactory(this.mapperProvider, executor, this.remoteSourceProvider, 0));
      List binderProviders = new ArrayList<>(1);
      List binderCollections = Collections.emptyList();
      binderProviders.add(this.binderProvider);
      ProviderList binderSet = new ProviderList(binderProviders, binderCollections);
      this.holderProvider = ProviderUtil.memoize(new HolderFactory(builderSource, binderSet, executor, this.appComponent.sdkProvider, 0));
      // Shared by settingsSource and by the processor, clock and observer factories.
      NetworkModule networkModule = new NetworkModule(args);
      SettingsSource settingsSource = new SettingsSource(this.lifecycleModule, networkModule, this.sourceComponent.layoutProvider, options, this.sourceComponent.formatProvider);
      List trackingProviders = new ArrayList<>(1);
      List trackingCollections = new ArrayList<>(1);
      trackingCollections.add(this.sourceComponent.trackingSources);
      trackingProviders.add(this.sourceComponent.trackingSource);
      ProviderList trackingSet = new ProviderList(trackingProviders, trackingCollections);
      AnalyticsSource analyticsSource = new AnalyticsSource(trackingSet);
      // Collects the scope and lifecycle modules, the coordinator and router handles, and the
      // settings and analytics sources; in this constructor only the manager factory consumes it.
      ContextHost contextHost = new ContextHost(this.scopeModule, this.lifecycleModule, this.useCaseProvider, this.routerProvider, this.sourceComponent.eventSource, settingsSource, this.storeProvider, analyticsSource);
      // The three view sources, engineCache, hostFactory and hostSource each wrap the same
      // viewHost.
      ViewStateSource viewStateSource = new ViewStateSource(viewHost);
      ViewSizeSource viewSizeSource = new ViewSizeSource(viewHost);
      ViewEventSource viewEventSource = new ViewEventSource(viewHost);
      this.engineProvider = ProviderUtil.memoize(new PipelineFactory(viewStateSource, viewSizeSource, viewEventSource, this.presenterProvider, this.handlerProvider, this.dialogProvider, this.sourceComponent.remoteSource, this.lifecycleModule, this.appComponent.serviceRegistry, this.sourceComponent.dispatcher));
      // engineProvider, which draws on the presenter, handler and dialog handles, is wrapped again
      // with viewHost here, and this wrapper is what managerFactory receives.
      CacheFactory engineCache = new CacheFactory(viewHost, this.engineProvider);
      this.queueProvider = ProviderUtil.memoize(new PresenterFactory(this.lifecycleModule, 3));
      HostFactory hostFactory = new HostFactory(1, viewHost);
      HostSource hostSource = new HostSource(1, viewHost);
      ContextQueue contextQueue = new ContextQueue(contextHolder);
      this.pollerProvider = ProviderUtil.memoize(new ReportListFactory(contextQueue, 1));
      // Shared by the manager handle and managerFactory, and needs queueProvider and
      // pollerProvider to exist first.
      TaskRepository taskRepository = new TaskRepository(this.appComponent.settings, this.sourceComponent.dispatcher, this.queueProvider, contextHolder, hostFactory, hostSource, this.appComponent.coreProvider, this.pollerProvider);
      this.deferredHolder = new DeferredHolder();
      // These five factories receive deferredHolder before it is bound, so reading it from their
      // constructors would find no delegate; the binding happens as the constructor's final step.
      this.processorProvider = ProviderUtil.memoize(new BinderFactory(networkModule, this.deferredHolder, contextHolder, 1));
      this.clockProvider = ProviderUtil.memoize(new ClockFactory(networkModule, this.deferredHolder, contextHolder));
      this.observerProvider = ProviderUtil.memoize(new ObserverFactory(networkModule, this.deferredHolder, contextHolder));
      this.flowProvider = ProviderUtil.memoize(new FlowFactory(this.deferredHolder, contextHolder, 1));
      this.managerProvider = ProviderUtil.memoize(new HolderFactory(this.appComponent.deviceState, contextHolder, taskRepository, this.deferredHolder, 1));
      DialogProvider stateDialogProvider = new DialogProvider(this.appComponent.deviceState, this.sourceComponent.dispatcher);
      // managerFactory depends on the processor, clock, observer, flow and manager handles, all of
      // which hold deferredHolder, which is why it can only be bound into that holder after it is
      // built.
      ProviderHandle managerFactory = ProviderUtil.memoize(new ManagerFactory(contextHost, this.appComponent.coreProvider, contextHolder, engineCache, taskRepository, this.queueProvider, this.sourceComponent.keyStore, this.processorProvider, this.clockProvider, this.observerProvider, this.flowProvider, this.managerProvider, stateDialogProvider, this.appComponent.metricsProvider, this.appComponent.serviceRegistry, this.appComponent.deviceState, this.pollerProvider,
            this.dispatcherProvider, this.appComponent.userProvider));
      // The deferred holder may only be bound once.
      if (this.deferredHolder.delegate != null) {
         throw new IllegalStateException();
      }
      // From here on getEngine reads through deferredHolder, whose delegate is now managerFactory.
      this.deferredHolder.delegate = managerFactory;
   }

   /**
    * Collects ten handle values into a DashboardSchema; each cast states the type its handle is
    * expected to return, and a handle returning another type makes the call fail with
    * ClassCastException. frameProvider is read from sourceComponent because no field holds it.
    */
   public final DashboardSchema buildSessionState() {
      return new DashboardSchema((ActionRegistry) handlerProvider.get(), (UiEventRegistry) dialogProvider.get(), (SessionManager) presenterProvider.get(), (PerformanceTracker) resultProvider.get(), (ErrorReporter) routerProvider.get(), (FpsMonitor) sourceComponent.frameProvider.get(), (LogStore) adapterProvider.get(),
            (TimelineRecorder) loaderProvider.get(), (DiagnosticRegistry) reportProvider.get(), (TagManager) holderProvider.get());
   }

   /**
    * Reads the same ten values in the same order as buildSessionState; the two methods differ only
    * in the type constructed.
    */
   public final DashboardSnapshot buildSnapshot() {
      return new DashboardSnapshot((ActionRegistry) handlerProvider.get(), (UiEventRegistry) dialogProvider.get(), (SessionManager) presenterProvider.get(), (PerformanceTracker) resultProvider.get(), (ErrorReporter) routerProvider.get(), (FpsMonitor) sourceComponent.frameProvider.get(), (LogStore) adapterProvider.get(),
            (TimelineRecorder) loaderProvider.get(), (DiagnosticRegistry) reportProvider.get(), (TagManager) holderProvider.get());
   }

   /**
    * Returns the deferred holder's value cast to ObjectEngine; the holder is bound by the time the
    * constructor returns.
    */
   public final ObjectEngine getEngine() {
      return (ObjectEngine) this.deferredHolder.get();
   }

   /**
    * The use-case handle sits over useCaseSet, whose one provider is repoProvider plus the
    * source's two use-case collections; its value is cast to Coordinator.
    */
   public final Coordinator getCoordinator() {
      return (Coordinator) this.useCaseProvider.get();
   }
}
