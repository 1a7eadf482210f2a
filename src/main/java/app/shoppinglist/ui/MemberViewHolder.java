package app.shoppinglist.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.data.MembersContract;
import app.core.ActivityHost;

public final class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final View itemView;
    public ActivityHost host;
    public TextView titleView;
    public TextView uidView;

    // This item's ID, or 0 if none is set.
    public long memberId;


    /**
     * The holder itself handles clicks on the whole row.
     */
    public MemberViewHolder(View itemView, ActivityHost host) {
        super(itemView);
        this.itemView = itemView;
        this.host = host;
        this.titleView = itemView.findViewById(R.id.memberTitleTextView);
        this.uidView = itemView.findViewById(R.id.memberUIDTextView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id of 0 means no member is bound yet, so the click does nothing.
        if (memberId == 0) return;

        // Construct the new URI for the member that has just been clicked on
        Uri currentMemberUri = MembersContract.CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(memberId))
                .build();
        // In pick or get-content mode, the member URI is returned as the result and the activity is
        // finished.
        String action = host.activity.getIntent().getAction();
        // Check if this activity was called by other activities that requested to "PICK" an item. If so, set the URI on the data field of the return intent, and return to the calling activity.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            host.activity.setResult(Activity.RESULT_OK, new Intent().setData(currentMemberUri));
            host.activity.finish();
        } else
            // Otherwise, launch an activity to edit the selected member
            host.activity.startActivity(new Intent(Intent.ACTION_EDIT, currentMemberUri));
    }
}
