/*
 * Assembles a ContextInfo from the context module's Context, the shared pooled executor and the
 * values of three providers, all resolved anew on each get call.
 */
package app.core;

import android.content.Context;

import checks.Checks;

import java.util.Set;

public final class SupplierFactory implements Provider {
    public final ProviderHandle contextSource;
    public final ProviderHandle executor;
    public final ProviderHandle setProvider;
    public final ProviderHandle settings;
    public final ProviderHandle infoProvider;

    /**
     * The constructor accepts ContextModule and SetProvider, and get casts the fields back to
     * those types. Storing another ProviderHandle type in those fields would fail with
     * ClassCastException.
     */
    public SupplierFactory(ContextModule contextSource, SetProvider setProvider, ProviderHandle settings, ProviderHandle infoProvider) {
        this.contextSource = contextSource;
        this.executor = ExecutorDefaults.executor;
        this.setProvider = setProvider;
        this.settings = settings;
        this.infoProvider = infoProvider;
    }

    @Override
    public final ContextInfo get() {
        Context context = ((ContextModule) contextSource).context();
        PooledExecutor sharedExecutor = ExecutorPool.shared;
        // ExecutorPool.shared is passed through Checks.checkNotNull, while the three provider
        // values are used without that check.
        Checks.checkNotNull(sharedExecutor);
        Set set = ((SetProvider) setProvider).get();
        SettingsInfo settingsInfo = (SettingsInfo) settings.get();
        DeviceState deviceState = (DeviceState) infoProvider.get();
        return new ContextInfo(context, sharedExecutor, set, settingsInfo, deviceState);
    }
}
