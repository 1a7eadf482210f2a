package com.ixtavel.android.shoppinglista.util.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaDataStore implements Parcelable {

	ArrayList<MediaItem> items = new ArrayList<MediaItem>();

	public MediaDataStore() {
	}

	public ArrayList<MediaItem> getItems() {
		return items;
	}

	public void addItem(MediaItem mi) {
		items.add(mi);
	}

	public boolean removeItem(MediaItem mi) {
		return items.remove(mi);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// One string per item, in list order.
		String[] mitems = new String[items.size()];
		int i = 0;
		for (MediaItem mi : items) {
			// Path and type are joined with a fixed separator, so a path containing that separator
			// makes the string ambiguous.
			mitems[i] = mi.path.toString() + "/';!/*)a/" + mi.type;
			i++;
		}
		dest.writeStringArray(mitems);
	}

}
