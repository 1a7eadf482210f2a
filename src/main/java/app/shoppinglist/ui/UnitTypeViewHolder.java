/*
 * Binds one unit-type row. A tap either returns the unit type's URI to a caller that asked to pick
 * one or opens it for editing, as the host activity's intent action decides at tap time.
 */
package app.shoppinglist.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.core.ActivityHost;
import app.data.UnitTypesContract;

public final class UnitTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public long itemId;
	public final View rowView;
	public ActivityHost host;
	public TextView titleView;

	@Override
	public final void onClick(View paramView) {
		// An id of 0 means no unit type is bound, so the tap is ignored; itemId is read only here
		// and must be set on each rebind.
		if(itemId == 0L) {
			return;
		} else {
			Uri uri = ContentUris.withAppendedId(UnitTypesContract.CONTENT_URI, itemId);
			String action = host.activity.getIntent().getAction();
			if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
				host.activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
				host.activity.finish();
			} else {
				host.activity.startActivity(new Intent(Intent.ACTION_EDIT, uri));
			}
		}
		
	}

	public UnitTypeViewHolder(View aView, ActivityHost host) {
		super(aView);
		this.rowView = aView;
		this.titleView = (TextView) aView.findViewById(R.id.title);
		
		this.host = host;
		
		aView.setOnClickListener(this);
	}

}
