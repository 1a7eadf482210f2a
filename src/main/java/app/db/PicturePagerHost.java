package app.db;

import android.net.Uri;

import app.ads.MediaItem;
import app.ads.MediaDataStore;
import image.loader.ImageFetcher;

/**
 * A screen that shows an item's pictures in a pager: it loads them, holds them and removes one.
 */
public interface PicturePagerHost {

	 public ImageFetcher getImageFetcher();
	 
	 public void removePicture(MediaItem item);
	 
	 public MediaDataStore getPictures();
	 
	 public void openUri(Uri uri);

	public void refresh();
 
}
