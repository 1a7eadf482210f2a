/*
 * One provider class covering three cases chosen by id, where delegate must be the type that id
 * expects.
 */
package app.core;

import app.model.SettingsSnapshot;

public final class SwitchingSupplier implements ProviderFactory {
    public final int id;
    public final Object delegate;

    public SwitchingSupplier(int id, Object delegate) {
        this.id = id;
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        // id 0 wraps the current settings snapshot in a new ProxyBuilder on every call; 1 forwards
        // to the entry provider; any other id returns the service module's instance field.
        switch (id) {
            case 0: {
                SettingsSnapshot settings = ((SettingsProvider) delegate).get();
                return new ProxyBuilder(settings);
            }
            case 1: {
                return ((EntryProvider) delegate).get();
            }
            default:
                return ((ServiceModule) delegate).instance;
        }
    }
}
