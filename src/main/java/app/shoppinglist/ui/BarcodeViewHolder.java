/*
 * Binds one barcode row and turns a tap into either a pick result or an edit request. The
 * constructor finds the row's text views and registers the holder as the row's click listener.
 * onClick reads itemId and the host activity's intent action only at tap time.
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
import app.data.BarcodesContract;

public final class BarcodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	public final View rowView;
	/**
	 * Read on each tap, so it must be reset whenever the holder is bound to another barcode; 0
	 * means there is nothing to open.
	 */
	public long itemId;
	public ActivityHost host;
	public TextView titleView;
	public TextView uidView;
	public TextView barcodeTypeView;

	@Override
	public final void onClick(View paramView) {
		if(itemId == 0L) {
			return;
		} else {
			Uri uri = ContentUris.withAppendedId(BarcodesContract.CONTENT_URI, itemId);
			String action = host.activity.getIntent().getAction();
			// With PICK or GET_CONTENT the caller wanted a barcode chosen, so the URI is returned
			// and the screen closes; any other action opens the editor.
			if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
				host.activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
				host.activity.finish();
			} else {
				host.activity.startActivity(new Intent(Intent.ACTION_EDIT, uri));
			}
		}
		
	}
	
	public BarcodeViewHolder(View paramView, ActivityHost host) {
		super(paramView);
		this.rowView = paramView;

		this.host = host;
		
		this.titleView = (TextView) paramView.findViewById(R.id.title);
		this.uidView = (TextView) paramView.findViewById(R.id.uid);
		this.barcodeTypeView = (TextView) paramView.findViewById(R.id.barcode_type);
		
		paramView.setOnClickListener(this);
	}

}
