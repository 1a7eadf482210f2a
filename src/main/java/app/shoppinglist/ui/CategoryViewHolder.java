package app.shoppinglist.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.data.CategoriesContract;
import actions.ItemActionListener;
import app.core.ActivityHost;

/**
 * Cache of the children views for a category item.
 */
public final class CategoryViewHolder extends RecyclerView.ViewHolder implements ItemActionListener, View.OnClickListener {

    public final View itemView;
    public ActivityHost host;
    public TextView titleView;
    public ImageView handleView;
    public View iconView;

    // This item's ID, or 0 if none is set.
    public long itemId;


    /**
     * The holder itself handles clicks on the whole row.
     */
    public CategoryViewHolder(View itemView, ActivityHost host) {
        super(itemView);
        this.itemView = itemView;
        this.host = host;
        this.titleView = itemView.findViewById(R.id.title);
        this.handleView = itemView.findViewById(R.id.handle);
        this.iconView = itemView.findViewById(R.id.icon);
        itemView.setOnClickListener(this);
    }


    /**
     * Drag selection needs no visual change for this row.
     */
    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemCleared() {
    }

    @Override
    public void onClick(View v) {
        // An id of 0 means no item is bound yet, so the click does nothing.
        if (itemId == 0) return;
        // Build the URI for the data item that has been clicked on
        Uri currentCategoryUri = ContentUris.withAppendedId(CategoriesContract.CONTENT_URI, itemId);
        String action = host.activity.getIntent().getAction();
        // Check if this activity was called to pick an item
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            // Set the URI on the data field of the return intent, and return to the calling activity.
            host.activity.setResult(Activity.RESULT_OK, new Intent().setData(currentCategoryUri));
            host.activity.finish();
        } else
            // Launch activity to view/edit the currently selected item
            host.activity.startActivity(new Intent(Intent.ACTION_EDIT, currentCategoryUri));
    }
}
