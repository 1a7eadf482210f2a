/*
 * Creates and caches the process-wide AppComponent. getOrCreate returns the cached instance, or,
 * under the class lock, loads flags, reads version info and stores options in PrefsStore, builds
 * the component from its modules, initializes the GlobalServices helpers, runs startup hooks and
 * may start the offline signals database before publishing the instance. The abstract methods are
 * the accessors a concrete component supplies.
 */
package app.core;

import android.content.Context;

import bridge.SignalsBridge;
import config.ConfigRegistry;
import global.GlobalServices;
import platform.RuntimeHelper;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public abstract class AppComponent2 implements Component {
   /**
    * Cache that getOrCreate reads and writes inside its synchronized block; it stays null until
    * every startup step there has finished.
    */
   @Nullable
   @GuardedBy("AppComponent.class")
   public static AppComponent instance;

   /**
    * mode selects which VersionInfo PrefsStore returns, and options may be null and are stored as
    * given. Once an instance exists, later callers get it back, and their context, options and
    * mode are ignored.
    */
   public static AppComponent getOrCreate(Context context, @Nullable ClientOptions options, int mode) {
      LockHolder lock = new LockHolder();
      AppComponent appComponent;
      synchronized(AppComponent2.class) {
         appComponent = instance;
         if (appComponent != null) {
            return appComponent;
         } else {
            // If any step from here on throws, instance is never set, so the next call runs the
            // whole sequence again.
            Flags.initialize(context);
            PrefsStore prefs = PrefsStore.get(context);
            VersionInfo info = prefs.getVersionInfo(mode);
            prefs.setOptions(options);
            ContextModule env = new ContextModule();
            env.versionInfo = info;
            env.contextRef = new WeakReference<>(context);
            // Falls back to the given context when it has no application context; contextRef holds
            // the context weakly, so the component does not keep it alive.
            env.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ContextModuleHolder contextHolder = new ContextModuleHolder(env);
            LockModule lockModule = new LockModule(lock, 0);
            BaseModule baseModule = new BaseModule();
            StatsModule statsModule = new StatsModule();
            PolicyModule policyModule = new PolicyModule();
            appComponent = new AppComponent(contextHolder, lockModule, baseModule, statsModule, policyModule);
            GlobalServices registry = GlobalServices.INSTANCE;
            // The global helpers are initialized with the same context and VersionInfo before
            // StartupHooks.run. The offline signals step below reads appSettings state, so it must
            // come after appSettings.init.
            registry.appSettings.init(context, info);
            registry.deviceMonitor.init(context);
            registry.deviceUtils.prepare(context);
            registry.deviceUtils.warmUp(context);
            RuntimeHelper.prepare(context);
            registry.storageHelper.init(context);
            registry.telemetry.init(context);
            StartupHooks.run(context);
            Flag offlineFlag = Flags.OFFLINE_SIGNALS_ENABLED;
            ConfigRegistry configRegistry = ConfigRegistry.INSTANCE;
            // Offline signals start only when OFFLINE_SIGNALS_ENABLED is on and
            // OFFLINE_SIGNALS_DISABLED is off.
            if ((Boolean) configRegistry.flags.get(offlineFlag)) {
               Flag disabledFlag = Flags.OFFLINE_SIGNALS_DISABLED;
               if (!(Boolean) configRegistry.flags.get(disabledFlag)) {
                  OfflineSignalsDb signalsDb;
                  // The database runs on the component's executorProvider executor. The startup
                  // receives a fresh random UUID string and the component's consent each time the
                  // component is created.
                  OfflineSignalsStartup signalsBridge = new OfflineSignalsStartup(context, info, new NetworkMonitor(new NetworkState(context)),
                          signalsDb = new OfflineSignalsDb(new OfflineSignalsOpenHelper(context), (FutureExecutor) appComponent.executorProvider.get()), UUID.randomUUID().toString(), appComponent.getConsent());
                  // sync captures whether the app settings state is enabled at this moment.
                  boolean sync = registry.appSettings.getState().isEnabled();

                  // A failure in execute is logged with its message and swallowed, so component
                  // creation still completes.
                  try {
                     signalsDb.execute(new OfflineSignalsTask(signalsBridge, sync));
                  } catch (Exception e) {
                     AdLog.error("Error in offline signals database startup: ".concat(String.valueOf(e.getMessage())));
                  }
               }
            }

            // Published last, so other callers, who wait on the same lock, never receive a partly
            // initialized component.
            AppComponent2.instance = appComponent;
            return appComponent;
         }
      }
   }

   public abstract Executor executor();

   public abstract ClockComponent getClock();

   public abstract SchedulerComponent getScheduler();

   public abstract CacheComponent getCache();

   public abstract AppComponentBuilder getLoader();

   public abstract StoreComponent getStore();

   public abstract ScheduledExecutorService scheduledExecutor();

   public abstract SettingsComponent getSettings();

   public abstract SignalsBridge getSignalsBridge();

   public abstract HandlerComponent getHandler();

   public abstract GatewayComponent getGateway();

   public abstract SessionComponent createSession(SessionRequest request);

   public abstract ReporterComponent getReporter();

   public abstract PolicyComponent getPolicy();

   public abstract RatingComponent getRating();

   public abstract ConsentComponent getConsent();

   public abstract LayoutComponent getLayout();
}
