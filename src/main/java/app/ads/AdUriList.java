package app.ads;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class AdUriList implements Parcelable {
	/**
	 * Static, so every instance and CREATOR share one list. Constructing an instance replaces it
	 * with an empty one.
	 */
	public static ArrayList<AdUriEntry> entries;

	public AdUriList() {
		AdUriList.entries = new ArrayList<AdUriEntry>();
	}
	
	/**
	 * Duplicates match on uri string and label: both labels null, or equal. An entry with a null
	 * label never matches one that has a label.
	 */
	public static void addEntry(AdUriEntry entry) {
		boolean exists = false;
		for (AdUriEntry existing : AdUriList.entries) {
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
			AdUriList.entries.add(entry);
	}
	
	// Parcelable implementation
	  @Override
	  public int describeContents()
	  {
	    return this.hashCode();
	  }
	  
	  public static final Parcelable.Creator<AdUriList> CREATOR =
	      new Parcelable.Creator() {

	        public Object createFromParcel(Parcel in) {
	        	if (in != null) {
	        		if (in.createStringArray() != null) {
	        			String[] entries = in.createStringArray();
	        			for (int idx = 0; idx < entries.length; idx++) {
	        				AdUriList.entries = new ArrayList<AdUriEntry>();
	        				String[] parts = entries[idx].split("/';!/*)a/");
	        				for (int x = 0; x < parts.length; x++) {
	        					AdUriEntry entry = new AdUriEntry();
		    	            	if (x == 0)
		    	            		entry.uri = Uri.parse(parts[x]);
		    	            	else if (x == 1)
		    	            		entry.label = parts[x];
	        					AdUriList.addEntry(entry);

	        				}
	        			}
	        		}
	        	}
	        	
	            in.readStringArray(null);
	            throw null;
	        }

	        public AdUriList[] newArray( int size ) {
	            return new AdUriList[size];
	        }

	    };

	  
	  @Override
	  public void writeToParcel(Parcel parcel, int flags)
	  {
		  String[] entries = new String[AdUriList.entries.size()];
		  
		  int x = 0;
		  for (AdUriEntry entry : AdUriList.entries) {
			  // Each entry is the uri text and label joined by the separator that reading splits
			  // on. A null label is written as the text "null".
			  entries[x] = entry.uri.toString() + "/';!/*)a/" + entry.label;
			  x++;
		  }

		    parcel.writeStringArray(entries);
	  }
}
