/*
 * Shared stateless writer that sets "sdk_prefetch" to true in the Android Bundle it is given.
 */
package app.core;

import android.os.Bundle;

public final class PrefetchBundleWriter implements BundleWriter {

  public static final PrefetchBundleWriter INSTANCE = new PrefetchBundleWriter();

  @Override
  public final void writeTo(Object bundle) {
    ((Bundle) bundle).putBoolean("sdk_prefetch", true);
  }
}
