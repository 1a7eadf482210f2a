/*
 * Builds a new object on each get(), choosing its kind from the type given at construction.
 */
package app.core;

public final class LoaderFactory2 implements InstanceFactory {
    public final int type;

    public LoaderFactory2(int type) {
        this.type = type;
    }

    @Override
    public Object get() {
        return switch (type) {
            case 0 -> new LoadStateHolder();
            // Any type other than 0 yields a timing label for the preloaded loader.
            default -> new LoadTimingLabel("t_load_as", LoaderType.PRELOADED_LOADER);
        };
    }
}
