/*
 * Resolves the advertising id as a PendingFuture for the InfoSource contract, choosing a path from
 * ConfigRegistry flags on each fetchInfo call. Unless AD_ID_SIGNAL_ENABLED is on and
 * AD_ID_SIGNAL_DISABLED is off, the result is an immediate AdIdResult(null, -1). Otherwise it asks
 * either its own AdIdClient or SharedAdIdClient for an AsyncResult, bridges that into a
 * TaskFuture, and maps it to a result on ExecutorRegistry.callbacks. With AD_ID_SIGNAL_EXTENDED
 * on, it can also add a timeout and always routes Exception failures to AdIdFallback.
 */
package app.core;

import android.content.Context;

import adid.AdIdClient;
import config.ConfigRegistry;
import identifier.AdIdInfo;
import listeners.CompletionListener;
import tasks.AsyncResult;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AdvertisingIdFetcher implements InfoSource {
   public final FutureExecutor clock;
   public final Context context;
   /**
    * Created only when SHARED_AD_ID_CLIENT is off at construction; otherwise it stays null and
    * fetchInfo uses SharedAdIdClient or returns the empty result.
    */
   public AdIdClient client;
   public final ScheduledExecutorService scheduler;
   public final AdIdSettings settings;

   public AdvertisingIdFetcher(Context context, AdIdSettings settings, ScheduledExecutorService scheduler, PooledExecutor clock) {
      super();
      Flag flag = Flags.SHARED_AD_ID_CLIENT;
      if (!(Boolean) ConfigRegistry.INSTANCE.flags.get(flag)) {
         this.client = new AdIdClient(context);
      }

      this.context = context;
      this.settings = settings;
      this.scheduler = scheduler;
      this.clock = clock;
   }

   @Override
   public final int getVersion() {
      return 11;
   }

   @Override
   public final PendingFuture fetchInfo() {
      // Executor on which the CompletionListener runs to push the task's outcome into the
      // TaskFuture.
      DirectExecutor fallback = DirectExecutor.INSTANCE;
      Flag enabledFlag = Flags.AD_ID_SIGNAL_ENABLED;
      ConfigRegistry registry = ConfigRegistry.INSTANCE;
      if ((Boolean) registry.flags.get(enabledFlag)) {
         Flag skipFlag = Flags.AD_ID_SIGNAL_DISABLED;
         if (!(Boolean) registry.flags.get(skipFlag)) {
            Flag useFallbackFlag = Flags.AD_ID_SIGNAL_EXTENDED;
            PendingFuture result;
            // Non-extended path with no own client: there is nothing to query, so the empty
            // AdIdResult(null, -1) is returned at once.
            if (!(Boolean) registry.flags.get(useFallbackFlag) && this.client == null) {
               result = FutureUtil.immediate(new AdIdResult(null, -1));
            } else if (!(Boolean) registry.flags.get(useFallbackFlag)) {
               // The task's outcome reaches the TaskFuture through CompletionListener, and
               // AdIdInfoMapper then maps it on the callbacks executor; this path adds no timeout
               // and no fallback.
               AsyncResult<AdIdInfo> task = this.client.getInfo();
               TaskFuture listener = new TaskFuture(task);
               task.addListener(fallback, new CompletionListener(listener));
               result = FutureUtil.transform(listener, AdIdInfoMapper.INSTANCE, ExecutorRegistry.callbacks);
            } else {
               Flag clientFlag = Flags.SHARED_AD_ID_CLIENT;
               AsyncResult task;
               if ((Boolean) registry.flags.get(clientFlag)) {
                  // start runs before the shared task is read, and the read is done under
                  // SharedAdIdClient.lock so it sees the task as that class published it.
                  SharedAdIdClient.start(this.context, false);
                  synchronized(SharedAdIdClient.lock) {
                     task = SharedAdIdClient.task;
                  }
               } else {
                  task = this.client.getInfo();
               }

               // A null task from either source yields the empty result instead of a future.
               if (task == null) {
                  result = FutureUtil.immediate(new AdIdResult(null, -1));
               } else {
                  TaskFuture listener = new TaskFuture(task);
                  task.addListener(fallback, new CompletionListener(listener));
                  PendingFuture resultFuture = FutureUtil.transformAsync(listener, AdIdResultMapper.INSTANCE, ExecutorRegistry.callbacks);
                  Flag timeoutFlag = Flags.AD_ID_TIMEOUT_ENABLED;
                  // When AD_ID_TIMEOUT_ENABLED is on, the mapped future is wrapped with
                  // AD_ID_TIMEOUT_MS milliseconds on the scheduler; because this wrapping sits
                  // inside the catching step below, a timeout failure that is an Exception also
                  // reaches AdIdFallback.
                  if ((Boolean) registry.flags.get(timeoutFlag)) {
                     LongFlag timeout = Flags.AD_ID_TIMEOUT_MS;
                     resultFuture = FutureUtil.withTimeout(resultFuture, (Long) registry.flags.get(timeout), TimeUnit.MILLISECONDS, this.scheduler);
                  }

                  // Any Exception failure of the chain is handed to AdIdFallback, built with this
                  // fetcher and run on clock.
                  result = FutureUtil.catching(resultFuture, Exception.class, new AdIdFallback(this), this.clock);
               }
            }

            return result;
         }
      }

      // Reached when the signal is not enabled or is explicitly disabled.
      return FutureUtil.immediate(new AdIdResult(null, -1));
   }
}
