/*
 * Copies a stored bundle into a target bundle under the key content_info; a target that is not a
 * Bundle makes the cast throw.
 */
package app.core;

import android.os.Bundle;

public final class BundleContentInfoWriter implements ParamWriter {
    public final Bundle contentInfo;

    public BundleContentInfoWriter(Bundle contentInfo) {
        this.contentInfo = contentInfo;
    }

    @Override
    public final void write(Object target) {
        ((Bundle) target).putBundle("content_info", this.contentInfo);
    }
}
