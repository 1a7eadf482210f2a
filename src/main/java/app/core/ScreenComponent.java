/*
 * Builds the per-screen object graph for an ad view and assembles its Presenter. The constructor
 * wires dozens of ProviderHandles, each wrapped by ProviderUtil.memoize, from the app-wide
 * AppComponent, the AdModule, the AdConfiguration and the ViewArgs. Later providers take earlier
 * ones as arguments, so the statement order follows the dependencies, and many are grouped into
 * ProviderSets of items and extras that feed one factory. buildPresenter, getQueueState and
 * getContextState then pull values from this graph.
 */
package app.core;

import android.view.View;

import bridge.ClickFactory;
import defaults.DefaultValues;
import di.NullChecks;
import platform.RuntimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScreenComponent extends BaseBinder {

   /**
    * The app-wide component supplies shared sources such as loader, hint, pixel, queue, layout and
    * gate; the module supplies screen-level event, metrics and session sources.
    */
   public final AppComponent component;
   public final AdModule module;

   /**
    * One EventHub per screen, shared by PagerFactory, the size BidFactory and TokenStage.
    */
   public final EventHub eventBus;

   /**
    * Screen data: buildPresenter reads requestInfo, responseInfo, key and its response source from
    * it, and LazyCache, PageSourceFactory and ConfigSourceFactory wrap it.
    */
   public final AdConfiguration dataSource;
   /**
    * Supplies the view, bounds, renderer, position, visibility and focus that go into the
    * Presenter; ArgsHolder, ArgsRef, DialogStage and DialogHook also wrap it.
    */
   public final ViewArgs viewArgs;
   /**
    * A fresh RuntimeHelper per screen, passed to ToolbarFactory.
    */
   public final RuntimeHelper rendererFactory;
   /**
    * A fresh ViewAdapter per screen, passed to FooterFactory.
    */
   public final ViewAdapter adapter;
   /**
    * LazyCache over dataSource, shared by many factories so they all read through the same cache
    * object.
    */
   public final LazyCache lazyCache;


   /**
    * Each handle is assigned exactly once in the constructor, after every handle it depends on.
    */
   public final ProviderHandle viewModelProvider;
   public final ProviderHandle pagerProvider;
   public final ProviderHandle bannerProvider;
   public final ProviderHandle requestProvider;
   public final ProviderHandle adsProvider;
   public final ProviderHandle bidProvider;
   public final ProviderHandle inventoryProvider;
   public final ProviderHandle sessionProvider;
   public final ProviderHandle layoutProvider;
   public final ProviderHandle listProvider;
   public final ProviderHandle policyProvider;
   public final ProviderHandle consentProvider;
   public final ProviderHandle ratingProvider;
   public final ProviderHandle cacheProvider;
   public final ProviderHandle renderProvider;
   public final ProviderHandle gateProvider;
   public final ProviderHandle trackerProvider;
   public final ProviderHandle loaderProvider;
   public final ProviderHandle sheetProvider;
   public final ProviderHandle pipelineProvider;
   public final ProviderHandle clickProvider;
   public final ProviderHandle impressionProvider;
   public final ProviderHandle rewardProvider;
   public final ProviderHandle hintProvider;
   public final ProviderHandle pixelProvider;
   public final ProviderHandle queueProvider;
   public final ProviderHandle sortProvider;
   public final ProviderHandle stateProvider;
   public final ProviderHandle labelProvider;
   public final ProviderHandle scrollProvider;
   public final ProviderHandle mediaProvider;
   public final ProviderHandle formProvider;
   public final ProviderHandle dialogProvider;
   public final ProviderHandle sizeProvider;
   public final ProviderHandle flowProvider;
   public final ProviderHandle tokenProvider;
   public final ProviderHandle appProvider;
   public final ProviderHandle pageProvider;
   public final ProviderHandle bundleProvider;
   public final ProviderHandle dataProvider;
   public final ProviderHandle linkProvider;
   public final ProviderHandle menuProvider;
   public final ProviderHandle outputProvider;
   public final ProviderHandle sourceProvider;
   public final ProviderHandle rootProvider;
   public final ProviderHandle headerProvider;
   public final ProviderHandle footerProvider;
   public final ProviderHandle toolbarProvider;
   public final ProviderHandle overlayProvider;
   public final ProviderHandle contextProvider;

   /**
    * Order matters here: Java rejects reading a blank final field before it is assigned, so moving
    * a line above the lines that produce its inputs fails to compile.
    */
   public ScreenComponent(AppComponent component, AdModule module, AdConfiguration dataSource, ViewArgs viewArgs) {
      super();
      this.component = component;
      this.module = module;
      this.eventBus = new EventHub();
      this.dataSource = dataSource;
      this.viewArgs = viewArgs;
      this.rendererFactory = new RuntimeHelper();
      adapter = new ViewAdapter();
      this.lazyCache = new LazyCache(dataSource);
      ProviderHandle sessionSource = module.sessionSource;
      ConfigFactory configSource = component.configFactory;
      // The view model provider takes the module session source and the app config factory, and
      // feeds both the pager and, later, the size provider.
      viewModelProvider = ProviderUtil.memoize(new ViewModelFactory(sessionSource, this.lazyCache, configSource, 1));
      pagerProvider = ProviderUtil.memoize(new PagerFactory(this.eventBus, viewModelProvider, 1));
      ProviderHandle contextSource = component.contextSource;
      bannerProvider = ProviderUtil.memoize(new BannerFactory(1, contextSource));
      this.requestProvider = ProviderUtil.memoize(new RequestFactory(1, this.lazyCache));
      ServiceRegistry serviceRegistry = component.serviceRegistry;
      Timeouts timeouts = DefaultValues.TIMEOUTS;
      // The ads provider uses the app ServiceRegistry, the request provider and the default
      // TIMEOUTS. Bids and inventory build on it, and the session provider then combines banner,
      // bid, inventory and the app loader and request-context sources.
      adsProvider = ProviderUtil.memoize(new AdsFactory(this.lazyCache, serviceRegistry, this.requestProvider, timeouts, 0));
      Gate gate = component.gate;
      bidProvider = ProviderUtil.memoize(new BidFactory(gate, adsProvider));
      JsonProcessor jsonProcessor = JsonProcessors.DEFAULT;
      inventoryProvider = ProviderUtil.memoize(new InventoryFactory(adsProvider, bannerProvider, jsonProcessor, 0));
      ProviderHandle loaderSource = component.loaderSource;
      ProviderHandle requestContextSource = component.requestContextSource;
      ProviderHandle requestSource = this.requestProvider;
      this.sessionProvider = ProviderUtil.memoize(new SessionFactory(bannerProvider, bidProvider, loaderSource, inventoryProvider, requestContextSource, 0));
      Stats statsSource = StatsModule.STATS;
      layoutProvider = ProviderUtil.memoize(new LayoutFactory(this.sessionProvider, statsSource, requestSource, 1));
      int count = ProviderSet.BASE_SIZE;
      // Each ArrayList capacity here and below equals the number of entries added. In this set the
      // pager goes into items, and the module list events, list metrics and layout provider go
      // into extras.
      List items = new ArrayList<>(1);
      List extras = new ArrayList<>(3);
      extras.add(module.listEventsProvider);
      extras.add(module.listMetricsProvider);
      items.add(pagerProvider);
      extras.add(layoutProvider);
      ProviderSet set = new ProviderSet(items, extras);
      listProvider = ProviderUtil.memoize(new ListFactory(1, set));
      // policyProvider wraps the shared PolicyModule.FACTORY. Through the aliases policySource2
      // and policyHandle it also feeds the consent, sheet, impression, reward, label, media, app
      // and menu providers.
      policyProvider = ProviderUtil.memoize(PolicyModule.FACTORY);
      ProviderHandle loaderSource2 = component.loaderSource;
      consentProvider = ProviderUtil.memoize(new ConsentFactory(policyProvider, loaderSource2, 0));
      // pageSource is one instance shared, partly via the pageSource2 alias, by the cache, gate
      // and tracker factories; configSourceFactory goes only to the rating provider.
      PageSourceFactory pageSource = new PageSourceFactory(dataSource);
      ConfigSourceFactory configSourceFactory = new ConfigSourceFactory(dataSource);
      ProviderHandle hintSource = component.hintSource;
      ProviderHandle pixelSource = component.pixelSource;
      ProviderHandle formSource = module.formSource;
      ProviderHandle consentSource = consentProvider;
      ratingProvider = ProviderUtil.memoize(new RatingFactory(hintSource, pixelSource, this.lazyCache, configSourceFactory, formSource));
      // ArgsHolder and ArgsRef wrap the same viewArgs with 1 and 0, and both go to CacheFactory.
      ArgsHolder argsHolder = new ArgsHolder(1, viewArgs);
      ArgsRef argsRef = new ArgsRef(0, viewArgs);
      Gate gate2 = component.gate;
      ProviderHandle loaderSource3 = component.loaderSource;
      ProviderHandle dataSourceHandle = component.dataSource;
      ProviderHandle flowSource = module.flowSource;
      ProviderHandle impressionSource = component.impressionSource;
      ProviderHandle policySource2 = policyProvider;
      ProviderHandle tokenSource = module.tokenSource;
      PipelineFactory sourceHolder = component.sourceHolder;
      ProviderHandle formSource2 = module.formSource;
      ProviderHandle sessionSource2 = this.sessionProvider;
      PageSourceFactory pageSource2;
      LazyCache lazyCacheRef;
      // The assignments inside the argument list bind pageSource2 and lazyCacheRef, which the gate
      // factory reuses below.
      cacheProvider = ProviderUtil.memoize(new CacheFactory(gate2, loaderSource3, dataSourceHandle, pageSource2 = pageSource, lazyCacheRef = this.lazyCache, flowSource, ratingProvider, argsHolder, argsRef, impressionSource, tokenSource, sourceHolder, formSource2));
      // Stages derived from the cache wrap cacheProvider directly instead of being memoized:
      // CacheFilter here, and CacheStage, CacheOutput, CacheHook and CacheBridge below, each of
      // those four with stats.
      CacheFilter filter = new CacheFilter(cacheProvider, 1);
      List items2 = new ArrayList<>(3);
      List extras2 = new ArrayList<>(2);
      items2.add(module.renderEventProvider);
      extras2.add(module.renderEventsProvider);
      extras2.add(module.renderMetricsProvider);
      // The render set mixes module render providers with consentProvider, through consentSource,
      // and the cache filter. RenderFactory is built with 0 here and with 1 for stateProvider.
      items2.add(consentSource);
      items2.add(filter);
      ProviderSet set2 = new ProviderSet(items2, extras2);
      renderProvider = ProviderUtil.memoize(new RenderFactory(set2, 0));
      Gate gate3 = component.gate;
      ProviderHandle outputSource = component.outputSource;
      ProviderHandle queueSource = component.queueSource;
      ProviderHandle hintSource2 = component.hintSource;
      // Through the gateSource and gateSource2 aliases, gateProvider feeds the loader, click, link
      // and output providers.
      gateProvider = ProviderUtil.memoize(new GateFactory(gate3, outputSource, queueSource, pageSource2, lazyCacheRef, hintSource2));
      Gate gate4 = component.gate;
      ProviderHandle outputSource2 = component.outputSource;
      ProviderHandle hintSource3 = component.hintSource;
      ProviderHandle viewSource = component.layoutSource;
      ProviderHandle dataSource4 = module.trackerDataProvider;
      ProviderHandle renderSource = renderProvider;
      ProviderHandle gateSource = gateProvider;
      // trackerProvider feeds the loader and click providers directly, and the link and output
      // providers through trackerSource2.
      trackerProvider = ProviderUtil.memoize(new TrackerFactory(gate4, outputSource2, pageSource, this.lazyCache, hintSource3, viewSource, dataSource4, 0));
      Stats stats;
      // stats is bound here to StatsModule.STATS and reused by every later factory and stage that
      // takes stats.
      loaderProvider = ProviderUtil.memoize(new LoaderFactory(gateSource, stats = statsSource, trackerProvider, 0));
      ProviderHandle loaderSource4 = component.loaderSource;
      ProviderHandle policyHandle;
      sheetProvider = ProviderUtil.memoize(new SheetFactory(policyHandle = policySource2, loaderSource4, 0));
      CacheStage cacheStage = new CacheStage(cacheProvider, stats, 0);
      List items4 = new ArrayList<>(5);
      List extras4 = new ArrayList<>(2);
      items4.add(module.pipelineEventProvider);
      items4.add(module.pipelineStatusProvider);
      extras4.add(module.pipelineEventsProvider);
      extras4.add(module.pipelineMetricsProvider);
      items4.add(loaderProvider);
      items4.add(sheetProvider);
      items4.add(cacheStage);
      ProviderSet set4 = new ProviderSet(items4, extras4);
      ProviderHandle pipelineSource;
      // pipelineSource is kept as an alias for ContextFactory at the end.
      pipelineProvider = pipelineSource = ProviderUtil.memoize(new PipelineFactory(2, set4));
      // ClickFactory gets the same gate, stats and tracker inputs as LoaderFactory and
      // OutputFactory, and differs from them only by the trailing 1.
      clickProvider = ProviderUtil.memoize(new ClickFactory(gateSource, stats, trackerProvider, 1));
      ProviderHandle impressionLoader = component.loaderSource;
      impressionProvider = ProviderUtil.memoize(new ImpressionFactory(policyHandle, impressionLoader, 1));
      ProviderHandle rewardLoader = component.loaderSource;
      rewardProvider = ProviderUtil.memoize(new RewardFactory(policyHandle, rewardLoader));
      List items6 = new ArrayList<>(1);
      List extras6 = new ArrayList<>(1);
      extras6.add(module.hintEventsProvider);
      items6.add(rewardProvider);
      ProviderSet set6 = new ProviderSet(items6, extras6);
      // The hint set pairs the reward provider with module hint events; HintStage here and
      // HintLink below both wrap the resulting hintProvider.
      hintProvider = ProviderUtil.memoize(new HintFactory(set6, this.lazyCache, 0));
      HintStage hintStage = new HintStage(hintProvider, stats, 0);
      CacheOutput cacheOutput = new CacheOutput(cacheProvider, stats, 0);
      ProviderHandle trackerSource = trackerProvider;
      // pixelProvider uses the session provider through sessionSource2 and the request provider
      // through requestSource, and goes into the queue set's extras.
      pixelProvider = ProviderUtil.memoize(new PixelFactory(sessionSource2, stats, requestSource, 0));
      List items8 = new ArrayList<>(6);
      List extras8 = new ArrayList<>(3);
      items8.add(module.queueEventProvider);
      items8.add(module.queueStatusProvider);
      extras8.add(module.queueEventsProvider);
      extras8.add(module.queueMetricsProvider);
      items8.add(clickProvider);
      items8.add(impressionProvider);
      items8.add(hintStage);
      items8.add(cacheOutput);
      extras8.add(pixelProvider);
      ProviderSet set8 = new ProviderSet(items8, extras8);
      // The queue set gathers click, impression, the hint stage and the cache output with the
      // module queue sources; getQueueState reads this provider.
      queueProvider = ProviderUtil.memoize(new QueueFactory(set8, 0));
      ProviderHandle pixelSource2 = component.pixelSource;
      sortProvider = ProviderUtil.memoize(new SortFactory(this.lazyCache, pixelSource2, 0));
      SortStage sortStage = new SortStage(sortProvider, stats, 0);
      List items10 = new ArrayList<>(1);
      List extras10 = new ArrayList<>(1);
      extras10.add(module.stateEventsProvider);
      items10.add(sortStage);
      ProviderSet set10 = new ProviderSet(items10, extras10);
      // stateProvider reuses RenderFactory with 1 over a set that holds only the sort stage and
      // the module state events.
      stateProvider = ProviderUtil.memoize(new RenderFactory(set10, 1));
      ProviderHandle loaderSource5 = component.loaderSource;
      labelProvider = ProviderUtil.memoize(new ServiceSupplier(policyHandle, loaderSource5, 1));
      List items12 = new ArrayList<>(1);
      List extras12 = new ArrayList<>(1);
      extras12.add(module.scrollEventsProvider);
      items12.add(labelProvider);
      ProviderSet set12 = new ProviderSet(items12, extras12);
      ProviderHandle scrollSource;
      // scrollSource is kept as an alias for ContextFactory.
      scrollProvider = scrollSource = ProviderUtil.memoize(new ScrollFactory(1, set12));
      ProviderHandle loaderSource6 = component.loaderSource;
      mediaProvider = ProviderUtil.memoize(new MediaFactory(policyHandle, loaderSource6));
      HintLink hintLink = new HintLink(hintProvider);
      List items14 = new ArrayList<>(2);
      List extras14 = new ArrayList<>(1);
      extras14.add(this.module.formEventsProvider);
      items14.add(mediaProvider);
      items14.add(hintLink);
      ProviderSet set14 = new ProviderSet(items14, extras14);
      formProvider = ProviderUtil.memoize(new FormFactory(set14));
      // dialogProvider depends on the queue and form providers, so both are built first;
      // DialogStage here and DialogHook later wrap it with viewArgs.
      dialogProvider = ProviderUtil.memoize(new DialogFactory(this.lazyCache, queueProvider, formProvider));
      DialogStage dialogStage = new DialogStage(viewArgs, dialogProvider, 0);
      // This BidFactory call, with the event hub, the view model provider and 2, uses a different
      // argument list from bidProvider's gate-and-ads call.
      sizeProvider = ProviderUtil.memoize(new BidFactory(this.eventBus, viewModelProvider, 2));
      CacheHook cacheHook = new CacheHook(cacheProvider, stats, 0);
      List items16 = new ArrayList<>(6);
      List extras16 = new ArrayList<>(4);
      items16.add(this.module.flowEventProvider);
      items16.add(this.module.flowStatusProvider);
      items16.add(this.module.flowErrorProvider);
      extras16.add(this.module.flowEventsProvider);
      extras16.add(this.module.flowMetricsProvider);
      extras16.add(this.module.flowErrorsProvider);
      items16.add(this.module.flowResultProvider);
      extras16.add(dialogStage);
      items16.add(sizeProvider);
      items16.add(cacheHook);
      ProviderSet set16 = new ProviderSet(items16, extras16);
      // Items hold four module flow sources, the size provider and the cache hook; extras hold
      // three module sources and the dialog stage. buildPresenter reads flowProvider.
      flowProvider = ProviderUtil.memoize(new FlowFactory(set16, 0));
      // The token provider takes the render provider through renderSource, and TokenStage pairs it
      // with the event hub for the page set.
      this.tokenProvider = ProviderUtil.memoize(new TokenFactory(0, renderSource));
      TokenStage tokenStage = new TokenStage(this.eventBus, this.tokenProvider);
      ProviderHandle appLoader = this.component.loaderSource;
      appProvider = ProviderUtil.memoize(new AppFactory(policyHandle, appLoader, 0));
      List items18 = new ArrayList<>(2);
      List extras18 = new ArrayList<>(1);
      extras18.add(this.module.pageEventsProvider);
      items18.add(tokenStage);
      items18.add(appProvider);
      ProviderSet set18 = new ProviderSet(items18, extras18);
      ProviderHandle pageHandle;
      // pageHandle is kept as an alias for ContextFactory.
      pageProvider = pageHandle = ProviderUtil.memoize(new PageFactory(0, set18));
      // The items list is empty, so the data set holds only the module data events, in extras.
      List items20 = Collections.emptyList();
      List extras20 = new ArrayList<>(1);
      extras20.add(this.module.dataEventsProvider);
      ProviderSet set20 = new ProviderSet(items20, extras20);
      dataProvider = ProviderUtil.memoize(new DataFactory(set20));
      ProviderHandle gateSource2;
      ProviderHandle trackerSource2;
      linkProvider = ProviderUtil.memoize(new LinkFactory(gateSource2 = gateSource, trackerSource2 = trackerSource));
      List items22 = new ArrayList<>(1);
      List extras22 = Collections.emptyList();
      items22.add(linkProvider);
      ProviderSet set22 = new ProviderSet(items22, extras22);
      bundleProvider = ProviderUtil.memoize(new BundleFactory(set22, 0));
      ProviderHandle menuLoader = this.component.loaderSource;
      menuProvider = ProviderUtil.memoize(new MenuFactory(policyHandle, menuLoader, 0));
      CacheBridge cacheBridge = new CacheBridge(cacheProvider, stats, 1);
      List items24 = new ArrayList<>(2);
      List extras24 = new ArrayList<>(1);
      extras24.add(this.module.menuEventsProvider);
      items24.add(menuProvider);
      items24.add(cacheBridge);
      ProviderSet set24 = new ProviderSet(items24, extras24);
      // MenuSet wraps the set of the menu provider and a cache bridge, and goes to SourceFactory
      // together with a set that holds only the output provider.
      MenuSet menuSet = new MenuSet(set24);
      this.outputProvider = ProviderUtil.memoize(new OutputFactory(gateSource2, stats, trackerSource2, 0));
      List items26 = new ArrayList<>(1);
      List extras26 = Collections.emptyList();
      items26.add(this.outputProvider);
      ProviderSet set26 = new ProviderSet(items26, extras26);
      ProviderHandle sourceData = this.component.dataSource;
      this.sourceProvider = ProviderUtil.memoize(new SourceFactory(menuSet, set26, stats, sourceData, 0));
      DialogHook dialogHook = new DialogHook(viewArgs, dialogProvider, 0);
      // rootProvider takes the same session, stats and request inputs as the layout provider, with
      // 1, and goes into the header set.
      rootProvider = ProviderUtil.memoize(new RootFactory(this.sessionProvider, stats, this.requestProvider, 1));
      List items28 = Collections.emptyList();
      List extras28 = new ArrayList<>(3);
      extras28.add(this.module.headerEventsProvider);
      extras28.add(dialogHook);
      extras28.add(rootProvider);
      ProviderSet set28 = new ProviderSet(items28, extras28);
      ProviderHandle sessionSource3 = this.module.sessionSource;
      ProviderHandle headerSource;
      // LoaderFactory is reused here with another argument list: the module session source, the
      // header set and the lazy cache.
      headerProvider = headerSource = ProviderUtil.memoize(new LoaderFactory(sessionSource3, set28, this.lazyCache, 1));
      ProviderHandle sessionSource4 = this.module.sessionSource;
      ServiceRegistry serviceRegistry2 = component.serviceRegistry;
      PageConfig pageConfig = component.pageConfig;
      ProviderHandle footerSource;
      // The footer factory gets the adapter, the module session source, the app ServiceRegistry,
      // the lazy cache and the app PageConfig; toolbarProvider then depends on it through
      // footerSource.
      footerProvider = footerSource = ProviderUtil.memoize(new FooterFactory(this.adapter, sessionSource4, serviceRegistry2, this.lazyCache, pageConfig));
      ProviderHandle sessionSource5 = this.module.sessionSource;
      ProviderHandle toolbarSource;
      toolbarProvider = toolbarSource = ProviderUtil.memoize(new ToolbarFactory(this.rendererFactory, sessionSource5, footerSource, 0));
      List items30 = Collections.emptyList();
      List extras30 = new ArrayList<>(1);
      extras30.add(this.module.overlayEventsProvider);
      ProviderSet set30 = new ProviderSet(items30, extras30);
      ProviderHandle overlaySource;
      this.overlayProvider = overlaySource = ProviderUtil.memoize(new OverlayFactory(0, set30));
      // The remaining module and app sources are read into locals only to pass them to
      // ContextFactory.
      final AdModule moduleRef = this.module;
      ProviderHandle contextEvents = moduleRef.contextEventsProvider;
      ProviderHandle contextStatus = moduleRef.contextStatusProvider;
      AppComponent componentRef = this.component;
      ProviderHandle contextLoader = componentRef.loaderSource;
      ProviderHandle contextImpressions = componentRef.impressionSource;
      ProviderHandle contextHints = componentRef.hintSource;
      ProviderHandle contextPixels = componentRef.pixelSource;
      ProviderHandle contextQueue = componentRef.queueSource;
      ProviderHandle contextLayout = componentRef.layoutSource;
      // ContextFactory takes seventeen handles, covering this screen's pipeline, render, page,
      // header, session, toolbar, footer, overlay and scroll providers plus module and app
      // sources; getContextState reads it.
      this.contextProvider = ProviderUtil.memoize(new ContextFactory(pipelineSource, renderProvider, contextEvents, pageHandle, contextStatus, contextLoader, headerSource, this.sessionProvider, toolbarSource, footerSource, contextImpressions, overlaySource, contextHints, contextPixels, contextQueue, contextLayout, scrollSource));
   }

   /**
    * Builds a new Presenter on each call from current dataSource values and provider outputs. It
    * combines a PresenterCore, the view fields from viewArgs and a PresenterBundle.
    */
   @Override
   public final Presenter buildPresenter() {
      // requestInfo and responseInfo are each passed to NullChecks.checkNotNull. They are read
      // again below for PresenterArgs and the bundle, so those get whatever the fields hold at
      // that moment.
      RequestInfo data = (RequestInfo) this.dataSource.requestInfo;
      NullChecks.checkNotNull(data);
      ResponseInfo jsonData = (ResponseInfo) this.dataSource.responseInfo;
      NullChecks.checkNotNull(jsonData);
      ListResult listResult = (ListResult) listProvider.get();
      FlowResult flowResult = (FlowResult) flowProvider.get();
      RequestOptions options = module.base.options;
      ResponseInfo jsonData2 = (ResponseInfo) this.dataSource.responseInfo;
      NullChecks.checkNotNull(jsonData2);
      String key = (String) this.dataSource.key;
      AdEnvironment env = (AdEnvironment) module.environmentProvider.get();
      ResponseSource jsonSource = this.dataSource.getResponseSource();
      String stateKey = (String) module.stateKeyProvider.get();
      PresenterArgs presenterArgs = new PresenterArgs(jsonData2, key, env, jsonSource, stateKey);
      PolicyState policyValue = (PolicyState) policyProvider.get();
      int flags = FixedList.BASE_SIZE;
      // The listener list holds the module's base listeners, followed by an ImpressionStage built
      // from the module's impression recorder and the background executor.
      FixedListBuilder builder = new FixedListBuilder(2);
      builder.addAll(module.base.listeners);
      ImpressionRecorder impressionValue = (ImpressionRecorder) module.impressionProvider.get();
      PooledExecutor config = ExecutorRegistry.background;
      NullChecks.checkNotNull(config);
      builder.add(new ImpressionStage(impressionValue, config));
      FixedList built = builder.build();
      ListenerQueue queue = new ListenerQueue(built);
      PresenterCore presenter = new PresenterCore(data, jsonData, listResult, flowResult, options, presenterArgs, policyValue, queue);
      // View, bounds, renderer, position, visibility and focus are copied from viewArgs as they
      // stand at this call.
      ViewArgs args = this.viewArgs;
      View view = args.view;
      ViewBounds bounds = args.bounds;
      ViewRenderer renderer = args.renderer;
      int position = args.position;
      boolean visible = args.visible;
      boolean focused = args.focused;
      // The bundle pairs the app queue consumer and the layout source value with the request info.
      QueueConsumer queueValue = (QueueConsumer) this.component.queueSource.get();
      RequestInfo data2 = (RequestInfo) this.dataSource.requestInfo;
      NullChecks.checkNotNull(data2);
      ConsentComponent layoutValue = (ConsentComponent) this.component.layoutSource.get();
      PresenterBundle bundle = new PresenterBundle(queueValue, data2, layoutValue);
      return new Presenter(presenter, view, bounds, renderer, position, visible, focused, bundle);
   }

   /**
    * Returns the value of the queue provider that was built from the queue set in the constructor.
    */
   @Override
   public final QueueState getQueueState() {
      return (QueueState) queueProvider.get();
   }

   public final ContextState getContextState() {
      return (ContextState) contextProvider.get();
   }
}
