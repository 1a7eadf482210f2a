/*
 * A click listener for a photo page that passes the page's URI to openUri on the adapter's host;
 * the constructor's context argument is not kept.
 */
package app.lists.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

public final class UriClickListener implements View.OnClickListener {

    public final Uri uri;
    public final ScaledPageAdapter adapter;

    public UriClickListener(final Context context, final Uri uri,
            final ScaledPageAdapter adapter) {
        this.adapter = adapter;
        this.uri = uri;
    }

    @Override
    public void onClick(final View view) {
        // Opening the URI is left entirely to the adapter's host.
        adapter.host.openUri(uri);
    }

} //
