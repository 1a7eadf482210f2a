package app.db;

import android.net.Uri;

import app.ads.MediaItem;
import app.ads.MediaDataStore;
import image.loader.ImageFetcher;

/**
 * getCurrentList is typed to return an ImageFetcher, and getAdapter an MediaDataStore.
 */
public interface ListNavigator {

	 public ImageFetcher getCurrentList();
	 
	 public void setItem(MediaItem item);
	 
	 public MediaDataStore getAdapter();
	 
	 public void openUri(Uri uri);

	public void refresh();
 
}
