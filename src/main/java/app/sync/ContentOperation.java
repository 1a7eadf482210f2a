/*
 * One content-provider change, which RemoteSyncClient.syncAll applies to uri with values according
 * to type.
 */
package app.sync;

import android.content.ContentValues;
import android.net.Uri;

public final class ContentOperation {
    // 1 = insert, 2 = update, 3 = delete
    public int type;
    public Uri uri;
    public ContentValues values;

    /**
     * Leaves uri null, so it must be set before the operation is applied.
     */
    public ContentOperation() {
        this.type = 1;
        this.values = new ContentValues();
    }

    public ContentOperation(int type, Uri uri) {
        this.type = type;
        this.uri = uri;
        this.values = new ContentValues();
    }
}
