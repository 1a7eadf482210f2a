/*
 * Builds a component on each get() from the wrapped provider, with kind choosing how that provider
 * is used.
 */
package app.core;

import android.content.Context;

public final class ProviderFactory2 implements InstanceFactory {

    public final int kind;
    public final InstanceProvider source;

    public ProviderFactory2(InstanceProvider source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object get() {
        return switch (kind) {
            case 0 -> new ContextComponent((Context) source.get());
            // For any nonzero kind, the provider itself is cast to ProviderMapFactory rather than
            // its value. A source of another class throws ClassCastException.
            default -> new ProviderMapComponent(((ProviderMapFactory) source).get());
        };
    }
}
