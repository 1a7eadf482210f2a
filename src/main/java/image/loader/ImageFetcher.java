/*
 * Produces display bitmaps for content and file URIs through a second disk cache, kept in the
 * "fullsize" cache subdirectory, that holds upright JPEG copies of the source images.
 * processBitmap looks a URI up by its MD5 key. On a miss, writeBitmapToStream loads the image with
 * loadBitmapFromUri, turns it by the angle from getExifOrientation and writes it into a cache
 * editor, and the stored copy is then decoded at imageSize. The fetcher has its own lock and
 * initialized flag, so processBitmap blocks until initDiskCacheInternal has run; closeCache shuts
 * down both the shared ImageCache disk tier and this one.
 */
package image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageFetcher extends ImageResizer {
    public DiskLruCache diskCache;
    /**
     * True until initDiskCacheInternal completes; processBitmap waits on lock while it is set.
     */
    public boolean initialized;
    public final Object lock;
    public File cacheDir;

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
        this.initialized = true;
        this.lock = new Object();
        this.cacheDir = ImageCache.getDiskCacheDir(context, "fullsize");
    }

    /**
     * Returns rotation in degrees, 0 when unknown. Content URIs read the MediaStore orientation
     * column, which already holds degrees, file URIs read the EXIF Orientation tag, and any other
     * scheme gives 0.
     */
    public static int getExifOrientation(Context context, String uriString) {
        int orientation = 0;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(uriString);
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = resolver.query(uri, new String[]{"orientation"}, (String)null, (String[])null, (String)null);
            if (cursor != null) {
                // The column check covers providers that do not expose orientation; an empty
                // cursor also leaves 0.
                if (cursor.moveToFirst() && cursor.getColumnIndex("orientation") >= 0) {
                    orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                }

                cursor.close();
            }
        } else if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            ExifInterface exif = null;

            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (exif != null) {
                int exifOrientation = exif.getAttributeInt("Orientation", -1);
                if (exifOrientation != -1) {
                    // Only the three pure rotations are mapped (3 to 180, 6 to 90, 8 to 270);
                    // normal and mirrored values fall through and leave 0.
                    switch(exifOrientation) {
                        case 3:
                            orientation = 180;
                            break;
                        case 6:
                            orientation = 90;
                            break;
                        case 8:
                            orientation = 270;
                    }
                }
            }
        }

        return orientation;
    }

    /**
     * Closes the ImageCache disk cache under that cache's lock, then this fetcher's own. A cache
     * that is already closed stays referenced, and a failed close is logged and
     * leaves the field set.
     */
    @Override
    public final void closeCache() {
        ImageCache cache = this.imageCache;
        if (cache != null) {
            synchronized (cache.lock) {
                DiskLruCache cacheDiskCache = cache.diskCache;
                if (cacheDiskCache != null) {
                    try {
                        if (!cacheDiskCache.isClosed()) {
                            cacheDiskCache.close();
                            cache.diskCache = null;
                        }
                    } catch (IOException e) {
                        Log.e("ImageCache", "close - " + e);
                    }
                }
            }
            // The reference is dropped even when closing failed, so this fetcher stops using the
            // ImageCache afterwards.
            this.imageCache = null;
        }

        // Once this close succeeds, diskCache is null and later processBitmap calls return null
        // without touching the cache.
        synchronized (this.lock) {
            if (this.diskCache != null) {
                try {
                    if (!this.diskCache.isClosed()) {
                        this.diskCache.close();
                        this.diskCache = null;
                    }
                } catch (IOException e) {
                    Log.e("ImageGetter", "closeCacheInternal - " + e);
                }
            }
        }
    }

    /**
     * Opens the fullsize cache with a 10485760-byte limit, and only when the directory has more
     * free space than that; on failure or too little space no cache is set and processBitmap
     * returns null.
     */
    public final void initDiskCacheInternal() {
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }

        synchronized (this.lock) {
            if (this.cacheDir.getUsableSpace() > 10485760L) {
                try {
                    this.diskCache = DiskLruCache.open(this.cacheDir, 1, 1, 10485760L);
                } catch (IOException e) {
                    this.diskCache = null;
                }
            }

            // Cleared on every path so waiting processBitmap calls are released even when no cache
            // was opened.
            this.initialized = false;
            this.lock.notifyAll();
        }
    }

    /**
     * Takes the upright full-size copy of uriString from the "fullsize" disk cache, writing it
     * there first when missing, and decodes it scaled for imageSize. Waits while that cache is
     * still being opened; without it no bitmap is returned.
     */
    @Override
    protected final Bitmap processBitmap(String uriString) {
        String key = ImageCache.hashKeyForDisk(uriString);
        DiskLruCache.Snapshot snapshot = null;
        synchronized (this.lock) {
            while (this.initialized) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    // waits on until the disk cache is ready
                }
            }
            // The lookup, the fill on a miss and the re-read all run under lock, so two threads
            // asking for the same URI never write the entry twice.
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                try {
                    snapshot = this.diskCache.get(key);
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = this.diskCache.edit(key);
                        if (editor != null) {
                            // The entry is committed only if the whole image was written; abort
                            // discards a failed write, so the get that follows returns null and so
                            // does this method.
                            if (this.writeBitmapToStream(editor.newOutputStream(0), uriString)) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        snapshot = this.diskCache.get(key);
                    }
                } catch (IOException e) {
                    Log.e("ImageGetter", "processBitmap - " + e);
                }
            }
        }

        Bitmap bitmap = null;
        if (snapshot != null) {
            try {
                // Decoding runs outside the lock on the snapshot taken inside it; imageSize and
                // imageSizeCopy serve as the requested width and height.
                bitmap = ImageResizer.decodeSampledBitmapFromDescriptor(((FileInputStream) snapshot.getInputStream(0)).getFD(), this.imageSize, this.imageSizeCopy);
            } catch (IOException e) {
                Log.e("ImageGetter", "processBitmap - " + e);
            } finally {
                snapshot.close();
            }
        }
        return bitmap;
    }

    /**
     * Returns a bitmap for uriString, or null on any failure. A URI whose last segment is all
     * digits is treated as a MediaStore image id and served by its MINI_KIND thumbnail; other URIs
     * are opened read-only and decoded from the descriptor.
     */
    public final Bitmap loadBitmapFromUri(String uriString) {
        Bitmap bitmap = null;
        if (Uri.parse(uriString).getLastPathSegment() != null && TextUtils.isDigitsOnly(Uri.parse(uriString).getLastPathSegment())) {
            try {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(),
                        Long.parseLong(Uri.parse(uriString).getLastPathSegment()), 1, null);
            } catch (Exception ex) {
                // no thumbnail could be loaded, so no bitmap is returned
            }
        } else {
            ParcelFileDescriptor descriptor = null;

            try {
                descriptor = this.context.getContentResolver().openFileDescriptor(Uri.parse(uriString), "r");
                FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                // A bounds-only pass reads the size first, so a large picture is decoded with a
                // sample size aimed at about 2000 by 2000: a 4000 by 3000 image gets sample size 2
                // and decodes to 2000 by 1500.
                options.inSampleSize = ImageResizer.calculateInSampleSize(options, 2000, 2000);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                descriptor.close();
            } catch (Exception ex) {
                Log.e("ImageGetter", "Failed to load image", ex);
                bitmap = null;
            } finally {
                try {
                    if (descriptor != null) {
                        descriptor.close();
                    }
                } catch (IOException ex) {
                ex.printStackTrace();
                Log.e("ImageGetter", "Error closing ParcelFile Descriptor");
                }
            }
        }

        return bitmap;
    }


    /**
     * Writes the upright image for uriString as JPEG into editorStream. Returns true on success
     * and false when no bitmap could be loaded or writing failed. editorStream is closed in every
     * case, so the caller can only commit or abort afterwards.
     */
    public final boolean writeBitmapToStream(OutputStream editorStream, String uriString) {
        ByteArrayOutputStream byteStream = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            Bitmap bitmap = this.loadBitmapFromUri(uriString);
            if (bitmap == null) {
                return false;
            }

            int orientation = getExifOrientation(this.context, uriString);
            bitmap = BitmapUtils.rotate(bitmap, orientation);
            byteStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; this copy is the source for every later
            // decode of the URI.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
            inputStream = new BufferedInputStream(new ByteArrayInputStream(byteStream.toByteArray()), 8192);
            outputStream = new BufferedOutputStream(editorStream, 8192);

            int value;
            // Copies one byte at a time; the 8192-byte buffers on both sides keep this from
            // becoming one call per byte on the underlying streams.
            while((value = inputStream.read()) != -1) {
                outputStream.write(value);
            }

            // The finally block closes outputStream before the caller commits, and that close
            // flushes the last buffered bytes into the cache entry.
            return true;
        } catch (IOException e) {
            Log.e("ImageGetter", "Error in getting Bitmap - " + e);
        } catch (NumberFormatException e) {
            Log.e("ImageGetter", "Number format exception - " + e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (byteStream != null) {
                    byteStream.close();
                }

                editorStream.close();
            } catch (IOException e) {
                Log.e("ImageGetter", "Error in getting Bitmap, while in finally - " + e);
            }

        }

        return false;
    }
}
