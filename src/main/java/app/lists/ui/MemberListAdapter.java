/*
 * Shows members from a cursor in a RecyclerView. Rows inflated in onCreateViewHolder share one
 * ActivityHost, and onBindViewHolder and getItemId both move the shared cursor to a position
 * before reading it. Column 0 is the id used by both the holder and getItemId; column 1 is never
 * read. With no cursor assigned there are no rows.
 */
package app.lists.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.core.ActivityHost;
import app.shoppinglist.ui.MemberViewHolder;

/*
 Manages the presentation of a list of members.
 */
public final class MemberListAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until assigned, and getItemCount() reports 0 rows until then.
     */
    public Cursor cursor = null;

    public Activity activity;

    public ActivityHost host = new ActivityHost();

    public MemberListAdapter(final FragmentActivity activity) {
        this.activity = activity;
        activity.getSharedPreferences("FFShoppingListSettings",
                Context.MODE_PRIVATE);
        // Every holder made by onCreateViewHolder receives this host, so it must carry the
        // activity before the first row is made.
        this.host.activity = this.activity;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
            final int viewType) {
        return new MemberViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_member_fragment_list_item, parent, false),
                host);
    }

    @Override
    public int getItemCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
            final int pos) {

        // assume Cursor.moveTo() succeeded
        final MemberViewHolder vh = (MemberViewHolder) holder;
        cursor.moveToPosition(pos);
        String displayName = cursor.getString(2);
        vh.titleView.setText(displayName);
        String externalId = cursor.getString(3);
        vh.uidView.setText(externalId);
        // The holder stores the column 0 id, the same value getItemId returns for this position.
        vh.memberId = cursor.getLong(0);
    }

    @Override
    public long getItemId(final int pos) {
        // For an out-of-range position moveToPosition returns false, and -1 is returned.
        if (cursor.moveToPosition(pos)) {
            return cursor.getLong(0);
        }
        return -1;
    }
}
