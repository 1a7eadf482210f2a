package app.lists.ui;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.core.ActivityHost;
import app.ads.BackupFileInfo;
import app.shoppinglist.ui.BackupViewHolder;

import java.util.List;

/*
 Presents the list of backups with their date and storage location.
 */
public final class BackupListAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until assigned, and getItemCount() reports 0 rows until then.
     */
    public List<BackupFileInfo> items = null;

    public Activity activity;

    public ActivityHost host = new ActivityHost();

    public BackupListAdapter(final FragmentActivity activity) {
        this.activity = activity;
        this.host.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        return new BackupViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_backup_fragment_list_item, parent, false),
                host);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
            final int pos) {
        final BackupViewHolder vh = (BackupViewHolder) holder;
        // Rows are bound only when getItemCount() is non-zero, so items is non-null here.
        final BackupFileInfo entry = items.get(pos);
        vh.titleView.setText(entry.fileName);
        vh.subtitleView.setText(
                vh.dateFormat.format(Long.valueOf(entry.lastModified)));
        final CharSequence source;
        // The Drive check comes first. An entry marked both drive and internal shows Drive, and
        // one with neither flag shows the SD card.
        if (entry.drive) {
            source = vh.host.activity.getText(
                    R.string.google_drive);
        } else if (entry.internal) {
            source = vh.host.activity.getText(
                    R.string.file_location_phone_memory);
        } else {
            source = vh.host.activity.getText(
                    R.string.file_location_sd_card);
        }
        vh.locationView.setText(source);
        // The entry is stored as the row's tag so row listeners can recover it from the view.
        vh.itemView.setTag(entry);
    }

}
