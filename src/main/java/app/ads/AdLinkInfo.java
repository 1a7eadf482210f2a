package app.ads;

import android.net.Uri;

/**
 * Mutable holder; times default to 0 and uri, label and name to null.
 */
public final class AdLinkInfo {
    public long startTime;
    public long endTime;
    public Uri uri;
    public String label;
    public String name;

	public AdLinkInfo() {
    }
}
