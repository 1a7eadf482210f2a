/*
 * Produces one of three values depending on kind. The first constructor takes kind as given, while
 * the second fixes it at 2 and stores a PluginSource.
 */
package app.core;

import checks.Checks;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public final class ServiceSupplier implements Provider {

    public final int kind;
    public final Object input;
    public final ProviderHandle handle;

    public ServiceSupplier(ProviderHandle handle, ProviderHandle input, int kind) {
        this.kind = kind;
        this.handle = handle;
        this.input = input;
    }

    public ServiceSupplier(PluginSource input, ProviderHandle handle) {
        kind = 2;
        this.input = input;
        this.handle = handle;
    }

    @Override
    public final Object get() {
        // Kind 0 reads a String id from input and picks FlaggedService or DefaultService according
        // to FeatureFlags.alternateImpl. Kind 1 pairs handle's value, cast to NetworkConfig, with
        // input's Executor. Any other kind returns a one-element set that pairs handle's plugin
        // set with ExecutorPool.background.
        switch (kind) {
            case 0: {
                String appId = (String) ((ProviderHandle) input).get();
                return ((Boolean) FeatureFlags.alternateImpl.value()).booleanValue()
                        ? new FlaggedService(appId)
                        : new DefaultService(appId);
            }
            case 1: {
                NetworkConfig config = (NetworkConfig) handle.get();
                Executor executor = (Executor) ((ProviderHandle) input).get();
                return new ExecutorPair(config, executor);
            }
            default: {
                PluginSet plugins = (PluginSet) handle.get();
                Set set = Collections.singleton(new ExecutorPair(plugins, ExecutorPool.background));
                Checks.checkNotNull(set);
                return set;
            }
        }
    }
}
