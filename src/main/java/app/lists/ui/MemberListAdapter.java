package app.lists.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.ads.WebViewAdLoader;
import app.shoppinglist.ui.MemberViewHolder;

/*
 Manages the presentation of a list of members.
 */
public final class MemberListAdapter extends RecyclerView.d_2 {

    /**
     * Stays null until assigned, and a() reports 0 rows until then.
     */
    public Cursor cursor = null;

    public Activity activity;

    public WebViewAdLoader selection = new WebViewAdLoader();

    public MemberListAdapter(final FragmentActivity activity) {
        this.activity = activity;
        activity.getSharedPreferences("FFShoppingListSettings",
                Context.MODE_PRIVATE);
        this.selection.activity = this.activity;
    }

    @Override
    public void e() {}

    @Override
    public void h() {}

    @Override
    public RecyclerView.a0_2 g(final RecyclerView parent,
            final int viewType) {
        return new MemberViewHolder(
                activity.getLayoutInflater().inflate(
                    R.layout.row_member_fragment_list_item, parent, false),
                selection);
    }

    @Override
    public int a() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public void f(final RecyclerView.a0_2 holder,
            final int pos) {

        // assume Cursor.moveTo() succeeded
        final MemberViewHolder vh = (MemberViewHolder) holder;
        // The result is ignored. pos is taken to be within the cursor's count.
        cursor.moveToPosition(pos);
        // Column 2 is the display name, column 3 the external id and column 0 the member id.
        // Column 1 is not read.
        String displayName = cursor.getString(2);
        vh.titleView.setText(displayName);
        String externalId = cursor.getString(3);
        vh.uidView.setText(externalId);
        vh.memberId = cursor.getLong(0);
    }

    @Override
    public long b(final int pos) {
        // Returns -1 when the position cannot be reached. Otherwise it returns the id from column
        // 0.
        if (cursor.moveToPosition(pos)) {
            return cursor.getLong(0);
        }
        return -1;
    }
}
