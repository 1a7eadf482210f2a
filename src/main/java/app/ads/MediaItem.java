/*
 * Pairs a uri with a label and an enabled flag; equality and hashing use only the uri.
 */
package app.ads;

import android.net.Uri;

public final class MediaItem {
    public Uri uri;
    public String label;
    public boolean enabled;

    public MediaItem() {
    }

    public MediaItem(Uri uri, String label) {
    	this.uri = uri;
    	this.label = label;
    }

    @Override
    public boolean equals(Object obj) {
        // null check
        if (null == obj)
            return false;
        // self check
        if (this == obj)
            return true;
        // type check
        if (obj.getClass() != MediaItem.class)
            return false;
        
        MediaItem other = (MediaItem) obj;

        // Label and enabled are ignored, so two items with the same uri and different labels are
        // equal; hashCode below also uses only the uri, keeping the two consistent.
        if (this.uri == null ? other.uri == null : this.uri.equals(other.uri))
        	return true;

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 0;

        if (this.uri == null)
            hash += 0;
        else
            hash += this.uri.hashCode();

        return hash;
    }
}
