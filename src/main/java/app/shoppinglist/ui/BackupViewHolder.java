package app.shoppinglist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.backup.BackupEditActivity;

import java.text.DateFormat;

import app.ads.BackupFileInfo;
import app.core.ActivityHost;

public final class BackupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final View itemView;
    public ActivityHost host;

    /**
     * Uses the default locale's date-time style, fixed when the holder is created.
     */
    public DateFormat dateFormat = DateFormat.getDateTimeInstance();


    public TextView titleView;
    public TextView subtitleView;
    public TextView locationView;


    public BackupViewHolder(View itemView, ActivityHost host) {
        super(itemView);
        this.itemView = itemView;
        this.host = host;
        this.titleView = itemView.findViewById(R.id.backup_title);
        this.subtitleView = itemView.findViewById(R.id.backup_subtitle);
        this.locationView = itemView.findViewById(R.id.backup_location);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Untagged rows ignore clicks. A tag of any type other than BackupFileInfo makes the cast
        // below throw.
        if (null == v.getTag())
            return;
        final BackupFileInfo backup = (BackupFileInfo) v.getTag();
        final Intent intent = new Intent(Intent.ACTION_EDIT, null, host.activity, BackupEditActivity.class);
        intent.putExtra("int_extra_backup_filename", backup.fileName);
        intent.putExtra("int_extra_backup_timestamp", backup.lastModified);
        intent.putExtra("int_extra_backup_is_in_local_storage", backup.internal);
        intent.putExtra("int_extra_backup_is_in_google_drive", backup.drive);
        intent.putExtra("string_extra_backup_google_drive_id", backup.driveId);
        String action = host.activity.getIntent().getAction();
        // In pick or get-content mode, the edit intent becomes the result instead of being
        // launched, and the activity is finished.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            host.activity.setResult(Activity.RESULT_OK, intent);
            host.activity.finish();
        } else {
            // Otherwise, launch the BackupEditActivity to edit the selected backup
            host.activity.startActivity(intent);
        }
    }
}
