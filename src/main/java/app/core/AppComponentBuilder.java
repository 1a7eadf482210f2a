/*
 * Collects a request module and a bridge module; build checks that each is set with
 * Requirements.requireSet, then creates the request component from both and the app component.
 */
package app.core;

import app.bridge.BridgeModule;
import app.check.Requirements;

public final class AppComponentBuilder {
    public RequestModule module;

    public BridgeModule component;

    public final AppComponent appComponent;

    public AppComponentBuilder(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    public final RequestComponent build() {
        Requirements.requireSet(module, RequestModule.class);
        Requirements.requireSet(component, BridgeModule.class);
        return new RequestComponent(appComponent, component, module);
    }

}
