package app.shoppinglist.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.ListsContract;

public final class OpenItemClickListener
implements View.OnClickListener {
    public final ShoppingListViewHolder holder;
    public final long id;

    @Override
    public final void onClick(View view) {
        Uri uri = ListsContract.buildListItemsUri(this.id);
        String string = ((Activity)this.holder.displaySettings.context).getIntent().getAction();
        // When another app picks a list, the list URI is returned as RESULT_OK (-1) instead of
        // opening it. The activity is then finished here.
        if ("android.intent.action.PICK".equals(string) || "android.intent.action.GET_CONTENT".equals(string)) {
            ((Activity)this.holder.displaySettings.context).setResult(Activity.RESULT_OK, new Intent().setData(uri));
            ((Activity)this.holder.displaySettings.context).finish();
            return;
        }
        this.holder.displaySettings.context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    public OpenItemClickListener(long id, ShoppingListViewHolder holder) {
        this.holder = holder;
        this.id = id;
    }
}
