/*
 * Feeds a RecyclerView from a cursor of unit types, reading column 0 as the id and column 1 as the
 * title. Each row is inflated from row_unittype_list and gets the adapter's single ActivityHost,
 * which carries the host activity. The cursor is null at first and is assigned directly by
 * callers; until then the item count is 0.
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
import app.shoppinglist.ui.UnitTypeViewHolder;

public final class UnitTypeAdapter extends RecyclerView.Adapter {
   public Activity activity;
   /**
    * Callers set this field directly; onBindViewHolder and getItemId then move its position.
    */
   public Cursor cursor = null;
   public ActivityHost host = new ActivityHost();

   public UnitTypeAdapter(FragmentActivity hostActivity) {
      this.activity = hostActivity;
      hostActivity.getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
      this.host.activity = this.activity;
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Every holder shares the adapter's host, which carries the host activity.
      return new UnitTypeViewHolder(this.activity.getLayoutInflater().inflate(R.layout.row_unittype_list, parent, false), this.host);
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      UnitTypeViewHolder holder = (UnitTypeViewHolder)viewHolder;
      // The shared cursor is repositioned on every bind, so any other reader sees it moved.
      this.cursor.moveToPosition(position);
      Cursor current = this.cursor;
      holder.titleView.setText(current.getString(1));
      holder.itemId = current.getLong(0);
   }

   @Override
   public final long getItemId(int position) {
      // Returns -1 when the position lies outside the cursor's rows.
      return this.cursor.moveToPosition(position) ? this.cursor.getLong(0) : -1L;
   }

   @Override
   public final int getItemCount() {
      Cursor current = this.cursor;
      return current == null ? 0 : current.getCount();
   }

   @Override
   public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
   }

   @Override
   public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
   }
}
