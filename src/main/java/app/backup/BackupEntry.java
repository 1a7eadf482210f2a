/*
 * Holds one backup's timestamp, title, path, Drive id and storage flags; its display name is the
 * path, or the title when the path is null or empty.
 */
package app.backup;

import android.text.TextUtils;

public final class BackupEntry {
    public long timestamp;
    public String title;
    public String path;
    public String driveId;

    public boolean inLocalStorage = true;
    public boolean inGoogleDrive = false;

    public BackupEntry() {
    }

    public String getDisplayName() {
        if (TextUtils.isEmpty(this.path)) {
            return this.title;
        }
        return this.path;
    }

    public boolean isTitleEmpty() {
        return TextUtils.isEmpty(this.title);
    }
}
