package app.ads;

import android.net.Uri;

/**
 * Mutable holder of what a smart parse replaced, for its undo; ids default to 0 and uri, name and
 * quantity to null.
 */
public final class ItemDraft {
    public long previousUnitTypeId;
    public long previousCategoryId;
    public Uri uri;
    public String previousQuantity;
    public String previousName;

	public ItemDraft() {
    }
}
