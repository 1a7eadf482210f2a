/*
 * Caches bitmaps in two tiers: an LruMemoryCache keyed by the caller's string and a DiskLruCache
 * keyed by the MD5 hex of that string, both configured by an ImageCacheParams. The constructor
 * builds only the memory tier. The disk tier is opened by initDiskCacheInternal, which then clears
 * the initialized flag and wakes any getBitmapFromDiskCache call blocked on lock. All disk access,
 * including writes from addBitmapToCache and flush, runs while holding lock, so those calls never
 * overlap.
 */
package image.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ImageCache {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT;
    public DiskLruCache diskCache;
    public final Object lock;
    public ImageCacheParams params;
    public LruMemoryCache memoryCache;
    /**
     * True from construction until initDiskCacheInternal finishes, whether or not the disk cache
     * opened; getBitmapFromDiskCache waits while it is true.
     */
    public boolean initialized;

    public ImageCache(ImageCacheParams cacheParams) {
        this.lock = new Object();
        this.initialized = true;
        this.params = cacheParams;
        if (this.params.memoryCacheEnabled) {
            this.memoryCache = new LruMemoryCache(this.params.memCacheSize);
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // Uses the app's external cache directory when external storage is mounted or not
        // removable, otherwise the internal one; uniqueName becomes a subdirectory such as
        // "fullsize".
        if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Turns key into a file-safe name: the 16 MD5 bytes as 32 lowercase hex characters, or the
     * decimal hashCode when MD5 is unavailable.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();

            for (int index = 0; index < bytes.length; ++index) {
                // Masking with 255 makes each byte non-negative, and a one-digit result is padded,
                // so byte 0x0a gives "0a" and every byte adds exactly two characters.
                String hex = Integer.toHexString(255 & bytes[index]);
                if (hex.length() == 1) {
                    builder.append('0');
                }

                builder.append(hex);
            }

            cacheKey = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    public final void initDiskCacheInternal() {
        synchronized (this.lock) {
            // a closed disk cache is opened again
            if (this.diskCache == null || this.diskCache.isClosed()) {
                File diskCacheDir = this.params.cacheDir;
                if (this.params.diskCacheEnabled && diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }

                    // Opens only when the directory has more usable bytes than the cache limit;
                    // otherwise diskCache stays null and disk reads and writes are skipped.
                    if (diskCacheDir.getUsableSpace() > (long) this.params.diskCacheSize) {
                        try {
                            this.diskCache = DiskLruCache.open(diskCacheDir, 1, 1, (long) this.params.diskCacheSize);
                        } catch (IOException e) {
                            // Clearing cacheDir makes later calls skip the open attempt instead of
                            // retrying it.
                            this.params.cacheDir = null;
                            Log.e("ImageCache", "initDiskCache - " + e);
                        }
                    }
                }
            }

            // Reached on every path, even when nothing was opened, so blocked readers are
            // released.
            this.initialized = false;
            this.lock.notifyAll();
        }
    }

    public final Bitmap getBitmapFromMemCache(String data) {
        return this.memoryCache != null ? this.memoryCache.get(data) : null;
    }

    /**
     * Decodes the bitmap stored for data, or returns null. Waits while the disk cache is still
     * being opened.
     */
    public final Bitmap getBitmapFromDiskCache(String data) {
        String key = hashKeyForDisk(data);
        Bitmap bitmap = null;
        synchronized (this.lock) {
            // initDiskCacheInternal must have run once before any disk read can return.
            while (this.initialized) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    // waits on until the disk cache is ready
                }
            }
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                DiskLruCache.Snapshot snapshot = null;
                try {
                    snapshot = this.diskCache.get(key);
                    if (snapshot != null) {
                        // Decodes straight from the entry's file descriptor while still holding
                        // lock; the snapshot is released in finally.
                        bitmap = BitmapFactory.decodeFileDescriptor(((FileInputStream) snapshot.getInputStream(0)).getFD());
                    }
                } catch (IOException e) {
                    Log.e("ImageCache", "getBitmapFromDiskCache - " + e);
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Keeps bitmap for data in memory and, compressed with the params' format and quality, on
     * disk unless the disk already has it.
     */
    public final void addBitmapToCache(String data, Bitmap bitmap) {
        if (data == null || bitmap == null) {
            return;
        }
        if (this.memoryCache != null) {
            this.memoryCache.put(data, bitmap);
        }
        synchronized (this.lock) {
            // Unlike getBitmapFromDiskCache this does not wait for initialization, so before the
            // disk tier opens only memory is written.
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                String key = hashKeyForDisk(data);
                try {
                    DiskLruCache.Snapshot existing = this.diskCache.get(key);
                    if (existing != null) {
                        existing.close();
                    } else {
                        DiskLruCache.Editor editor = this.diskCache.edit(key);
                        // edit returns null while another edit of the key is open, and then the
                        // disk write is skipped.
                        if (editor != null) {
                            OutputStream out = editor.newOutputStream(0);
                            bitmap.compress(this.params.compressFormat, this.params.compressQuality, out);
                            out.close();
                            editor.commit();
                        }
                    }
                } catch (IOException e) {
                    Log.e("ImageCache", "addBitmapToCache - " + e);
                }
            }
        }
    }

    public final void flush() {
        synchronized (this.lock) {
            if (this.diskCache != null && !this.diskCache.isClosed()) {
                try {
                    this.diskCache.flush();
                } catch (IOException e) {
                    Log.e("ImageCache", "flush - " + e);
                }
            }
        }
    }

    static {
        DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    }

    public static final class ImageCacheParams {
        public int memCacheSize;
        public File cacheDir;
        public Bitmap.CompressFormat compressFormat;
        public int compressQuality;
        public boolean memoryCacheEnabled;
        public boolean diskCacheEnabled;
        /**
         * Disk limit in bytes; initDiskCacheInternal also needs more free space than this before
         * opening.
         */
        private final int diskCacheSize = 10485760;

        public ImageCacheParams(Context context, String uniqueName) {
            this.memCacheSize = 5242880;
            this.compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
            this.compressQuality = 70;
            this.memoryCacheEnabled = true;
            this.diskCacheEnabled = true;
            this.cacheDir = ImageCache.getDiskCacheDir(context, uniqueName);
        }

        public final void setMemCacheSizeFromContext(Context context) {
            int memoryClass = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
            // Replaces the default with a quarter of the memory class, which is in megabytes: a
            // class of 64 gives 0.25 × 64 × 1048576 = 16777216 bytes. It takes effect only if
            // called before the ImageCache constructor reads memCacheSize.
            this.memCacheSize = Math.round(0.25F * (float) memoryClass * 1024.0F * 1024.0F);
        }
    }
}
