/*
 * Keeps an ordered list of MediaItem objects that can travel in a Parcel as one string array.
 * writeToParcel joins each item's path and type with a fixed separator, and CREATOR splits each
 * string at that separator to rebuild the items in the same order.
 */
package com.ixtavel.android.shoppinglista.util.pojo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.regex.Pattern;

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

		// One slot per item, filled in list order through i.
		String[] mitems = new String[items.size()];
		int i = 0;
		for (MediaItem mi : items) {
			mitems[i] = mi.path.toString() + "/';!/*)a/" + mi.type;
			i++;
		}
		dest.writeStringArray(mitems);
	}

	public static final Parcelable.Creator<MediaDataStore> CREATOR = new Parcelable.Creator<MediaDataStore>() {

		public MediaDataStore createFromParcel(Parcel in) {
			// Each string is split back into path and type at the separator writeToParcel used.
			MediaDataStore store = new MediaDataStore();
			for (String mitem : in.createStringArray()) {
				// Pattern.quote makes the separator match literally rather than as regex syntax;
				// split drops a trailing empty string, so a string ending in the separator yields
				// one part and a null type.
				String[] parts = mitem.split(Pattern.quote("/';!/*)a/"));
				store.addItem(new MediaItem(Uri.parse(parts[0]), parts.length > 1 ? parts[1] : null));
			}
			return store;
		}

		public MediaDataStore[] newArray(int size) {
			return new MediaDataStore[size];
		}
	};

}
