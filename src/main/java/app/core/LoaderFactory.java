/*
 * Builds a new ConfigLoader on the background executor each time get is called, after touching the
 * device state's clock and checking that the config holder's source yields a value.
 */
package app.core;

import app.check.Checks;

public final class LoaderFactory implements ProviderFactory {
    public final ProviderHandle appProvider;
    public final ProviderHandle configProvider;

    public LoaderFactory(DeviceStateSource deviceState, ConfigHolder configHolder) {
        appProvider = deviceState;
        configProvider = configHolder;
    }

    /**
     * Steps run in order: the clock call's result is discarded, then the source value and the
     * executor go to Checks.requireNonNull before the loader is created; no loader is kept between
     * calls.
     */
    @Override
    public final Object get() {
        ((DeviceStateSource) appProvider).getClock();
        Checks.requireNonNull(((ConfigHolder) configProvider).source.get());
        BackgroundExecutor ioExecutor = ExecutorPool.BACKGROUND;
        Checks.requireNonNull(ioExecutor);
        return new ConfigLoader(ioExecutor);
    }
}
