/*
 * Supplies ad signals and post-processes ad responses, with source reinterpreted per method: a
 * signal task for start, a service holder for requestSignals, and a response processor for apply.
 * start builds a component carrying request context and query info. It then wraps signal creation
 * in a flag-driven timeout, a transform and an exception fallback, all running on the task's
 * executor. apply walks the response entries and passes each to the handler registered for its
 * key.
 */
package app.ads;

import android.os.Binder;

import app.client.FlagRegistry;
import app.client.RequestOptions;
import app.core.AdRequestBuilder;
import app.core.AdResponseBundle;
import app.core.AppComponentBuilder;
import app.core.AsyncOperation;
import app.core.BooleanFlag;
import app.core.ChainedFuture;
import app.core.Flags;
import app.core.FutureResult;
import app.core.FutureUtils;
import app.core.JsonCallback;
import app.core.LongFlag;
import app.core.MapCallback;
import app.core.ObjectWrapper;
import app.core.RequestContext;
import app.core.RequestContextBuilder;
import app.core.ResponseEntry;
import app.core.ResponseProcessor;
import app.core.ResultFunction;
import app.core.SignalFallback;
import app.core.SignalRequester;
import app.core.SignalService;
import app.core.SignalServiceHolder;
import app.core.SignalTask;
import app.core.SignalTransform;
import app.handlers.ResponseHandlers;
import app.query.QueryInfo;
import app.query.QueryInfoBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AdSignalProvider implements AsyncOperation, SignalRequester, ResultFunction {
    public Object source;

	public AdSignalProvider() {
    }

    public AdSignalProvider(Object source) {
        this.source = source;
    }

    @Override
    public final FutureResult start() {
        SignalTask task = (SignalTask) source;

        String adUnitId = task.adUnitId;
        BooleanFlag maskFlag = Flags.maskAdUnitId;
        FlagRegistry registry = FlagRegistry.instance;

        // When the masking flag is on, only the query info gets the placeholder id; the request
        // builder below still uses the task request's unit id.
        if (((Boolean) registry.flags.get(maskFlag)).booleanValue())
            adUnitId = "UNKNOWN";

        AppComponentBuilder builder = task.component.newBuilder();
        RequestContextBuilder contextBuilder = new RequestContextBuilder();
        contextBuilder.context = task.context;
        AdRequestBuilder requestBuilder = new AdRequestBuilder();
        requestBuilder.idName = "adUnitId";
        requestBuilder.idValue = task.request.unitId;
        requestBuilder.options = new RequestOptions();
        contextBuilder.request = requestBuilder.build();
        builder.requestContext = new RequestContext(contextBuilder);
        QueryInfoBuilder queryBuilder = new QueryInfoBuilder();
        queryBuilder.adUnitId = adUnitId;
        builder.queryInfo = new QueryInfo(queryBuilder);
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();
        new HashSet<>();

        ChainedFuture signals = ChainedFuture.from(builder.build().createSignals());
        LongFlag timeoutFlag = Flags.signalTimeoutMs;
        // The chain waits for signals up to the timeout in milliseconds read from the flag,
        // scheduled on the task's scheduler. It then maps the result with the transform and
        // replaces any Exception with the fallback's result, so callers get a completed future
        // instead of an error.
        return FutureUtils.catching(FutureUtils.transform((ChainedFuture) FutureUtils.withTimeout(signals,
                (Long) registry.flags.get(timeoutFlag), TimeUnit.MILLISECONDS, task.scheduler),
                SignalTransform.INSTANCE, task.executor), Exception.class, SignalFallback.INSTANCE, task.executor);
    }

    @Override
    public final FutureResult requestSignals(ObjectWrapper wrapper) {

        // Passes the uid of the process behind the current binder call, so the service can tell
        // which caller asked for signals.
        return ((SignalService)((
                SignalServiceHolder) source
        ).service.get()).getSignals(wrapper, Binder.getCallingUid());

    }

    @Override
    public final Object apply(Object obj) {

        ResponseProcessor processor = (ResponseProcessor) source;
        AdResponseBundle response = (AdResponseBundle) obj;

        String key;
        String value;
        ResponseHandlers handlers = processor.handlers;
        for (ResponseEntry entry : (List<ResponseEntry>) response.body.entries) {
            // JSON handlers win: a key registered in both maps goes only to its JSON callback.
            // Keys in neither map are skipped.
            if (!((Map)handlers.jsonHandlers).containsKey(entry.key)) {
                if (((Map)handlers.mapHandlers).containsKey(entry.key)) {

                    MapCallback callback = (MapCallback) ((Map)handlers.mapHandlers).get(entry.key);
                    JSONObject data = entry.data;
                    HashMap map = new HashMap();
                    // Flattens only the top-level keys, each value turned into its string form;
                    // for example data {"a":1,"b":"x"} gives the map a="1", b="x".
                    Iterator keys = data.keys();
                    while (keys.hasNext()) {
                        key = (String) keys.next();
                        value = data.optString(key);
                        if (value != null) {
                            map.put(key, value);
                        }
                    }
                    callback.onMap(map);
                }
            } else {
                ((JsonCallback)((Map)handlers.jsonHandlers).get(entry.key)).onJson(entry.data);
            }
        }
        // The response is returned unchanged, so this function only runs handlers as a side effect
        // within a transform chain.
        return response;

    }
}
