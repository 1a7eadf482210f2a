package app.lists.ui;

import android.app.Dialog;
import android.view.View;

import app.ads.MediaItem;

public final class ConfirmRemoveListener implements View.OnClickListener {

    public final ScaledPageAdapter adapter;
    public final MediaItem uri;
    public final Dialog dialog;

    public ConfirmRemoveListener(final ScaledPageAdapter a, final MediaItem e,
            final Dialog d) {
        adapter = a;
        uri = e;
        dialog = d;
    }

    @Override
    public void onClick(final View view) {
        // Order: update the item, notify the adapter, refresh the host, and dismiss the dialog
        // last.
        adapter.host.removePicture(uri);
        adapter.notifyDataSetChanged();
        adapter.host.refresh();
        dialog.dismiss();
    }

} //
