/*
 * Keeps one process-wide list of media items and carries it through a Parcel as a string array,
 * each entry the uri text and label joined by a fixed separator. Creating an instance, unparceling
 * included, replaces the shared list, and addEntry drops duplicates.
 */
package app.ads;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class MediaDataStore implements Parcelable {
	public static ArrayList<MediaItem> entries;

	public MediaDataStore() {
		MediaDataStore.entries = new ArrayList<MediaItem>();
	}
	
	/**
	 * An entry counts as a duplicate when its uri text matches and both labels are null or the
	 * labels are equal. A null new label never matches a non-null existing one, so both are kept.
	 */
	public static void addEntry(MediaItem entry) {
		boolean exists = false;
		for (MediaItem existing : MediaDataStore.entries) {
			if (entry.uri.toString().equals(existing.uri.toString())) {
				if (entry.label == null && existing.label == null) { 
					exists = true;
					break;
				}

				if (entry.label != null && entry.label.equals(existing.label)) {
					exists = true;
					break;
				}
			}
		}
		if (!exists)
			MediaDataStore.entries.add(entry);
	}
	
	// Parcelable implementation
	  @Override
	  public int describeContents()
	  {
	    return 0;
	  }
	  
	  public static final Parcelable.Creator<MediaDataStore> CREATOR =
	      new Parcelable.Creator() {

	        public Object createFromParcel(Parcel in) {
	        	// The constructor replaces the shared list with an empty one, which the loop fills.
	        	MediaDataStore list = new MediaDataStore();
	        	if (in != null) {
	        		String[] entries = in.createStringArray();
	        		if (entries != null) {
	        			for (int idx = 0; idx < entries.length; idx++) {
	        				// Pattern.quote makes the separator match literally; parts past the
	        				// second are ignored, and an entry with no separator keeps a null
	        				// label.
	        				String[] parts = entries[idx].split(Pattern.quote("/';!/*)a/"));
	        				MediaItem entry = new MediaItem();
	        				for (int x = 0; x < parts.length; x++) {
		    	            	if (x == 0)
		    	            		entry.uri = Uri.parse(parts[x]);
		    	            	else if (x == 1)
		    	            		entry.label = parts[x];
	        				}
	        				MediaDataStore.addEntry(entry);
	        			}
	        		}
	        	}
	        	
	            return list;
	        }

	        public MediaDataStore[] newArray( int size ) {
	            return new MediaDataStore[size];
	        }

	    };

	  
	  @Override
	  public void writeToParcel(Parcel parcel, int flags)
	  {
		  String[] entries = new String[MediaDataStore.entries.size()];
		  
		  int x = 0;
		  // The array follows the shared list's order, so unparceling rebuilds it in the same
		  // order, with addEntry dropping any duplicates.
		  for (MediaItem entry : MediaDataStore.entries) {
			  entries[x] = entry.uri.toString() + "/';!/*)a/" + entry.label;
			  x++;
		  }

		    parcel.writeStringArray(entries);
	  }
}
