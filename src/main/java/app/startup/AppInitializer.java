/*
 * Creates startup components by a depth-first walk of their declared dependencies.
 * discoverInitializers collects the classes whose bundle value matches the startup string resource
 * and resolves each one through resolveComponent. That method tracks the classes on the current
 * path to detect cycles and caches every created object in mInitialized, so each class is created
 * once per AppInitializer. getInstance keeps one shared instance.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.ixtavel.android.shoppinglist.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates the components listed in a metadata bundle, initializing their dependencies first.
 */
public final class AppInitializer {
    public static final Object lock = new Object();
    static final String EXCEPTION_MESSAGE =
            "Cannot initialize %s. Cycle detected.";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile AppInitializer sInstance;

    public final Context mContext;
    /**
     * Classes found by discoverInitializers, resolved in set order.
     */
    public final HashSet mDiscovered;
    /**
     * Maps each resolved class to the object its create call returned.
     */
    public final HashMap mInitialized;

    /**
     * Obtains an instance of {@link AppInitializer}.
     */
    public static AppInitializer getInstance(Context context) {
        // The second check inside the lock means two racing threads still create only one
        // instance, and the context passed on later calls is ignored.
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Constructs an {@link AppInitializer} instance.
     *
     * @param context Any context; its application context is kept.
     */
    public AppInitializer(Context context) {
        mContext = context.getApplicationContext();
        mDiscovered = new HashSet();
        mInitialized = new HashMap();
    }

    public final Object resolveComponent(
            Class component,
            HashSet record) {

        boolean tracingEnabled = j1.b_2.a();
        try {
            if (tracingEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // A class that is still being resolved means the dependencies form a cycle.
            if (record.contains(component)) {
                String message = String.format(EXCEPTION_MESSAGE, component.getName());
                throw new IllegalStateException(message);
            }

            // A cached class returns its stored object without running create again.
            if (!mInitialized.containsKey(component)) {
                // record holds the classes on the current path; e.g. if A depends on B and B on A,
                // resolving A adds A, resolving B adds B, and B's request for A finds A in record
                // and fails.
                record.add(component);
                try {
                    Initializer initializer =
                            (Initializer) component.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {

                        for (Object clazz : dependencies) {
                            if (!mInitialized.containsKey(clazz)) {
                                resolveComponent((Class) clazz, record);
                            }
                        }
                    }
                    // create runs only after every dependency exists, and the class leaves record
                    // before being cached, so another branch may depend on it without tripping the
                    // cycle check.
                    Object component1 = initializer.create(mContext);
                    record.remove(component);
                    mInitialized.put(component, component1);
                } catch (Throwable throwable) {
                    throw new InitializationException(throwable);
                }
            }
            return mInitialized.get(component);
        } finally {
            Trace.endSection();
        }
    }

    public final void discoverInitializers(Bundle extras) {
        String component = mContext.getString(R.string.androidx_startup);
        // With null extras nothing is discovered or created.
        if (extras != null) {
            try {
                HashSet initializing = new HashSet();
                for (Object key : extras.keySet()) {
                    String keyName = (String) key;
                    // Only keys whose string value equals the startup resource string are taken,
                    // and the key itself is the class name.
                    if (component.equals(extras.getString(keyName, null))) {
                        Class clazz = Class.forName(keyName);
                        // Classes that do not implement Initializer are skipped without error.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            mDiscovered.add(clazz);
                        }
                    }
                }

                // One set tracks the path across all roots; it is empty again after each
                // successful resolution because every class removes itself.
                for (Object clazz : mDiscovered) {
                    resolveComponent((Class) clazz, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new InitializationException(exception);
            }
        }
    }
}
