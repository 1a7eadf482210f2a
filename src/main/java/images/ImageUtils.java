package images;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Keeps the read (and, if granted, write) access to a picked document uri across restarts.
     * Only grants that the picker marked persistable can be kept, so other results are left as
     * they are.
     */
    public static void persistUriPermission(ContentResolver resolver, Intent data, Uri uri) {
        if (uri != null && (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            int takeFlags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            resolver.takePersistableUriPermission(uri, takeFlags);
        }
    }
}
