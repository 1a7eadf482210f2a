/*
 * Plain mutable holder of settings for an ad view; nothing here checks or uses the values.
 */
package app.ads;

import android.content.Context;
import android.widget.LinearLayout;

import image.loader.ImageFetcher;

public final class AdViewConfig {
    public boolean enabled;
    public boolean visible;
    public boolean centered;
    public boolean closeable;
    public boolean loadOnStart;
    public ImageFetcher imageFetcher;
    public String url;
    public String title;
    public LinearLayout.LayoutParams layoutParams;
    public Context context;
    public int retryCount;
    public int position;
    public boolean ready;
	public String[] tags;
	public boolean tracking;
	public boolean animated;
	public boolean expanded;
	public String placement;
	public boolean cached;

	/**
	 * Setting cached to false and position to 0 matches Java's defaults, so every field starts at
	 * its default.
	 */
	public AdViewConfig() {
		this.cached = false;
		this.position = 0;
    }
}
