/*
 * Builds one fixed graph of providers for the app. The constructor creates each binding in
 * dependency order and stores it in a public final field, and every ProviderHandle field holds a
 * binding passed through Providers.cached. Inputs come from mainConfig, appConfig, module and the
 * two holders. Many bindings are first collected into SetProvider instances built from an item
 * list and a group list. One construction cycle is closed through the DeferredProvider in
 * lazyHolder, which is bound after the providers that hold it. createConfig and the four getters
 * form the read side and resolve providers only when they are called.
 */
package app.core;

import checks.Checks;
import defaults.DefaultSettings;
import polling.PollBinding;
import support.ValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All state is public and final, so each field is set exactly once in the constructor and an
 * instance's graph is fixed after construction. Plain objects such as networkClient, cacheStore
 * and keyStore are shared by reference among many bindings.
 */
public final class AppComponent4 extends BaseComponent {
    public final AppComponent mainConfig;
    public final AppConfig appConfig;
    /**
     * Created fresh for each component rather than taken from mainConfig. The same EventHub goes
     * to loggerProvider, consentProvider and the request binding inside lookupProvider's set.
     */
    public final EventHub eventBus;
    public final InstanceHolder applicationContext;
    public final ValueHolder storageOptions;
    public final ProviderHandle contextProvider;
    public final NetworkClient networkClient;
    public final CacheStore cacheStore;
    public final ProviderHandle requestHandler;
    public final SessionStore sessionStore;
    public final ProviderHandle authProvider;
    public final ProviderHandle tokenProvider;
    public final ProviderHandle userProvider;
    public final ProviderHandle deviceProvider;
    public final ProviderHandle sessionManager;
    public final ProviderHandle configProvider;
    public final ProviderHandle localeProvider;
    public final ProviderHandle loggerProvider;
    public final ProviderHandle pluginProvider;
    public final ProviderHandle clockProvider;
    public final ProviderHandle timerProvider;
    public final AdapterFactory adapterFactory;
    public final ListenerFactory listenerFactory;
    public final ProviderHandle reportProvider;
    public final ProviderHandle uploadProvider;
    public final ProviderHandle batchProvider;
    public final ProviderHandle retryProvider;
    public final ProviderHandle queueProvider;
    public final ProviderHandle dispatchProvider;
    public final ProviderHandle schedulerProvider;
    public final ProviderHandle eventProvider;
    public final ProviderHandle prefsProvider;
    public final ProviderHandle pollProvider;
    public final ProviderHandle alarmProvider;
    public final ProviderHandle pendingProvider;
    public final ProviderHandle executorProvider;
    public final ProviderHandle jobProvider;
    /**
     * One KeyModule built from applicationContext. The locals keys, keyModule and channelKeys all
     * alias it, so KeyBinding, SendBinding, ChannelAdapter, SessionWorker, HolderBinding and the
     * host, path, query, body and data providers share this one instance.
     */
    public final KeyModule keyStore;
    public final ProviderHandle keyProvider;
    public final ProviderHandle payloadProvider;
    public final ProviderHandle headerProvider;
    public final ProviderHandle urlProvider;
    public final ProviderHandle sslProvider;
    public final ProviderHandle tagProvider;
    public final ProviderHandle consentProvider;
    public final ProviderHandle policyProvider;
    public final ProviderHandle tokenCache;
    public final ProviderHandle headerCache;
    public final ProviderHandle lookupProvider;
    public final ProviderHandle settingsProvider;
    public final ProviderHandle sinkProvider;
    public final ProviderHandle sinkHolder;
    public final ProviderHandle streamProvider;
    public final ProviderHandle bufferProvider;
    public final ProviderHandle flushProvider;
    public final ProviderHandle clientProvider;
    public final ProviderHandle retryPolicy;
    public final ProviderHandle resultProvider;
    public final ProviderHandle sendProvider;
    public final ProviderHandle signerProvider;
    public final ProviderHandle routerProvider;
    public final ProviderHandle channelProvider;
    /**
     * The only handle not passed through Providers.cached. Providers built near the end of the
     * constructor receive it before its delegate is set to the HolderBinding handle.
     */
    public final DeferredProvider lazyHolder;
    public final ProviderHandle hostProvider;
    public final ProviderHandle pathProvider;
    public final ProviderHandle queryProvider;
    public final ProviderHandle bodyProvider;
    public final ProviderHandle dataProvider;
    public final ProviderHandle statusProvider;
    public final ProviderHandle pingProvider;
    public final ProviderHandle stateProvider;
    public final ProviderHandle snapshotProvider;

    /**
     * Steps run strictly in dependency order. A binding can only take handles that are already
     * assigned, and Java rejects reading a blank final field such as authProvider before its
     * assignment, so a new binding must go after everything it needs. Many locals named after a
     * consumer, such as uploadExecutor or statusSource, only re-read a member of mainConfig or
     * appConfig.
     */
    public AppComponent4(AppComponent mainConfig, AppConfig appConfig, ModuleConfig module, InstanceHolder applicationContext, ValueHolder storageOptions) {
        this.mainConfig = mainConfig;
        this.appConfig = appConfig;
        this.eventBus = new EventHub();
        this.applicationContext = applicationContext;
        this.storageOptions = storageOptions;
        ProviderHandle contextSource = mainConfig.contextSource;
        contextProvider = Providers.cached(new ContextBinding(1, contextSource));
        // networkClient and cacheStore are built once and shared. requestHandler combines them and
        // sessionStore is built on requestHandler, so both must exist before the session and auth
        // bindings.
        networkClient = new NetworkClient(module);
        cacheStore = new CacheStore(storageOptions);
        requestHandler = Providers.cached(new RequestBinding(networkClient, cacheStore));
        sessionStore = new SessionStore(requestHandler);
        authProvider = Providers.cached(new AuthBinding(storageOptions, sessionStore, 1));
        ServiceRegistry serviceRegistry = mainConfig.serviceRegistry;
        // The same default TokenSettings is given to signerProvider later, so a change here
        // affects both tokenProvider and signerProvider.
        TokenSettings tokenSettings = DefaultSettings.tokenSettings;
        tokenProvider = Providers.cached(new TokenBinding(networkClient, serviceRegistry, authProvider, tokenSettings, 0));
        ContextModule contextModule = mainConfig.contextModule;
        userProvider = Providers.cached(new UserBinding(contextModule, tokenProvider));
        DeviceInfo deviceInfo = DeviceDefaults.deviceInfo;
        deviceProvider = Providers.cached(new DeviceBinding(tokenProvider, contextProvider, deviceInfo, 0));
        // Each consumer reads executorSource into its own local (sessionExecutor, timerExecutor,
        // uploadExecutor, alarmExecutor and others), but all of them are the same handle from
        // mainConfig. Only uploadProvider and flushProvider also receive mainConfig.mainExecutor.
        ProviderHandle sessionExecutor = mainConfig.executorSource;
        ProviderHandle sessionTime = mainConfig.timeSource;
        // session aliases sessionStore and is used only by KeyBinding further down.
        SessionStore session = sessionStore;
        sessionManager = Providers.cached(new SessionBinding(
                contextProvider,
                userProvider,
                sessionExecutor,
                deviceProvider,
                sessionTime,
                0
        ));
        // A static default from ExecutorDefaults, distinct from mainConfig's executors. It is
        // shared by configProvider, dispatchProvider, prefsProvider, pollProvider, bufferProvider,
        // flushProvider, retryPolicy and every adapter built with an executorBinding argument.
        ExecutorBinding executorBinding = ExecutorDefaults.executor;
        configProvider = Providers.cached(new ConfigBinding(sessionManager, executorBinding, authProvider, 1));
        ProviderHandle requestConfig = appConfig.requestConfig;
        HandlerModule handlerModule = mainConfig.handlerModule;
        localeProvider = Providers.cached(new LocaleBinding(requestConfig, networkClient, handlerModule, 1));
        loggerProvider = Providers.cached(new LoggerBinding(eventBus, localeProvider, 1));
        int initSize = SetProvider.initSize;
        // Each SetProvider receives two lists, filled here as items and groups. Every ArrayList
        // below is sized to the number of adds that follow it, for example 1 item (loggerProvider)
        // and 3 groups (pluginDefaults, pluginExtras, configProvider). Capacity is only an initial
        // size, so an extra add still works.
        List pluginItems = new ArrayList<>(1);
        List pluginGroups = new ArrayList<>(3);
        pluginGroups.add(appConfig.pluginDefaults);
        pluginGroups.add(appConfig.pluginExtras);
        pluginGroups.add(configProvider);
        pluginItems.add(loggerProvider);
        SetProvider pluginSet = new SetProvider(pluginItems, pluginGroups);
        pluginProvider = Providers.cached(new PluginBinding(1, pluginSet));
        // ClockBinding.INSTANCE is a shared static binding. The locals clock and clockRef alias
        // clockProvider, which feeds the timer, scheduler, alarm, pending, ssl, header-cache and
        // stream bindings as well as clientAssembly.
        clockProvider = Providers.cached(ClockBinding.INSTANCE);
        ProviderHandle timerExecutor = mainConfig.executorSource;
        timerProvider = Providers.cached(new TimerBinding(clockProvider, timerExecutor, 0));
        adapterFactory = new AdapterFactory(module);
        listenerFactory = new ListenerFactory(module);
        ProviderHandle storageSource = mainConfig.storageSource;
        ProviderHandle prefsSource = mainConfig.prefsSource;
        ProviderHandle environment = appConfig.environment;
        ProviderHandle locale = localeProvider;
        AdapterFactory adapters = adapterFactory;
        ProviderHandle timer = timerProvider;
        // reportProvider must come before uploadProvider, which takes it as an argument.
        reportProvider = Providers.cached(new ReportBinding(storageSource, prefsSource, networkClient, listenerFactory, environment));
        // Both wrappers around applicationContext are passed only into UploadBinding.
        ContextAdapter contextAdapter = new ContextAdapter(0, applicationContext);
        TagBinding contextTags = new TagBinding(3, applicationContext);
        ContextModule uploadContext = mainConfig.contextModule;
        ProviderHandle uploadExecutor = mainConfig.executorSource;
        ProviderHandle uploadMainExecutor = mainConfig.mainExecutor;
        ProviderHandle uploadOptions = appConfig.uploadOptions;
        ProviderHandle uploadMetrics = mainConfig.metricsSource;
        ProviderHandle auth = authProvider;
        ProviderHandle uploadSettings = appConfig.uploadSettings;
        ProviderHandle sessionHandle = sessionManager;
        EventBinding eventBinding = mainConfig.eventBinding;
        ProviderHandle clock = clockProvider;
        ProviderHandle uploadEnvironment = appConfig.environment;
        AdapterFactory uploadAdapters;
        // The inline assignment makes uploadAdapters an alias of adapterFactory for RetryBinding
        // below. uploadProvider is then wrapped by five adapters, each feeding a different set:
        // UploadAdapter (batch), UploadEventAdapter (event), UploadIoAdapter (payload),
        // UploadPolicyAdapter (policy) and UploadStreamAdapter (stream).
        uploadProvider = Providers.cached(new UploadBinding(uploadContext, uploadExecutor, uploadMainExecutor, uploadAdapters = adapters, networkClient, uploadOptions, reportProvider, contextAdapter, contextTags, uploadMetrics, uploadSettings, eventBinding, uploadEnvironment));
        UploadAdapter uploadAdapter = new UploadAdapter(uploadProvider, 1);
        // Three items, appConfig.batchBase, timerProvider (through the timer local) and
        // uploadAdapter, plus two appConfig groups. The resulting batchProvider is later wrapped
        // by tokenCache and read by the status and snapshot providers.
        List batchItems = new ArrayList<>(3);
        List batchGroups = new ArrayList<>(2);
        batchItems.add(appConfig.batchBase);
        batchGroups.add(appConfig.batchDefaults);
        batchGroups.add(appConfig.batchExtras);
        batchItems.add(timer);
        batchItems.add(uploadAdapter);
        SetProvider batchSet = new SetProvider(batchItems, batchGroups);
        batchProvider = Providers.cached(new BatchBinding(batchSet, 0));
        ContextModule retryContext = mainConfig.contextModule;
        ProviderHandle retryHistory = mainConfig.historySource;
        ProviderHandle retryQueue = mainConfig.queueSource;
        ProviderHandle retryStorage = mainConfig.storageSource;
        // retryProvider and queueProvider both take contextModule, historySource, storageSource,
        // adapterFactory and networkClient. Retry adds queueSource, and queue adds logSource and
        // queueOptions. Both are then passed together, retry first and queue last, to the
        // dispatch, poll, sink and buffer bindings.
        retryProvider = Providers.cached(new RetryBinding(
                retryContext,
                retryHistory,
                retryQueue,
                uploadAdapters,
                networkClient,
                retryStorage
        ));
        ContextModule queueContext = mainConfig.contextModule;
        ProviderHandle queueHistory = mainConfig.historySource;
        ProviderHandle queueStorage = mainConfig.storageSource;
        ProviderHandle queueLog = mainConfig.logSource;
        ProviderHandle queueOptions = appConfig.queueOptions;
        queueProvider = Providers.cached(new QueueBinding(
                queueContext,
                queueHistory,
                adapters,
                networkClient,
                queueStorage,
                queueLog,
                queueOptions,
                0
        ));
        dispatchProvider = Providers.cached(new DispatchBinding(retryProvider, executorBinding, queueProvider, 0));
        ProviderHandle schedulerExecutor = mainConfig.executorSource;
        schedulerProvider = Providers.cached(new SchedulerBinding(clock, schedulerExecutor, 0));
        UploadEventAdapter uploadEvents = new UploadEventAdapter(uploadProvider, executorBinding, 0);
        // Five items (eventBase, eventPrimary, dispatchProvider, schedulerProvider, uploadEvents)
        // and two groups. The resulting eventProvider is read again by SendBinding through events
        // and by the status and snapshot providers.
        List eventItems = new ArrayList<>(5);
        List eventGroups = new ArrayList<>(2);
        eventItems.add(appConfig.eventBase);
        eventItems.add(appConfig.eventPrimary);
        eventGroups.add(appConfig.eventDefaults);
        eventGroups.add(appConfig.eventExtras);
        eventItems.add(dispatchProvider);
        eventItems.add(schedulerProvider);
        eventItems.add(uploadEvents);
        SetProvider eventSet = new SetProvider(eventItems, eventGroups);
        eventProvider = Providers.cached(new EventBinding(2, eventSet));
        // Same inputs as configProvider and retryPolicy: sessionManager, the default executor
        // binding and authProvider. Each of the three is added as a group, not an item, in the
        // plugin, payload and result sets respectively.
        prefsProvider = Providers.cached(new PrefsBinding(sessionHandle, executorBinding, auth, 0));
        pollProvider = Providers.cached(new PollBinding(
                retryProvider,
                executorBinding,
                queueProvider,
                1
        ));
        ProviderHandle alarmExecutor = mainConfig.executorSource;
        alarmProvider = Providers.cached(new AlarmBinding(clock, alarmExecutor, 1));
        ProviderHandle pendingExecutor = mainConfig.executorSource;
        pendingProvider = Providers.cached(new PendingBinding(clock, pendingExecutor));
        // executorProvider is wrapped by HeaderBinding into jobExecutor for the job set, and is
        // also passed unwrapped to HolderBinding.
        executorProvider = Providers.cached(JobExecutorBinding.INSTANCE);
        HeaderBinding jobExecutor = new HeaderBinding(executorProvider, executorBinding, 1);
        List jobItems = new ArrayList<>(2);
        ProviderHandle clockRef = clockProvider;
        ProviderHandle events = eventProvider;
        ProviderHandle retry = retryProvider;
        List jobGroups = new ArrayList<>(1);
        jobGroups.add(appConfig.jobDefaults);
        jobItems.add(pendingProvider);
        jobItems.add(jobExecutor);
        SetProvider jobSet = new SetProvider(jobItems, jobGroups);
        jobProvider = Providers.cached(new JobBinding(jobSet, networkClient, 0));
        JobAdapter jobAdapter = new JobAdapter(jobProvider, executorBinding, 0);
        UploadIoAdapter uploadIo = new UploadIoAdapter(uploadProvider, executorBinding, 0);
        KeyModule keys;
        // The chained assignment stores the new KeyModule in both keyStore and keys.
        keyStore = keys = new KeyModule(applicationContext);
        keyProvider = Providers.cached(new KeyBinding(keyStore, session, 1));
        KeyModule keyModule = keyStore;
        KeyAdapter keyAdapter = new KeyAdapter(storageOptions, keyProvider, 1);
        // Seven items (payloadBase, payloadPrimary, pollProvider, alarmProvider, jobAdapter,
        // uploadIo, keyAdapter) and three groups (payloadDefaults, payloadExtras, prefsProvider),
        // matching the capacities 7 and 3.
        List payloadItems = new ArrayList<>(7);
        List payloadGroups = new ArrayList<>(3);
        payloadItems.add(this.appConfig.payloadBase);
        payloadItems.add(this.appConfig.payloadPrimary);
        payloadGroups.add(this.appConfig.payloadDefaults);
        payloadGroups.add(this.appConfig.payloadExtras);
        payloadGroups.add(prefsProvider);
        payloadItems.add(pollProvider);
        payloadItems.add(alarmProvider);
        payloadItems.add(jobAdapter);
        payloadItems.add(uploadIo);
        payloadItems.add(keyAdapter);
        SetProvider payloadSet = new SetProvider(payloadItems, payloadGroups);
        payloadProvider = Providers.cached(new PayloadBinding(payloadSet, 0));
        ProviderHandle headerPrefs = this.mainConfig.prefsSource;
        headerProvider = Providers.cached(new HeaderBinding(this.networkClient, headerPrefs, 0));
        HeaderAdapter headerAdapter = new HeaderAdapter(headerProvider, executorBinding, 0);
        List urlItems = new ArrayList<>(1);
        List urlGroups = new ArrayList<>(1);
        urlGroups.add(this.appConfig.urlDefaults);
        urlItems.add(headerAdapter);
        SetProvider urlSet = new SetProvider(urlItems, urlGroups);
        // urlProvider reuses BatchBinding with a trailing 1, over a set of one item
        // (headerAdapter) and one group (urlDefaults).
        urlProvider = Providers.cached(new BatchBinding(urlSet, 1));
        ProviderHandle sslExecutor = this.mainConfig.executorSource;
        // With kind 1, ServiceSupplier.get casts the value of clock to NetworkConfig and the value
        // of sslExecutor to Executor, then returns them as an ExecutorPair. sslProvider then
        // becomes the single item of tagSet.
        sslProvider = Providers.cached(new ServiceSupplier(clock, sslExecutor, 1));
        List tagItems = new ArrayList<>(1);
        List tagGroups = new ArrayList<>(1);
        tagGroups.add(this.appConfig.tagDefaults);
        tagItems.add(sslProvider);
        SetProvider tagSet = new SetProvider(tagItems, tagGroups);
        tagProvider = Providers.cached(new TagBinding(1, tagSet));
        // consentProvider pairs the component's EventHub with localeProvider (through the locale
        // alias) and becomes an item of the policy set.
        consentProvider = Providers.cached(new UserBinding(this.eventBus, locale, 2));
        UploadPolicyAdapter uploadPolicy = new UploadPolicyAdapter(uploadProvider, executorBinding, 0);
        // Six items (policyBase, policyPrimary, policySecondary, policyFallback, consentProvider,
        // uploadPolicy) and three groups (policyDefaults, policyExtras, policyOverrides).
        List policyItems = new ArrayList<>(6);
        List policyGroups = new ArrayList<>(3);
        policyItems.add(this.appConfig.policyBase);
        policyItems.add(this.appConfig.policyPrimary);
        policyItems.add(this.appConfig.policySecondary);
        policyGroups.add(this.appConfig.policyDefaults);
        policyGroups.add(this.appConfig.policyExtras);
        policyGroups.add(this.appConfig.policyOverrides);
        policyItems.add(this.appConfig.policyFallback);
        policyItems.add(consentProvider);
        policyItems.add(uploadPolicy);
        SetProvider policySet = new SetProvider(policyItems, policyGroups);
        policyProvider = Providers.cached(new PolicyBinding(policySet, 0));
        // tokenCache is built on batchProvider, so the batch set must already exist. tokenRequests
        // pairs eventBus with tokenCache, and together with headerCache it makes up the two lookup
        // items.
        tokenCache = Providers.cached(new TokenCacheBinding(0, batchProvider));
        RequestBinding tokenRequests = new RequestBinding(this.eventBus, tokenCache);
        ProviderHandle headerCacheExecutor = this.mainConfig.executorSource;
        headerCache = Providers.cached(new HeaderCacheBinding(clock, headerCacheExecutor, 0));
        List lookupItems = new ArrayList<>(2);
        List lookupGroups = new ArrayList<>(1);
        lookupGroups.add(this.appConfig.lookupDefaults);
        lookupItems.add(tokenRequests);
        lookupItems.add(headerCache);
        SetProvider lookupSet = new SetProvider(lookupItems, lookupGroups);
        lookupProvider = Providers.cached(new LookupBinding(0, lookupSet));
        // Collections.emptyList is immutable. Adding to settingsItems, sinkGroups, bufferGroups or
        // resultItems would throw UnsupportedOperationException, so replace that list with an
        // ArrayList before adding an entry.
        List settingsItems = Collections.emptyList();
        List settingsGroups = new ArrayList<>(1);
        settingsGroups.add(this.appConfig.settingsDefaults);
        SetProvider settingsSet = new SetProvider(settingsItems, settingsGroups);
        settingsProvider = Providers.cached(new SettingsBinding(settingsSet));
        sinkProvider = Providers.cached(new SinkBinding(retry, queueProvider));
        List sinkItems = new ArrayList<>(1);
        List sinkGroups = Collections.emptyList();
        sinkItems.add(sinkProvider);
        SetProvider sinkSet = new SetProvider(sinkItems, sinkGroups);
        sinkHolder = Providers.cached(new SinkHolderBinding(sinkSet, 0));
        ProviderHandle streamExecutor = this.mainConfig.executorSource;
        streamProvider = Providers.cached(new StreamBinding(clock, streamExecutor, 0));
        UploadStreamAdapter uploadStream = new UploadStreamAdapter(uploadProvider, executorBinding, 1);
        List streamItems = new ArrayList<>(2);
        List streamGroups = new ArrayList<>(1);
        streamGroups.add(this.appConfig.streamDefaults);
        streamItems.add(streamProvider);
        streamItems.add(uploadStream);
        SetProvider streamSet = new SetProvider(streamItems, streamGroups);
        // streamSet is not cached itself. StreamSetAdapter wraps it, and only flushProvider
        // receives it.
        StreamSetAdapter streamAdapter = new StreamSetAdapter(streamSet);
        bufferProvider = Providers.cached(new BufferBinding(retry, executorBinding, queueProvider, 0));
        List bufferItems = new ArrayList<>(1);
        List bufferGroups = Collections.emptyList();
        bufferItems.add(bufferProvider);
        SetProvider bufferSet = new SetProvider(bufferItems, bufferGroups);
        ProviderHandle flushExecutor = this.mainConfig.mainExecutor;
        ExecutorBinding flushBinding;
        // flushProvider takes the stream adapter, bufferSet, the default executor binding (aliased
        // as flushBinding and reused by retryPolicy) and mainConfig.mainExecutor rather than
        // executorSource.
        flushProvider = Providers.cached(new FlushBinding(streamAdapter, bufferSet, flushBinding = executorBinding, flushExecutor, 0));
        // One RequestFactory is shared by listenerSet and by the host, path and query providers.
        RequestFactory requestFactory = new RequestFactory(module);
        AppConfig listenerConfig = this.appConfig;
        ProviderHandle listenerSource = listenerConfig.listenerSource;
        ProviderHandle filterSource = listenerConfig.filterSource;
        ListenerSetAdapter listenerSet = new ListenerSetAdapter(networkClient, requestFactory, listenerSource, listenerFactory, filterSource);
        List taskItems = new ArrayList<>(1);
        List taskGroups = new ArrayList<>(1);
        taskGroups.add(this.appConfig.taskDefaults);
        taskItems.add(this.appConfig.taskBase);
        SetProvider taskSet = new SetProvider(taskItems, taskGroups);
        TaskSetAdapter taskAdapter = new TaskSetAdapter(taskSet);
        NativeSettings nativeSettings = this.appConfig.nativeSettings;
        // clientAssembly is not stored in a field; it enters the graph only through HolderBinding.
        ClientAssembly clientAssembly = new ClientAssembly(
                adapterFactory,
                networkClient,
                pluginProvider,
                policyProvider,
                nativeSettings,
                listenerSet,
                clockRef,
                taskAdapter
        );
        ClientOptions clientOptions;
        // options and clientOptions alias one ClientOptions built from storageOptions, which is
        // shared by clientProvider, SendBinding, RouterAdapter and bodyAdapter.
        ClientOptions options = clientOptions = new ClientOptions(storageOptions);
        clientProvider = Providers.cached(new JobBinding(
                options,
                this.mainConfig.timeSource,
                1
        ));
        retryPolicy = Providers.cached(new RetryPolicyBinding(sessionManager, flushBinding, authProvider, 1));
        List resultItems = Collections.emptyList();
        List resultGroups = new ArrayList<>(2);
        resultGroups.add(this.appConfig.resultDefaults);
        resultGroups.add(retryPolicy);
        SetProvider resultSet = new SetProvider(resultItems, resultGroups);
        // resultProvider uses a different DispatchBinding constructor. It takes requestConfig, a
        // set with no items and the groups resultDefaults and retryPolicy, and networkClient.
        resultProvider = Providers.cached(new DispatchBinding(this.appConfig.requestConfig, resultSet, networkClient, 1));
        AppConfig sendConfig = this.appConfig;
        ProviderHandle sendRequestConfig = sendConfig.requestConfig;
        AnalyticsOptions analyticsOptions = sendConfig.analyticsOptions;
        AppComponent sendComponent = this.mainConfig;
        ProviderHandle sendMetrics = sendComponent.metricsSource;
        ServiceRegistry sendRegistry = sendComponent.serviceRegistry;
        Dispatcher dispatcher = sendConfig.dispatcher;
        ProviderHandle sendTime = sendComponent.timeSource;
        ProviderHandle sendPrefs = sendComponent.prefsSource;
        ProviderHandle sendEnvironment = sendConfig.environment;
        // SendBinding takes eighteen inputs, so payloadProvider, eventProvider, tagProvider,
        // clientProvider and resultProvider must all be built above it.
        sendProvider = Providers.cached(new SendBinding(
                sendRequestConfig,
                analyticsOptions,
                cacheStore,
                clientOptions,
                keys,
                sendMetrics,
                payloadProvider,
                events,
                tagProvider,
                networkClient,
                sendRegistry,
                dispatcher,
                sessionManager,
                clientProvider,
                sendTime,
                resultProvider,
                sendPrefs,
                sendEnvironment
        ));
        SendAdapter sendAdapter;
        // sender and sendAdapter alias one SendAdapter, which is used by RouterAdapter and again
        // by HolderBinding.
        SendAdapter sender = sendAdapter = new SendAdapter(sendProvider);
        ServiceRegistry signerRegistry = this.mainConfig.serviceRegistry;
        signerProvider = Providers.cached(new HeaderAdapter(signerRegistry, tokenSettings, 1));
        AppComponent routerComponent = this.mainConfig;
        ProviderHandle routerExecutor = routerComponent.executorSource;
        ProviderHandle routerConfig = this.appConfig.requestConfig;
        ProviderHandle routerTime = routerComponent.timeSource;
        // routerProvider needs signerProvider, and it is used by routerAdapter and later by
        // stateProvider.
        routerProvider = Providers.cached(new RouterBinding(
                signerProvider,
                routerExecutor,
                routerConfig,
                routerTime
        ));
        AppConfig extrasConfig = this.appConfig;
        ProviderHandle routerExtras = extrasConfig.extrasSource;
        RouterAdapter routerAdapter = new RouterAdapter(
                routerExtras,
                options,
                routerProvider,
                sender
        );
        ProviderHandle bodyExtras = extrasConfig.extrasSource;
        // bodyAdapter is a plain BodyBinding over extrasSource and options. It is separate from
        // the cached bodyProvider built on lazyHolder below.
        BodyBinding bodyAdapter = new BodyBinding(bodyExtras, options, 0);
        KeyModule channelKeys;
        ChannelAdapter channelAdapter = new ChannelAdapter(channelKeys = keyModule);
        // channelProvider is shared by sessionWorker and HolderBinding.
        channelProvider = Providers.cached(new SinkHolderBinding(channelAdapter, 1));
        AppComponent workerComponent = this.mainConfig;
        AppInfo appInfo = workerComponent.appInfo;
        Dispatcher workerDispatcher = this.appConfig.dispatcher;
        ProviderHandle workerExecutor = workerComponent.executorSource;
        // sessionWorker is not stored in a field; dataProvider and HolderBinding both receive this
        // one instance.
        SessionWorker sessionWorker = new SessionWorker(
                appInfo,
                workerDispatcher,
                sessionStore,
                channelKeys,
                routerAdapter,
                bodyAdapter,
                workerExecutor,
                channelProvider
        );
        // Breaks a construction cycle. hostProvider, pathProvider, queryProvider, bodyProvider and
        // dataProvider take lazyHolder, while HolderBinding needs those five as constructor
        // arguments. HolderBinding can therefore only be built after them, and it is bound into
        // lazyHolder afterwards.
        lazyHolder = new DeferredProvider();
        hostProvider = Providers.cached(new BufferBinding(requestFactory, lazyHolder, channelKeys, 1));
        pathProvider = Providers.cached(new PathBinding(requestFactory, lazyHolder, keyStore));
        queryProvider = Providers.cached(new QueryBinding(requestFactory, lazyHolder, keyStore));
        bodyProvider = Providers.cached(new BodyBinding(lazyHolder, keyStore, 1));
        ContextModule dataContext = this.mainConfig.contextModule;
        dataProvider = Providers.cached(new FlushBinding(
                dataContext,
                keyStore,
                sessionWorker,
                lazyHolder,
                1
        ));
        AppComponent holderComponent = this.mainConfig;
        ContextModule dispatchContextModule = holderComponent.contextModule;
        AppConfig holderConfig = this.appConfig;
        Dispatcher holderDispatcher = holderConfig.dispatcher;
        DispatchContext dispatchContext = new DispatchContext(dispatchContextModule, holderDispatcher);
        ProviderHandle holderExecutor = holderComponent.executorSource;
        AnalyticsOptions holderOptions = holderConfig.analyticsOptions;
        ProviderHandle holderMetrics = holderComponent.metricsSource;
        ServiceRegistry holderRegistry = holderComponent.serviceRegistry;
        ContextModule holderContext = holderComponent.contextModule;
        ProviderHandle userSource = holderComponent.userSource;
        // holderBinding is kept in a local, not a field. After the check below it is stored only
        // as lazyHolder's delegate.
        ProviderHandle holderBinding = Providers.cached(new HolderBinding(
                clientAssembly,
                holderExecutor,
                keyStore,
                sendAdapter,
                sessionWorker,
                sessionStore,
                holderOptions,
                hostProvider,
                pathProvider,
                queryProvider,
                bodyProvider,
                dataProvider,
                dispatchContext,
                holderMetrics,
                holderRegistry,
                holderContext,
                channelProvider,
                executorProvider,
                userSource
        ));
        // The deferred provider may be bound only once.
        if (lazyHolder.delegate != null) {
            throw new IllegalStateException();
        }
        lazyHolder.delegate = holderBinding;
        ProviderHandle statusEvents = this.eventProvider;
        ProviderHandle statusBatch = batchProvider;
        AppConfig statusConfig = this.appConfig;
        ProviderHandle statusSource = statusConfig.statusSource;
        ProviderHandle statusExtras = statusConfig.statusExtras;
        // statusProvider and snapshotProvider take the same first five inputs in the same order:
        // eventProvider, batchProvider, statusSource, lookupProvider and statusExtras. Status then
        // adds networkClient and listenerFactory, while snapshot adds tagProvider.
        statusProvider = Providers.cached(new StatusBinding(
                statusEvents,
                statusBatch,
                statusSource,
                lookupProvider,
                statusExtras,
                networkClient,
                listenerFactory
        ));
        ProviderHandle pingConfig = this.appConfig.requestConfig;
        pingProvider = Providers.cached(new PingBinding(pingConfig, this.networkClient, 1));
        ProviderHandle stateExecutor = this.mainConfig.executorSource;
        // stateProvider combines executorSource, routerProvider and pingProvider, so pingProvider
        // must be built first.
        stateProvider = Providers.cached(new StateBinding(
                stateExecutor,
                routerProvider,
                pingProvider,
                0
        ));
        ProviderHandle snapshotEvents = this.eventProvider;
        ProviderHandle snapshotBatch = batchProvider;
        AppConfig snapshotConfig = this.appConfig;
        ProviderHandle snapshotSource = snapshotConfig.statusSource;
        ProviderHandle snapshotExtras = snapshotConfig.statusExtras;
        snapshotProvider = Providers.cached(new SnapshotBinding(
                snapshotEvents,
                snapshotBatch,
                snapshotSource,
                lookupProvider,
                snapshotExtras,
                tagProvider
        ));
    }

    /**
     * Reads the three holders when called, not when the component was built. Each value is cast to
     * its config type and passed through Checks.checkNotNull, and a value of another type raises
     * ClassCastException. dataProvider is passed wrapped by Providers.lazy instead of being
     * resolved with get here.
     */
    public final ComponentConfig createConfig() {
        HostConfig hostConfig = (HostConfig) appConfig.moduleHolder.value;
        Checks.checkNotNull(hostConfig);
        BaseConfig baseConfig = (BaseConfig) applicationContext.instance;
        Checks.checkNotNull(baseConfig);
        UserConfig userConfig = (UserConfig) storageOptions.value;
        Checks.checkNotNull(userConfig);
        ProviderHandle dataProvider1 = dataProvider;
        LazyValue lazyData = Providers.lazy(dataProvider1);
        return new ComponentConfig(
                hostConfig,
                baseConfig,
                userConfig,
                lazyData
        );
    }

    /**
     * Like the other three getters, this calls get on its provider on each call and casts the
     * result. A binding that yields another type would raise ClassCastException.
     */
    public final Snapshot getSnapshot() {
        return (Snapshot) snapshotProvider.get();
    }

    /**
     * Reads through lazyHolder, whose delegate is the HolderBinding handle set at the end of the
     * constructor.
     */
    public final LazyResult getLazyHolder() {
        return (LazyResult) lazyHolder.get();
    }

    public final StateInfo getState() {
        return (StateInfo) stateProvider.get();
    }

    public final StatusInfo getStatus() {
        return (StatusInfo) statusProvider.get();
    }
}
