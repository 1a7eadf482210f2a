package image.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache keyed by the image source string. Its limit is in bytes of bitmap pixel
 * data; past it the least recently used bitmaps are dropped.
 */
public final class LruMemoryCache extends LruCache<String, Bitmap> {

    public LruMemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // an empty bitmap still counts as one byte, so every entry takes room
        int bytes = bitmap.getByteCount();
        return bytes == 0 ? 1 : bytes;
    }
}
