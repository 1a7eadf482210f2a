package app.db;

import android.net.Uri;

import app.ads.AdUriEntry;
import app.ads.AdUriList;
import image.loader.ImageFetcher;

/**
 * getCurrentList is typed to return an ImageFetcher, and getAdapter an AdUriList.
 */
public interface ListNavigator {

	 public ImageFetcher getCurrentList();
	 
	 public void setItem(AdUriEntry item);
	 
	 public AdUriList getAdapter();
	 
	 public void openUri(Uri uri);

	public void refresh();
 
}
