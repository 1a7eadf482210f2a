package image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Base of the image fetcher: shows an image in an ImageView, taking it from the memory cache at
 * once or else loading it off the main thread (disk cache first, then processBitmap) and setting it
 * when done. While a load runs the view shows loadingBitmap, and a view that is reused for another
 * image cancels its earlier load.
 */
public abstract class ImageLoadTask {
    private static final int FADE_IN_TIME = 200;
    private static final int MESSAGE_INIT_DISK_CACHE = 0;
    private static final int MESSAGE_FLUSH = 1;

    protected final Context context;
    public final Resources resources;
    public ImageCache imageCache;
    /** Shown while a load runs; may be null. */
    public Bitmap loadingBitmap;
    public boolean fadeInBitmap = true;
    /** When set, running loads give up and finished ones are not shown. */
    public boolean exitTasksEarly = false;
    private boolean paused = false;
    private final Object pauseLock = new Object();

    protected ImageLoadTask(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /** Loads the image that data names, rotated upright and scaled for this loader. */
    protected abstract Bitmap processBitmap(String data);

    /** Opens this loader's own disk cache; runs off the main thread. */
    public abstract void initDiskCacheInternal();

    /** Closes the caches; they must not be used afterwards. */
    public abstract void closeCache();

    /**
     * Shows the image named by data in imageView. A null data leaves the view as it is.
     */
    public void displayImage(String data, ImageView imageView) {
        if (data == null) {
            return;
        }
        ImageCache cache = imageCache;
        Bitmap bitmap = cache != null ? cache.getBitmapFromMemCache(data) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(data, imageView)) {
            LoadTask task = new LoadTask(data, imageView);
            imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Adds a memory and disk cache made from params. The disk caches are opened in the
     * background; loads that need them wait until then.
     */
    public void addImageCache(ImageCache.ImageCacheParams params) {
        imageCache = new ImageCache(params);
        new CacheTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    /**
     * Holds new and queued loads while true, for example during a fling; false lets them go on.
     */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

    /** Writes pending disk cache changes in the background. */
    public void flushCache() {
        new CacheTask().execute(MESSAGE_FLUSH);
    }

    /** Returns the load running for imageView, or null. */
    public static LoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getLoadTask();
            }
        }
        return null;
    }

    /**
     * Cancels the load running for imageView when it is for other data. Returns false when the
     * same data is already loading, so no second load is needed.
     */
    private static boolean cancelPotentialWork(String data, ImageView imageView) {
        LoadTask task = getLoadTask(imageView);
        if (task != null) {
            if (data.equals(task.data)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (fadeInBitmap) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(resources, bitmap)
            });
            imageView.setImageDrawable(transition);
            transition.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Loads one image for one view off the main thread. */
    public final class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String data;
        private final WeakReference<ImageView> imageViewReference;

        LoadTask(String data, ImageView imageView) {
            this.data = data;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (pauseLock) {
                while (paused && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts; the loop then sees isCancelled
                    }
                }
            }
            ImageCache cache = imageCache;
            Bitmap bitmap = null;
            if (cache != null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                bitmap = cache.getBitmapFromDiskCache(data);
            }
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                bitmap = processBitmap(data);
            }
            if (bitmap != null && cache != null) {
                cache.addBitmapToCache(data, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled() || exitTasksEarly) {
                return;
            }
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                setImageBitmap(imageView, bitmap);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            synchronized (pauseLock) {
                pauseLock.notifyAll();
            }
        }

        /** The view, as long as it still shows this load and not a newer one. */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            return getLoadTask(imageView) == this ? imageView : null;
        }
    }

    /** Marks a view as loading and remembers which load it waits for. */
    private static final class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<LoadTask> taskReference;

        AsyncDrawable(Resources resources, Bitmap bitmap, LoadTask task) {
            super(resources, bitmap);
            this.taskReference = new WeakReference<LoadTask>(task);
        }

        LoadTask getLoadTask() {
            return taskReference.get();
        }
    }

    /** Opens and flushes the caches in order, on the serial background executor. */
    private final class CacheTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            ImageCache cache = imageCache;
            if (params[0] == MESSAGE_INIT_DISK_CACHE) {
                if (cache != null) {
                    cache.initDiskCacheInternal();
                }
                initDiskCacheInternal();
            } else if (params[0] == MESSAGE_FLUSH && cache != null) {
                cache.flush();
            }
            return null;
        }
    }
}
