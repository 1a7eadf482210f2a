package app.lists.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.ads.AdCallbackHandler;
import app.ads.AdMetadata;
import app.shoppinglist.ui.BackupViewHolder;

import java.util.List;

/*
 Presents the list of backups with their date and storage location.
 */
public final class BackupListAdapter extends RecyclerView.d_2 {

    /**
     * Stays null until assigned, and a() reports 0 rows until then.
     */
    public List<AdMetadata> items = null;

    public Activity activity;

    public AdCallbackHandler selection = new AdCallbackHandler(0);

    public BackupListAdapter(final FragmentActivity activity) {
        this.activity = activity;
        this.selection.activity = activity;
    }

    @Override
    public void e() {}

    @Override
    public void h() {}

    @Override
    public RecyclerView.a0_2 g(final RecyclerView parent,
            final int viewType) {
        return new BackupViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_backup_fragment_list_item, parent, false),
                selection);
    }

    @Override
    public int a() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void f(final RecyclerView.a0_2 holder,
            final int pos) {
        final BackupViewHolder vh = (BackupViewHolder) holder;
        // Rows are bound only when a() is non-zero, so items is non-null here.
        final AdMetadata entry = items.get(pos);
        vh.titleView.setText(entry.title);
        vh.subtitleView.setText(
                vh.dateFormat.format(Long.valueOf(entry.date)));
        final CharSequence source;
        // The Drive check comes first. An entry marked both onDrive and onPhone shows Drive, and
        // one with neither flag shows the SD card.
        if (entry.onDrive) {
            source = ((Context) vh.adapter.activity).getText(
                    R.string.google_drive);
        } else if (entry.onPhone) {
            source = ((Context) vh.adapter.activity).getText(
                    R.string.file_location_phone_memory);
        } else {
            source = ((Context) vh.adapter.activity).getText(
                    R.string.file_location_sd_card);
        }
        vh.locationView.setText(source);
        // The entry is stored as the row's tag so row listeners can recover it from the view.
        vh.itemView.setTag(entry);
    }

}
