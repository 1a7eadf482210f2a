/*
 * Adapts one object to several callback interfaces, with the behavior picked by the type code and
 * the target object. Each method casts target to the class it needs, so a handler must be built
 * with a target that matches the interface it is used through. The interfaces cover ad event and
 * settings dispatch, loader success and failure, signal requests, entity merging and listener
 * removal. With the one-argument constructor, only type 7 gets a target, an ordered set used by
 * removeListener.
 */
package app.ads;

import app.client.AdSettings;
import app.connection.CallbackRunnable;
import app.core.AdDelegate;
import app.core.AdEvent;
import app.core.AdEventListener;
import app.core.ContainerMessage;
import app.core.EntityBuilder;
import app.core.EntityMessage;
import app.core.EventSink;
import app.core.ExecutorPool;
import app.core.FailedFuture;
import app.core.FutureResult;
import app.core.ListenerAction;
import app.core.LoaderHolder;
import app.core.MessageBuilder;
import app.core.ObjectWrapper;
import app.core.OutcomeCallback;
import app.core.PendingLoader;
import app.core.ProtoWriter;
import app.core.RequestException;
import app.core.SignalRequestState;
import app.core.SignalRequester;
import app.events.ChangeListener;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdCallbackHandler implements EventSink, SignalRequester, ProtoWriter, ListenerAction, OutcomeCallback {
    public final int type;
    public Object target;

    public AdCallbackHandler(int type) {
        this.type = type;
        // Other type codes leave target null when built with this constructor.
        switch (type) {
            case 7: this.target = new LinkedHashSet();
                break;
        }
    }

    public AdCallbackHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void write(MessageBuilder entityBuilder) {
        EntityMessage entityMessage = (EntityMessage) target;

        // Copies the container's current entity into a builder and merges the target's fields over
        // it, so set fields of the target replace those in the container while the rest stay.
        EntityBuilder builder = (EntityBuilder) ((ContainerMessage) entityBuilder.instance).getEntity().toBuilder();
        builder.mergeFrom(entityMessage);
        entityBuilder.setEntity(builder);
    }


    @Override
    public final void invoke(Object o) {
        // Type 1 forwards the event to an event listener; every other type treats target as
        // settings and hands over their value.
        switch (type) {
            case 1:
                AdEvent event = (AdEvent) target;
                ((AdEventListener) o).onAdEvent(event);
                return;
            default:
                AdSettings settings = (AdSettings) target;
                ((AdDelegate) o).applySettings(settings.value);
                return;
        }
    }


    @Override
    public final void onSuccess(Object o) {
        PendingLoader loader = (PendingLoader) o;
        synchronized (((LoaderHolder) target)) {
            ((LoaderHolder) target).loader = loader;
            ((LoaderHolder) target).loader.start();
        }
    }

    @Override
    public final FutureResult requestSignals(ObjectWrapper wrapper) {
        SignalRequestState request = (SignalRequestState) target;

        synchronized (request.lock) {
            // A second call while in state 2 skips the block and returns the same future, so the
            // listener starts once and the background callback is attached once; any other state
            // gets an already failed future.
            if (request.state == 1 || (request.state == 2)) {
                // Only states 1 and 2 accept a request.
                if (!request.requested) {
                    // Nothing has been requested yet.
                    request.state = 2;
                    request.requested = true;
                    request.wrapper = wrapper;

                    request.listener.onStarted();

                    request.future.addListener(new CallbackRunnable(4, request), ExecutorPool.background);
                }
                return request.future;

            }

            return new FailedFuture(new RequestException(2));
        }
    }

    public final synchronized void removeListener(ChangeListener listener) {
        ((Set<ChangeListener>)target).remove(listener);
    }

    @Override
    public final void onFailure() {
        synchronized (((LoaderHolder) target)) {
            ((LoaderHolder) target).loader = null;
        }
    }

}
