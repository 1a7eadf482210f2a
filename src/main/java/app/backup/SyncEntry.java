package app.backup;

import android.text.TextUtils;

public final class SyncEntry {
    public long timestamp;
    public String title;
    public String path;
    public String description;

    public boolean enabled = true;
    public boolean dirty = false;

    public SyncEntry() {
    }

    /**
     * Path wins; title is used only when path is null or empty, and may itself be null.
     */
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
