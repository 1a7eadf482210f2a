/*
 * Factory that supports no type: isSupported always returns false and getFactory always throws
 * IllegalStateException, so callers must check isSupported first.
 */
package app.core;

public final class EmptyFactory implements SchemaInfoFactory {

    public EmptyFactory() {
        super();
    }

    @Override // app.core.SchemaInfoFactory
    public final SchemaInfo getFactory(final Class type) {
        throw new IllegalStateException("This should never be called.");
    }

    @Override // app.core.SchemaInfoFactory
    public final boolean isSupported(final Class type) {
        return false;
    }
}
