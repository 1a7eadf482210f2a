/*
 * Small cursor helpers for sync, plus SyncException, the IOException subtype in which sync
 * failures are reported.
 */
package app.sync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

public abstract class ContentQueries {

    public static final class SyncException extends IOException {
        public SyncException(String detailMessage) {
            super(detailMessage);
        }

        public SyncException(String detailMessage, Exception cause) {
            super(detailMessage);
            initCause(cause);
        }

        @Override
        public final String toString() {
            // With a cause it renders as "message: cause"; without one, as just the message.
            if (getCause() != null) {
                return getLocalizedMessage() + ": " + getCause();
            }
            return getLocalizedMessage();
        }
    }

    public static int queryId(Uri url, String[] projection, ContentResolver resolver) {
        Cursor c = resolver.query(url, projection, null, null, null);
        try {
            // Takes _id from the first row only. No rows gives 0, and a projection without _id
            // makes getColumnIndexOrThrow throw IllegalArgumentException.
            if (c.moveToFirst()) {
                return c.getInt(c.getColumnIndexOrThrow("_id"));
            }
            return 0;
        } finally {
            // The finally closes the cursor on both returns and on a throw.
            c.close();
        }
    }

    public static boolean exists(Uri url, String[] projection, ContentResolver resolver) {
        Cursor c = resolver.query(url, projection, null, null, null);
        try {
            // True as soon as the query returns at least one row.
            if (c.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            c.close();
        }
    }
}
